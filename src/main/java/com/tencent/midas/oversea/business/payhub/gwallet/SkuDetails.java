/*
 * Reads one catalogue entry's JSON into final fields in the constructor and keeps the raw JSON for
 * toString. Text that cannot be parsed throws, while keys that are missing take the opt defaults
 * ("" or 0).
 */
package com.tencent.midas.oversea.business.payhub.gwallet;

import org.json.JSONException;
import org.json.JSONObject;

/** A product of the store's catalogue, from the JSON that the store gives. */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;
    private final long mIntroductoryPriceAmountMicros;
    private final int mIntroductoryPriceCycles;
    private final String mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        // Text that is not a JSON object throws JSONException here, before any field is set, so no
        // half-filled instance is returned.
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        // Micros are millionths of the currency unit, so a price_amount_micros of 1990000 means
        // 1.99. A missing or non-numeric value gives 0 through optLong.
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
        mIntroductoryPriceAmountMicros = o.optLong("introductoryPriceAmountMicros");
        // optInt and optLong give 0 for missing keys, so an entry with no introductory price reads
        // as 0 cycles and 0 micros.
        mIntroductoryPriceCycles = o.optInt("introductoryPriceCycles");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public long getIntroductoryPriceAmountMicros() {
        return mIntroductoryPriceAmountMicros;
    }

    public int getIntroductoryPriceCycles() {
        return mIntroductoryPriceCycles;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
