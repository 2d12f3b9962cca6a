package com.obsavel.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SKU's details, read from one DETAILS_LIST entry of the billing service.
 */
public class SkuDetails {
    String mSku;
    String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
