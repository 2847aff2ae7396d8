package com.example.android.trivialdrivesample.util;

/** Test-only switches of the billing stand-in's store state. */
public class TestBilling {

    /** true makes every later purchase succeed. */
    public static synchronized void setPaid(boolean paid) {
        synchronized (IabHelper.class) {
            IabHelper.sPaid = paid;
        }
    }

    /** The store's local price for sku, in micros (1990000 = 1.99). */
    public static void setSkuPrice(String sku, long priceAmountMicros, String currencyCode) {
        synchronized (IabHelper.class) {
            IabHelper.sPrices.put(sku, new SkuDetails(sku, priceAmountMicros, currencyCode));
        }
    }

    /** Unpaid, no prices, nothing owned. */
    public static void reset() {
        synchronized (IabHelper.class) {
            IabHelper.sPaid = false;
            IabHelper.sPrices.clear();
            IabHelper.sOwned.clear();
        }
    }
}
