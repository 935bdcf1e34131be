/*
 * Builds the server requests and URLs the app sends, and reads and writes the signed-in user's
 * stored values. getBasicFIDIBOAPIRequest stamps each request with the store id, the session and,
 * when asked, the stored credentials; getURLFromRequest then turns the encrypted request into a
 * URL on getServer. The session is created lazily in preferences and kept until
 * LogoutAndDeleteBooks, which clears files, preferences, the book database and the JSON cache and
 * resets the static counters. The static fields userCredit, basketCount and user_id are shared in
 * memory by all callers, apart from the preferences.
 */
package com.dorririx;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.adapter.BooksSQLiteHelper;
import com.fennodor.reader.BuildConfig;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.ixranix.ReceiverCustomEv;
import com.model.HoldBook;
import com.prireTra.SyviLix;
import com.soldaria.MainActivity;
import com.soldaria.R;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide settings and the signed-in user's data. The user's data lives in the "fennodor"
 * preferences. The API base URL is the system property fennodor.server.
 */
public class ConfigClass {

    /**
     * Used when the fennodor.server property is unset; getServer adds a trailing slash to any base
     * lacking one.
     */
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8765/";
    private static final String PREFS = "fennodor";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_INFO = "userInfo";
    private static final String KEY_FAV_COUNT = "favCount";
    private static final String KEY_SHOULD_SYNC = "shouldSync";
    private static final String KEY_SESSION = "session";
    private static final String BAZAAR_PACKAGE = "com.farsitel.bazaar";
    private static final String IRANAPPS_PACKAGE = "ir.tgbs.android.iranapp";
    /**
     * Width in pixels that processImage scales wider covers down to.
     */
    private static final int COVER_WIDTH = 300;

    public static String storeId = BuildConfig.Store_ID;
    /**
     * The package in the manifest, which holds the app's activities.
     */
    public static String packageName = BuildConfig.APPLICATION_ID;
    /**
     * Computed once when the class loads, so a later change to the fennodor.server property
     * doesn't move the CDN base, while getServer reads the property on every call.
     */
    public static String CDN_WEBSITE = getServer() + "cdn/";
    /**
     * In-memory values that LogoutAndDeleteBooks resets; getUserID reads the stored id from
     * preferences instead of user_id.
     */
    public static String userCredit = "0";
    public static int basketCount = 0;
    public static int user_id = 0;

