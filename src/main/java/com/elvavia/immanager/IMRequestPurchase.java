package com.elvavia.immanager;

import com.elvavia.IMObjects.IMProduct;
import com.elvavia.IMObjects.IMUser;
import com.elvavia.thread.IMCallback;

/**
 * Interface to manage purchase requests to library
 * 
 */
public interface IMRequestPurchase {
			
	/**
	 * Request to library to synchronize results of a user purchase
	 * 
	 * @param user
	 * @param callback
	 * @param purchasedProduct
	 */
	public void requestSynchroPurchaseForUser(IMUser user, IMCallback callback, IMProduct purchasedProduct);

	/**
	 * Request to library to prepare a purchase
	 * 
	 * @param user : User already connected
	 * @param callback 
	 * @param purchasedProduct
	 */
	public void requestPreparePurchaseForUser(IMUser user, IMCallback callback, IMProduct purchasedProduct);
	
}
