/*
 * Fetches a URL with an asynchronous HTTP GET and hands the parsed JSON object to a
 * SuperInterfaceListener, or calls its onError. readDataFromWeb broadcasts loading intents and
 * sends the request, and its handler routes a reply to outOnSuccess, a failure to onOutFailure and
 * a cancel to an inline handler. outOnSuccess either wraps the body in a FIDIBOAPIResponse
 * (isEncrypted) or reads the object under jsonResultKey, and may keep results under
 * forcedCacheForUrl. On a session error it asks the static sessionRenew to renew the session and
 * then reruns readDataFromWeb, up to a retry limit. Public fields such as isEncrypted,
 * forcedCacheForUrl and superInterfaceListener must be set before the reply arrives.
 */
package com.dorririx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selbenor.LoginDialog;
import com.selbenor.SuperDialog;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.fennodor.requestsClasses.FIDIBOAPIResponse;
import com.soldaria.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.walnutlabs.android.ProgressHUD;

import java.util.HashMap;

import opens.components.cache.FileCache;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GeneralJSONReader {
    public ProgressHUD mProgressHUD;
    public SuperInterfaceListener superInterfaceListener;
    /**
     * Request timeout in milliseconds, 20 * 1000 = 20 seconds, passed to setTimeout before each
     * GET.
     */
    public int DEFAULT_TIME_OUT = 20 * 1000;
    /**
     * Holds the last cache_first argument of readDataFromWeb; when true, the loader is hidden
     * right after it was shown.
     */
    public Boolean cache_first = false;
    /**
     * Chooses the branch in outOnSuccess: true wraps the body in FIDIBOAPIResponse, false reads
     * the object under jsonResultKey.
     */
    public Boolean isEncrypted = false;
    public FIDIBOAPIRequest theFENNODORRequest;
    /**
     * Set on every encrypted reply, successful or not, so a caller can read its error after the
     * listener has run.
     */
    public FIDIBOAPIResponse last_fennodor_api_response;
    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 6;
    /**
     * Static, so shared by every instance: maps forcedCacheForUrl to the parsed object of a
     * successful encrypted reply.
     */
    public static final HashMap<String, JSONObject> cacheMap = new HashMap<String, JSONObject>();
    /**
     * Time in milliseconds of the last network failure, shared by all instances and updated only
     * in onOutFailure.
     */
    public static long last_network_error_time;
    /**
     * Minimum gap in milliseconds between updates of last_network_error_time; with 0, any failure
     * in a later millisecond updates it.
     */
    public static int ERROR_TIME_INTERVAL = 0;
    AsyncHttpClient client;
    Context context;
    String url;
    /**
     * When not empty, the key under which replies are kept: the raw body in the default
     * SharedPreferences and, for a successful encrypted reply, the parsed object in cacheMap.
     */
    public String forcedCacheForUrl = "";
    private String jsonResultKey;
    private String cacheKey;
    private boolean showProgress;
    /**
     * When true, the normal paths of outOnSuccess leave the loader shown; the failure, cancel and
     * outer catch paths ignore this flag.
     */
    private boolean isLibrary = false;

    /**
     * Counts every error reply on this instance, not only session errors; session retries stop
     * once it reaches 3, and nothing here resets it.
     */
    private int session_expiry_retry_count = 0;

    /**
     * Static hook that renews the session; it must be set before a session error arrives,
     * otherwise the call throws and the outer catch in outOnSuccess reports onError.
     */
    public static SessionExpiryRetryCallback sessionRenew;


    /**
     * Sets only the context and client: url, jsonResultKey and cacheKey stay null and showProgress
     * stays false.
     */
    public GeneralJSONReader(Context context) {
        this.context = context;
        client = new AsyncHttpClient();
    }

    public GeneralJSONReader(Context context, String url, String jsonResultKey, String cacheKey, boolean showProgress) {
        client = new AsyncHttpClient();
        Log.d("MainRequestEncrypted", url);
        this.context = context;
        this.url = url;
        this.jsonResultKey = jsonResultKey;
        this.cacheKey = cacheKey;
        this.showProgress = showProgress;
    }

    /**
     * Same as the five-argument constructor, plus the isLibrary flag.
     */
    public GeneralJSONReader(Context context, String url, String jsonResultKey, String cacheKey, boolean showProgress, boolean isLibrary) {
        client = new AsyncHttpClient();
        Log.d("MainRequestEncrypted", url);
        this.context = context;
        this.url = url;
        this.jsonResultKey = jsonResultKey;
        this.cacheKey = cacheKey;
        this.showProgress = showProgress;
        this.isLibrary = isLibrary;
    }

    /**
     * Empties the FileCache named by cacheKey; static, so it needs no reader instance.
     */
    public static void ClearCache(Context context, String cacheKey) {
        FileCache mFileCache = new FileCache(context, cacheKey);
        mFileCache.removeAllKeys();
    }

    /**
     * Handles the body of a successful HTTP reply. Any exception not caught inside reaches the
     * outer catch, which reports onError and hides the loader without checking showProgress.
     */
    public void outOnSuccess(String response) {
        try {
            // The encrypted branch runs with or without a listener, so the loader is hidden and the
            // cache written either way.
            if (isEncrypted) {
                last_fennodor_api_response = new FIDIBOAPIResponse(response);
                if (last_fennodor_api_response.getError() == null) {
                    JSONObject jsonObject = last_fennodor_api_response.getJsonObject();
                    if (superInterfaceListener != null)
                        superInterfaceListener.onSuccessJSONObject(jsonObject);
                    if (forcedCacheForUrl.length() > 0) {
                        cacheMap.put(forcedCacheForUrl, jsonObject);
                    }

                } else {
                    String error = last_fennodor_api_response.getError();
                    // Substring matches on the error text. For bad credentials a two-button dialog
                    // with fixed text appears; both buttons log out, delete the books and open
                    // LoginDialog, and the listener still gets onError below, since this is not a
                    // session error.
                    if (error.contains("invalid username or password")) {
                        final SuperDialog superDialog = new SuperDialog(context, true,
                                "", String.format("\u0631\u0645\u0632 \u0639\u0628\u0648\u0631 \u0634\u0645\u0627 \u062a\u063a\u06cc\u06cc\u0631 \u06a9\u0631\u062f\u0647 \u0627\u0633\u062a \u060c \u0644\u0637\u0641\u0627 \u0645\u062c\u062f\u062f\u0627 \u0648\u0627\u0631\u062f \u0634\u0648\u06cc\u062f"), "\u0648\u0631\u0648\u062f", R.color.green_v6,
                                "", R.color.white);
                        superDialog.buttonHandler = new SuperDialog.ButtonHandler() {
                            @Override
                            public void onOneClick() {
                                ConfigClass.LogoutAndDeleteBooks(context);
                                superDialog.cancelDialog();
                                new LoginDialog(context).showDialog();
                            }

                            @Override
                            public void onTwoClick() {
                                superDialog.cancelDialog();
                                ConfigClass.LogoutAndDeleteBooks(context);
                                LoginDialog loginDialog = new LoginDialog(context);
                                loginDialog.showDialog();
                            }
                        };
                        superDialog.showDialog();

                    }
                    // Example: with the count at 0, 1 or 2, a session error starts a renewal whose
                    // callback reruns readDataFromWeb(false, true) with the horizontal loader; at
                    // 3 or more the listener gets onError instead.
                    if (error.contains("session expired") || error.contains("session not specified")) {
                        if (session_expiry_retry_count < 3) {
                            sessionRenew.ReadNewSession(new ReadingSessionEvent() {
                                @Override
                                public void ReadingSessionFinished() {
                                    //retry this payload
                                    readDataFromWeb(false, true);
                                }
                            });
                        } else if (superInterfaceListener != null)
                            superInterfaceListener.onError();
                    } else if (superInterfaceListener != null) {
                        superInterfaceListener.onError();
                    }
                    // Incremented after the retry test, so the first error is tested with 0.
                    session_expiry_retry_count++;
                    Log.e("fennodor", "FIDIBOAPIResponse error: " + error + " >> " + session_expiry_retry_count);
                }
                // Reached after both the success and the error path of the encrypted branch.
                if (showProgress && !isLibrary) {
                    context.sendBroadcast(new Intent("HIDE_LOADING"));
                    if (mProgressHUD != null)
                        mProgressHUD.dismiss();
                }
            }
            if (!isEncrypted) {//JSON Parsing
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // The listener gets the object under the key. A body that is not JSON, a missing
                    // key, an array or a plain value gets onError; the finally block hides the loader.
                    if (jsonResponse.get(jsonResultKey) instanceof JSONArray) {
                        jsonResponse.getJSONArray(jsonResultKey);
                        if (superInterfaceListener != null)
                            superInterfaceListener.onError();
                    } else {
                        if (superInterfaceListener != null && jsonResponse.optJSONObject(jsonResultKey) != null) {
                            superInterfaceListener.onSuccessJSONObject(jsonResponse.getJSONObject(jsonResultKey));
                        } else if (superInterfaceListener != null) {
                            superInterfaceListener.onError();
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    if (superInterfaceListener != null)
                        superInterfaceListener.onError();
                } finally {
                    if (showProgress && !isLibrary) {
                        context.sendBroadcast(new Intent("HIDE_LOADING"));
                        if (mProgressHUD != null)
                            mProgressHUD.dismiss();
                    }
                }
            }
            // Runs for both branches and for error replies too: any non-empty body is stored raw
            // under forcedCacheForUrl, and apply writes it in the background.
            if (forcedCacheForUrl != null && forcedCacheForUrl.length() > 0 && response.length() > 0) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(forcedCacheForUrl, response);
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (superInterfaceListener != null) {
                superInterfaceListener.onError();
            }
            context.sendBroadcast(new Intent("HIDE_LOADING"));
            if (mProgressHUD != null)
                mProgressHUD.dismiss();
        }
    }

    /**
     * Cancels every request sent through this instance's client and asks the loader to hide.
     */
    public void cancelRequest() {
        client.cancelAllRequests(false);
        context.sendBroadcast(new Intent("HIDE_LOADING"));
    }

    /**
     * The show intent is sent only when showProgress is set, and a true cache_first hides it again
     * at once, so the request then runs without a visible loader.
     */
    public void readDataFromWeb(Boolean cache_first, Boolean hor_progress) {
        this.cache_first = cache_first;
        try {
            if (showProgress) {
                if (hor_progress)
                    context.sendBroadcast(new Intent("SHOW_LOADING_HOR"));
                else
                    context.sendBroadcast(new Intent("SHOW_LOADING_CIR"));
            }
            if (cache_first && showProgress) {
                context.sendBroadcast(new Intent("HIDE_LOADING"));
                if (mProgressHUD != null)
                    mProgressHUD.dismiss();
            }

            client.setTimeout(DEFAULT_TIME_OUT);
            // Sent with the context so that cancelRequest (cancelAllRequests) reaches it.
            client.get(context, url, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    onOutFailure();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    outOnSuccess(responseString);
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    if (showProgress) {
                        context.sendBroadcast(new Intent("HIDE_LOADING"));
                        if (mProgressHUD != null)
                            mProgressHUD.dismiss();
                    }
                    client.cancelAllRequests(false);
                    if (superInterfaceListener != null)
                        superInterfaceListener.onError();
                }
            });
        } catch (Exception e) {
            // An exception while preparing or sending the request is reported like a failed reply.
            Log.d("fennodor", e.getMessage() + "");
            if (showProgress && mProgressHUD != null)
                mProgressHUD.dismiss();
            context.sendBroadcast(new Intent("HIDE_LOADING"));
            if (superInterfaceListener != null)
                superInterfaceListener.onError();
            e.printStackTrace();
        }
    }


    /**
     * Handles a network error or an error status: it reports onError and hides the loader without
     * checking showProgress or isLibrary.
     */
    private void onOutFailure() {
        if (theFENNODORRequest != null)
            Log.v("fennodor", "error in method:" + theFENNODORRequest.method);
        // Example: with ERROR_TIME_INTERVAL 5000 and the last error at 10000 ms, a failure at
        // 12000 leaves the time unchanged, and one at 15001 records it.
        if (System.currentTimeMillis() > last_network_error_time + ERROR_TIME_INTERVAL) {
            last_network_error_time = System.currentTimeMillis();
        }
        if (superInterfaceListener != null) {
            superInterfaceListener.onError();
        }
        if (mProgressHUD != null && mProgressHUD.isShowing()) mProgressHUD.dismiss();
        if (context != null)
            context.sendBroadcast(new Intent("HIDE_LOADING"));
    }


    /**
     * An implementer renews the session and then calls handler.ReadingSessionFinished, which in
     * outOnSuccess reruns the same request.
     */
    public interface SessionExpiryRetryCallback {
        void ReadNewSession(ReadingSessionEvent handler);
    }

    public interface ReadingSessionEvent {
        void ReadingSessionFinished();
    }
}
