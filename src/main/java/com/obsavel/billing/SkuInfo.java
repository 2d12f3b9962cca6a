/*
 * Mutable per-product record of id, type, price, ownership, count and state.
 */
package com.obsavel.billing;

public class SkuInfo {
    public String sku;
    public String price;
    public boolean purchased;
    public int quantity;
    public int itemType;
    public int purchaseState;
}
