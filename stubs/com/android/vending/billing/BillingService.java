package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app store's in-app billing service, which the billing client
 * com.tencent.midas.oversea.business.payhub.gwallet.IabHelper talks to. It takes no payment:
 * billing is supported, the catalogue and the owned purchases are empty unless a test fills them,
 * and its purchase screen (PurchaseActivity) answers every purchase as canceled.
 */
public final class BillingService {
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final int RESULT_OK = 0;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** What the store answers every request with: 0, or a failure code a test sets. */
    public static int response = RESULT_OK;
    /** Catalogue: sku -> details JSON (productId, type, price, price_amount_micros, ...). */
    public static final Map<String, String> CATALOGUE = new LinkedHashMap<>();
    /** Owned purchases: purchase token -> {item type, purchase JSON, signature}. */
    public static final Map<String, String[]> OWNED = new LinkedHashMap<>();

    private BillingService() {
    }

    public static int isBillingSupported(String itemType) {
        return response;
    }

    /** Adds to out the details JSON of each of the skus of this type that the catalogue holds. */
    public static int getSkuDetails(String itemType, List<String> skus, List<String> out) {
        if (response != RESULT_OK) {
            return response;
        }
        for (String sku : skus) {
            String details = CATALOGUE.get(sku);
            if (details != null && itemType.equals(typeOf(details))) {
                out.add(details);
            }
        }
        return RESULT_OK;
    }

    /** Adds to out {purchase JSON, signature} of each owned purchase of this type. */
    public static int getPurchases(String itemType, List<String[]> out) {
        if (response != RESULT_OK) {
            return response;
        }
        for (String[] owned : OWNED.values()) {
            if (owned[0].equals(itemType)) {
                out.add(new String[] {owned[1], owned[2]});
            }
        }
        return RESULT_OK;
    }

    public static int consumePurchase(String purchaseToken) {
        if (response != RESULT_OK) {
            return response;
        }
        return OWNED.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    /** The intent of the purchase screen, to start for result. */
    public static Intent getBuyIntent(Context context, String sku, String itemType,
            String developerPayload, String accountId) {
        return new Intent(context, PurchaseActivity.class)
                .putExtra("sku", sku)
                .putExtra("type", itemType)
                .putExtra("developerPayload", developerPayload)
                .putExtra("accountId", accountId);
    }

    private static String typeOf(String details) {
        try {
            return new JSONObject(details).optString("type");
        } catch (JSONException e) {
            return "";
        }
    }
}
