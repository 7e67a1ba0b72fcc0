/*
 * Reports a lookup either with the found value of type T or with a no-argument call when nothing
 * was found.
 */
package com.elvavia.lne.utils.callbacks;

public interface ProvisionCallback<T>
{
	void onProvisionFound( T provision );
	
	void onProvisionNotFound();
}
