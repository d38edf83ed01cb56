package com.tencent.midas.oversea.data;

/** The price of the product as the store gives it. */
public class APPayInfo {
    public String currency;
    public String amount;
    public String ext;
}
