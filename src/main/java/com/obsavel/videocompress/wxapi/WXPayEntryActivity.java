/*
 * Receives the WeChat payment result and confirms it with the app's server before granting VIP
 * status. onResp shows a progress dialog and, for a pay response, sends the stored out-trade
 * number and the WeChat transaction id to the order query. VideoShowActionApiCallBake turns the
 * server's code into handler message 0 for paid or 1 for failed. The handler then updates
 * settings, shows a toast, dismisses the dialog and finishes.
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
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videocompress.R;
import com.obsavel.videoeditor.activity.BuyRemoveAdActivity;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.bean.WXPayRequestParam;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.gsonentity.WxPayResult;
import com.obsavel.videoeditor.data.DataCleaner;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogUtil;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, VSApiInterFace {
    private IWXAPI wxApi;

    /**
     * Message 0 marks VIP as purchased, sets pay state 2, clears the stored trade number and
     * broadcasts AdConfig.AD_INSTALL_PRO. Message 1 only reports the failure. The broadcast still
     * works after finish, because finish only schedules the activity's destruction.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    String str = msg.getData().getString("data");
                    Gson gson = new Gson();
                    WxPayResult wxPayResult = gson.fromJson(str, WxPayResult.class);
                    if (BuyRemoveAdActivity.restoring) {
                        ToastUtil.showToast(WXPayEntryActivity.this.getResources().getString(R.string.text_restore_successfully));
                    } else {
                        ToastUtil.showToast(WXPayEntryActivity.this.getResources().getString(R.string.text_purchase_successfully));
                    }
                    DataCleaner.clearCache();
                    AppSettings.setVipPurchased(WXPayEntryActivity.this, true);
                    AppSettings.setPayState(WXPayEntryActivity.this, 2);
                    AppSettings.setOutTradeNo(WXPayEntryActivity.this, "");
                    MobclickAgent.onEvent(WXPayEntryActivity.this, "MAINACTIVITY_CLICK_PRO_BUY_WECHAT_SUCCESS");
                    dismissProgress();
                    finish();
                    sendBroadcast(new Intent(AdConfig.AD_INSTALL_PRO));
                    break;
                }
                case 1:
                    MobclickAgent.onEvent(WXPayEntryActivity.this, "MAINACTIVITY_CLICK_PRO_BUY_WECHAT_FAILED");
                    ToastUtil.showToast(WXPayEntryActivity.this.getResources().getString(R.string.text_purchase_unsuccessfully));
                    dismissProgress();
                    finish();
                    break;
            }
        }
    };

    private Dialog progressDialog;

    /**
     * 网络处理工具类
     */
    private VSCommunityRequest request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the two-argument factory method, so the signature check is left at the SDK's
        // default, unlike in the login entry.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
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
        // The dialog is shown for every response, so the non-pay branch also has to reach message
        // 1, which dismisses it.
        progressDialog = DialogUtil.showProgressDialog(this);
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WXPayRequestParam wxPayRequestParam = new WXPayRequestParam();
            wxPayRequestParam.setActionId("/wxpay/queryOrder.htm");
            wxPayRequestParam.setOutTradeNo(AppSettings.getOutTradeNo(this));
            // A null or empty transaction id is sent as an empty string rather than left unset.
            wxPayRequestParam.setTransactionId(TextUtils.isEmpty(baseResp.transaction) ? "" : baseResp.transaction);
            wxPayRequestParam.setProductId(1002);
            request = VSCommunityRequest.getInstance();
            //网络处理用到的接口
            request.putParam(wxPayRequestParam, this, WXPayEntryActivity.this);
            request.sendRequest("/wxpay/queryOrder.htm");
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void VideoShowActionApiCallBake(String actionId, int code, String result) {
        // Only code 1 from the server counts as a completed payment; every other code ends as
        // message 1.
        if (code == 1) {
            //购买成功
            Message msg = new Message();
            msg.what = 0;
            Bundle bundle = new Bundle();
            bundle.putString("data", result);
            msg.setData(bundle);
            handler.sendMessage(msg);
        } else {
            //购买失败
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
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
