/*
 * Runs in-app billing against the Play billing service bound over AIDL: startSetup binds it and
 * stores the IInAppBillingService in mService, which the query and consume operations then use
 * from worker threads. Each asynchronous operation claims the single mAsyncInProgress flag with
 * flagStartAsync on the caller's thread, does its remote calls on a new thread, releases the flag,
 * then posts its listener call to the main looper. Inventory queries page through owned purchases
 * with a continuation token and can add SKU details for owned and extra SKUs. dispose unbinds the
 * connection and drops the service reference.
 */
package com.obsavel.billing.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (API version 3) over Google Play's billing service. One asynchronous operation
 * runs at a time; starting another meanwhile throws IllegalStateException. Listeners are called on
 * the main thread.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String TAG = "IabHelper";

    /**
     * Within this class only flagStartAsync reads this, to decide whether to log the start of an
     * operation.
     */
    boolean mDebugLog = false;
    /**
     * Within this class these two fields are read and written only inside the synchronized flag
     * methods, so checking and claiming the slot happen as one step.
     */
    boolean mAsyncInProgress = false;
    String mAsyncOperation = "";
    Context mContext;
    /** Kept for checking purchase signatures; this helper does not check them. */
    String mSignatureBase64;
    /**
     * Set when the service connects and cleared on disconnect or dispose; queryInventoryAsync and
     * consumeAsync call it directly, so setup must have connected first.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Carries listener calls from the worker threads back to the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public IInAppBillingService getService() {
        return mService;
    }

    /**
     * Binds Google Play's billing service and checks that it supports in-app billing. Answers
     * "billing unavailable" when nothing on the device handles the billing intent.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Service connection callbacks arrive on the main thread; setup only finishes once
        // onServiceConnected runs, so the success or error listener call is made there, not after
        // bindService returns.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    // Asks whether API version 3 in-app items are supported for this package; any
                    // answer other than 0 is passed on as a failed result carrying that code.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    result = response == BILLING_RESPONSE_RESULT_OK ? new IabResult(response, "Setup successful.")
                            : new IabResult(response, "Error checking for billing v3 support.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                listener.onIabSetupFinished(result);
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Pinning the intent to the Play Store package restricts the bind to its billing service.
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        // The service query runs first so bindService is not tried when nothing handles the
        // intent; with short-circuit evaluation, an empty list or a false from bindService both
        // end in response 3.
        if (services == null || services.isEmpty()
                || !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // Cleared so a later dispose does not unbind a connection that was never bound.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
    }

    /**
     * Queries the owned purchases and, when asked, the details of those and of moreSkus.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // If another operation holds the flag this throws IllegalStateException on the caller's
        // thread, before any worker thread starts.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as success and is replaced only when a remote or JSON error is caught, in
                // which case the listener gets a null inventory.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = new Inventory();
                try {
                    // Purchases come first because querySkuDetails takes its SKU list from the
                    // filled purchase map.
                    queryPurchases(inv);
                    if (querySkuDetails) {
                        querySkuDetails(inv, moreSkus);
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                    inv = null;
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                    inv = null;
                }
                final IabResult finalResult = result;
                final Inventory finalInv = inv;
                // The flag is freed before the listener is posted, so the listener may start the
                // next operation at once.
                flagEndAsync();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInv);
                    }
                });
            }
        }).start();
    }

    private void queryPurchases(Inventory inv) throws RemoteException, JSONException {
        // A null token asks for the first page; each answer's INAPP_CONTINUATION_TOKEN asks for
        // the next, until it is null or empty.
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = owned.getInt("RESPONSE_CODE");
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            // A bad response code or a missing data list is raised as a JSONException, which
            // queryInventoryAsync turns into IABHELPER_BAD_RESPONSE (-1002).
            if (response != BILLING_RESPONSE_RESULT_OK || data == null) {
                throw new JSONException("getPurchases answered " + response);
            }
            for (String purchaseData : data) {
                // Purchases are keyed by SKU, so a later purchase of the same SKU replaces an
                // earlier one.
                inv.addPurchase(new Purchase(purchaseData));
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && continueToken.length() > 0);
    }

    private void querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
        // Starts from the owned SKUs and appends each extra SKU not yet listed; for example owned
        // [a] and moreSkus [a, b] give [a, b].
        ArrayList<String> skuList = new ArrayList<String>(inv.mPurchaseMap.keySet());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }
        // With no SKUs at all the service is not called and the inventory holds no details.
        if (skuList.isEmpty()) {
            return;
        }
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
        ArrayList<String> details = skuDetails.getStringArrayList("DETAILS_LIST");
        // Only a missing DETAILS_LIST counts as failure here; its RESPONSE_CODE goes into the
        // exception message.
        if (details == null) {
            throw new JSONException("getSkuDetails answered " + skuDetails.getInt("RESPONSE_CODE"));
        }
        for (String detail : details) {
            inv.addSkuDetails(new SkuDetails(detail));
        }
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // The purchase token names what to consume; a nonzero answer becomes a failed
                    // result carrying that code.
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = response == BILLING_RESPONSE_RESULT_OK
                            ? new IabResult(response, "Successful consume of sku " + purchase.getSku())
                            : new IabResult(response, "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
                }
                final IabResult finalResult = result;
                flagEndAsync();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Synchronized together with flagEndAsync so that the check and the claim cannot interleave
     * across threads.
     */
    synchronized void flagStartAsync(String operation) {
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation(" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        if (mDebugLog) {
            Log.d(TAG, "Starting async operation: " + operation);
        }
    }

    /**
     * Public, so callers can free the slot themselves; the async operations call it from their
     * worker thread when done.
     */
    public synchronized void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }
}
