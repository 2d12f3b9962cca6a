/*
 * Parses one purchase JSON string into its SKU, purchase state and token. Only malformed JSON
 * throws; missing fields fall back to empty strings or 0.
 */
package com.obsavel.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, read from the INAPP_PURCHASE_DATA JSON of the billing service.
 */
public class Purchase {
    String mSku;
    int mPurchaseState;
    String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mPurchaseState = o.optInt("purchaseState");
        // Reads token, and uses purchaseToken when token is absent.
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    public String getSku() {
        return mSku;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "Purchase(sku " + mSku + ", state " + mPurchaseState + ")";
    }
}
