/*
 * Stand-in for the Google Play billing helper IabHelper (TrivialDrive sample util package), which no
 * registry serves. A plain billing service: setup succeeds; every purchase answers unpaid (the
 * player cancelled, response -1005); the inventory holds no purchases and no SKU prices. Answers
 * arrive on the main looper, as the store's would. One purchase, inventory query or consume runs
 * at a time: starting another before its answer throws IabAsyncInProgressException.
 *
 * Nothing here switches it to paid: only code among the tests may, by setting the package-private
 * store state below (sPaid: purchases succeed and stay owned until consumed; sPrices: local SKU
 * prices for queryInventory).
 */
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    static boolean sPaid = false;
    static final Map<String, SkuDetails> sPrices = new HashMap<String, SkuDetails>();
    static final List<Purchase> sOwned = new ArrayList<Purchase>();
    private static int sOrderNo = 0;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDisposed = false;
    private boolean mAsyncInProgress = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                    final OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        startAsync("launchPurchaseFlow");
        Purchase purchase = null;
        synchronized (IabHelper.class) {
            if (sPaid) {
                try {
                    JSONObject o = new JSONObject();
                    o.put("orderId", "GPA.0000-" + (++sOrderNo));
                    o.put("packageName", mContext.getPackageName());
                    o.put("productId", sku);
                    o.put("purchaseTime", System.currentTimeMillis());
                    o.put("purchaseState", 0);
                    o.put("developerPayload", extraData);
                    o.put("purchaseToken", "token-" + sOrderNo);
                    purchase = new Purchase(itemType, o.toString(), "stub-signature-" + sOrderNo);
                    sOwned.add(purchase);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        final Purchase result = purchase;
        post(new Runnable() {
            @Override
            public void run() {
                mAsyncInProgress = false;
                if (result != null) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), result);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
                }
            }
        });
    }

    /** No purchase screen is opened, so no activity result belongs to the helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus,
                                    List<String> moreSubsSkus) throws IabException {
        Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
        synchronized (IabHelper.class) {
            if (querySkuDetails) {
                List<String> skus = new ArrayList<String>();
                if (moreItemSkus != null) skus.addAll(moreItemSkus);
                if (moreSubsSkus != null) skus.addAll(moreSubsSkus);
                for (String sku : skus) {
                    if (sPrices.containsKey(sku)) {
                        details.put(sku, sPrices.get(sku));
                    }
                }
            }
            return new Inventory(sOwned, details);
        }
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        startAsync("queryInventory");
        post(new Runnable() {
            @Override
            public void run() {
                mAsyncInProgress = false;
                Inventory inv;
                synchronized (IabHelper.class) {
                    inv = new Inventory(sOwned, new HashMap<String, SkuDetails>());
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        startAsync("consume");
        final boolean owned;
        synchronized (IabHelper.class) {
            owned = sOwned.remove(purchase);
        }
        post(new Runnable() {
            @Override
            public void run() {
                mAsyncInProgress = false;
                listener.onConsumeFinished(purchase, owned
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(8, "Item not owned."));
            }
        });
    }

    public void dispose() throws IabAsyncInProgressException {
        mDisposed = true;
    }

    private void startAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start " + operation + ": another async operation is in progress.");
        }
        mAsyncInProgress = true;
    }

    private void post(final Runnable r) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed) {
                    r.run();
                }
            }
        });
    }
}
