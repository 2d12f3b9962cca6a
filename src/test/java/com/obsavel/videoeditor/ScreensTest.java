/*
 * Robolectric checks of the purchase screens. They cover the store link on BuyVipActivity and the
 * purchase help that BuyRemoveAdActivity offers both as a link and as a menu dialog. They also
 * check that a screen registers with ActivityCollector and clears the pending badge and every
 * notification when it starts, then unregisters on destroy, and that the refresh broadcast locks
 * the buy button as unlocked.
 */
package com.obsavel.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kuaijianji.quickedit.R;
import com.obsavel.AppTestBase;
import com.obsavel.videoeditor.activity.BuyRemoveAdActivity;
import com.obsavel.videoeditor.activity.BuyVipActivity;
import com.obsavel.videoeditor.activity.GouMaiHelpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreensTest extends AppTestBase {

    @Test
    public void storeLinkScreenOpensTheStoreAndGoesBack() {
        BuyVipActivity screen = Robolectric.setupActivity(BuyVipActivity.class);
        screen.findViewById(R.id.tv_vip_buy).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The referrer value is URL-encoded inside the market URI, so %3D stands for '=' in
        // utm_source=vidcompact_appwall.
        assertEquals("market://details?id=com.obsavel.videocompress&referrer=utm_source%3Dvidcompact_appwall",
                store.getDataString());
        // The home (up) item must finish the screen rather than start another one.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void purchaseHelpFromLinkAndMenu() {
        BuyRemoveAdActivity screen = Robolectric.setupActivity(BuyRemoveAdActivity.class);
        screen.findViewById(R.id.tv_buy_know).performClick();
        Intent help = shadowOf(screen).getNextStartedActivity();
        assertEquals(GouMaiHelpActivity.class.getName(), help.getComponent().getClassName());
        // The captured intent is replayed into a real GouMaiHelpActivity; its text is expected as
        // the first child of the content view.
        GouMaiHelpActivity helpScreen = Robolectric.buildActivity(GouMaiHelpActivity.class, help).setup().get();
        String helpText = app.getString(R.string.purchase_help_text);
        ViewGroup content = (ViewGroup) helpScreen.findViewById(android.R.id.content);
        assertEquals(helpText, ((TextView) content.getChildAt(0)).getText().toString());

        // The menu path must show the same help string, here in an AlertDialog message rather than
        // a screen.
        shadowOf(screen).clickMenuItem(R.id.action_purchase_info);
        assertEquals(helpText, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void everyScreenIsCollectedAndClearsThePendingBadge() {
        // A pending badge and one posted notification are set up first, so the assertions after
        // setup prove that starting any screen clears both.
        AppSettings.setBadgePending(app, true);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(1, new Notification());
        ActivityController<GouMaiHelpActivity> controller = Robolectric.buildActivity(GouMaiHelpActivity.class).setup();
        assertTrue(ActivityCollector.getInstance().activities.contains(controller.get()));
        assertFalse(AppSettings.isBadgePending(app));
        assertEquals(0, shadowOf(notifications).size());
        // Running the full teardown checks that destroy removes the activity from the collector's
        // list.
        controller.pause().stop().destroy();
        assertFalse(ActivityCollector.getInstance().activities.contains(controller.get()));
    }

    @Test
    public void refreshBroadcastUnlocksTheButton() {
        BuyRemoveAdActivity screen = Robolectric.setupActivity(BuyRemoveAdActivity.class);
        // The receiver is registered while the screen is set up. Idling the main looper delivers
        // the broadcast before the button is read, and the button must then show the unlocked text
        // and be disabled.
        app.sendBroadcast(new Intent("purchase_refresh_vip_view"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView buy = (TextView) screen.findViewById(R.id.tv_vip_buy);
        assertEquals(app.getString(R.string.text_unlocked), buy.getText().toString());
        assertFalse(buy.isEnabled());
    }
}
