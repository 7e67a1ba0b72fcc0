package com.elvavia.IMObjects;

public interface IMPredicate<T>
{
	/**
	 * Returns true when the value passes this test.
	 */
	public boolean apply(T jType);
}
