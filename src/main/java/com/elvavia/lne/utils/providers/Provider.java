/*
 * A keyed store whose lookups answer asynchronously through a ProvisionCallback instead of a
 * return value.
 */
package com.elvavia.lne.utils.providers;

import com.elvavia.lne.utils.callbacks.ProvisionCallback;

/**
 * A store of items by key (an image by its URL): getProvision answers through the callback,
 * found or not; setProvision keeps an item for later.
 */
public interface Provider<T>
{
	void getProvision( String key, ProvisionCallback<T> callback );

	void setProvision( String key, T provision );
}
