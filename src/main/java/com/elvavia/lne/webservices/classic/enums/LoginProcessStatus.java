/*
 * Two-state flag telling whether a user login is currently in progress.
 */
package com.elvavia.lne.webservices.classic.enums;

public enum LoginProcessStatus {
    USER_LOGGING_IN, NOT_LOGGING_IN
}
