package com.miroRia.cafe;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by SKU, as the last inventory query found them.
 */
public class InventoryCafe {
    Map<String, PurchaseCafe> mPurchaseMap = new HashMap<String, PurchaseCafe>();

    InventoryCafe() {
    }

    /** The owned purchase of this SKU, or null. */
    public PurchaseCafe getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(PurchaseCafe p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
