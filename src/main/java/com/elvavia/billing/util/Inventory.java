/*
 * Maps product ids to verified purchases; a second purchase with the same product id replaces the
 * first, and an unknown id gives null.
 */
package com.elvavia.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What the user owns, by product id.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<>();

    public boolean hasPurchase(String sku) { return mPurchases.containsKey(sku); }
    public Purchase getPurchase(String sku) { return mPurchases.get(sku); }
    void addPurchase(Purchase purchase) { mPurchases.put(purchase.getSku(), purchase); }
}
