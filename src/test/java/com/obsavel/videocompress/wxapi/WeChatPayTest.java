/*
 * Runs the WeChat purchase flow: the pay switch and price fetched at start, the checks behind the
 * buy button and the order request, the PayReq handed to WeChat, and WeChat's answer to
 * WXPayEntryActivity. StandInServer answers the app's requests and marks orders as paid.
 * AppSettings carries the pay state and order number between steps: 1 while an order is pending, 2
 * after unlock. AppTestBase restarts any server a test stopped.
 */
package com.obsavel.videocompress.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.kuaijianji.quickedit.R;
import com.obsavel.AppTestBase;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.ads.AdsInitUtil;
import com.obsavel.videoeditor.activity.BuyRemoveAdActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

public class WeChatPayTest extends AppTestBase {

    private TextView buyButton(BuyRemoveAdActivity screen) {
        return (TextView) screen.findViewById(R.id.tv_vip_buy);
    }

    @Test
    public void startKeepsPaySwitchAndPriceOrTheFallbackWhenServerIsDown() throws Exception {
        assertTrue(AppSettings.isPayAvailable(app));
        // These are the values the server returned during the start-up that AppTestBase waited
        // for.
        assertEquals("12.00", AppSettings.getVipPrice(app));

        // With the server stopped, running initAllAds again switches pay off and falls back to the
        // price 19.99.
        StandInServer.stop();
        AdsInitUtil.getInstace().initAllAds(app, new Handler(Looper.getMainLooper()));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppSettings.isPayAvailable(app) && "19.99".equals(AppSettings.getVipPrice(app));
            }
        });
    }

    @Test
    public void buyTapOrdersAndHandsThePayRequestToWeChat() throws Exception {
        installWeChat();
        BuyRemoveAdActivity screen = Robolectric.setupActivity(BuyRemoveAdActivity.class);
        buyButton(screen).performClick();
        // The dialog shows synchronously on the tap, before the order answer arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Pay state 1 appears only once the order has been placed.
                return AppSettings.getPayState(app) == 1;
            }
        });
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        // The pay request reaches WeChat as an activity intent, and its extras decode back into a
        // PayReq.
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        PayReq req = new PayReq();
        req.fromBundle(toWeChat.getExtras());
        assertEquals("YOUR_WECHAT_APP_ID", req.appId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertTrue(AppSettings.getOutTradeNo(app).startsWith("SI"));
    }

    @Test
    public void buyTapErrors() throws Exception {
        BuyRemoveAdActivity screen = Robolectric.setupActivity(BuyRemoveAdActivity.class);
        buyButton(screen).performClick();
        // WeChat is missing but the server is up, so the tap gets as far as the install check.
        awaitToast("请先安装微信");

        StandInServer.stop();
        buyButton(screen).performClick();
        // With the server down, the same tap fails earlier, at the order request, so ordering
        // comes before the install check.
        awaitToast("下单失败,请重试");

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        buyButton(screen).performClick();
        // Removing the network now gives its own toast, so the network check comes before
        // ordering.
        awaitToast(app.getString(R.string.text_no_internet_connection));

        AppSettings.setWxpayStatus(app, 0);
        buyButton(screen).performClick();
        // With pay switched off, this toast wins over all the earlier failures, so the switch is
        // checked first.
        awaitToast(app.getString(R.string.please_try_again_later));
        // None of the failed taps leaves a pending state behind.
        assertEquals(0, AppSettings.getPayState(app));
    }

    @Test
    public void paidOrderFromWeChatUnlocks() throws Exception {
        // The order is marked paid on the server and stored as pending locally, as after a
        // hand-over to WeChat.
        server.markPaid("ORDER-PAID", null);
        AppSettings.setOutTradeNo(app, "ORDER-PAID");
        AppSettings.setPayState(app, 1);
        // get returns the entry activity after setup has run its response handling.
        WXPayEntryActivity entry = weChatAnswers(WXPayEntryActivity.class, new PayResp()).get();
        awaitToast(app.getString(R.string.text_purchase_successfully));
        assertTrue(AppSettings.isVipPurchased(app));
        // Unlocking sets state 2 and clears the order number.
        assertEquals(2, AppSettings.getPayState(app));
        assertEquals("", AppSettings.getOutTradeNo(app));
        // The first broadcast of the test is the unlock notice.
        assertEquals("ad_install_PRO", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // The entry activity finishes itself once it has handled the response.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void unpaidOrderOrOtherResponseFails() throws Exception {
        // The server never marked this order as paid, so the check ends in failure.
        AppSettings.setOutTradeNo(app, "ORDER-UNPAID");
        weChatAnswers(WXPayEntryActivity.class, new PayResp());
        awaitToast(app.getString(R.string.text_purchase_unsuccessfully));
        assertFalse(AppSettings.isVipPurchased(app));

        // Cleared so that the next await waits for a new toast with the same text instead of
        // matching the old one.
        ShadowToast.reset();
        // A response that is not a pay response also ends in the failure toast.
        weChatAnswers(WXPayEntryActivity.class, new SendAuth.Resp());
        awaitToast(app.getString(R.string.text_purchase_unsuccessfully));
        assertFalse(AppSettings.isVipPurchased(app));
    }

    @Test
    public void pendingOrderIsRecheckedWhenTheScreenResumes() throws Exception {
        server.markPaid("ORDER-PENDING", null);
        AppSettings.setOutTradeNo(app, "ORDER-PENDING");
        AppSettings.setPayState(app, 1);
        // setupActivity runs through resume, and the pending order is checked along the way.
        final BuyRemoveAdActivity screen = Robolectric.setupActivity(BuyRemoveAdActivity.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppSettings.isVipPurchased(app);
            }
        });
        // Once unlocked, the button shows the unlocked text and stops reacting, and the
        // recover-purchase menu item is hidden.
        assertEquals(app.getString(R.string.text_unlocked), buyButton(screen).getText().toString());
        assertFalse(buyButton(screen).isClickable());
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.action_recover_buy).isVisible());
    }

    @Test
    public void pendingOrderIsRecheckedAtStart() throws Exception {
        server.markPaid("ORDER-AT-START", null);
        AppSettings.setOutTradeNo(app, "ORDER-AT-START");
        AppSettings.setPayState(app, 1);
        // initAllAds also checks a pending order, without the purchase screen being opened.
        AdsInitUtil.getInstace().initAllAds(app, new Handler(Looper.getMainLooper()));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppSettings.isVipPurchased(app);
            }
        });
        assertEquals(2, AppSettings.getPayState(app));
        assertEquals("", AppSettings.getOutTradeNo(app));
    }
}
