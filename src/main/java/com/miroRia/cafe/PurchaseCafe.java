/*
 * Parses the market's purchase JSON once in the constructor into plain fields, and keeps the raw
 * text and signature alongside them.
 */
package com.miroRia.cafe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the market reports it (its purchase data JSON and signature).
 */
public class PurchaseCafe {
    String mItemType;
    String mOrderId;
    String mSku;
    String mDeveloperPayload;
    String mToken;
    /**
     * The raw JSON is kept because the signature covers this exact text.
     */
    String mOriginalJson;
    String mSignature;

    public PurchaseCafe(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        // Text that is not a JSON object throws JSONException, which callers report as a bad
        // response.
        JSONObject o = new JSONObject(mOriginalJson);
        // optString returns "" for an absent key, so missing fields read as empty strings rather
        // than null.
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        // "token" wins when present; otherwise "purchaseToken" is used, and otherwise "".
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
    }

    public String getOrderId() { return mOrderId; }
    public String getSku() { return mSku; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }

    @Override
    public String toString() { return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson; }
}
