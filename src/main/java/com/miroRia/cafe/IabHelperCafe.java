/*
 * Binds the billing service once in startSetup, then runs three operations on it (purchase,
 * inventory query and consume). Each operation first requires setup, refuses to run after dispose,
 * and takes the single async flag. The service calls run synchronously on the caller's thread.
 * Only the delivery of results is posted to the main-thread handler, and each posted callback is
 * dropped if the helper has been disposed by then. A purchase is routed through
 * handleActivityResult, which matches the saved request code, verifies the signature with the key
 * given to the constructor, and hands the outcome to the saved listener at most once.
 */
package com.miroRia.cafe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.fennodor.stubs.billing.BazaarBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * The app's client of Cafe Bazaar's in-app billing service: setup, the purchase flow, the
 * inventory query and consuming a purchase. Results reach the listeners on the main thread, after
 * the call that asked for them has returned. Only one asynchronous operation runs at a time;
 * flagEndAsync clears a stale one.
 * The service is BazaarBillingService (a stand-in in stubs/, see there). A purchase only becomes
 * credit when the store's server accepts it (bazaar.save_payment).
 */
public class IabHelperCafe {

    /**
     * Codes from 0 upward are the market's own response codes. The negative IABHELPER_ codes are
     * produced only by this helper, so the two sets never collide.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    public static final String ITEM_TYPE_INAPP = "inapp";
    static final int API_VERSION = 3;
    static final String TAG = "IabHelperCafe";

    Context mContext;
    String mSignatureBase64;
    BazaarBillingService mService;
    /**
     * Every listener call is posted here, so it runs on the main thread after the method that
     * asked for it has returned.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * mSetupDone becomes true only after a successful support check, and only dispose clears it.
     * mDisposed never goes back to false. mAsyncOperation names the running operation for the
     * error text in flagStartAsync.
     */
    boolean mSetupDone = false;
    boolean mDisposed = false;
    boolean mAsyncInProgress = false;
    String mAsyncOperation = "";

