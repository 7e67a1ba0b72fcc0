/*
 * Holds one store purchase: the raw JSON and its signature, kept exactly as received so they can
 * be verified, plus the product id and purchase token parsed from the JSON. Missing fields become
 * empty strings through optString, and malformed JSON throws from the constructor.
 */
package com.elvavia.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its original JSON data and the store's signature of it.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        mSku = json.optString("productId");
        mToken = json.optString("purchaseToken");
    }

    public String getSku() { return mSku; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
}
