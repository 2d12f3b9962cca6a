/*
 * Tests the restore-purchase path that signs in through WeChat. It starts at the remove-ads
 * screen's restore menu, then feeds WXEntryActivity a sign-in answer whose code StandInServer
 * trades for an openid and checks against paid orders. Each test reads the outcome from the toast
 * shown and the values left in AppSettings. The static BuyRemoveAdActivity.restoring flag is
 * shared by all tests, so it is cleared after each one.
 */
package com.obsavel.videocompress.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.obsavel.AppTestBase;
import com.obsavel.videocompress.R;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.activity.BuyRemoveAdActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


import standin.StandInServer;

public class WeChatRestoreTest extends AppTestBase {

    /**
     * restoring is static, so it outlives the activity; a test that sets it would otherwise carry
     * it into the next test.
     */
    @After
    public void endRestore() {
        BuyRemoveAdActivity.restoring = false;
    }

    /**
     * Wraps the code in a SendAuth.Resp, hands it to WXEntryActivity through weChatAnswers, and
     * returns that activity so callers can check isFinishing.
     */
    private WXEntryActivity signIn(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        return weChatAnswers(WXEntryActivity.class, resp).get();
    }

    @Test
    public void restoreMenuAsksWeChatToSignIn() throws Exception {
        installWeChat();
        BuyRemoveAdActivity screen = Robolectric.setupActivity(BuyRemoveAdActivity.class);
        shadowOf(screen).clickMenuItem(com.kuaijianji.quickedit.R.id.action_recover_buy);
        // The menu click must start an activity in WeChat's package, with the sign-in scope
        // readable back from its extras, and must turn restoring on.
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", new SendAuth.Req(toWeChat.getExtras()).scope);
        assertTrue(BuyRemoveAdActivity.restoring);
    }

    @Test
    public void signInWithPaidOrderRestoresVip() throws Exception {
        // The order is bound to openid-paid, and the issued code resolves to that openid, so the
        // order lookup by openid finds a paid order; the expected result is VIP stored with pay
        // state 2, an emptied trade number and the openid kept.
        server.markPaid("ORDER-RESTORE", "openid-paid");
        BuyRemoveAdActivity.restoring = true;
        WXEntryActivity entry = signIn(server.issueCode("openid-paid"));
        awaitToast(app.getString(R.string.text_restore_successfully));
        assertTrue(AppSettings.isVipPurchased(app));
        assertEquals(2, AppSettings.getPayState(app));
        assertEquals("", AppSettings.getOutTradeNo(app));
        assertEquals("openid-paid", AppSettings.getWxOpenId(app));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void signInWithoutPaidOrderOrTokenTellsThisAccount() throws Exception {
        // openid-unpaid has no paid order, so the lookup answers retCode 0. After the server
        // stops, even the token exchange fails, and the same toast is expected.
        signIn(server.issueCode("openid-unpaid"));
        awaitToast(app.getString(R.string.text_this_account));
        assertFalse(AppSettings.isVipPurchased(app));

        ShadowToast.reset();
        StandInServer.stop();
        WXEntryActivity entry = signIn("any-code");
        awaitToast(app.getString(R.string.text_this_account));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void emptyOrderAnswerAsksToRetry() throws Exception {
        // the order server is unreachable while WeChat's sign-in answers
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("VS_SERVER_URL", "http://127.0.0.1:9");
        // Sign-in still succeeds here, since only the order URL was moved, so the openid is stored
        // even though the restore fails.
        signIn(server.issueCode("openid-empty"));
        awaitToast("恢复购买失败，请重试");
        assertEquals("openid-empty", AppSettings.getWxOpenId(app));
    }

    @Test
    public void noNetworkOrOtherResponse() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the entry activity finishes at once and shows the no-internet
        // toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(signIn("any-code").isFinishing());
        awaitToast(app.getString(R.string.text_no_internet_connection));

        // A PayResp is not a sign-in answer, so WXEntryActivity treats it as a failed
        // authorization and still finishes.
        assertTrue(weChatAnswers(WXEntryActivity.class, new PayResp()).get().isFinishing());
        awaitToast("微信授权失败,请重试");
    }
}
