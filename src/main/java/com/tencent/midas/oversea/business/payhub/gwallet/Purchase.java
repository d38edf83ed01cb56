/*
 * Parses one purchase record from the store's JSON once, in the constructor, and keeps the raw
 * JSON text and the signature unchanged beside the parsed fields. The signature covers that text,
 * so the text is kept as received rather than rebuilt from the fields. The parsed fields serve
 * lookups and reports.
 */
package com.tencent.midas.oversea.business.payhub.gwallet;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store signs it: its JSON data and the signature of that data. */
public class Purchase {
    String mItemType;
    String mOrderId;
    String mSku;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;
    String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        // optString gives "" for a missing key instead of throwing, so only text that is not a
        // JSON object throws JSONException. A purchase without an orderId is still built, with an
        // empty id.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
        mSignature = signature;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
