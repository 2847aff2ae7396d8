/*
 * Stand-in for the Google Play billing helper's Inventory (TrivialDrive sample util package): the
 * purchases the player owns and the SKU details a query asked for.
 */
package com.example.android.trivialdrivesample.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    private final List<Purchase> mPurchases = new ArrayList<Purchase>();

    Inventory(List<Purchase> purchases, Map<String, SkuDetails> skuMap) {
        mPurchases.addAll(purchases);
        mSkuMap.putAll(skuMap);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchases);
    }

    public Map<String, SkuDetails> getmSkuMap() {
        return mSkuMap;
    }
}
