/*
 * Nests the enum of request kinds carried by IMRequestParams as its type.
 */
package com.elvavia.IMRequest;

public class IMTypeReq
{
	public enum type
	{
		requestAuth,
		requestSynchro,
		requestDownload,
		requestBilling,
		
		requestKiosque, 
		requestPaw, 
		requestAddRights, 
		requestPreparePurchase, 
		requestSynchroPurchase;
	}
}
