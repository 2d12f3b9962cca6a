/*
 * Resets the shared premium cache so that isPremiumUser rereads the purchase flags on its next
 * call.
 */
package com.obsavel.videoeditor.data;

import com.obsavel.billing.BillingManager;

public class DataCleaner {

    /**
     * 丢弃缓存的付费状态, 下次读取时重新从设置读
     */
    public static void clearCache() {
        BillingManager.premiumCache = null;
    }
}
