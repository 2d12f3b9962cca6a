/*
 * Keeps one shared billing object that sets up in-app billing through an IabHelper, checks once
 * which products the user owns, and fetches product prices on a background thread. The setup
 * callback starts loadSkuDetails and then, if setup succeeded, calls queryInventoryAsync. The
 * reply goes to queryListener, which records ownership in the static skuMap, may save the
 * remove-ads flag, and consumes owned type-0 items through consumeListener. Prices, ownership and
 * consume results reach the caller's Handler as Messages whose obj is the SkuInfo. getInstance
 * must run first so that initSkus fills skuMap, and setupInProgress, setupComplete and
 * inventoryQueried stop setup and the inventory query from repeating.
 */
package com.obsavel.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.obsavel.billing.util.IabHelper;
import com.obsavel.billing.util.IabResult;
import com.obsavel.billing.util.Inventory;
import com.obsavel.billing.util.Purchase;
import com.obsavel.billing.util.SkuDetails;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.tool.DebugLog;
import com.obsavel.videoeditor.data.DataCleaner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class BillingManager {
    public static BillingManager instance = null;
    /**
     * Keyed by product id and shared by every listener and the price thread, which all update the
     * same SkuInfo objects in place.
     */
    static HashMap<String, SkuInfo> skuMap = new HashMap<String, SkuInfo>();
    /**
     * Parallel to skuTypes: initSkus pairs skus[i] with skuTypes[i], so both arrays must keep the
     * same length and order.
     */
    static final String[] skus = new String[]{
            "vidcompact.remove.ads"};
    static final int[] skuTypes = new int[]{
            1};
    public static String defaultPrice = "US$2.99";
    private IInAppBillingService service;
    public static Boolean premiumCache = null;

    private boolean setupComplete = false;
    private boolean setupInProgress = false;
    private boolean inventoryQueried = false;

    /**
     * Lazily creates the singleton, so initSkus fills skuMap only once, on the first call.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
            initSkus();
        }
        return instance;
    }

    /**
     * Clears DataCleaner's cache before returning the application's premium flag.
     */
    public static boolean isPremium() {
        DataCleaner.clearCache();
        return VideoEditorApplication.isPremiumUser();
    }

    private static void initSkus() {
        for (int i = 0; i < skus.length; i++) {
            SkuInfo info = new SkuInfo();
            info.sku = skus[i];
            info.itemType = skuTypes[i];
            skuMap.put(info.sku, info);
        }
    }

    Activity activity;
    private IabHelper helper;
    private String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    private final String signingKey = "YOUR_BASE64_ENCODED_SIGNING_KEY";
    private Handler handler = null;
    private boolean uiReady = false;
    public String lastPrice = "";

    /**
     * Returns at once while a setup is running or after one has succeeded. Otherwise any helper
     * left from a failed setup is ended and disposed before a new one is built. mode only decides
     * whether a setup failure is logged (mode 5), and handler receives the Messages posted later.
     */
    public void setup(final Activity act, Handler handler, final int mode) {
        DebugLog.d("ObsaVelIABManager", "Creating IAB helper.");
        if (setupInProgress) return;
        if (helper != null && setupComplete) return;
        setupInProgress = true;
        if (helper != null) {
            helper.flagEndAsync();
            helper.dispose();
            helper = null;
        }
        helper = new IabHelper(act, publicKey);

        this.activity = act;
        this.handler = handler;

        helper.enableDebugLogging(false);
        DebugLog.d("ObsaVelIABManager", "Starting setup.");

        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {
                DebugLog.d("ObsaVelIABManager", "Setup finished.");
                service = helper.getService();
                // The price thread starts before the result is checked, so it must handle a helper
                // or service that is already null.
                loadSkuDetails(new Handler());

                // On failure the helper is dropped and setupComplete stays false, so a later setup
                // call builds a new helper. uiReady is set so the UI does not wait for an
                // inventory that will never come.
                if (!result.isSuccess()) {
                    if (mode == 5) {
                        logError("Problem setting up in-app billing: " + result);
                    }
                    helper = null;
                    uiReady = true;
                    setupInProgress = false;
                    return;
                }

                DebugLog.d("ObsaVelIABManager", "Setup successful. Querying inventory.");
                setupComplete = true;
                setupInProgress = false;

                if (helper == null) return;
                try {
                    // Clears any leftover async flag so queryInventoryAsync is less likely to
                    // throw IllegalStateException for an operation still in progress. The catch
                    // below clears it again if it does throw.
                    helper.flagEndAsync();
                    // Limits the inventory query to once per instance. The flag is set only after
                    // the call returns, so a call that throws leaves it false for a later try.
                    if (!inventoryQueried) {
                        List<String> moreSkus = new ArrayList<String>();
                        for (int i = 0; i < skus.length; i++) {
                            moreSkus.add(skus[i]);
                        }
                        // true asks the helper to fetch details for the listed products along with
                        // the owned purchases.
                        helper.queryInventoryAsync(true, moreSkus, queryListener);
                        inventoryQueried = true;
                    }
                } catch (IllegalStateException e) {
                    DebugLog.d("ObsaVelIABManager", "Creating IAB helper error,exception message:" + e.getMessage());
                    if(helper != null){
                        helper.flagEndAsync();
                    }
                }
            }
        });
    }

    /**
     * On failure only uiReady is set, and the previous inventory is kept. On success the inventory
     * is stored and each SkuInfo in skuMap is updated.
     */
    IabHelper.QueryInventoryFinishedListener queryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            DebugLog.d("ObsaVelIABManager", "Query inventory finished.");
            if (result.isFailure()) {
                logError("Failed to query inventory: " + result);
                uiReady = true;
                return;
            }
            DebugLog.d("ObsaVelIABManager", "Query inventory was successful.");
            inventory = inv;
            // Play reports a completed purchase as purchase state 0, so a missing purchase or any
            // other state clears the saved remove-ads flag.
            if(AppSettings.shouldVerifyPurchases(activity)){
                Purchase adsPurchase = inventory.getPurchase("vidcompact.remove.ads");
                if(adsPurchase != null && adsPurchase.getPurchaseState() == 0){
                    AppSettings.setRemoveAdsPurchased(activity, true);
                } else {
                    AppSettings.setRemoveAdsPurchased(activity, false);
                }
            }
            for (Iterator<String> iterator = skuMap.keySet().iterator(); iterator.hasNext(); ) {
                String sku = iterator.next();
                SkuInfo iabBean = skuMap.get(sku);

                // Record ownership information
                iabBean.purchased = inv.hasPurchase(iabBean.sku);

                iabBean.purchaseState = 0;

                // Type 0: owned items are consumed, and uiReady is left to consumeListener. Type
                // 1: owned items are announced to the handler with what 0. Every other type only
                // sets uiReady.
                switch (iabBean.itemType) {
                    case 0:
                        if (iabBean.purchased && helper != null) {
                            helper.consumeAsync(inv.getPurchase(iabBean.sku), consumeListener);
                        }
                        break;
                    case 1:
                        if (iabBean.purchased && handler != null) {
                            Message msg = new Message();
                            msg.obj = iabBean;
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                        uiReady = true;
                        break;
                    case 2:
                        uiReady = true;
                        break;
                    default:
                        uiReady = true;
                        break;
                }

            }
            DebugLog.d("ObsaVelIABManager", "Initial inventory query finished; enabling main UI.");
        }
    };

    /**
     * Runs on its own thread because getSkuDetails is a blocking remote call. Each returned entry
     * that matches skuMap gets its price, purchaseState 3 and lastPrice, so lastPrice ends as the
     * price of the last matching entry. A Message with what 0 is posted for every entry, even one
     * that matches no SkuInfo.
     */
    public void loadSkuDetails(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> skuList = new ArrayList<String>();
                for (int i = 0; i < skus.length; i++) {
                    skuList.add(skus[i]);
                }
                // Setup may have failed and released the helper meanwhile
                IabHelper currentHelper = helper;
                if (currentHelper == null) {
                    return;
                }
                service = currentHelper.getService();
                if (service == null) {
                    return;
                }
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                try {
                    // Asks billing API version 3 for details of "inapp" products. A reply without
                    // DETAILS_LIST ends the thread with no prices set.
                    Bundle skuDetails = service.getSkuDetails(3, activity.getPackageName(), "inapp", querySkus);
                    ArrayList<String> tempList = skuDetails.getStringArrayList("DETAILS_LIST");

                    if (tempList == null) return;
                    for (String thisResponse : tempList) {
                        // A malformed entry is skipped and the rest are still processed.
                        try {
                            SkuDetails d = new SkuDetails(thisResponse);

                            String sku = d.getSku();

                            SkuInfo iabBean = skuMap.get(sku);
                            if (iabBean != null) {
                                iabBean.price = d.getPrice();
                                iabBean.purchaseState = 3;
                                DebugLog.i("test", "=======iabBean.price===" + iabBean.price);
                                lastPrice = iabBean.price;
                            }

                            if (handler != null) {
                                Message msg = new Message();
                                msg.obj = iabBean;
                                msg.what = 0;
                                handler.sendMessage(msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public Inventory inventory = null;
    /**
     * Every consume result sets purchaseState 2 and uiReady. Success increments quantity and posts
     * what 0, while failure posts what 1 with the same SkuInfo.
     */
    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            DebugLog.d("ObsaVelIABManager", "Consumption finished. Purchase: " + purchase + ", result: "
                    + result);

            SkuInfo iabBean = skuMap.get(purchase.getSku());
            iabBean.purchaseState = 2;

            if (result.isSuccess()) {
                DebugLog.d("ObsaVelIABManager", "Consumption successful. Provisioning.");
                iabBean.quantity++;
                skuMap.put(purchase.getSku(), iabBean);

                if (handler != null) {
                    Message msg = new Message();
                    msg.obj = iabBean;
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            } else {
                logError("Error while consuming: " + result);
                if (handler != null) {
                    Message msg = new Message();
                    msg.obj = iabBean;
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }

            uiReady = true;
            DebugLog.d("ObsaVelIABManager", "End consumption flow.");
        }
    };

    void logError(String msg) {
        DebugLog.e("ObsaVelIABManager", "**** Error: " + msg);
    }

    /**
     * Reads the string stored under the product id in the "sku_watermark" preferences, and returns
     * "" when nothing has been saved for that id.
     */
    public String getSavedSku(Context activity, String sku) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("sku_watermark", Activity.MODE_PRIVATE);
        String skuValue = sharedPreferences.getString(sku, "");
        DebugLog.d("ObsaVelIABManager", "Loaded data: skuValue = " + skuValue);
        return skuValue;
    }
}
