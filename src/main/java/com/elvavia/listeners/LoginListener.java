/*
 * Receives the pseudo and password after a successful login.
 */
package com.elvavia.listeners;

public interface LoginListener {
	public void onSuccessLogin(String pseudo, String passWord);
}
