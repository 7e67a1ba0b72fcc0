/*
 * Receives login credentials, or the four registration fields, entered in a login form.
 */
package com.elvavia.lne.ui.listeners;

public interface LoginFormListener
{
    void onUserLoginClick(String email, String password);
    void onUserRegisterClick(String firstName, String lastName, String phoneNumber, String email);
}
