package com.tencent.midas.oversea.data;

/** The store's receipt of a purchase, for the server to verify. */
public class APPayReceipt {
    public String receipt;
    public String receipt_sig;
    public String sku;
}
