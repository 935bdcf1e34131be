/*
 * STAND-IN, not the real thing: the Cafe Bazaar market app's in-app billing service (the service
 * a client binds with "ir.cafebazaar.pardakht.InAppBillingService.BIND"), which can't be had.
 * It is a plain in-process stand-in that lets the app's own billing client (com.miroRia.cafe.
 * IabHelperCafe) run. It answers unpaid: billing is supported, the user owns nothing, and every
 * purchase flow ends as cancelled by the user, so it never hands out a purchase. Credit is only
 * granted by the store's server (bazaar.save_payment). It signs nothing itself: a purchase's
 * signature is empty unless test code sets a signer.
 * It has no switch to answer paid: only code among the tests may set its state (by reflection).
 */
package com.fennodor.stubs.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class BazaarBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static final BazaarBillingService INSTANCE = new BazaarBillingService();

    /** False for every run; nothing in the app sets it. */
    private static boolean paid = false;

    /** Signs the purchase data (initialised for signing); null for every run, nothing in the app sets it. */
    private static Signature signer = null;

    /** Purchases not yet consumed: purchase token to purchase data (empty while unpaid). */
    private final Map<String, String> owned = new LinkedHashMap<String, String>();

    private BazaarBillingService() {
    }

    /** The bound service; the stand-in is always "installed". */
    public static BazaarBillingService bind(Context context) {
        return INSTANCE;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    /** The owned purchases: RESPONSE_CODE and the purchase data and signature lists. */
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type) {
        Bundle b = new Bundle();
        b.putInt(RESPONSE_CODE, RESULT_OK);
        ArrayList<String> data = new ArrayList<String>(owned.values());
        ArrayList<String> signatures = new ArrayList<String>();
        for (int i = 0; i < data.size(); i++) {
            signatures.add(sign(data.get(i)));
        }
        b.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        b.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return b;
    }

    /**
     * What the market's purchase screen gives back: fills data and returns the activity result
     * code. Unpaid, the user cancels.
     */
    public synchronized int purchase(String packageName, String sku, String type, String developerPayload, Intent data) {
        if (!paid) {
            data.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
            return Activity.RESULT_CANCELED;
        }
        String token = UUID.randomUUID().toString();
        JSONObject o = new JSONObject();
        try {
            o.put("orderId", "standin." + token.substring(0, 8));
            o.put("packageName", packageName);
            o.put("productId", sku);
            o.put("purchaseTime", System.currentTimeMillis());
            o.put("purchaseState", 0);
            o.put("developerPayload", developerPayload);
            o.put("purchaseToken", token);
        } catch (JSONException e) {
            data.putExtra(RESPONSE_CODE, RESULT_ERROR);
            return Activity.RESULT_OK;
        }
        owned.put(token, o.toString());
        data.putExtra(RESPONSE_CODE, RESULT_OK);
        data.putExtra(INAPP_PURCHASE_DATA, o.toString());
        data.putExtra(INAPP_DATA_SIGNATURE, sign(o.toString()));
        return Activity.RESULT_OK;
    }

    /** The signer's base64 signature of purchaseData; empty without a signer. */
    private static String sign(String purchaseData) {
        if (signer == null) return "";
        try {
            signer.update(purchaseData.getBytes("UTF-8"));
            return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