    public static String getServer() {
        String base = System.getProperty("fennodor.server", DEFAULT_SERVER);
        return base.endsWith("/") ? base : base + "/";
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The whole encrypted request travels as the single URL-encoded data parameter, so any
     * reserved characters in it survive the query string.
     */
    public static String getURLFromRequest(FIDIBOAPIRequest request) throws Exception {
        return getServer() + "api?data=" + URLEncoder.encode(request.getEncryptedData(), "UTF-8");
    }

    /**
     * A request for method carrying the store id and the session and, when asUser is set and a user
     * is logged in, the user's username and password, so that the server acts for that user.
     */
    public static FIDIBOAPIRequest getBasicFIDIBOAPIRequest(Context context, String method, boolean asUser) {
        FIDIBOAPIRequest request = null;
        // If the constructor throws, null comes back; if a later addParam throws, the request
        // returns holding only the params added before it.
        try {
            request = new FIDIBOAPIRequest(method);
            request.addParam("store_id", storeId);
            request.addParam("session", getSessionOrCachedSession(context));
            // Credentials go in only when asUser is true and a username is stored.
            if (asUser && isUserLogged(context))
                request.addParam("username", getUserName(context)).addParam("password", getPassword(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * The device's session id, made once and kept until logout. Logging in binds it to the user
     * on the server, so later requests carrying it act for that user.
     */
    public static String getSessionOrCachedSession(Context context) {
        SharedPreferences pref = prefs(context);
        String session = pref.getString(KEY_SESSION, "");
        // The first call makes a random UUID without hyphens (32 hex characters) and stores it;
        // the in-memory preferences see it at once, so later calls return the same id though apply
        // writes to disk later.
        if (session.length() == 0) {
            session = UUID.randomUUID().toString().replace("-", "");
            pref.edit().putString(KEY_SESSION, session).apply();
        }
        return session;
    }

    /**
     * Logged in means only that a stored username is non-empty; the password isn't checked.
     */
    public static boolean isUserLogged(Context context) {
        return getUserName(context).length() > 0;
    }

    public static String getUserName(Context context) {
        return prefs(context).getString(KEY_USERNAME, "");
    }

    public static String getPassword(Context context) {
        return prefs(context).getString(KEY_PASSWORD, "");
    }

    public static int getUserID(Context context) {
        return prefs(context).getInt(KEY_USER_ID, 0);
    }

    /**
     * Updates user_id in memory at once and stores all three values in one apply.
     */
    public static void saveUserNameAndPasswordAndID(Context context, String userName, String password, int id) {
        user_id = id;
        prefs(context).edit().putString(KEY_USERNAME, userName).putString(KEY_PASSWORD, password)
                .putInt(KEY_USER_ID, id).apply();
    }

    public static void setUserInfo(Context context, JSONObject userInfo) {
        prefs(context).edit().putString(KEY_USER_INFO, userInfo.toString()).apply();
    }

    public static String getUserInfo(Context context) {
        // Defaults to an empty JSON object so callers can parse it before any info is saved.
        return prefs(context).getString(KEY_USER_INFO, "{}");
    }

    public static void setFavCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_FAV_COUNT, count).apply();
    }

    public static int getFavCount(Context context) {
        return prefs(context).getInt(KEY_FAV_COUNT, 0);
    }

    /**
     * Marks that the library should be synced with the server.
     */
    public static void setShouldSync(Context context, boolean shouldSync) {
        prefs(context).edit().putBoolean(KEY_SHOULD_SYNC, shouldSync).apply();
    }

    public static boolean getShouldSync(Context context) {
        return prefs(context).getBoolean(KEY_SHOULD_SYNC, false);
    }

    /**
     * Signs out: deletes the downloaded books and the user's preferences and book database.
     */
    public static void LogoutAndDeleteBooks(Context context) {
        // Only plain files in the main folder go, each after its per-book preferences, keyed by
        // file name, are cleared; listFiles gives null for a missing or unreadable folder, hence
        // the check.
        File[] files = new File(MainActivity.getMainStorageFolder()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    HoldBook.getPrefsForBook(context, file.getName()).edit().clear().apply();
                    file.delete();
                }
            }
        }
        // Everything in the temp folder goes, partial downloads included; File.delete removes a
        // directory only when it is empty.
        File[] temp = new File(MainActivity.getMainStorageFolderTemp()).listFiles();
        if (temp != null) {
            for (File file : temp) {
                file.delete();
            }
        }
        BooksSQLiteHelper.deleteDatabaseExisted(context);
        // Clearing these preferences also drops the session, so the next getSessionOrCachedSession
        // makes a new one.
        prefs(context).edit().clear().apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
        GeneralJSONReader.cacheMap.clear();
        user_id = 0;
        userCredit = "0";
        basketCount = 0;
    }

    /**
     * The first Google account on the device, or "".
     */
    public static String getUserGoogleAccount(Context context) {
        try {
            // Any exception, such as one from missing account access, falls through to the empty
            // string.
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            if (accounts.length > 0 && accounts[0].name != null)
                return accounts[0].name;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDeviceBrand(Context context) {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static String getAppVersion(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name; getIdentifier gives 0 when
        // it isn't defined, and so does this method.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isTableSize(Context context) {
        // Masks the screen-size bits; large and xlarge both count as tablet size.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Adding the swap to the back stack lets Back return to the previous fragment; the cast needs
     * a FragmentActivity context.
     */
    public static void replaceFragment(Context context, Fragment fragment) {
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The book page: a dialog on a tablet, otherwise a fragment in the main frame.
     */
    public static void showSyviLix(Context context, HoldBook book) {
        // The same flag goes to newInstance and decides below whether the page shows as a dialog
        // or replaces the frame container.
        boolean tablet = isTableSize(context);
        SyviLix syviLix = SyviLix.newInstance(book, tablet);
        if (tablet)
            syviLix.show(((FragmentActivity) context).getSupportFragmentManager(), "SyviLix");
        else
            replaceFragment(context, syviLix);
    }

    public static void sendCustomEv(Context context, String evName) {
        // An explicit broadcast to ReceiverCustomEv carrying the name in the evName extra.
        Intent intent = new Intent(context, ReceiverCustomEv.class);
        intent.putExtra("evName", evName);
        context.sendBroadcast(intent);
    }

    /**
     * True when payment must go through the market's in-app billing (an app installed from, or
     * built for, Cafe Bazaar) instead of the web payment page.
     */
    public static boolean payWithoutFennodor(Context context) {
        // A flavor matching isCafeBazaar wins outright; otherwise the installer's package name is
        // compared, and calling equals on the constant keeps a null installer from throwing, while
        // any exception counts as false.
        if (isCafeBazaar())
            return true;
        try {
            return BAZAAR_PACKAGE.equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isCafeBazaar() {
        // A case-insensitive substring test on the flavor name, so a flavor named cafeBazaar
        // matches.
        return BuildConfig.FLAVOR.toLowerCase().contains("bazaar");
    }

    public static boolean isIranApps() {
        return BuildConfig.FLAVOR.toLowerCase().contains("iranapps");
    }

    public static boolean isBazaarInstalled(Context context) {
        return isInstalled(context, BAZAAR_PACKAGE);
    }

    public static boolean isIranAppsInstalled(Context context) {
        return isInstalled(context, IRANAPPS_PACKAGE);
    }

    private static boolean isInstalled(Context context, String pkg) {
        // getPackageInfo throws NameNotFoundException for a package that isn't installed, which
        // maps to false.
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Scales a cover down to the library's thumbnail width, keeping its aspect.
     */
    public static Bitmap processImage(Bitmap bitmap) {
        // Null and covers already 300 pixels wide or narrower come back as the same object.
        if (bitmap == null || bitmap.getWidth() <= COVER_WIDTH)
            return bitmap;
        // The height keeps the aspect in integer math, multiplying first: 600x900 gives
        // 900*300/600 = 450, so 300x450; the floor of 1 keeps a very wide, short image from giving
        // createScaledBitmap a zero height, which it rejects.
        int height = Math.max(1, bitmap.getHeight() * COVER_WIDTH / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, COVER_WIDTH, height, true);
    }
}
