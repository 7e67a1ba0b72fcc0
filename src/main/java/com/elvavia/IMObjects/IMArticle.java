package com.elvavia.IMObjects;

/**
 * Abstract base with no members; concrete article types extend it.
 */
public abstract class IMArticle {
}
