/*
 * Purchase screen that pays through the WeChat SDK. A buy click calls createOrder, which posts a
 * pre-order request. Its response arrives in VideoShowActionApiCallBake and is forwarded to
 * resultHandler as message 0, or as message 1 on failure. Message 0 turns the JSON into a PayReq,
 * stores the trade number and hands the request to WeChat. On resume, a pending order triggers
 * queryOrder, and its success becomes message 2, which marks VIP as purchased and clears the trade
 * number. The button and options menu are refreshed from AppSettings in onResume, by vipReceiver
 * and by message 2.
 */
package com.obsavel.videoeditor.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kuaijianji.quickedit.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.billing.BillingManager;
import com.obsavel.billing.util.Inventory;
import com.obsavel.billing.util.Purchase;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.bean.WXPayRequestParam;
import com.obsavel.videoeditor.bean.WXRequestParam;
import com.obsavel.videoeditor.data.DataCleaner;
import com.obsavel.videoeditor.gsonentity.WxPayResult;
import com.obsavel.videoeditor.gsonentity.WxResult;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.AppStateUtil;
import com.obsavel.videoeditor.util.DeviceInfo;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.UuidHelper;

/**
 * 微信支付购买界面
 */
public class BuyRemoveAdActivity extends BaseActivity implements VSApiInterFace {

    /** 购买按钮 */
    private TextView buyButton;
    /** 构造通用请求管理类 */
    private VSCommunityRequest vsRequest;
    /** 商户购买信息 */
    private Inventory inventory;

    /** 微信API */
    private IWXAPI wxApi;

    /** 工具条 */
    private Toolbar toolbar;
    /** 了解购买 */
    private TextView knowButton;

    /** 加载框 */
    private ProgressDialog progressDialog;

    /** 是否恢复购买 */
    public static boolean restoring = false;

    private Context context;

    /**
     * Lets the body of onWindowFocusChanged run only on the first focus change.
     */
    private boolean layoutDone = false;

