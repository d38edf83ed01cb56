/*
 * Wraps the BillingService calls behind a guard that allows one async operation at a time.
 * startSetup must succeed first; otherwise checkSetupDone throws IllegalStateException for
 * purchase, query and consume. flagStartAsync marks an operation busy and flagEndAsync frees it
 * before its listener is called, so a listener may start the next operation. A purchase stays busy
 * until handleActivityResult receives the matching request code. Setup, query and consume run
 * their service calls inside runnables posted to the main thread.
 */
package com.tencent.midas.oversea.business.payhub.gwallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.BillingService;
import com.tencent.midas.a.OpenLog;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Billing client of the app store's in-app billing service. Setup, inventory queries and
 * consumption answer their listener later on the main thread; a purchase starts the store's
 * purchase screen for result, and the host passes that result back through
 * handleActivityResult. One async operation (query, purchase, consume) runs at a time.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    /**
     * Zero and the small positive codes come from the billing service. The negative IABHELPER
     * codes are made here for failures the service does not report, and both kinds travel in the
     * same IabResult response field.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    private final Context mContext;
    /**
     * Setup, query and consume answers are posted through this main-looper handler; dispose
     * removes anything still queued.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Package-private. It is set only after a successful billing check in startSetup and cleared
     * by dispose.
     */
    boolean mSetupDone = false;
    /**
     * Guards the single running operation. mAsyncOperation names that operation for the error
     * messages of flagStartAsync and dispose.
     */
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";
    /**
     * State of the pending purchase, set by launchPurchaseFlow and read back by
     * handleActivityResult.
     */
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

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

    public IabHelper(Context ctx) {
        // The application context is kept so that the helper holds no reference to an activity.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Only in-app support is checked here; subscription support is checked when a subscription is
     * bought. A failed check still answers the listener, and mSetupDone stays false. For example,
     * response 3 gives "Billing service unavailable on device." and any other non-zero code gives
     * the generic message.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup for " + mContext.getPackageName());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int response = BillingService.isBillingSupported(ITEM_TYPE_INAPP);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    listener.onIabSetupFinished(new IabResult(response,
                            response == BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                                    ? "Billing service unavailable on device."
                                    : "Error checking for billing support."));
                    return;
                }
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(response, "Setup successful."));
            }
        });
    }

    /** Drops the helper; refused while an async operation runs. */
    public void dispose() throws IabAsyncInProgressException {
        // A purchase that is still waiting for its result counts as running, so dispose throws
        // until handleActivityResult consumes that result. Query and consume stay flagged until
        // their runnable has run, so the only runnable removeCallbacks can drop is a pending
        // setup, whose listener then never fires.
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't dispose because an async operation ("
                    + mAsyncOperation + ") is in progress.");
        }
        mHandler.removeCallbacksAndMessages(null);
        mSetupDone = false;
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData, String accountId)
            throws IabAsyncInProgressException {
        // In-app and subscription purchases share one path and differ only in the item type.
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData, accountId);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData, String accountId)
            throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData, accountId);
    }

    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData, String accountId)
            throws IabAsyncInProgressException {
        // The setup check runs before the busy flag is touched, so a helper that isn't set up
        // throws IllegalStateException and leaves the flag clear.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        int response = BillingService.isBillingSupported(itemType);
        // An unsupported item type frees the busy flag at once and answers synchronously with a
        // null purchase, before any screen opens.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
        // Stored before the activity starts: handleActivityResult matches mRequestCode and uses
        // mPurchasingItemType to build the Purchase.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        mPurchasingItemType = itemType;
        act.startActivityForResult(
                BillingService.getBuyIntent(act, sku, itemType, extraData, accountId), requestCode);
    }

    /** Takes the purchase screen's result; false when it is not the awaited one. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no pending purchase, returns false without touching any
        // state, so the host can route the result elsewhere.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared and the busy flag freed before the listener is called. A
        // repeated result with the same code then returns false, and the listener is free to start
        // another operation.
        mPurchaseListener = null;
        flagEndAsync();
        IabResult result;
        Purchase purchase = null;
        // Mapping: null data gives -1002. RESULT_OK with a non-zero service code passes that code
        // through. Missing data or signature gives -1008, and unparsable JSON gives -1002.
        // RESULT_CANCELED gives -1005, and any other result code gives -1006. Only the success
        // case carries a Purchase.
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else if (resultCode == Activity.RESULT_OK) {
            // A missing RESPONSE_CODE extra defaults to 0, which counts as OK.
            int responseCode = data.getIntExtra(BillingService.RESPONSE_CODE, 0);
            String purchaseData = data.getStringExtra(BillingService.INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(BillingService.INAPP_DATA_SIGNATURE);
            if (responseCode != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(responseCode, "Problem purchasing item.");
            } else if (purchaseData == null || signature == null) {
                result = new IabResult(IABHELPER_UNKNOWN_ERROR,
                        "IAB returned null purchaseData or dataSignature");
            } else {
                try {
                    purchase = new Purchase(mPurchasingItemType, purchaseData, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        logDebug("Purchase finished: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Queries the owned purchases of both types and, if asked, the details of the given skus. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
            final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs four steps in order: in-app purchases, in-app details, subscription
                // purchases, subscription details. The first non-zero code skips the remaining
                // steps and is reported with a null inventory, so partial results are dropped. For
                // example, in-app steps returning 0 and the subscription query returning 3 give
                // the listener 3 and null.
                Inventory inv = new Inventory();
                int response = queryPurchases(inv, ITEM_TYPE_INAPP);
                if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                    response = querySkuDetails(ITEM_TYPE_INAPP, inv, moreItemSkus);
                }
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    response = queryPurchases(inv, ITEM_TYPE_SUBS);
                }
                if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                    response = querySkuDetails(ITEM_TYPE_SUBS, inv, moreSubsSkus);
                }
                // The busy flag is freed before the listener is called, on success and on failure
                // alike.
                flagEndAsync();
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    listener.onQueryInventoryFinished(
                            new IabResult(response, "Inventory refresh successful."), inv);
                } else {
                    listener.onQueryInventoryFinished(
                            new IabResult(response, "Error refreshing inventory."), null);
                }
            }
        });
    }

    /** Consumes an owned in-app purchase so that it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                String itemType = purchase == null ? null : purchase.getItemType();
                // Only in-app purchases pass this check, so subscriptions always get -1010. A null
                // purchase is reported as type null with -1010 instead of throwing.
                if (!ITEM_TYPE_INAPP.equals(itemType)) {
                    result = new IabResult(IABHELPER_INVALID_CONSUMPTION,
                            "Items of type '" + itemType + "' can't be consumed.");
                } else if (purchase.getToken().isEmpty()) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN,
                            "PurchaseInfo is missing token for sku: " + purchase.getSku());
                } else {
                    // The service's code is passed to the listener unchanged; only the message
                    // depends on whether it is 0.
                    int response = BillingService.consumePurchase(purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku()
                            : "Error consuming sku " + purchase.getSku());
                }
                flagEndAsync();
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * Each owned entry is a pair of purchase JSON and signature, in the order the Purchase
     * constructor takes them. Entries are keyed by sku, so a later entry with the same sku
     * replaces an earlier one. One unparsable entry returns -1002, and the caller then discards
     * the inventory.
     */
    private int queryPurchases(Inventory inv, String itemType) {
        List<String[]> owned = new ArrayList<>();
        int response = BillingService.getPurchases(itemType, owned);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        try {
            for (String[] data : owned) {
                Purchase purchase = new Purchase(itemType, data[0], data[1]);
                inv.mPurchaseMap.put(purchase.getSku(), purchase);
            }
        } catch (JSONException e) {
            return IABHELPER_BAD_RESPONSE;
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(String itemType, Inventory inv, List<String> skus) {
        // A null or empty sku list succeeds without calling the service, so asking for details
        // with no skus adds no details.
        if (skus == null || skus.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        List<String> details = new ArrayList<>();
        int response = BillingService.getSkuDetails(itemType, skus, details);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        try {
            for (String json : details) {
                SkuDetails sku = new SkuDetails(json);
                inv.mSkuMap.put(sku.getSku(), sku);
            }
        } catch (JSONException e) {
            return IABHELPER_BAD_RESPONSE;
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            // IllegalStateException is unchecked, so it reaches callers without appearing in their
            // throws clauses.
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: "
                    + operation);
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        // The name is stored only so later errors can say which operation holds the helper.
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    private void flagEndAsync() {
        // Called before the listener is answered on the purchase, query and consume paths, which
        // lets a listener start a new operation right away.
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    private void logDebug(String msg) {
        // Debug messages appear only after enableDebugLogging(true); warnings elsewhere do not
        // depend on this flag.
        if (mDebugLog) {
            OpenLog.d(TAG, msg);
        }
    }
}
