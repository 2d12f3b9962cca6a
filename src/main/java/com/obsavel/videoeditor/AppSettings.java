/*
 * Reads and writes app state in the default SharedPreferences: purchase flags, payment state and
 * order number, price, the payment switch, access and refresh tokens, openId, cached ad data and
 * badge state. Each setter uses apply, so the disk write happens asynchronously while later reads
 * in the process already see the new value. Getters return fixed defaults for keys never written,
 * and isAdEnabled defers to the application's premium check instead of reading a key here.
 */
package com.obsavel.videoeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用设置
 */
public class AppSettings {

    /**
     * Every accessor goes through this, so all keys share one preferences file.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** VIP(微信支付)是否已购买 */
    public static void setVipPurchased(Context context, boolean purchased) {
        // Changing this flag does not reset the premium value cached by
        // VideoEditorApplication.isPremiumUser; DataCleaner.clearCache drops that cache.
        prefs(context).edit().putBoolean("vip_purchased", purchased).apply();
    }

    public static boolean isVipPurchased(Context context) {
        return prefs(context).getBoolean("vip_purchased", false);
    }

    /** 支付状态 0:无 1:支付中 2:已支付 */
    public static void setPayState(Context context, int state) {
        prefs(context).edit().putInt("pay_state", state).apply();
    }

    public static int getPayState(Context context) {
        return prefs(context).getInt("pay_state", 0);
    }

    /** 微信支付订单号 */
    public static void setOutTradeNo(Context context, String outTradeNo) {
        prefs(context).edit().putString("out_trade_no", outTradeNo).apply();
    }

    public static String getOutTradeNo(Context context) {
        return prefs(context).getString("out_trade_no", "");
    }

    public static void setVipPrice(Context context, String price) {
        prefs(context).edit().putString("vip_price", price).apply();
    }

    public static String getVipPrice(Context context) {
        // Falls back to the literal 19.99 until a price has been stored.
        return prefs(context).getString("vip_price", "19.99");
    }

    /** 服务器下发的微信支付开关, 1 为开启 */
    public static void setWxpayStatus(Context context, int status) {
        prefs(context).edit().putInt("wxpay_status", status).apply();
    }

    public static boolean isPayAvailable(Context context) {
        // Only a stored value of exactly 1 counts as available; the default 0 and any other value
        // do not.
        return prefs(context).getInt("wxpay_status", 0) == 1;
    }

    /** 去广告(Google Play)是否已购买 */
    public static void setRemoveAdsPurchased(Context context, boolean purchased) {
        // Like the VIP flag, this is only seen by isPremiumUser after its cache has been cleared.
        prefs(context).edit().putBoolean("remove_ads_purchased", purchased).apply();
    }

    public static boolean isRemoveAdsPurchased(Context context) {
        return prefs(context).getBoolean("remove_ads_purchased", false);
    }

    public static void setWxAccessToken(Context context, String token) {
        prefs(context).edit().putString("wx_access_token", token).apply();
    }

    public static void setWxRefreshToken(Context context, String token) {
        prefs(context).edit().putString("wx_refresh_token", token).apply();
    }

    public static void setWxOpenId(Context context, String openId) {
        prefs(context).edit().putString("wx_open_id", openId).apply();
    }

    public static String getWxOpenId(Context context) {
        return prefs(context).getString("wx_open_id", "");
    }

    /** 自己广告的缓存数据 */
    public static void setMySelfAdData(Context context, String data) {
        prefs(context).edit().putString("my_self_ad_data", data).apply();
    }

    public static String getMySelfAdData(Context context) {
        return prefs(context).getString("my_self_ad_data", "");
    }

    /** 是否有待清理的推送角标 */
    public static boolean isBadgePending(Context context) {
        return prefs(context).getBoolean("badge_pending", false);
    }

    public static void setBadgePending(Context context, boolean pending) {
        prefs(context).edit().putBoolean("badge_pending", pending).apply();
    }

    /** 是否以查询到的Google Play购买记录校正去广告状态 */
    public static boolean shouldVerifyPurchases(Context context) {
        // Defaults to true, unlike the other flags here, so verification stays on until the key is
        // set to false.
        return prefs(context).getBoolean("verify_purchases", true);
    }

    public static boolean isAdEnabled(Context context) {
        // True for any user not treated as premium, including the cached value described in
        // VideoEditorApplication.isPremiumUser.
        return !VideoEditorApplication.isPremiumUser();
    }
}
