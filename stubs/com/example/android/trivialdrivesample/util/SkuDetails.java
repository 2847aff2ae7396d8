/*
 * Stand-in for the Google Play billing helper's SkuDetails (TrivialDrive sample util package): the
 * store's local price of one SKU.
 */
package com.example.android.trivialdrivesample.util;

public class SkuDetails {

    private final String mSku;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    SkuDetails(String sku, long priceAmountMicros, String priceCurrencyCode) {
        mSku = sku;
        mPriceAmountMicros = priceAmountMicros;
        mPriceCurrencyCode = priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mSku + " " + mPriceAmountMicros + " " + mPriceCurrencyCode;
    }
}
