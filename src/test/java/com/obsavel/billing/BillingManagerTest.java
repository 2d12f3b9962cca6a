/*
 * Drives BillingManager and IabHelper against a StandInBillingService that is bound to the Play
 * billing intent, inside the app started by AppTestBase. Each test starts with an empty singleton
 * and SKU map, may install Play, then calls setup and keeps idling the main looper until the
 * inventory arrives. Reports reach the test as Messages on a main-looper handler. Tests check each
 * message's what and obj together with the purchase flags in AppSettings.
 */
package com.obsavel.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.vending.billing.StandInBillingService;
import com.obsavel.AppTestBase;
import com.obsavel.billing.util.IabHelper;
import com.obsavel.billing.util.IabResult;
import com.obsavel.billing.util.Inventory;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.activity.BuyRemoveAdActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class BillingManagerTest extends AppTestBase {
    /**
     * The remove-ads product id; its SkuInfo is looked up in BillingManager.skuMap.
     */
    private static final String SKU = "vidcompact.remove.ads";
    private final List<Message> messages = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain takes a copy because the looper recycles the original once
            // handleMessage returns.
            messages.add(Message.obtain(msg));
        }
    };
    /**
     * This field is not final because a test may swap in a subclass. The swap must happen before
     * installPlay, which binds whatever object the field holds at that moment.
     */
    private StandInBillingService play = new StandInBillingService();
    private BuyRemoveAdActivity screen;

    @Before
    public void freshManager() {
        // The singleton and its static SKU map outlive a test, so both are cleared first.
        BillingManager.instance = null;
        BillingManager.skuMap.clear();
        // Opening the screen sets billing up as a side effect. The second reset keeps that manager
        // from being reused, so the test's own getInstance starts fresh.
        screen = Robolectric.setupActivity(BuyRemoveAdActivity.class);
        BillingManager.instance = null;
    }

    /** Google Play on the device: binding the billing intent reaches the stand-in service. */
    private void installPlay() {
        // Makes the package manager resolve the Play bind intent and ties the intent to the play
        // object, so bindService connects to that object.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), play);
    }

    private BillingManager setUp() throws Exception {
        final BillingManager manager = BillingManager.getInstance();
        // setup returns before the work is done; await idles the main looper until the inventory
        // query has filled manager.inventory.
        manager.setup(screen, handler, 5);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.inventory != null;
            }
        });
        return manager;
    }

    private void awaitMessages(final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check is >= so extra messages do not stall the wait; tests then read the
                // first message.
                return messages.size() >= count;
            }
        });
    }

    @Test
    public void ownedRemoveAdsIsKeptAndReported() throws Exception {
        installPlay();
        // The purchase is added before setup so that the setup's inventory query finds it.
        play.addPurchase(app.getPackageName(), SKU, 0);
        setUp();
        // The flag is already set once the inventory exists, before the report message is checked.
        assertTrue(AppSettings.isRemoveAdsPurchased(app));
        awaitMessages(1);
        assertEquals(0, messages.get(0).what);
        assertEquals(SKU, ((SkuInfo) messages.get(0).obj).sku);
        assertTrue(BillingManager.isPremium());
    }

    @Test
    public void notOwnedClearsTheFlag() throws Exception {
        installPlay();
        // A stale true flag must be cleared when the inventory lacks the purchase.
        AppSettings.setRemoveAdsPurchased(app, true);
        setUp();
        assertFalse(AppSettings.isRemoveAdsPurchased(app));
        // An unowned product produces no report.
        assertTrue(messages.isEmpty());
    }

    /** The one SKU, made consumable (type 0) and owned, is consumed by the setup's inventory query. */
    private void consumeOwnedPurchase() throws Exception {
        installPlay();
        play.addPurchase(app.getPackageName(), SKU, 0);
        BillingManager.getInstance();
        // This lookup relies on the preceding getInstance having refilled skuMap after
        // freshManager cleared it. The type is changed before setup so that the inventory query
        // consumes the purchase.
        BillingManager.skuMap.get(SKU).itemType = 0;
        setUp();
        awaitMessages(1);
    }

    @Test
    public void ownedConsumableIsConsumed() throws Exception {
        consumeOwnedPurchase();
        SkuInfo info = BillingManager.skuMap.get(SKU);
        // A successful consume shows up in the SkuInfo and removes the purchase on the Play side.
        assertEquals(1, info.quantity);
        assertEquals(2, info.purchaseState);
        assertEquals(0, messages.get(0).what);
        // API version 3, type inapp and no continuation token ask for the service's current list
        // of owned in-app items.
        assertTrue(play.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
    }

    @Test
    public void failedConsumeSendsWhatOne() throws Exception {
        // This is replaced before consumeOwnedPurchase calls installPlay, so the bound service
        // returns 6 for every consume.
        play = new StandInBillingService() {
            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return 6;
            }
        };
        consumeOwnedPurchase();
        assertEquals(1, messages.get(0).what);
        // A failed consume is reported with what 1 instead of 0 and leaves quantity at 0.
        assertEquals(0, BillingManager.skuMap.get(SKU).quantity);
    }

    @Test
    public void withoutPlaySetupFailsAndALaterSetupTriesAgain() throws Exception {
        BillingManager manager = BillingManager.getInstance();
        manager.setup(screen, handler, 5);
        // Without Play the bind fails, so one idle pass is enough to see that inventory stays
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(manager.inventory);
        installPlay();
        // Once Play is present, the same singleton completes a new setup; the earlier failure does
        // not block it.
        assertEquals(manager, setUp());
    }

    @Test
    public void pricesComeFromSkuDetails() throws Exception {
        installPlay();
        // The price "US$1.99" set here should come back unchanged in both the message and
        // lastPrice.
        play.putSku(SKU, "US$1.99");
        final BillingManager manager = setUp();
        // Runs after setup and reports a SkuInfo carrying Play's price, which it also keeps in
        // lastPrice.
        manager.loadSkuDetails(handler);
        awaitMessages(1);
        assertEquals("US$1.99", ((SkuInfo) messages.get(0).obj).price);
        assertEquals("US$1.99", manager.lastPrice);
    }

    @Test
    public void purchaseScreenSetsBillingUp() throws Exception {
        installPlay();
        play.addPurchase(app.getPackageName(), SKU, 0);
        BuyRemoveAdActivity opened = Robolectric.setupActivity(BuyRemoveAdActivity.class);
        // Opening the screen stores it as the singleton's activity, and the owned purchase then
        // sets the remove-ads flag without the test calling setup.
        assertEquals(opened, BillingManager.getInstance().activity);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppSettings.isRemoveAdsPurchased(app);
            }
        });
    }

    @Test
    public void premiumFollowsEitherPurchase() {
        // This starts false because AppTestBase's DataCleaner.clearCache drops the cached state.
        // Either flag on its own makes isPremium true; clearing the VIP flag while remove-ads is
        // unset makes it false again.
        assertFalse(BillingManager.isPremium());
        AppSettings.setVipPurchased(app, true);
        assertTrue(BillingManager.isPremium());
        AppSettings.setVipPurchased(app, false);
        assertFalse(BillingManager.isPremium());
        AppSettings.setRemoveAdsPurchased(app, true);
        assertTrue(BillingManager.isPremium());
    }

    @Test
    public void savedSkuIsReadFromItsPreferences() {
        BillingManager manager = BillingManager.getInstance();
        // With nothing stored under the SKU the result is an empty string; a value written to the
        // sku_watermark preferences file is returned unchanged.
        assertEquals("", manager.getSavedSku(app, SKU));
        app.getSharedPreferences("sku_watermark", 0).edit().putString(SKU, "kept").commit();
        assertEquals("kept", manager.getSavedSku(app, SKU));
    }

    @Test
    public void oneAsyncOperationAtATime() throws Exception {
        // The latch holds the first query inside getPurchases on its worker thread, so that
        // operation is still running when the second call is made.
        final CountDownLatch release = new CountDownLatch(1);
        play = new StandInBillingService() {
            @Override
            public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return super.getPurchases(apiVersion, packageName, type, token);
            }
        };
        installPlay();
        final IabHelper helper = new IabHelper(app, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        final List<IabResult> results = new ArrayList<IabResult>();
        // IabHelper is used directly here, without BillingManager.
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                results.add(result);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Setup finishes within one idle pass, while the query stays blocked on the latch.
        assertTrue(results.get(0).isSuccess());
        IabHelper.QueryInventoryFinishedListener listener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                results.add(result);
            }
        };
        helper.queryInventoryAsync(false, null, listener);
        try {
            // A second async operation while one is still running must throw
            // IllegalStateException; only after that is the first one released.
            helper.queryInventoryAsync(false, null, listener);
            fail("a second async operation started");
        } catch (IllegalStateException expected) {
            release.countDown();
        }
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two results: the setup's and that of the single query that actually ran.
                return results.size() == 2;
            }
        });
        assertTrue(results.get(1).isSuccess());
    }
}
