/*
 * Connects the app to the Play Store in-app billing service in two ways: a direct service binding
 * used for product-detail and owned-item queries, and an IabHelper used for buying and consuming
 * items. purchase and consume both store the requested SKU in ITEM_SKU and then query the
 * inventory asynchronously; the listeners built in the constructor read ITEM_SKU when they fire,
 * so they act on whichever SKU the most recent call set. A purchase either reports an
 * already-owned item or launches the purchase flow, whose outcome reaches the shared IMCallback.
 * setActivity must be called before purchase, and the hosting activity's results are passed to
 * isBillingResponse.
 */
package com.elvavia.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMMError;
import com.elvavia.IMObjects.IMPublication;
import com.elvavia.billing.util.IabHelper;
import com.elvavia.billing.util.IabResult;
import com.elvavia.billing.util.Inventory;
import com.elvavia.billing.util.Purchase;
import com.elvavia.billing.util.SkuDetails;
import com.elvavia.immanager.IMCatalog;
import com.elvavia.thread.IMCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;

public class IMPlayStoreBillingManager {

	/**
	 * Lowercased SKU of the latest purchase or consume request.
	 */
	private String ITEM_SKU = null;
	ServiceConnection _serviceConn;
	/**
	 * Null until onServiceConnected runs and again after a disconnect; both getSkuDetails
	 * overloads return null while it is null.
	 */
	private IInAppBillingService _billingService;
	private IMCallback _callback;
	private Activity _activity;
	private Context _context;
	private IabHelper _helper;
	private static IMPlayStoreBillingManager _instance;
	/**
	 * In-app billing API version sent with every direct service call.
	 */
	private final int API_VERSION = 3;

	public IMPlayStoreBillingManager(Context paramContext, String publicKey, IMCallback paramCallback) {
		_context = paramContext;
		_callback = paramCallback;

		_serviceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName paramComponentName) {
				_billingService = null;
			}

