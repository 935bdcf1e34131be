/*
 * Holds one book's catalogue and library state, parsed from server JSON by readPropsFromJSON after
 * jsonInit sets the defaults, and stores it through BooksSQLiteHelper. A book that is neither free
 * nor bought is filed under a sample file name: sample_ is added in front and _nemune before the
 * extension, so x.epub becomes sample_x_nemune.epub. Static helpers keep per-book
 * SharedPreferences (progress, last access) and refresh the on-study widget. They also save
 * reading status locally and, when the network allows, send it to the server, marking it delivered
 * on success. Book passwords are re-encrypted with the device key from BookPassword.
 */
package com.model;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.adapter.BooksSQLiteHelper;
import com.adapter.OnStudyWidgetProvider;
import com.fennodor.requestsClasses.APIEncryption;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.dorririx.PersianClass;
import com.dorririx.SuperInterfaceListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HoldBook {

    public String ID;
    public String BookId;
    public String Author, AuthorId;
    public String Name;
    public String Image;
    public String[] Keywords;
    public String categoryId;
    public String Publisher, PublisherId;
    public String description;
    public String price, serverText, paper_price, price2;
    public String Path;
    public String filename;
    public String localImageFile;
    public JSONObject savedJSON;
    public String translator, translatorId;
    public String mailForGift;
    public boolean RTL, free, bought, favorite, reading, hasRead, isDeliveredToServer;
    public String format, type;
    public int basket_size;
    public String raps;
    public String tag;
    public String fdpp = "";
    public long crc;
    public long sample_crc;
    Context context;
    /**
     * Used only to test whether the keywords contain a comma; the split itself uses a literal
     * comma.
     */
    private CharSequence keywords_separator = ",";
    public double rate;
    public int rateCount;
    public int my_rate;
    /**
     * PA turns these codes into the key that readJSONFromCache uses for cached data that is not
     * plain JSON.
     */
    private static int[] primaryKeyCodes = {80, 76, 65, 67, 69, 72, 79, 76, 68, 69, 82, 95, 75, 69, 89, 49};
    public static int OOPP[] = {80, 76, 65, 67, 69, 72, 76, 68};
    public int readPercentage = 1;

    // Builds a string from an array of character codes
    public static String PA(int[] codes) {
        // Casts each int to a char in order, so {65, 66} gives AB.
        StringBuilder sb = new StringBuilder();
        for (int code : codes)
            sb.append((char)code);
        return sb.toString();
    }

    /**
     * Seconds since the epoch; every writer divides milliseconds by 1000.
     */
    public Long lastModify = 0L;

    public HoldBook() {
        // blank constructor
        jsonInit();
    }

    /**
     * jsonInit runs first, so any key missing from the JSON keeps its default. The context is
     * stored for the later database calls made by instance methods.
     */
    public HoldBook(Context ctx, JSONObject jsonObject) throws JSONException {
        context = ctx;
        jsonInit();
        readPropsFromJSON(jsonObject, ctx);
        savedJSON = jsonObject;
    }

    public HoldBook(Context ctx, JSONObject jsonObject, boolean firstSync) throws JSONException {
        context = ctx;
        jsonInit();
        readPropsFromJSON(jsonObject, ctx);
        savedJSON = jsonObject;
        // justAdd is false, so a row that is already in the database is updated rather than left
        // alone.
        cacheJSONToLocalFolder(jsonObject, false);
    }

    private static String getDecryptedData(String responseData, String k) {
        return APIEncryption.decrypt(responseData, k);
    }

    /**
     * Preferences key under which the path of the last opened book is kept for the widget.
     */
    private static String BookOnStudyWidgetProvider = "BookOnStudyWidgetProvider";

    /**
     * Saves the path, then broadcasts APPWIDGET_UPDATE with every OnStudyWidgetProvider widget id
     * so the widgets redraw. apply writes asynchronously, but the in-memory value is visible at
     * once to getLastBookOnStudy.
     */
    public static void setLastBookOnStudy(Context context, String path) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(BookOnStudyWidgetProvider, path);
        editor.apply();

        Intent intent = new Intent(context, OnStudyWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, OnStudyWidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    public static String getLastBookOnStudy(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(BookOnStudyWidgetProvider, "");
    }

    public static SharedPreferences getPrefsForBook(Context context, String fileName) {
        // Each file name gets its own preferences file, named after its String hash in hex. For
        // example, a hashes to 97, giving 61. Negative hashes give eight hex digits, and two names
        // with the same hash share one file.
        String bookHash = Integer.toHexString(fileName.hashCode());
        return context.getSharedPreferences(bookHash, Context.MODE_PRIVATE);
    }

    /**
     * Looks for <storage>/<id>.json first. If it is missing, it tries the full-book name with
     * /sample_ and _nemune removed, so id sample_abc_nemune.epub falls back to abc.epub.json. Only
     * when neither file exists is the row taken from the database. A read or parse error returns
     * the blank defaults instead of consulting the database.
     */
    public static HoldBook readJSONFromCache(String id, Context ctx) {
        BooksSQLiteHelper dbHelper = new BooksSQLiteHelper(ctx);

        HoldBook h = new HoldBook();
        String filename = MainActivity.getMainStorageFolder() + "/" + id + ".json";
        File file = new File(filename);
        String intended_sample_filename = filename.replace("/sample_", "/").replace("_nemune", "");
        if (!file.exists())
            file = new File(intended_sample_filename);
        if (file.exists()) {
            try (FileInputStream fis = new FileInputStream(file)) {

                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader bufferedReader = new BufferedReader(isr);
                String data = "";
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Every line is prefixed with a newline, so the data starts with one; the trim
                    // below lets the brace check see past it.
                    data += "\n" + line;
                }
                // cached data that isn't plain JSON is stored encrypted
                if (!data.trim().startsWith("{")) {
                    String x = PA(primaryKeyCodes);
                    data = getDecryptedData(data, x);
                }
                // If decryption does not yield JSON, the JSONException is caught and the blank
                // record is returned.
                JSONObject jsonobject = new JSONObject(data);
                h.readPropsFromJSON(jsonobject, ctx);
                return h;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d("holdBook", e.getMessage() + "  1");
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("holdBook", e.getMessage() + "  1");
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("holdBook", e.getMessage() + "  1");
            }
        } else {
            h = dbHelper.getBook(id);
        }

        return h;
    }

    public static void setTimeModifyForBook(Context context, String book_id) {
        long currentTime = System.currentTimeMillis() / 1000;
        BooksSQLiteHelper dbHelper = new BooksSQLiteHelper(context);
        dbHelper.updateTimeModify(book_id, currentTime);
    }

    /**
     * Unlike the static variant, this also updates this record's lastModify.
     */
    public void setTimeModify(Context context, String book_id) {
        long currentTime = System.currentTimeMillis() / 1000;
        lastModify = currentTime;
        BooksSQLiteHelper dbHelper = new BooksSQLiteHelper(context);
        dbHelper.updateTimeModify(book_id, currentTime);
    }

    public static String NoPath(String fileName) {
        // a/b/c.epub gives c.epub, a name without a slash is returned as is, and a trailing slash
        // gives an empty string.
        return (fileName.contains("/")) ? fileName.substring(fileName.lastIndexOf("/") + 1) : fileName;
    }

    public static long getLastFileAccess(Context ctx, String path) {
        String fileName = path.contains("/") ? NoPath(path) : path;
        // EPUB access time is kept in the book's own preferences file under access3: and defaults
        // to 0 when never set. PDFs instead use a key with the file name appended, in a shared
        // file.
        return getPrefsForBook(ctx, fileName).getLong("access3:", 0);
    }

    /**
     * For a non-sample book, the delivery flag is cleared before anything is sent. If the network
     * is down or the request fails, the row stays marked undelivered. Samples are never marked
     * undelivered and never sent.
     */
    public static void setBookStatus(Context context, String bookId, boolean read, boolean had_read, boolean isThisSample) {
        BooksSQLiteHelper dbHelper = new BooksSQLiteHelper(context);
        if (!isThisSample) {
            dbHelper.updateDeliveryStatus(bookId, false);
        }
        dbHelper.updateReadBookStatus(bookId, read, had_read);
        if (MainActivity.isNetworkAvailable(context, false)) {
            if (!isThisSample)
                setBookStatusToServer(context, bookId, read, had_read);
        }
    }

    public static void setDeliveryToDB(Context context, String bookId) {
        BooksSQLiteHelper dbHelper = new BooksSQLiteHelper(context);
        dbHelper.updateDeliveryStatus(bookId, true);
    }

    /**
     * If building the request throws, the method returns without sending and the delivery flag
     * stays false. Both flags are sent as 1 or 0.
     */
    public static void setBookStatusToServer(final Context context, final String bookId, boolean read, boolean had_read) {
        String url = "";
        try {
            FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(context, StaticStringClass.SET_BOOK_READING_STATUS_TO_SERVER, true)
                    .addParam("session", ConfigClass.getSessionOrCachedSession(context));
            req.addParam("book_id", bookId);
            req.addParam("reading", read ? 1 : 0);
            req.addParam("had_read", had_read ? 1 : 0);
            url = ConfigClass.getURLFromRequest(req);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        GeneralJSONReader gjr = new GeneralJSONReader(context, url, "nokey", "nocache", false);
        gjr.isEncrypted = true;
        gjr.superInterfaceListener = new SuperInterfaceListener() {
            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                try {
                    // Serves only as a presence check: if output is missing, this throws and
                    // setDeliveryToDB is skipped, leaving the book undelivered.
                    jsonObject.getJSONObject("output");
                    HoldBook.setDeliveryToDB(context, bookId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }
        };
        gjr.readDataFromWeb(false, true);
    }

    public static boolean isReadingBook(Context context, String bookId) {
        BooksSQLiteHelper dbHelper = new BooksSQLiteHelper(context);
        // An empty id is replaced by 01 before the lookup.
        return dbHelper.isReadingBook(bookId.equals("") ? "01" : bookId);
    }

    public static boolean isHasReadBook(Context context, String bookId) {
        BooksSQLiteHelper dbHelper = new BooksSQLiteHelper(context);
        return dbHelper.isHasReadBook(bookId.equals("") ? "01" : bookId);
    }

    /**
     * PDF progress lives in one shared preferences file under KEY_LAST_PERCENT plus the file name,
     * and defaults to 0. EPUB progress in getLastPercentage defaults to -1.
     */
    public static int getLastPercentagePDF(Context context, String fileName) {
        SharedPreferences pref = context.getSharedPreferences("fennodor", Context.MODE_PRIVATE);
        return pref.getInt(StaticStringClass.KEY_LAST_PERCENT + fileName, 0);
    }

    public static String getOriginalPass(String p) {
        // A key separate from primaryKeyCodes, built by PA from its own code table.
        int codes[] = {80, 76, 65, 67, 69, 72, 79, 76, 68, 69, 82, 95, 75, 69, 89, 50} ;
        String s = PA(codes);
        return getDecryptedData(p, s);
    }

    /**
     * When flagP is false, p is first decrypted with getOriginalPass; when it is true, p is used
     * as already plain. The password is then encrypted with BookPassword's device key, so
     * BookPassword.decriptPassword can reverse it on the same device.
     */
    public static String resolveP(Context context, String p, boolean flagP) {
        String pass = p;
        if (flagP == false) {
            pass = getOriginalPass(p);
        }
        BookPassword bookPassword = new BookPassword(context);
        String bookPassKey = bookPassword.getNewKey(context);
        String encryptedPass = bookPassword.encryptPassword(pass, bookPassKey);
        return encryptedPass;
    }

    /**
     * Resets the fields to their defaults: empty strings, paper_price 0, RTL true,
     * isDeliveredToServer true, card-grid layout. rateCount, lastModify, tag and readPercentage
     * are not touched here.
     */
    public void jsonInit() {
        this.ID = "";
        this.Name = "";
        this.Keywords = null;
        this.Author = "";
        this.AuthorId = "";
        this.Image = "";
        this.Publisher = "";
        this.PublisherId = "";
        this.price = "";
        this.serverText = "";
        this.paper_price = "0";
        this.description = "";
        this.price2 = "";
        this.BookId = "";
        this.Path = "";
        this.filename = "";
        this.localImageFile = "";
        this.translator = "";
        this.translatorId = "";
        this.categoryId = "";
        this.crc = 0L;
        this.sample_crc = 0L;
        this.layout = ViewTypes.adapter_layout_card_grid;
        this.RTL = true;
        this.free = false;
        this.bought = false;
        this.favorite = false;
        this.reading = false;
        this.hasRead = false;
        this.isDeliveredToServer = true;
        this.rate = 0;
        this.my_rate = 0;
        this.basket_size = 0;
        this.raps = "";
        this.format = "";
        this.type = "";
        this.mailForGift = "";
    }

    private enum ViewTypes {
        adapter_layout_lib_grid, adapter_layout_card_grid_store_multishelf, adapter_layout_card_grid, adapter_layout_card_list_section
    }

    public Drawable drawable;
    public ViewTypes layout;

    /**
     * Most fields are overwritten only when their key is present, but type, format, translator and
     * translatorId are always reassigned, to an empty string when absent. A JSONException or
     * NumberFormatException stops parsing, so later fields keep their previous values. A bad
     * last_update is caught locally instead.
     */
    private void readPropsFromJSON(JSONObject jsonObject, Context ctx) {
        try {
            if (jsonObject.has("id"))
                this.ID = jsonObject.getString("id");
            if (jsonObject.has("book_id"))
                this.BookId = jsonObject.getString("book_id");
            if (jsonObject.has("author"))
                this.Author = jsonObject.getString("author");
            if (jsonObject.has("author_id"))
                this.AuthorId = jsonObject.getString("author_id");
            if (jsonObject.has("book_title"))
                this.Name = jsonObject.getString("book_title");
            if (jsonObject.has("keywords")) {
                if (jsonObject.getString("keywords").length() > 0) {
                    // Newlines are stripped and entries are not trimmed. a, b,null gives a,
                    // space-b and an empty string, and split drops trailing empty entries, so a,b,
                    // gives two entries.
                    String k = jsonObject.getString("keywords").replace("\n", "");
                    if (k.contains(keywords_separator))
                        this.Keywords = k.split(",");
                    else {
                        this.Keywords = new String[1];
                        Keywords[0] = k;
                    }
                    for (int j = 0; j < Keywords.length; j++) {
                        if (Keywords[j] != null)
                            if (Keywords[j].trim().equals("null"))
                                Keywords[j] = "";
                    }
                }
            }
            if (jsonObject.has("book_image"))
                this.Image = jsonObject.getString("book_image");
            if (jsonObject.has("category_id"))
                this.categoryId = jsonObject.getString("category_id");
            if (jsonObject.has("description"))
                this.description = jsonObject.getString("description");
            if (jsonObject.has("price"))
                this.price = jsonObject.getString("price");
            if (jsonObject.has("comment"))
                this.serverText = jsonObject.getString("comment");
            if (jsonObject.has("paper_price"))
                this.paper_price = jsonObject.getString("paper_price");
            if (jsonObject.has("price2"))
                this.price2 = jsonObject.getString("price2");
            if (jsonObject.has("publisher_title") )
                this.Publisher = jsonObject.getString("publisher_title");
            if (jsonObject.has("publisher_id"))
                this.PublisherId = jsonObject.getString("publisher_id");
            if (jsonObject.has("path")) {
                this.Path = jsonObject.getString("path");
                // The last path segment, or the whole path when it has no slash.
                this.filename = this.Path.substring(this.Path.lastIndexOf("/") + 1);
            }
            if (jsonObject.has("translator"))
                this.translator = jsonObject.getString("translator");
            if (jsonObject.has("rtl"))
                this.RTL = jsonObject.getInt("rtl") == 1 ? true : false;
            if (jsonObject.has("free"))
                this.free = jsonObject.getBoolean("free");
            if (jsonObject.has("bought"))
                this.bought = jsonObject.getBoolean("bought");
            if (jsonObject.has("last_update")) {
                try {
                    // Parsed in the device's default time zone and stored in seconds, like every
                    // other lastModify writer.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date d = sdf.parse(jsonObject.getString("last_update"));
                    Long a = new Timestamp(d.getTime()).getTime();
                    lastModify = a / 1000;
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }
            // favorite is true only for the exact text true, and reading and had_read only for 1.
            if (jsonObject.has("favorite"))
                this.favorite = jsonObject.getString("favorite").equals("true");
            if (jsonObject.has("reading"))
                this.reading = jsonObject.getString("reading").equals("1");
            if (jsonObject.has("had_read"))
                this.hasRead = jsonObject.getString("had_read").equals("1");

            this.type = jsonObject.has("type") ? jsonObject.getString("type") : "";
            this.format = jsonObject.has("format") ? jsonObject.getString("format") : "";
            this.translator = jsonObject.has("translator") ? jsonObject.getString("translator") : "";
            this.translatorId = jsonObject.has("translator_id") ? jsonObject.getString("translator_id") : "";
            // Runs after price and price2 are read, so a free book always shows 0, which
            // getFormattedPrice turns into the free label.
            if (free) {
                price = "0";
                price2 = "0";
            }
            if (jsonObject.has("rate"))
                this.rate = Double.parseDouble(jsonObject.getString("rate"));
            if (jsonObject.has("rate_count"))
                this.rateCount = jsonObject.getInt("rate_count");
            if (jsonObject.has("my_rate"))
                this.my_rate = jsonObject.getInt("my_rate");
            if (jsonObject.has("basket_size"))
                this.basket_size = jsonObject.getInt("basket_size");
            if (jsonObject.has("gift_email"))
                this.mailForGift = jsonObject.getString("gift_email");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log.d("holdBook", e.getMessage() + "  1");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("holdBook", e.getMessage() + "  2");
        }
    }

    public boolean has_no_translator() {
        return this.translator == null || this.translator.length() == 0 || this.translator.equals("null");
    }
    public boolean isEPUB() {
        // Any format other than exactly pdf, including the empty default, counts as EPUB.
        return !format.equals("pdf");
    }

    /**
     * Parses into a fresh HoldBook, and the database calls use this object's context. The nested
     * if/else is the body of the outer if, so only books neither free nor bought get the sample
     * name. A new sample row is stamped with the current time in seconds. An existing row is
     * updated only when justAdd is false.
     */
    public void cacheJSONToLocalFolder(JSONObject jsonObject, boolean justAdd) {
        HoldBook hb = new HoldBook();
        BooksSQLiteHelper dbHelper = new BooksSQLiteHelper(context);
        hb.readPropsFromJSON(jsonObject, context);
        if (!hb.free && !hb.bought)
        if (hb.isEPUB())
            hb.filename = "sample_" + hb.filename.replace(".epub", "_nemune.epub");
        else
            hb.filename = "sample_" + hb.filename.replace(".pdf", "_nemune.pdf");
        if (!dbHelper.isInList(hb.filename))
        {
            if (!hb.free && !hb.bought)
            {
                hb.lastModify = System.currentTimeMillis()/1000;
            }
            dbHelper.addBook(hb);
        }
        else if (!justAdd)
            dbHelper.updateBooks(hb);
    }

    /**
     * Deletes the cached JSON under the full-book name, with sample_ and _nemune stripped, so
     * readJSONFromCache stops finding it. A deletion error is only logged, and the record is still
     * parsed. A row is added only when absent and is never updated here.
     */
    public void addJsonToDB(JSONObject jsonObject)
    {
        try {
            String path = jsonObject.getString("path");
            String filename = MainActivity.getMainStorageFolder() + "/" + path.substring(path.lastIndexOf("/") + 1);
            filename += ".json";
            filename = filename.replace("/sample_", "/").replace("_nemune", "");
            File f = new File(filename);
            if (f.exists())
                f.delete();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("holdBook", e.getMessage() + "  1");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        HoldBook hb = new HoldBook();
        BooksSQLiteHelper dbHelper = new BooksSQLiteHelper(context);
        hb.readPropsFromJSON(jsonObject, context);
        if (!hb.free && !hb.bought)
        if (hb.isEPUB())
            hb.filename = "sample_" + hb.filename.replace(".epub", "_nemune.epub");
        else
            hb.filename = "sample_" + hb.filename.replace(".pdf", "_nemune.pdf");
        if (!dbHelper.isInList(hb.filename))
        {
            dbHelper.addBook(hb);
        }
    }

    public void updateFavDB() {
        BooksSQLiteHelper dbHelper = new BooksSQLiteHelper(context);
        // The startsWith guard keeps repeated calls from prefixing twice. Note that this renames
        // this object's own filename, unlike the two methods above.
        if (!this.free && !this.bought && !this.filename.startsWith("sample_"))
            if (isEPUB())
                this.filename = "sample_" + this.filename.replace(".epub", "_nemune.epub");
            else
                this.filename = "sample_" + this.filename.replace(".pdf", "_nemune.pdf");
        // A missing row is inserted whole. An existing row gets only its favorite flag updated,
        // keyed by BookId rather than by file name.
        if (!dbHelper.isInList(filename))
        {
            if (!this.free && !this.bought)
            {
                this.lastModify = System.currentTimeMillis()/1000;
            }
            dbHelper.addBook(this);
        }
        else
            dbHelper.updateFavorites(this.BookId, this.favorite);
    }

    public boolean bookIsDownloaded() {
        // Checks the current filename exactly, so whether the sample or the full file is checked
        // depends on whether filename was already renamed.
        File file = new File(MainActivity.getMainStorageFolder() + "/" + this.filename);
        return file.exists();
    }

    public CharSequence getFormattedPrice(Context ctx) {
        // Only the exact text 0 shows the free label; anything else goes through
        // PersianNumbersPrice.
        return (this.price.equals("0")) ? ctx.getResources().getString(R.string.free) : PersianClass.PersianNumbersPrice(this.price);
    }

    public String getLocalJPGCoverImage() {
        String img_filename = MainActivity.getMainStorageFolder() + "/" + this.filename + ".jpg";
        File fex = new File(img_filename);
        String sample_file_name;
        if (this.isEPUB()) {
            sample_file_name = MainActivity.getMainStorageFolder() + "/" + "sample_" + this.filename.replace(".epub", "_nemune.epub") + ".jpg";
        } else {
            sample_file_name = MainActivity.getMainStorageFolder() + "/" + "sample_" + this.filename.replace(".pdf", "_nemune.pdf") + ".jpg";
        }
        File fex_sample = new File(sample_file_name);
        // The sample cover is used only when the full cover is missing and the sample cover
        // exists. Otherwise the full cover path is returned even if the file does not exist.
        if (!fex.exists() && fex_sample.exists()) {
            img_filename = sample_file_name;
        }
        return img_filename;
    }

    public String book_file_path() {
        String book_file_path;
        // With a Path set, the name is rebuilt from it, in sample form when the book is neither
        // bought nor free. Without one, filename is used as it stands.
        if (this.Path.length() > 0) {
            if (!this.isUserPurchasedIt() && !free) {
                if (this.isEPUB()) {
                    book_file_path = MainActivity.getMainStorageFolder() + "/" + "sample_" + this.Path.substring(this.Path.lastIndexOf("/") + 1).replace(".epub", "_nemune.epub");
                } else {
                    book_file_path = MainActivity.getMainStorageFolder() + "/" + "sample_" + this.Path.substring(this.Path.lastIndexOf("/") + 1).replace(".pdf", "_nemune.pdf");
                }
            } else {
                book_file_path = MainActivity.getMainStorageFolder() + "/" + this.Path.substring(this.Path.lastIndexOf("/") + 1);
            }
        } else {
            book_file_path = MainActivity.getMainStorageFolder() + "/" + this.filename;
        }
        return book_file_path;
    }

    public String getJustFilePath() {
        // Unlike book_file_path, this applies no sample renaming.
        return MainActivity.getMainStorageFolder() + "/" + this.filename;
    }

    public int getLastPercentage(Context ctx) {
        // EPUB reads percent: from the book's own preferences with -1 as default; PDF uses
        // getLastPercentagePDF, which defaults to 0.
        return this.isEPUB() ? getPrefsForBook(ctx, this.filename).getInt("percent:", -1) : getLastPercentagePDF(ctx, this.filename);
    }

    public long lastread(Context context) {
        return this.isEPUB() ? getLastFileAccess(context, this.filename) : getLastFileAccessPDF(context, this.filename);
    }

    public long getLastFileAccessPDF(Context context, String fileName) {
        SharedPreferences pref = context.getSharedPreferences("fennodor", Context.MODE_PRIVATE);
        return pref.getLong("access3:" + fileName, 0);
    }

    public int lastPercentageDownloaded;

    public String sarchableText() {
        return this.Name + this.Author + this.Publisher;
    }

    public boolean isUserPurchasedIt() {
        return this.bought;
    }

    public boolean completeOrSampleFileExists(FragmentActivity activity) {
        if (bookIsDownloaded()) {
            return true;
        } else if (!this.filename.toLowerCase().contains("sample")) {
            String sample_file_name;
            if (this.isEPUB()) {
                sample_file_name = MainActivity.getMainStorageFolder() + "/" + "sample_" + this.filename.replace(".epub", "_nemune.epub");
            } else {
                sample_file_name = MainActivity.getMainStorageFolder() + "/" + "sample_" + this.filename.replace(".pdf", "_nemune.pdf");
            }
            File thisFile = new File(sample_file_name);
            return thisFile.exists();
        }
        return false;
    }

    public boolean isItASample() {
        // Goes by the file name, case-sensitively, while isSample goes by the bought and free
        // flags. The two can differ, for example for a bought book whose name contains sample.
        return filename.contains("sample");
    }

    public boolean isSample() {
        return !this.bought && !this.free;
    }


}
