/*
 * Handles WeChat Pay state once ads are set up. If an order is pending, it asks the server for
 * that order's status. On success it shows a toast, then on the handler's thread it clears cached
 * data, marks VIP as bought, clears the stored trade number and broadcasts two refresh actions.
 * With no pending order, it fetches whether payment is offered and at what price, and stores both.
 * On failure it stores status 0 and price "19.99". Both paths register a callback with putParam
 * and then call sendRequest with the same action id.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.kuaijianji.quickedit.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BuyRemoveAdActivity;
import com.obsavel.videoeditor.bean.WXPayRequestParam;
import com.obsavel.videoeditor.bean.WXRequestParam;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.gsonentity.WxOpenResult;
import com.obsavel.videoeditor.gsonentity.WxPayResult;
import com.obsavel.videoeditor.data.DataCleaner;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.AppStateUtil;

public class AdsInitUtil {
    //广告再定义id版本
    public static final int PLACEMENT_ID_VERSION_NORMAL = 1;

    /**
     * Mutable and shared by the process. It starts at PLACEMENT_ID_VERSION_NORMAL, which is 1.
     */
    public static int placement_id_version = PLACEMENT_ID_VERSION_NORMAL;

    /**
     * A boxed Boolean that starts as false.
     */
    public static Boolean is_ads_init = false;

    private static AdsInitUtil sAdsInitUtil;

    /**
     * Lazily creates the single instance on the first call and returns the same instance
     * afterwards.
     */
    public static AdsInitUtil getInstace() {
        if (sAdsInitUtil == null) {
            sAdsInitUtil = new AdsInitUtil();
        }
        return sAdsInitUtil;
    }

    /**
     * Holds the shared request object used by whichever branch of initAllAds ran last.
     */
    private VSCommunityRequest mCommunityRequest;

    public void initAllAds(final Context context, final Handler initHandler) {
        // Exactly one of the two requests is sent per call, chosen by whether an order is still
        // pending.
        if (AppStateUtil.hasPendingOrder(context)) {
            WXPayRequestParam param = new WXPayRequestParam();
            param.setActionId("/wxpay/queryOrder.htm");
            // The trade number comes from the one stored locally. The transaction id is sent as an
            // empty string.
            param.setOutTradeNo(AppSettings.getOutTradeNo(context));
            param.setTransactionId("");
            param.setProductId(1002);
            mCommunityRequest = VSCommunityRequest.getInstance();
            mCommunityRequest.putParam(param, context, new VSApiInterFace() {
                @Override
                public void VideoShowActionApiCallBake(String actionId, int code, String result) {
                    // Only code 1 counts as paid. Any other code does nothing, so the stored trade
                    // number stays as it was.
                    if (code == 1) {
                        WxPayResult wxPayResult = new Gson().fromJson(result, WxPayResult.class);


                        //提示购买成功
                        if (BuyRemoveAdActivity.restoring) {
                            ToastUtil.showToast(context.getResources().getString(R.string.text_restore_successfully));
                        } else {
                            ToastUtil.showToast(context.getResources().getString(R.string.text_purchase_successfully));
                        }
                        // All state changes and broadcasts are posted to initHandler, so they run
                        // on that handler's thread in the order listed.
                        initHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                DataCleaner.clearCache();
                                AppSettings.setVipPurchased(context, true);
                                AppSettings.setPayState(context, 2);
                                // Clears the stored trade number after the VIP flag and pay state
                                // are saved.
                                AppSettings.setOutTradeNo(context, "");
                                MobclickAgent.onEvent(context, "MAINACTIVITY_CLICK_PRO_BUY_WECHAT_SUCCESS");
                                // Broadcasts AD_INSTALL_PRO first, then PURCHASE_REFRESH_VIP_VIEW.
                                context.sendBroadcast(new Intent(AdConfig.AD_INSTALL_PRO));
                                context.sendBroadcast(new Intent(AdConfig.PURCHASE_REFRESH_VIP_VIEW));
                            }
                        });
                    }
                }
            });
            mCommunityRequest.sendRequest("/wxpay/queryOrder.htm");
        } else {
            WXRequestParam param = new WXRequestParam();
            param.setPkgName(VideoEditorApplication.appPackageName);
            param.setActionId("/wxpay/getUnlockPayInfo.htm");
            // The integer version code is turned into a string by appending "".
            param.setVersionCode(VideoEditorApplication.appVersionCode + "");
            param.setVersionName(VideoEditorApplication.appVersionName);
            param.setProductId(1002);
            mCommunityRequest = VSCommunityRequest.getInstance();
            mCommunityRequest.putParam(param, context, new VSApiInterFace() {
                @Override
                public void VideoShowActionApiCallBake(String actionId, int code, String result) {
                    if (code == 1) {
                        WxOpenResult response = new Gson().fromJson(result, WxOpenResult.class);
                        // Saves the server's pay status and product price as they arrive, with no
                        // default applied.
                        AppSettings.setWxpayStatus(context, response.getWxpay_status());
                        AppSettings.setVipPrice(context, response.getProduct_price());
                    } else {
                        // Any code other than 1 falls back to status 0 and the fixed price string
                        // "19.99".
                        AppSettings.setWxpayStatus(context, 0);
                        AppSettings.setVipPrice(context, "19.99");
                    }
                }
            });
            mCommunityRequest.sendRequest("/wxpay/getUnlockPayInfo.htm");
        }
    }
}
