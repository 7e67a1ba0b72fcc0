/*
 * Receives the outcome of a network check as one boolean.
 */
package com.elvavia.lne.utils.callbacks;

public interface NetworkCheckCallback
{
	void onNetworkCheck( boolean hasNetwork );
}
