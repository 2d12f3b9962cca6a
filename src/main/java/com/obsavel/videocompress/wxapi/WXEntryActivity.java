/*
 * Handles the result of a WeChat login and uses it to confirm or restore a paid VIP status. The
 * SDK delivers the auth response to onResp, which exchanges the returned code for access and
 * refresh tokens over HTTP. The handler stores the tokens and the open id, then asks the app's
 * server through VSCommunityRequest whether that open id has an order. Callbacks from both
 * requests become handler messages 0 to 3, so results are handled on the thread that created the
 * activity. Every outcome shows a toast, closes the progress dialog and finishes the activity.
 */
package com.obsavel.videocompress.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videocompress.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BuyRemoveAdActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.bean.WXCheckoutParam;
import com.obsavel.videoeditor.bean.WXCheckoutResult;
import com.obsavel.videoeditor.bean.WXSendAuthResult;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.http.HttpRequestHelper;
import com.obsavel.videoeditor.http.HttpUtil;
import com.obsavel.videoeditor.data.DataCleaner;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.ConfigUtil;
import com.obsavel.videoeditor.util.DeviceInfo;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.UuidHelper;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler, VSApiInterFace {
    private IWXAPI wxApi;
    /**
     * Message codes: 0 means token JSON was received, 1 the token request failed, 2 the order
     * query answered, 3 the order query returned nothing. The no-argument Handler binds to the
     * looper of the thread that creates the activity, so toasts, the dialog and settings are used
     * there whatever thread the network callbacks run on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Stores the three token fields in AppSettings and moves straight on to the order
                // query. The progress dialog stays open until that query's answer arrives as
                // message 2 or 3.
                case 0: {
                    MobclickAgent.onEvent(WXEntryActivity.this, "MAINACTIVITY_CLICK_PRO_BUY_WECHAT_TOKEN_SUCCESS");
                    String str = msg.getData().getString("data");
                    Gson gson = new Gson();
                    WXSendAuthResult wxSendAuthResult = gson.fromJson(str, WXSendAuthResult.class);
                    AppSettings.setWxAccessToken(WXEntryActivity.this, wxSendAuthResult.getAccess_token());
                    AppSettings.setWxRefreshToken(WXEntryActivity.this, wxSendAuthResult.getRefresh_token());
                    AppSettings.setWxOpenId(WXEntryActivity.this, wxSendAuthResult.getOpenid());
                    queryOrderByOpenId();
                    break;
                }
                case 1:
                    MobclickAgent.onEvent(WXEntryActivity.this, "MAINACTIVITY_CLICK_PRO_BUY_WECHAT_TOKEN_FAILED");
                    ToastUtil.showToast(WXEntryActivity.this.getResources().getString(R.string.text_this_account));
                    dismissProgress();
                    finish();
                    break;
                case 2: {
                    String str = msg.getData().getString("data");
                    Gson gson = new Gson();
                    WXCheckoutResult wxCheckoutResult = gson.fromJson(str, WXCheckoutResult.class);
                    // Only retCode 1 counts as paid: VIP is switched on, pay state is set to 2 and
                    // the stored trade number is cleared. The toast wording depends on whether
                    // BuyRemoveAdActivity.restoring is set.
                    if (wxCheckoutResult.getRetCode() == 1) {
                        MobclickAgent.onEvent(WXEntryActivity.this, "MAINACTIVITY_CLICK_PRO_BUY_WECHAT_RESTORE_SUCCESS");
                        if (BuyRemoveAdActivity.restoring) {
                            ToastUtil.showToast(WXEntryActivity.this.getResources().getString(R.string.text_restore_successfully));
                        } else {
                            ToastUtil.showToast(WXEntryActivity.this.getResources().getString(R.string.text_purchase_successfully));
                        }
                        DataCleaner.clearCache();
                        AppSettings.setVipPurchased(WXEntryActivity.this, true);
                        AppSettings.setPayState(WXEntryActivity.this, 2);
                        AppSettings.setOutTradeNo(WXEntryActivity.this, "");
                    } else {
                        // Any other retCode means no order was found for this open id, and the
                        // same message as a token failure is shown.
                        MobclickAgent.onEvent(WXEntryActivity.this, "MAINACTIVITY_CLICK_PRO_BUY_WECHAT_RESTORE_NOTPAY");
                        ToastUtil.showToast(WXEntryActivity.this.getResources().getString(R.string.text_this_account));
                    }
                    dismissProgress();
                    finish();
                    break;
                }
                case 3:
                    MobclickAgent.onEvent(WXEntryActivity.this, "MAINACTIVITY_CLICK_PRO_BUY_WECHAT_RESTORE_FAILED");
                    ToastUtil.showToast("恢复购买失败，请重试");
                    dismissProgress();
                    finish();
                    break;
            }
        }
    };

    /**
     * Set in onResp just before the token request; dismissProgress is the method that closes it.
     */
    private Dialog progressDialog;

    /**
     * 网络处理工具类
     */
    private VSCommunityRequest request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // false turns off the SDK's app signature check. handleIntent parses the launching intent
        // and calls onReq or onResp on this object.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.handleIntent(getIntent(), this);

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The branch is chosen by response type: a SendAuth response starts the token exchange,
        // and any other type is reported as a failed authorization.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            //获取accesstoken
            String code;
            // Network is checked before the dialog is shown, so the no-network path finishes
            // without sending a request.
            if (!Tools.isNetworkAvailable(WXEntryActivity.this)) {
                ToastUtil.showToast(getResources().getString(R.string.text_no_internet_connection));
                MobclickAgent.onEvent(WXEntryActivity.this, "MAINACTIVITY_CLICK_PRO_BUY_WECHAT_NOINTERNET");
                dismissProgress();
                finish();
            } else {
                MobclickAgent.onEvent(WXEntryActivity.this, "MAINACTIVITY_CLICK_PRO_BUY_WECHAT_ACCREDIT_SUCCESS");
                progressDialog = DialogUtil.showProgressDialog(this);
                // The cast holds because the type check above matched COMMAND_SENDAUTH; code is
                // the authorization code that the token request exchanges.
                code = ((SendAuth.Resp) baseResp).code;
                // The host comes from ConfigUtil key WX_API_HOST, with a built-in default. The
                // query carries the app id, the secret, the code and
                // grant_type=authorization_code, as in an OAuth code exchange.
                String uri = ConfigUtil.getString(this, "WX_API_HOST", "https://api.weixin.qq.com") + "/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code";
                HttpUtil.sendGet(uri, new HttpRequestHelper.HttpCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // A null response makes response.toString throw a NullPointerException,
                        // which is caught and turned into message 1.
                        try {
                            Message msg = new Message();
                            msg.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putString("data", response.toString());
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        handler.sendEmptyMessage(1);
                    }
                });
            }
        } else {
            //授权失败
            MobclickAgent.onEvent(WXEntryActivity.this, "MAINACTIVITY_CLICK_PRO_BUY_WECHAT_ACCREDIT_FAILED");
            ToastUtil.showToast("微信授权失败,请重试");
            // This path shows no progress dialog, so it only finishes.
            finish();
        }
    }

    @Override
    public void VideoShowActionApiCallBake(String actionId, int code, String result) {
        if (!TextUtils.isEmpty(result)) {
            Message msg = new Message();
            msg.what = 2;
            Bundle bundle = new Bundle();
            bundle.putString("data", result);
            msg.setData(bundle);
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * 根据OpenId查询是否有购买订单(是否为VIP)
     */
    private void queryOrderByOpenId() {
        // If reading the IMEI throws, the query still goes ahead with an empty IMEI.
        String imei = "";
        try {
            imei = DeviceInfo.getImei(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Network is checked again because time has passed since the token request; without a
        // connection the dialog is dismissed and the activity closes.
        if (!Tools.isNetworkAvailable(WXEntryActivity.this)) {
            ToastUtil.showToast(getResources().getString(R.string.text_no_internet_connection));
            MobclickAgent.onEvent(WXEntryActivity.this, "MAINACTIVITY_CLICK_PRO_BUY_WECHAT_NOINTERNET");
            dismissProgress();
            finish();
        } else {
            // The action id is set both in the parameters and in sendRequest. The open id is the
            // one message 0 has just stored.
            WXCheckoutParam wxCheckoutParam = new WXCheckoutParam();
            wxCheckoutParam.setPkgName(VideoEditorApplication.appPackageName);
            wxCheckoutParam.setActionId("/wxpay/queryOrderByOpenId.htm");
            wxCheckoutParam.setVersionCode(VideoEditorApplication.appVersionCode + "");
            wxCheckoutParam.setVersionName(VideoEditorApplication.appVersionName);
            wxCheckoutParam.setImei(imei);
            wxCheckoutParam.setUuId(UuidHelper.getUuid(WXEntryActivity.this));
            wxCheckoutParam.setOpenId(AppSettings.getWxOpenId(this));
            request = VSCommunityRequest.getInstance();
            //网络处理用到的接口
            request.putParam(wxCheckoutParam, this, WXEntryActivity.this);
            request.sendRequest("/wxpay/queryOrderByOpenId.htm");
        }
    }

    private void dismissProgress() {
        // Does nothing for a dialog that was never shown or is already closed; the reference is
        // cleared only after an actual dismiss.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