			@Override
			public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
				_billingService = IInAppBillingService.Stub.asInterface(paramIBinder);
			}
		};

		Intent localIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Makes the bind intent explicit, which Android requires for bindService from API 21, and
		// targets only the Play Store app.
		localIntent.setPackage("com.android.vending");
		_context.bindService(localIntent, this._serviceConn, Context.BIND_AUTO_CREATE);

		_helper = new IabHelper(paramContext, publicKey);

		// Setup completes asynchronously, so purchase or consume called before it finishes can
		// reach a helper that is not ready yet.
		_helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Log.d(getClass().getName(), "In-app Billing setup failed: " + result);
					_callback.doExecuteDirectWithParam(1, 54, IMMError.Type.IMMErrorTypePlayStore);
				} else {
					// Hooray, IAB is fully set up!
					Log.d(getClass().getName(), "In-app Billing is set up OK");
				}
			}
		});

		// Queries the inventory first so an item the user already owns is reported to the callback
		// instead of opening a new purchase flow.
		_purchaseAfterInventory = new IabHelper.QueryInventoryFinishedListener() {
			
			@Override
			public void onQueryInventoryFinished(IabResult result,Inventory inv) {

					if (result.isFailure()) {
						// handle error
						Log.d(getClass().getName(), "onQueryInventoryFinished failed: " + result);
						_callback.doExecuteDirectWithParam(1, 54, IMMError.Type.IMMErrorTypePlayStore);
						return;
					}

					if (inv.hasPurchase(ITEM_SKU)) {
						Log.d(getClass().getName(), "onQueryInventoryFinished OK: purchase already exists");
						_callback.doExecuteDirectWithParam(1, 54, IMMError.Type.IMMErrorTypePlayStoreAlreadyOwned,inv.getPurchase(ITEM_SKU));
						return;
					}

					Log.d(getClass().getName(), "onQueryInventoryFinished OK");
					// Resets the helper's async-operation state before the purchase flow starts
					// its own async operation.
					_helper.flagEndAsync();
		            // Needs _activity set through setActivity; the flow's result comes back
		            // through isBillingResponse.
		            _helper.launchPurchaseFlow(_activity, ITEM_SKU, 10001,_purchaseFinishedListener, "");
			}
		};

		_purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				
				if (result.isFailure()) {
					// Handle error
					Log.d(getClass().getName(), "onIabPurchaseFinished failed: " + result);
					// 7: item already owned
					if (result.getResponse() == 7) {
						_callback.doExecuteDirectWithParam(1, 54, IMMError.Type.IMMErrorTypePlayStoreAlreadyOwned,purchase);
					} else {
						_callback.doExecuteDirectWithParam(1, 54, IMMError.Type.IMMErrorTypePlayStore);
					}
				
				} else {
					
					// A successful purchase is passed on only when its SKU matches the current
					// ITEM_SKU; any other SKU is just logged.
					if (purchase.getSku().equals(ITEM_SKU)) {
						Log.d(getClass().getSimpleName(), "onIabPurchaseFinished OK");
			        	_callback.doExecuteWithParam(1, 73, purchase);
					}
					
					Log.d(getClass().getName(),"onIabPurchaseFinished end");
				}
			}
		};

		_consumerAfterInventory = new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {

					if (result.isFailure()) {
						// handle error
						Log.d(getClass().getName(), "onQueryInventoryFinished failed: " + result);
						_callback.doExecuteDirectWithParam(1, 54, IMMError.Type.IMMErrorTypePlayStore);
						return;
					}

					
					// Takes the owned purchase for the current SKU from the fresh inventory and
					// hands it to the consume call as returned.
					Purchase purchase = inv.getPurchase(ITEM_SKU);
					_helper.consumeAsync(purchase, _consumeFinishedListener);

					Log.d(getClass().getName(), "onQueryInventoryFinished OK");
			}
		};
		
		_consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			
			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				// Only failures reach the callback; a successful consume is just logged.
				if (result.isFailure()) {
					// Handle error
					Log.d(getClass().getName(), "onConsumeFinished failed: " + result);
					_callback.doExecuteDirectWithParam(1, 54, IMMError.Type.IMMErrorTypePlayStore);
					
				} else {
					Log.d(getClass().getName(),"onConsumeFinished OK");
				}
			}
		};
		
	}
	
	/**
	 * Assigned inside the constructor; Java allows these fields to be declared after it.
	 */
	private IabHelper.QueryInventoryFinishedListener _purchaseAfterInventory;
	private IabHelper.OnIabPurchaseFinishedListener _purchaseFinishedListener;
	private IabHelper.QueryInventoryFinishedListener _consumerAfterInventory;
	private IabHelper.OnConsumeFinishedListener _consumeFinishedListener;
	
	/**
	 * Builds an ID list from every catalog entry: an IMDocument is used directly, any other entry
	 * is cast to IMPublication and its last document used, and empty or null IDs are skipped.
	 * Example: a document with ID "ABC" and a publication whose last document has "" yield
	 * ["abc"]. Returns null when the service is unbound, no IDs were found, or the remote call
	 * failed.
	 */
	public Bundle getSkuDetails(IMCatalog paramIMCatalog) {
		if (_billingService == null) {
			return null;
		}
		ArrayList<String> localArrayList = new ArrayList<String>();
		
        for (int i = 0; i < paramIMCatalog.size(); i++) {
        	
        	Object currentObject = paramIMCatalog.getObjectAtIndex(i);
        	IMDocument currentDoc = null;
        
        	if(currentObject instanceof IMDocument)
        		currentDoc = (IMDocument) currentObject;
        	else // IMPublication
        		currentDoc = ((IMPublication)currentObject).getLastDoc();
        	
            if (currentDoc.getAndroidProductId() != null && !currentDoc.getAndroidProductId().equals(""))
                localArrayList.add(currentDoc.getAndroidProductId().toLowerCase(Locale.getDefault()));
        }
        
        Bundle localBundle1 = new Bundle();
        localBundle1.putStringArrayList("ITEM_ID_LIST", localArrayList);
		Bundle localBundle2 = null;
		
		try {
			Log.d(getClass().getName(),this._context.getPackageName());
			
            // With no IDs the service is not called, so null is returned.
            if (localArrayList.size() > 0) {
            	localBundle2 = _billingService.getSkuDetails(API_VERSION, _context.getPackageName(), "inapp", localBundle1);
            } 
		
		} catch (RemoteException e) {
			System.out.println("getSkuDetails error " + e.getMessage());
			_callback.doExecuteDirectWithParam(1, 54, IMMError.Type.IMMErrorTypePlayStore);
		}

		return localBundle2;
	}
 
	/**
	 * Asks the service for one product and returns the price string of the first detail entry, or
	 * null when unbound, on a remote error, a nonzero response code or an empty list.
	 */
	public String getSkuDetails(String paramIMCatalog) throws JSONException {
		if (_billingService == null || paramIMCatalog == null) {
			return null;
		}

		String amount = null;
		ArrayList<String> localArrayList = new ArrayList<String>();
		localArrayList.add(paramIMCatalog.toLowerCase(Locale.getDefault()));
        Bundle localBundle1 = new Bundle();
        localBundle1.putStringArrayList("ITEM_ID_LIST", localArrayList);
		Bundle localBundle2 = null;
		
		try {
			Log.d(getClass().getName(), _context.getPackageName());
			
			if (localArrayList.size() > 0) {
				localBundle2 = _billingService.getSkuDetails(API_VERSION, _context.getPackageName(), "inapp", localBundle1);
			}
		
		} catch (RemoteException e) {
			System.out.println("getSkuDetails error " + e.getMessage());
			_callback.doExecuteDirectWithParam(1, 54, IMMError.Type.IMMErrorTypePlayStore);
			return null;
		}
        
        // A null bundle here is not caught and surfaces to the caller as a NullPointerException.
        if (localBundle2 == null)
            throw new NullPointerException("skuDetails is null");
        int responseCode = localBundle2.getInt("RESPONSE_CODE");
        Log.d(getClass().getName(), "Billing response code : " + responseCode);
        // Response code 0 is the billing API's success value.
        if (responseCode == 0) {
            ArrayList<?> localArrayList2 = (ArrayList<?>) localBundle2.get("DETAILS_LIST");
            if (localArrayList2 != null) {
                // Returns from inside the loop, so only the first entry's price is ever read.
                for (Iterator<?> localIterator = localArrayList2.iterator(); localIterator.hasNext();) {
                		SkuDetails skuDetails = new SkuDetails(localIterator.next().toString());
                		amount = skuDetails.getPrice();
                		return amount;
                }
            }
        }
        
		return null;
	}

	public void setActivity(Activity paramActivity) {
		_activity = paramActivity;
	}
	
	public Bundle getPurchases() {
		Bundle localBundle1 = null;
		try {
			// A null continuation token requests the first page of owned in-app items; a
			// RemoteException leaves the result null.
			localBundle1 = _billingService.getPurchases(API_VERSION, _context.getPackageName(), "inapp", null);

		} catch (RemoteException localRemoteException) {
			System.out.println("getPurchases error " + localRemoteException.getMessage());
		}
		
		return localBundle1;
	}

	/**
	 * Does nothing after dispose; otherwise the inventory listener continues the purchase.
	 */
	public void purchase(String paramString) {

		if (_helper == null)
			return;
		
		// Lowercased with the default locale, as in both getSkuDetails overloads, so IDs take the
		// same form everywhere.
		this.ITEM_SKU = paramString.toLowerCase(Locale.getDefault());
		_helper.queryInventoryAsync(_purchaseAfterInventory);
		
	}
	
	/**
	 * Same inventory-first path as purchase, but the listener consumes the owned item instead of
	 * buying it.
	 */
	public void consume(String paramString) {
		
		if (_helper == null)
			return;

		this.ITEM_SKU = paramString.toLowerCase(Locale.getDefault());
    	_helper.queryInventoryAsync(_consumerAfterInventory);
		
	}
	
	public void dispose() {
		
		if(_helper != null)
			_helper.dispose();
		// After this, purchase and consume return without doing anything.
		_helper = null;
		
	}

	/**
	 * Returns true when the helper recognised and handled the activity result as its purchase
	 * flow.
	 */
	public boolean isBillingResponse(int requestCode,int resultCode,Intent data) {
		return _helper.handleActivityResult(requestCode, resultCode, data);
	}
}
