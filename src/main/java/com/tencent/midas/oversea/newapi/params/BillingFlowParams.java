package com.tencent.midas.oversea.newapi.params;

/** What the game asks to buy: the product, and whether it is a subscription (auto pay). */
public class BillingFlowParams {
    private final String productID;
    private final boolean autoPay;

    public BillingFlowParams(String productID, boolean autoPay) {
        this.productID = productID;
        this.autoPay = autoPay;
    }

    public String getProductID() {
        return productID;
    }

    public boolean isAutoPay() {
        return autoPay;
    }
}
