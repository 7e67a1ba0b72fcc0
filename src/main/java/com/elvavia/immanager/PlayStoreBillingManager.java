/*
 * Lazily creates one shared instance on the first instance() call and returns it afterwards.
 */
package com.elvavia.immanager;

class PlayStoreBillingManager {

	private static PlayStoreBillingManager _manager;

	public static PlayStoreBillingManager instance() {
		if (_manager != null)
			return _manager;
		_manager = new PlayStoreBillingManager();
		return _manager;
	}
}
