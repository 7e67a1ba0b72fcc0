package com.elvavia.IMObjects;

/**
 * Abstract base with no members; concrete status types extend it.
 */
public abstract class IMStatus {
}
