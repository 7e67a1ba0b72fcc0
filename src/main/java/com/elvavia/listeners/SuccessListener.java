/*
 * Reports an operation's success, or its failure with an error code and message.
 */
package com.elvavia.listeners;

public interface SuccessListener {
    public void onSuccess();
    public void onFailure(int errorCode, String errorMsg);
}
