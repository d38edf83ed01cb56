package com.tencent.midas.oversea.business.payhub.gwallet;

import java.util.HashMap;
import java.util.Map;

/** What an inventory query found: product details and owned purchases, each by sku. */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<>();
    Map<String, Purchase> mPurchaseMap = new HashMap<>();
}