    /**
     * State of the one pending purchase. launchPurchaseFlow sets it and handleActivityResult reads
     * it; a null mPurchaseListener means no purchase is pending.
     */
    int mRequestCode;
    String mPurchasingItemType;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResultCafe result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResultCafe result, PurchaseCafe info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResultCafe result, InventoryCafe inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(PurchaseCafe purchase, IabResultCafe result);
    }

    /**
     * base64PublicKey is the app's key at the market (from iap.get_key); every purchase's signature
     * is verified with it.
     */
    public IabHelperCafe(Context ctx, String base64PublicKey) {
        // The application context is kept so that the helper does not hold on to an activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        // Because mSetupDone is set only on success, a setup that failed can be retried on the
        // same helper.
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        // A null binding leads to result code 3 (billing unavailable) and not to an exception.
        mService = BazaarBillingService.bind(mContext);
        final IabResultCafe result;
        if (mService == null) {
            result = new IabResultCafe(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        } else {
            int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResultCafe(response, "Error checking for billing v3 support.");
            } else {
                mSetupDone = true;
                result = new IabResultCafe(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
            }
        }
        // The result is posted on every path, so the listener always hears back unless the helper
        // is disposed first.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed && listener != null) listener.onIabSetupFinished(result);
            }
        });
    }

    /**
     * Pending posted callbacks check mDisposed and are skipped. Every public operation called
     * afterwards throws through checkNotDisposed.
     */
    public void dispose() {
        mSetupDone = false;
        mDisposed = true;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Opens the market's purchase screen for sku; its answer comes back through
     * handleActivityResult with requestCode, and then to listener. extraData is the developer
     * payload, handed back in the purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, final int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        // The request code and listener are stored before the service call because
        // handleActivityResult matches against them.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        mPurchasingItemType = ITEM_TYPE_INAPP;
        final Intent data = new Intent();
        // The call blocks until the market answers, and it fills data with the response extras;
        // resultCode carries the activity-style result.
        final int resultCode = mService.purchase(mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData, data);
        // The answer is delivered through the same handleActivityResult path that a real activity
        // result would take, after this method returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed) handleActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * Returns false when the result isn't the purchase flow's; otherwise ends the flow and tells
     * its listener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false without touching any state for a foreign request code, or when no purchase
        // is pending, for example when the same result arrives a second time after endPurchase
        // cleared the listener.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        // The flag is cleared before any outcome is reported, so the listener may start a new
        // operation.
        flagEndAsync();

        if (data == null) {
            endPurchase(new IabResultCafe(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra(BazaarBillingService.INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(BazaarBillingService.INAPP_DATA_SIGNATURE);

        // Outcomes: RESULT_OK with response 0 goes on to parse and verify; RESULT_OK with any
        // other code reports that code; RESULT_CANCELED gives -1005; anything else gives -1006.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null) {
                endPurchase(new IabResultCafe(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData"), null);
                return true;
            }
            PurchaseCafe purchase;
            try {
                // Parsing comes before verification so that the failure message can name the sku.
                purchase = new PurchaseCafe(mPurchasingItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse purchase data.", e);
                endPurchase(new IabResultCafe(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // A null or malformed signature makes verifyPurchase fail, so it is reported as -1003.
            if (!verifyPurchase(purchaseData, dataSignature)) {
                endPurchase(new IabResultCafe(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), null);
                return true;
            }
            endPurchase(new IabResultCafe(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            endPurchase(new IabResultCafe(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            endPurchase(new IabResultCafe(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            endPurchase(new IabResultCafe(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * The listener is cleared before it is called, so a new purchase launched from inside the
     * callback keeps its own listener.
     */
    private void endPurchase(IabResultCafe result, PurchaseCafe purchase) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (listener != null) listener.onIabPurchaseFinished(result, purchase);
    }

    /**
     * The query itself runs synchronously on the calling thread; only the delivery of the result
     * is deferred.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        IabResultCafe result = new IabResultCafe(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        InventoryCafe inv = null;
        try {
            inv = queryInventory();
        } catch (IabExceptionCafe ex) {
            result = ex.getResult();
        }
        // The flag is cleared before posting, so the listener can start the next operation.
        flagEndAsync();
        final IabResultCafe result_f = result;
        final InventoryCafe inv_f = inv;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed && listener != null) listener.onQueryInventoryFinished(result_f, inv_f);
            }
        });
    }

    /**
     * Needs mService to be bound; in this code it is called only after checkSetupDone.
     */
    InventoryCafe queryInventory() throws IabExceptionCafe {
        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
        // A bundle without a response code counts as error 6.
        int response = owned.getInt(BazaarBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabExceptionCafe(response, "Error refreshing inventory (querying owned items).");
        }
        ArrayList<String> purchaseDataList = owned.getStringArrayList(BazaarBillingService.INAPP_PURCHASE_DATA_LIST);
        ArrayList<String> signatureList = owned.getStringArrayList(BazaarBillingService.INAPP_DATA_SIGNATURE_LIST);
        if (purchaseDataList == null || signatureList == null) {
            throw new IabExceptionCafe(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
        }
        InventoryCafe inv = new InventoryCafe();
        for (int i = 0; i < purchaseDataList.size(); ++i) {
            // When the signature list is shorter than the data list, an empty signature stands in,
            // which fails verification.
            String signature = i < signatureList.size() ? signatureList.get(i) : "";
            // One unverified purchase fails the whole query, and no partial inventory is returned.
            if (!verifyPurchase(purchaseDataList.get(i), signature)) {
                throw new IabExceptionCafe(IABHELPER_VERIFICATION_FAILED, "Purchase signature verification failed while refreshing inventory.");
            }
            try {
                // If two purchases share a sku, the later one replaces the earlier in the
                // inventory map.
                inv.addPurchase(new PurchaseCafe(ITEM_TYPE_INAPP, purchaseDataList.get(i), signature));
            } catch (JSONException e) {
                throw new IabExceptionCafe(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
            }
        }
        return inv;
    }

    public void consumeAsync(final PurchaseCafe purchase, final OnConsumeFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        String token = purchase.getToken();
        IabResultCafe result;
        // getToken yields "" when the JSON had no token key, so the length check also catches a
        // missing token.
        if (token == null || token.length() == 0) {
            result = new IabResultCafe(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        } else {
            // Consuming also runs synchronously on the calling thread.
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
            result = response == BILLING_RESPONSE_RESULT_OK
                    ? new IabResultCafe(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                    : new IabResultCafe(response, "Error consuming sku " + purchase.getSku());
        }
        flagEndAsync();
        final IabResultCafe result_f = result;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed && listener != null) listener.onConsumeFinished(purchase, result_f);
            }
        });
    }

    /** Whether signature is the SHA1withRSA signature of purchaseData under the market key (X.509, base64). */
    boolean verifyPurchase(String purchaseData, String signature) {
        try {
            // The market key is decoded and parsed on every call, so a malformed key makes every
            // verification return false.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            // The signature covers the exact purchase text as received, so it must be checked
            // against that string and not against a re-serialised copy.
            sig.update(purchaseData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase signature verification failed.", e);
            return false;
        }
    }

    /**
     * Public so that a caller can clear a flag left standing, for example when a purchase result
     * never reaches handleActivityResult, the only place the purchase flow clears it.
     */
    public void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    void flagStartAsync(String operation) {
        // Starting a second operation while one is flagged throws, and the message names both
        // operations.
        if (mAsyncInProgress) throw new IllegalStateException("Can't start async operation (" +
                operation + ") because another async operation(" + mAsyncOperation + ") is in progress.");
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    void checkSetupDone(String operation) {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    void checkNotDisposed() {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    int getResponseCodeFromIntent(Intent i) {
        // A missing response code is read as 0 (OK).
        Object o = i.getExtras() == null ? null : i.getExtras().get(BazaarBillingService.RESPONSE_CODE);
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Integer) return (Integer) o;
        // A Long code is narrowed to int; any other type becomes -1002.
        if (o instanceof Long) return (int) ((Long) o).longValue();
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * Produces the "code:text" form used in IabResultCafe messages; an unlisted code such as 7
     * gives "7:Unknown".
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "0:OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "3:Billing Unavailable";
            case BILLING_RESPONSE_RESULT_ERROR: return "6:Error";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "8:Item not owned";
            case IABHELPER_BAD_RESPONSE: return "-1002:Bad response received";
            case IABHELPER_VERIFICATION_FAILED: return "-1003:Purchase signature verification failed";
            case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "-1006:Unknown purchase response";
            case IABHELPER_MISSING_TOKEN: return "-1007:Missing token";
            default: return code + ":Unknown";
        }
    }
}
