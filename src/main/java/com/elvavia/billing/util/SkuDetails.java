/*
 * Parses a product's JSON and keeps only its price string, which is empty when the field is
 * missing; invalid JSON throws.
 */
package com.elvavia.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store gives them (JSON).
 */
public class SkuDetails {
    private final String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mPrice = new JSONObject(jsonSkuDetails).optString("price");
    }

    public String getPrice() { return mPrice; }
}
