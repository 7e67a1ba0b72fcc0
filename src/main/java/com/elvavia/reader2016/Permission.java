/*
 * Holds one permission request identifier, for reading the phone state.
 */
package com.elvavia.reader2016;

public enum Permission
{
    READER_PERMISSIONS_REQUEST_READ_PHONE_STATE
}
