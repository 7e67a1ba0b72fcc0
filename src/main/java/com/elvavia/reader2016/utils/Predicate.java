/*
 * A single test that says whether an object of type T matches.
 */
package com.elvavia.reader2016.utils;

public interface Predicate<T>
{
	boolean apply(T object);
}