    /**
     * Replaced in onCreate by the launching intent's "source" extra, which is null when the extra
     * is absent.
     */
    private String source = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy_remove_ad);

        context = BuyRemoveAdActivity.this;

        // Called before initViews, which reads BillingManager's inventory field to set the initial
        // button state.
        BillingManager.getInstance().setup(this, null, 5);

        initViews();

        // 获得来源
        Intent intent = getIntent();
        source = intent.getStringExtra("source");

        // Used later by resultHandler to send the PayReq and by restorePurchase to send the auth
        // request.
        wxApi = WXAPIFactory.createWXAPI(BuyRemoveAdActivity.this, "YOUR_WECHAT_APP_ID");

        IntentFilter filter = new IntentFilter();
        filter.addAction(AdConfig.PURCHASE_REFRESH_VIP_VIEW);
        // Only PURCHASE_REFRESH_VIP_VIEW is added to the filter; the receiver is unregistered in
        // onDestroy, where a failing unregister is caught and printed.
        registerReceiver(vipReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The stored order is rechecked on every resume, for example when coming back from the
        // WeChat app after paying; a successful answer arrives as message 2.
        if (AppStateUtil.hasPendingOrder(BuyRemoveAdActivity.this)) {
            queryOrder();
        }

        // Once VIP is stored, the button shows the unlocked text and is disabled.
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again and hide the restore item.
        if (AppSettings.isVipPurchased(this)) {
            buyButton.setText(getResources().getString(R.string.text_unlocked));
            buyButton.setEnabled(false);
            buyButton.setBackgroundResource(R.drawable.btn_vip_buy_orange);
            invalidateOptionsMenu();
        } else {
            // Otherwise the button shows the stored price prefixed with the yuan sign.
            buyButton.setText("￥" + AppSettings.getVipPrice(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // dismissProgress checks for null, non-showing, finishing and destroyed cases itself, so
        // calling it on every pause needs no extra checks.
        dismissProgress();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // Set up Action Bar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.gp_purchase_title));
        toolbar.setBackgroundColor(getResources().getColor(R.color.theme_color));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);    //设置返回按钮

        buyButton = (TextView) findViewById(R.id.tv_vip_buy);
        knowButton = (TextView) findViewById(R.id.tv_buy_know);
        // 设置下划线
        knowButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // 设置抗锯齿
        knowButton.getPaint().setAntiAlias(true);

        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BuyRemoveAdActivity.this, GouMaiHelpActivity.class);

                startActivity(intent);
            }
        });

        // 获得购买状态
        inventory = BillingManager.getInstance().inventory;
        // Acts only when inventory is non-null. A purchase in state 0 for the product id shows the
        // purchased text and makes the button unclickable.
        updateBuyState();

        // 设置购买点击事件
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An order is created only when AppSettings reports payment as available;
                // otherwise a retry-later toast is shown.
                if (AppSettings.isPayAvailable(BuyRemoveAdActivity.this)) {
                    createOrder();

                    // createOrder assigns and shows progressDialog only when the network is
                    // available. When offline with no earlier dialog, the field stays null and
                    // nothing is shown here.
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                } else {
                    ToastUtil.showToastRes(R.string.please_try_again_later);
                }

            }
        });

    }

    /**
     * 重新查询用户订单
     */
    private void queryOrder() {
        WXPayRequestParam param = new WXPayRequestParam();
        // Looks up the trade number that message 0 stored. The product id matches the one sent by
        // createOrder.
        param.setActionId("/wxpay/queryOrder.htm");
        param.setOutTradeNo(AppSettings.getOutTradeNo(BuyRemoveAdActivity.this));
        param.setTransactionId("");
        param.setProductId(1002);

        vsRequest = VSCommunityRequest.getInstance();
        vsRequest.putParam(param, BuyRemoveAdActivity.this, new VSApiInterFace() {

            @Override
            public void VideoShowActionApiCallBake(String url, int requestResult, String result) {
                // Only a successful result is forwarded; any other requestResult produces no
                // message at all.
                if (requestResult == 1) {
                    Message message = new Message();
                    message.what = 2;
                    Bundle data = new Bundle();
                    data.putString("data", result);
                    message.setData(data);
                    // resultHandler is built without a Looper argument during construction, so it
                    // binds to the UI thread and its button updates run there.
                    resultHandler.sendMessage(message);
                }
            }
        });
        vsRequest.sendRequest("/wxpay/queryOrder.htm");
    }

    /**
     * 创建启用广告订单
     */
    private void createOrder() {
        // If DeviceInfo throws, the IMEI stays an empty string and the request is still sent.
        String imei = "";
        try {
            imei = DeviceInfo.getImei(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 检查网络是否连接
        if (!Tools.isNetworkAvailable(BuyRemoveAdActivity.this)) {
            ToastUtil.showToast(this.getResources().getString(R.string.text_no_internet_connection));
            com.umeng.analytics.MobclickAgent.onEvent(BuyRemoveAdActivity.this, "MAINACTIVITY_CLICK_PRO_BUY_WECHAT_NOINTERNET");
        } else {
            com.umeng.analytics.MobclickAgent.onEvent(BuyRemoveAdActivity.this, "MAINACTIVITY_CLICK_PRO_BUY_WECHAT_PURCHASE");

            // ProgressDialog.show already displays the dialog. The back key can cancel it, but a
            // touch outside cannot.
            progressDialog = ProgressDialog.show(context, "", BuyRemoveAdActivity.this.getString(R.string.remove_ads_checking));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            WXRequestParam param = new WXRequestParam();
            param.setPkgName(VideoEditorApplication.appPackageName);
            param.setActionId("/wxpay/preOrder.htm");
            param.setVersionCode(VideoEditorApplication.appVersionCode+"");
            param.setVersionName(VideoEditorApplication.appVersionName);
            param.setImei(imei);
            param.setUUId(UuidHelper.getUuid(this));

            param.setProductId(1002);

            vsRequest = VSCommunityRequest.getInstance();
            // Passing this activity as the callback routes the response to
            // VideoShowActionApiCallBake below.
            vsRequest.putParam(param, this, BuyRemoveAdActivity.this);

            vsRequest.sendRequest("/wxpay/preOrder.htm");
        }
    }

    /**
     * 更新购买状态
     */
    private void updateBuyState() {
        if (inventory != null) {
            Purchase purchase = inventory.getPurchase("vidcompact.remove.ads");
            if ((purchase != null) && (purchase.getPurchaseState() == 0)) {
                buyButton.setText(getString(R.string.remove_ads_purchased));
                buyButton.setClickable(false);
            } else {
                buyButton.setClickable(true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_buy_remove_ad_activity, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The restore item is hidden once VIP is stored and shown otherwise; this runs again after
        // each invalidateOptionsMenu.
        if (AppSettings.isVipPurchased(this)) {
            menu.findItem(R.id.action_recover_buy).setVisible(false);
        } else {
            menu.findItem(R.id.action_recover_buy).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        int id = item.getItemId();
        // The home arrow is consumed here and returns true without calling super.
        if (id == android.R.id.home) {
            onBackPressed();    //返回按钮
            ret = true;
        } else {
            if (id == R.id.action_recover_buy) {
                // 还原购买
                if (!AppSettings.isVipPurchased(this)) {
                    // 还原购买动作
                    restorePurchase();
                    // Set after the restore request; message 2 reads it to choose the
                    // restore-success toast over the purchase-success toast.
                    restoring = true;
                }
            } else if (id == R.id.action_purchase_info) {
                // 购买帮助信息
                com.umeng.analytics.MobclickAgent.onEvent(context, "PURCHASE_CLICK_QUESTION");
                DialogUtil.showPurchaseInfoDialog(context, true, null, null, null);
            }
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * 还原购买动作
     */
    private void restorePurchase() {
        if (!VideoEditorApplication.isAppInstalled(BuyRemoveAdActivity.this, "com.tencent.mm")) {
            dismissProgress();
            ToastUtil.showToast("请先安装微信");
        }
        com.umeng.analytics.MobclickAgent.onEvent(BuyRemoveAdActivity.this, "MAINACTIVITY_CLICK_PRO_RESTORE");
        SendAuth.Req req = new SendAuth.Req();
        // Requests user-info scope; the fixed state string is sent along with the request.
        req.scope = "snsapi_userinfo";
        req.state = "wechct_sdk_demo";
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(BuyRemoveAdActivity.this, "YOUR_WECHAT_APP_ID");
        } else {
            wxApi.sendReq(req);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            unregisterReceiver(vipReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 广播接收处理 */
    private BroadcastReceiver vipReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(AdConfig.PURCHASE_CLOSE_DIALOG)) {
                // 关闭对话框的广播无需处理
            } else if (action.equals(AdConfig.PURCHASE_REFRESH_VIP_VIEW)) {
                // Applies the same unlocked appearance as onResume and also dismisses any loading
                // dialog.
                buyButton.setText(BuyRemoveAdActivity.this.getResources().getString(R.string.text_unlocked));
                buyButton.setEnabled(false);
                buyButton.setBackgroundResource(R.drawable.btn_vip_buy_orange);
                invalidateOptionsMenu();
                dismissProgress();
            }
        }
    };

    /**
     * window获得焦点时执行
     * 
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (layoutDone) {
            return;
        }
        layoutDone = true;
        // The toolbar height is read after the first focus change because before layout has
        // measured the view, getHeight returns 0.
        int height = toolbar.getHeight();
        int screenWidthDp = VideoEditorApplication.getScreenWidth(this, true);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidthDp, screenWidthDp);
        layoutParams.topMargin = height;
    }

    /**
     * 消息处理handler
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 0 carries the pre-order JSON, 1 means the pre-order failed, and 2
            // carries the order-query JSON after success.
            switch (msg.what) {
                case 0:
                    // "请求成功"

                    // 检测用户是否安装微信
                    if (VideoEditorApplication.isAppInstalled(BuyRemoveAdActivity.this, "com.tencent.mm")) {
                        String result = msg.getData().getString("data");
                        // 是否调试模式
                        if (Tools.isDebugMode(VideoEditorApplication.getAppInstance())) {
                            ToastUtil.showToast(result);
                        }

                        // An empty response sends nothing and leaves the loading dialog open.
                        if (!TextUtils.isEmpty(result)) {
                            Gson gson = new Gson();
                            WxResult wxresult = gson.fromJson(result, WxResult.class);
                            // The pay state is set to 0 before sendReq and to 1 after it. The
                            // trade number is stored so queryOrder can look it up on a later
                            // resume.
                            AppSettings.setPayState(BuyRemoveAdActivity.this, 0);
                            AppSettings.setOutTradeNo(BuyRemoveAdActivity.this, wxresult.getOutTradeNo());
                            PayReq request = new PayReq();
                            request.appId = wxresult.getAppid();
                            request.partnerId = wxresult.getPartnerid();
                            request.prepayId = wxresult.getPrepayid();
                            request.nonceStr = wxresult.getNoncestr();
                            request.timeStamp = wxresult.getTimestamp();
                            request.packageValue = wxresult.getPackageX();
                            request.sign = wxresult.getSign();
                            request.extData = "app data";
                            wxApi.sendReq(request);
                            AppSettings.setPayState(BuyRemoveAdActivity.this, 1);
                        }
                    } else {
                        // 隐藏加载dialog
                        dismissProgress();
                        // 依然提示用户安装微信
                        ToastUtil.showToast("请先安装微信");
                    }

                    break;
                case 1:
                    ToastUtil.showToast("下单失败,请重试");
                    break;
                case 2:
                    // "请求成功"
                    String queryResult = msg.getData().getString("data");
                    Gson gson = new Gson();
                    WxPayResult wxresult = gson.fromJson(queryResult, WxPayResult.class);
                    // restoring picks which success toast is shown; the rest of this branch runs
                    // the same way in both cases.
                    if (restoring) {
                        ToastUtil.showToast(context.getResources().getString(R.string.text_restore_successfully));
                    } else {
                        ToastUtil.showToast(context.getResources().getString(R.string.text_purchase_successfully));
                    }
                    DataCleaner.clearCache();
                    // Storing VIP makes later onResume and onPrepareOptionsMenu calls show the
                    // unlocked state. Clearing the trade number empties what queryOrder would
                    // send.
                    AppSettings.setVipPurchased(BuyRemoveAdActivity.this, true);
                    AppSettings.setPayState(BuyRemoveAdActivity.this, 2);
                    AppSettings.setOutTradeNo(BuyRemoveAdActivity.this, "");
                    com.umeng.analytics.MobclickAgent.onEvent(BuyRemoveAdActivity.this, "MAINACTIVITY_CLICK_PRO_BUY_WECHAT_SUCCESS");
                    buyButton.setText(BuyRemoveAdActivity.this.getResources().getString(R.string.text_unlocked));
                    buyButton.setBackgroundResource(R.drawable.btn_vip_buy_orange);
                    buyButton.setClickable(false);
                    invalidateOptionsMenu();
                    dismissProgress();
                    // The AD_INSTALL_PRO broadcast tells other registered receivers that the
                    // purchase completed.
                    sendBroadcast(new Intent(AdConfig.AD_INSTALL_PRO));
                    break;

                default:

                    break;
            }
        }
    };

    @Override
    public void VideoShowActionApiCallBake(String actionId, int requestResult, String result) {
        // A requestResult of 1 forwards the body as message 0; any other value sends an empty
        // message 1, which only shows the order-failed toast.
        if (requestResult == 1) {
            Message message = new Message();
            message.what = 0;
            Bundle data = new Bundle();
            data.putString("data", result);
            message.setData(data);
            resultHandler.sendMessage(message);
        } else {
            resultHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 取消progressDialog
     */
    private void dismissProgress() {
        // Dismisses only a showing dialog whose activity is neither finishing nor destroyed, since
        // a dialog attached to a gone window cannot be dismissed normally. Nulling the field lets
        // the next createOrder build a fresh dialog.
        if (progressDialog != null && progressDialog.isShowing() && !this.isFinishing() &&
            !VideoEditorApplication.isActivityDestroyed(this)) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
