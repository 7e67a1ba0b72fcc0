/*
 * Names the archive kinds in order, so reordering the constants changes which code each one means.
 */
package com.elvavia.adeliverycore;

/**
 * Format of a document archive. The ordinal is the number that JNICore.getFormat gives.
 */
public enum DlyFormat {
    DLY_PDF,
    DLY_IMG,
    DLY_EPUB,
    DLY_UNKNOWN
}
