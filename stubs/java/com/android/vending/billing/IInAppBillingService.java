/*
 * Where this stub differs from the Play billing service: asInterface never calls the binder,
 * purchases come only from setPurchase, no buy intent is ever given, and getPurchases ignores type
 * and paging.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play's in-app billing service (its AIDL interface, version 3), which no registry
 * serves: a store where nothing has been paid. It knows no product, refuses every purchase and
 * owns nothing; only a test's own call to {@link Stub#setPurchase} records a purchase.
 */
public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        /** Purchases that tests recorded: product id to {purchase data, signature}. */
        private static final Map<String, String[]> sPurchases = new LinkedHashMap<>();

        /** Records a purchase, as a test's own call only. */
        public static synchronized void setPurchase(String sku, String purchaseData, String signature) {
            sPurchases.put(sku, new String[]{purchaseData, signature});
        }

        /** The service behind a binder: this unpaid store. */
        public static IInAppBillingService asInterface(IBinder binder) {
            // Any binder that is not null gives a new local Stub, and the binder itself is never
            // called, unlike the platform's asInterface, which wraps a proxy to the remote
            // service.
            return binder == null ? null : new Stub() {
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            // Every buy request gets code 3 and no BUY_INTENT, whereas the Play service returns a
            // buy intent for a product it sells.
            answer.putInt("RESPONSE_CODE", 3);
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (Stub.class) {
                // The type, package and continuation token are ignored, so all recorded purchases
                // come back in one page, without the separate lists per type that Play keeps.
                for (Map.Entry<String, String[]> purchase : sPurchases.entrySet()) {
                    skus.add(purchase.getKey());
                    data.add(purchase.getValue()[0]);
                    signatures.add(purchase.getValue()[1]);
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (Stub.class) {
                for (Map.Entry<String, String[]> purchase : sPurchases.entrySet()) {
                    String token = null;
                    try {
                        token = new JSONObject(purchase.getValue()[0]).optString("purchaseToken");
                    } catch (JSONException e) {
                        // a purchase without data has no token
                    }
                    if (purchaseToken.equals(token)) {
                        sPurchases.remove(purchase.getKey());
                        return 0;
                    }
                }
            }
            return 8;
        }
    }
}
