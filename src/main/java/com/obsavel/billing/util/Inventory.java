/*
 * Holds the result of one inventory query as two maps keyed by SKU, filled by IabHelper through
 * the package-private add methods. Adding a second entry for the same SKU replaces the first.
 */
package com.obsavel.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases and the SKU details that an inventory query returned.
 */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }
}
