/*
 * Hosts the store and library screens as fragments in frame_container, under one action bar and
 * one bottom bar. updateActionBar refits both bars after every back-stack change. onCreate loads
 * the fonts, wires the bars and registers four receivers, for the loading bars and for
 * connectivity. On a fresh start it then shows the showcase, applies the launch extras and syncs
 * if ConfigClass asks for it, and onNewIntent repeats the extras and sync steps. syncBooks
 * downloads the user's books and stores them, then replays unsent reading states. listLocalBooks
 * then adds book files found on the device and reports to synBooksInterface.
 */
package com.soldaria;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.adapter.BooksSQLiteHelper;
import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.dorririx.GetLocalBooks;
import com.dorririx.PersianClass;
import com.dorririx.SuperInterfaceListener;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.model.HoldBook;
import com.model.StaticStringClass;
import com.prireTra.BookRequestFragmentDialog;
import com.prireTra.SyviLix;
import com.quarevex.Basket;
import com.quarevex.Library;
import com.quarevex.LibraryDashboard;
import com.quarevex.Profile;
import com.quarevex.Search;
import com.quarevex.Store;
import com.quarevex.StoreCategory;
import com.quarevex.StoreSpecialBooks;
import com.quarevex.Vitrin;
import com.selbenor.SuperToastView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The start: hosts every store and library screen in frame_container under its own action bar
 * and bottom bar, and opens the showcase (Vitrin) first. Other parts open it with extras (book
 * page, special lists, library, store, credit) and drive its loading bars by broadcasts.
 */
public class MainActivity extends FragmentActivity {

    /**
     * These request codes are passed to startActivityForResult, and onActivityResult uses them to
     * tell apart returns from the reader, the help screen and the cash screen.
     */
    public static final int REQUEST_READER = 110;
    public static final int REQUEST_HELP = 333;
    public static final int REQUEST_INCREASE_CASH = 334;

    /**
     * currentViewMode holds one of these values. In the code shown, only library, store and search
     * are ever assigned, by showRootScreen, the showStore methods and updateActionBar.
     */
    public enum PageMode {
        library, store, search, readingBooks, downloadBppks, readBooks, wishListBooks, allBooks
    }

    /**
     * Results go to whoever sets synBooksInterface. synBooksDone is called after the server list
     * is stored and the device scan ends. syncBooksFailed is called when the user is logged out or
     * offline, or when the download or its parsing fails.
     */
    public interface SyncBooksInterface {
        void synBooksDone();

        void syncBooksFailed();
    }

    //region ---------------------------- statics ----------------------------//
    public static Typeface _font_irserif;
    public static Typeface _font_droid_naskh;
    /**
     * Each getter fills its field on the first call and returns the same Typeface afterwards. The
     * fields are static, so each font is loaded once per process rather than once per activity.
     */
    private static Typeface fontApp3, fontApp2, fontMenus;

    private static Typeface loadFont(Context context, String name) {
        // A missing or unreadable asset is logged and replaced by Typeface.DEFAULT, so callers
        // never get null. The fallback is cached in the field, so a failed font is not retried.
        // The path is built as fonts/<name>.ttf, e.g. fonts/irserif.ttf.
        try {
            return Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + name + ".ttf");
        } catch (Exception e) {
            Log.e("fennodor", "font " + name + ": " + e.getMessage());
            return Typeface.DEFAULT;
        }
    }

    /**
     * Loads the fonts that screens read from the static fields.
     */
    public static void loadFonts(Context context) {
        // Only null fields are loaded, so the call in every onCreate does nothing after the first.
        if (_font_irserif == null)
            _font_irserif = loadFont(context, "irserif");
        if (_font_droid_naskh == null)
            _font_droid_naskh = loadFont(context, "droidnaskh");
    }

    public static Typeface font_app3(Context context) {
        if (fontApp3 == null)
            fontApp3 = loadFont(context, "font_app3");
        return fontApp3;
    }

    public static Typeface font_app2(Context context) {
        if (fontApp2 == null)
            fontApp2 = loadFont(context, "font_app2");
        return fontApp2;
    }

    public static Typeface font_menus(Context context) {
        if (fontMenus == null)
            fontMenus = loadFont(context, "font_menus");
        return fontMenus;
    }

    /**
     * Offline with showMessage set shows the no_internet bar (a plain toast where context is no
     * activity).
     */
    public static boolean isNetworkAvailable(Context context, boolean showMessage) {
        // A missing ConnectivityManager counts as offline, and so does a network that exists but
        // is not connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean available = info != null && info.isConnected();
        if (!available && showMessage) {
            String text = context.getResources().getString(R.string.no_internet);
            if (context instanceof Activity)
                SuperToastView.show(context, text, R.color.offline_message, Toast.LENGTH_SHORT, R.drawable.offline);
            else
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
        return available;
    }

    public static String getMainStorageFolder() {
        // The storage folder is <external root>/fennodor, and the temp folder is <external
        // root>/fennodor/temp.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/fennodor";
    }

    public static String getMainStorageFolderTemp() {
        return getMainStorageFolder() + "/temp";
    }

    public static void checkMainFolderExists() {
        // mkdirs also creates the fennodor parent folder. It returns false without throwing when
        // the folder already exists, and the result is ignored.
        new File(getMainStorageFolderTemp()).mkdirs();
    }

    public static void sendScreenToGoogleAnalytics(Context context, String screenName) {
        // Only writes the screen name to the debug log under the fennodor-screen tag.
        Log.d("fennodor-screen", screenName);
    }

    public static void showWebSite(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // With NEW_TASK the caller may pass any context. If the activity cannot be started, for
        // example because no app can open the URL, the exception is printed instead of crashing.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    public TextView titleOfSection, basketCount;
    public View basketBtnActionBar, bookRequest;
    public ToggleButton currencyMode;
    public PageMode currentViewMode = PageMode.store;
    /**
     * A library screen sets this to hear sync results. While it is null, the results are dropped.
     */
    public SyncBooksInterface synBooksInterface;
    /**
     * The MainActivity on screen, which StoreApplication's login callback tells to sync.
     */
    static MainActivity running;
    /**
     * Set by showStore(String) and empty until then. The no-argument showStore depends on it being
     * set beforehand.
     */
    public String cat = "";

    View backBtnActionBar, shareBtnActionBar, giftBtnActionBar, syncBtnActionBar;
    ProgressBar progressLoading, progressLoadingC;
    View vitrinNavBtn, categoryNavBtn, searchNavBtn, libraryNavBtn, profileNavBtn;
    /**
     * True when the last connectivity check found no network. onCreate seeds it, so only a real
     * return to online counts.
     */
    boolean wasOffline;
    /**
     * Stops syncBooks from starting a second request while one is in flight. Both reply callbacks
     * clear it.
     */
    boolean syncing;

    //region ---------------------------- receivers ----------------------------//
    BroadcastReceiver showLoadingHor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All four receivers are registered on the activity with registerReceiver, so their
            // actions must be sent with sendBroadcast, not through LocalBroadcastManager. The
            // horizontal bar is shown whatever the network state.
            progressLoading.setVisibility(View.VISIBLE);
        }
    };
    BroadcastReceiver showLoadingCir = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike the horizontal bar, the circular bar is not shown while offline.
            if (isNetworkAvailable(MainActivity.this, false))
                progressLoadingC.setVisibility(View.VISIBLE);
        }
    };
    BroadcastReceiver hideLoading = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // HIDE_LOADING hides both bars, whichever one was shown.
            progressLoading.setVisibility(View.GONE);
            progressLoadingC.setVisibility(View.GONE);
        }
    };
    /**
     * Tells the screens (Store, StoreSpecialBooks) when the network comes back.
     */
    BroadcastReceiver connectivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean online = isNetworkAvailable(MainActivity.this, false);
            // INTERNET_FENNODOR is sent only on a change from offline to online. Repeated online
            // deliveries send nothing, because wasOffline is false by then.
            if (online && wasOffline)
                sendBroadcast(new Intent("INTERNET_FENNODOR"));
            wasOffline = !online;
        }
    };
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fonts are loaded and the layout inflated before initActionBar and initBottomBar, which
        // look up views and set typefaces.
        loadFonts(this);
        setContentView(R.layout.activity_main);
        initActionBar();
        initBottomBar();

        // Set early so StoreApplication can reach this instance. onDestroy clears it only while it
        // still points here, so a newer instance's value is kept.
        running = this;

        registerReceiver(showLoadingHor, new IntentFilter("SHOW_LOADING_HOR"));
        registerReceiver(showLoadingCir, new IntentFilter("SHOW_LOADING_CIR"));
        registerReceiver(hideLoading, new IntentFilter("HIDE_LOADING"));
        // Seeded before registering because CONNECTIVITY_ACTION is sticky and is delivered right
        // away. If the device is online at that point, the first delivery sends nothing.
        wasOffline = !isNetworkAvailable(this, false);
        registerReceiver(connectivity, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Every change to the back stack, whether a push or a pop, refits the bars to the fragment
        // now on top.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateActionBar();
            }
        });

        checkMainFolderExists();
        // When the activity is recreated, the fragment manager restores the screens itself, so
        // these steps run only on a fresh start. The showcase goes in first so that any screen
        // opened by the extras stacks on top of it.
        if (savedInstanceState == null) {
            showVitrin();
            readExtras(getIntent());
            if (ConfigClass.getShouldSync(this))
                syncBooks();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the intent the activity was first
        // started with.
        setIntent(intent);
        readExtras(intent);
        // Back from a payment, or a push with forceSync, while this was running.
        if (ConfigClass.getShouldSync(this))
            syncBooks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showBasketCount();
    }

    @Override
    protected void onDestroy() {
        if (running == this)
            running = null;
        // The receivers are unregistered here, in onDestroy, to match their registration in
        // onCreate.
        unregisterReceiver(showLoadingHor);
        unregisterReceiver(showLoadingCir);
        unregisterReceiver(hideLoading);
        unregisterReceiver(connectivity);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_READER) {
            // Reading states saved while reading go to the server now.
            sendUnDeliveredBookStates();
            updateActionBar();
        } else if (requestCode == REQUEST_HELP) {
            // The help overlay covered the bars; the screen under it is shown as it was.
            updateActionBar();
        } else if (requestCode == REQUEST_INCREASE_CASH && resultCode == RESULT_OK) {
            // Only a successful top-up goes to the basket. After a cancelled one, the current
            // screen stays.
            showBasket();
        }
    }

    /**
     * The extras that the notifications, widgets, push messages and screens start this with.
     */
    void readExtras(Intent intent) {
        // An intent with no extras at all, such as a plain launcher start, changes nothing.
        if (intent == null || intent.getExtras() == null)
            return;
        if (intent.hasExtra("fromIntro") || intent.hasExtra("showVitrin"))
            showVitrin();

        String bookId = intent.getStringExtra("book_id");
        // Only the first extra found in this order is handled: book id, special list, library,
        // store, credit. A book id that is empty counts as absent.
        if (bookId != null && bookId.length() > 0) {
            // With reload_book set and a book page already on top, that page is popped first. The
            // new page then replaces it instead of stacking on top of it.
            if (intent.hasExtra("reload_book") && getCurrentFragment() instanceof SyviLix)
                getSupportFragmentManager().popBackStackImmediate();
            ConfigClass.replaceFragment(this, SyviLix.newInstance(bookId, false));
        } else if (intent.hasExtra("showSpecialListBooks")) {
            String title = intent.getStringExtra("title");
            // A missing title becomes empty text.
            titleOfSection.setText(title == null ? "" : title);
            ConfigClass.replaceFragment(this, StoreSpecialBooks.newInstance(true,
                    intent.getStringExtra("method"), intent.getStringExtra("which"), intent.getStringExtra("whichId")));
        } else if (intent.hasExtra("showDashboardLibrary")) {
            // The presence of showingLibrary, not its value, becomes backFromPayment.
            showDashboardLibrary(intent.hasExtra("showingLibrary"));
        } else if (intent.hasExtra("showStore")) {
            showStore(intent.getStringExtra("showStore"));
        } else if (intent.hasExtra("proCredit")) {
            showIncreaseCash(intent.getStringExtra("proCredit"));
        }
    }

    //region ---------------------------- bars ----------------------------//
    private void initActionBar() {
        titleOfSection = (TextView) findViewById(R.id.titleOfSection);
        basketCount = (TextView) findViewById(R.id.basketCount);
        basketBtnActionBar = findViewById(R.id.basketBtnActionBar);
        bookRequest = findViewById(R.id.book_req);
        currencyMode = (ToggleButton) findViewById(R.id.currencyMode);
        backBtnActionBar = findViewById(R.id.backBtnActionBar);
        shareBtnActionBar = findViewById(R.id.shareBtnActionBar);
        giftBtnActionBar = findViewById(R.id.giftBtnActionBar);
        syncBtnActionBar = findViewById(R.id.syncBtnActionBar);
        progressLoading = (ProgressBar) findViewById(R.id.progressLoading);
        progressLoadingC = (ProgressBar) findViewById(R.id.progressLoadingC);

        titleOfSection.setTypeface(font_app2(this));
        basketCount.setTypeface(font_app3(this));
        currencyMode.setTypeface(font_app3(this));
        // Each of these ids is cast to TextView, so the layout must give them TextView-based views
        // or the cast throws.
        for (int id : new int[]{R.id.backBtnActionBar, R.id.shareBtnActionBar, R.id.giftBtnActionBar,
                R.id.syncBtnActionBar, R.id.book_req})
            ((TextView) findViewById(id)).setTypeface(font_app3(this));

        backBtnActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popBackStack works asynchronously. The back-stack listener refits the bars once
                // the pop is done.
                getSupportFragmentManager().popBackStack();
            }
        });
        basketBtnActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBasket();
            }
        });
        bookRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookRequestFragmentDialog.newInstance(true, true).show(getSupportFragmentManager(), "bookRequest");
            }
        });
        shareBtnActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment f = getCurrentFragment();
                // Share and gift do something only when a SyviLix is on top and its
                // selectedBookItem is set. Otherwise the tap is ignored.
                if (f instanceof SyviLix && ((SyviLix) f).selectedBookItem != null)
                    ((SyviLix) f).shareBook();
            }
        });
        giftBtnActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment f = getCurrentFragment();
                if (f instanceof SyviLix && ((SyviLix) f).selectedBookItem != null)
                    ((SyviLix) f).giftAction(MainActivity.this);
            }
        });
        syncBtnActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment f = getCurrentFragment();
                // On the library screens this button starts a sync. Elsewhere it sends
                // RETRY_LOADING locally when online, and when offline it shows the no-internet bar
                // instead.
                if (f instanceof LibraryDashboard || f instanceof Library)
                    syncBooks();
                else if (isNetworkAvailable(MainActivity.this, true))
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("RETRY_LOADING"));
            }
        });
    }

    private void initBottomBar() {
        vitrinNavBtn = findViewById(R.id.vitrinNavBtn);
        categoryNavBtn = findViewById(R.id.categoryNavBtn);
        searchNavBtn = findViewById(R.id.searchNavBtn);
        libraryNavBtn = findViewById(R.id.libraryNavBtn);
        profileNavBtn = findViewById(R.id.profileNavBtn);
        for (View v : new View[]{vitrinNavBtn, categoryNavBtn, searchNavBtn, libraryNavBtn, profileNavBtn})
            ((TextView) v).setTypeface(font_menus(this));

        vitrinNavBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVitrin();
            }
        });
        categoryNavBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRootScreen(StoreCategory.newInstance(), PageMode.store, getString(R.string.categories));
            }
        });
        searchNavBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRootScreen(Search.newInstance(false), PageMode.search, getString(R.string.title_activity_search));
            }
        });
        libraryNavBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDashboardLibrary(false);
            }
        });
        profileNavBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRootScreen(Profile.newInstance(), PageMode.store, getString(R.string.user_account));
            }
        });
    }

    /**
     * Fits the bars to the screen in frame_container: back while something is stacked, share and
     * gift on the book page, the currency on the basket, the book request on search, refresh on
     * the store lists and the library; the bottom bar marks its screen.
     */
    void updateActionBar() {
        Fragment f = getCurrentFragment();
        // The back button shows only while the back stack has entries, so it stays hidden on the
        // showcase at the root.
        boolean stacked = getSupportFragmentManager().getBackStackEntryCount() > 0;
        backBtnActionBar.setVisibility(stacked ? View.VISIBLE : View.GONE);
        shareBtnActionBar.setVisibility(f instanceof SyviLix ? View.VISIBLE : View.GONE);
        giftBtnActionBar.setVisibility(f instanceof SyviLix ? View.VISIBLE : View.GONE);
        currencyMode.setVisibility(f instanceof Basket ? View.VISIBLE : View.GONE);
        bookRequest.setVisibility(f instanceof Search ? View.VISIBLE : View.GONE);
        syncBtnActionBar.setVisibility(f instanceof Store || f instanceof StoreSpecialBooks
                || f instanceof LibraryDashboard || f instanceof Library ? View.VISIBLE : View.GONE);

        // A fragment with no bottom-bar entry keeps the previous title and highlight, except that
        // the basket sets its own title. Profile and the basket leave currentViewMode as it was.
        View selected = null;
        if (f instanceof Vitrin) {
            selected = vitrinNavBtn;
            titleOfSection.setText(getString(R.string.vitrin));
            currentViewMode = PageMode.store;
        } else if (f instanceof StoreCategory) {
            selected = categoryNavBtn;
            titleOfSection.setText(getString(R.string.categories));
            currentViewMode = PageMode.store;
        } else if (f instanceof Search) {
            selected = searchNavBtn;
            titleOfSection.setText(getString(R.string.title_activity_search));
            currentViewMode = PageMode.search;
        } else if (f instanceof LibraryDashboard) {
            selected = libraryNavBtn;
            titleOfSection.setText(getString(R.string.library));
            currentViewMode = PageMode.library;
        } else if (f instanceof Profile) {
            selected = profileNavBtn;
            titleOfSection.setText(getString(R.string.user_account));
        } else if (f instanceof Basket) {
            titleOfSection.setText(getString(R.string.basketTitle));
        }
        // All five backgrounds are set together, so exactly one button shows its active image.
        if (selected != null) {
            vitrinNavBtn.setBackgroundResource(selected == vitrinNavBtn ? R.drawable.bottom_vitrin_active : R.drawable.bottom_vitrin);
            categoryNavBtn.setBackgroundResource(selected == categoryNavBtn ? R.drawable.bottom_cat_active : R.drawable.bottom_cat);
            searchNavBtn.setBackgroundResource(selected == searchNavBtn ? R.drawable.bottom_search_active : R.drawable.bottom_search);
            libraryNavBtn.setBackgroundResource(selected == libraryNavBtn ? R.drawable.bottom_lib_active : R.drawable.bottom_lib);
            profileNavBtn.setBackgroundResource(selected == profileNavBtn ? R.drawable.bottom_profile_active : R.drawable.bottom_profile);
        }
    }

    void showBasketCount() {
        // The count is shown through PersianClass.FarsiNumbers, and the badge is hidden at zero or
        // below.
        basketCount.setText(PersianClass.FarsiNumbers(String.valueOf(ConfigClass.basketCount)));
        basketCount.setVisibility(ConfigClass.basketCount > 0 ? View.VISIBLE : View.GONE);
    }

    public void showBackActionBtn() {
        backBtnActionBar.setVisibility(View.VISIBLE);
    }
    //endregion

    //region ---------------------------- screens ----------------------------//
    Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * The showcase is the base screen: everything stacked on it is dropped.
     */
    public void showVitrin() {
        FragmentManager fm = getSupportFragmentManager();
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole stack. The
        // immediate form finishes before getCurrentFragment is checked below.
        if (fm.getBackStackEntryCount() > 0)
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The replace is not added to the back stack, so the showcase stays the root. If the
        // showcase is already there, it is not recreated.
        if (!(getCurrentFragment() instanceof Vitrin))
            fm.beginTransaction().replace(R.id.frame_container, Vitrin.newInstance()).commit();
        // The pending commit runs now, so updateActionBar sees the showcase as the current
        // fragment.
        fm.executePendingTransactions();
        updateActionBar();
    }

    /**
     * A bottom-bar screen: stacked once on the showcase, so back returns there.
     */
    void showRootScreen(Fragment fragment, PageMode mode, String title) {
        FragmentManager fm = getSupportFragmentManager();
        // The stack is emptied first, so moving between bottom-bar screens does not pile them up.
        // Back from any of them then leads to the showcase.
        if (fm.getBackStackEntryCount() > 0)
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        currentViewMode = mode;
        titleOfSection.setText(title);
        ConfigClass.replaceFragment(this, fragment);
    }

    public void showDashboardLibrary(boolean backFromPayment) {
        showRootScreen(LibraryDashboard.newInstance(backFromPayment), PageMode.library, getString(R.string.library));
    }

    void showBasket() {
        // The back stack is left as it is, so the basket opens on top of whatever screen is shown.
        titleOfSection.setText(getString(R.string.basketTitle));
        ConfigClass.replaceFragment(this, Basket.newInstance());
    }

    /**
     * The store for cat (set by the caller).
     */
    public void showStore() {
        currentViewMode = PageMode.store;
        ConfigClass.replaceFragment(this, Store.newInstance());
    }

    public void showStore(String category) {
        cat = category;
        currentViewMode = PageMode.store;
        ConfigClass.replaceFragment(this, Store.newInstance(category, 0));
    }

    /**
     * The "all of the parent" row of the category list: the store for the parent category.
     */
    public void showStore(String category, String parentId) {
        showStore(parentId);
    }

    public void showIncreaseCash() {
        showIncreaseCash(null);
    }

    void showIncreaseCash(String proCredit) {
        // The proCredit extra is added only when a value is given. The result comes back to
        // onActivityResult under REQUEST_INCREASE_CASH.
        Intent intent = new Intent(this, IncreaseCashActivity.class);
        if (proCredit != null)
            intent.putExtra("proCredit", proCredit);
        startActivityForResult(intent, REQUEST_INCREASE_CASH);
    }
    //endregion

    //region ---------------------------- library sync ----------------------------//

    /**
     * Brings the user's books (user.books) into the local library and tells the library screens.
     */
    public void syncBooks() {
        // While a sync is already in flight, the call returns at once without calling either
        // callback.
        if (syncing)
            return;
        // Logged out or offline, the sync fails at once through the callback, and no request is
        // made.
        if (!ConfigClass.isUserLogged(this) || !isNetworkAvailable(this, false)) {
            if (synBooksInterface != null)
                synBooksInterface.syncBooksFailed();
            return;
        }
        String url;
        try {
            FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(this, StaticStringClass.USER_BOOKS, true);
            url = ConfigClass.getURLFromRequest(req);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // syncing is set only once the URL is built, so a failure while building the request does
        // not block later syncs.
        syncing = true;
        GeneralJSONReader reader = new GeneralJSONReader(this, url, "nokey", "nocache", false);
        reader.isEncrypted = true;
        reader.superInterfaceListener = new SuperInterfaceListener() {
            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                // Cleared before parsing, so a parse failure, which goes to onError, still allows
                // a later retry.
                syncing = false;
                try {
                    JSONArray books = jsonObject.getJSONObject("output").getJSONArray("books");
                    // Reading states not yet on the server outlive the server's rows and are sent now.
                    ArrayList<HoldBook> unDelivered = new BooksSQLiteHelper(MainActivity.this).getAllUnDeliveredBooks();
                    for (int i = 0; i < books.length(); i++)
                        new HoldBook(MainActivity.this, books.getJSONObject(i), true);
                    for (HoldBook book : unDelivered)
                        HoldBook.setBookStatus(MainActivity.this, book.BookId, book.reading, book.hasRead, false);
                    // The should-sync flag is cleared only after every row is written. A failure
                    // partway through leaves the flag set, so the sync runs again on the next
                    // start or new intent.
                    ConfigClass.setShouldSync(MainActivity.this, false);
                    // The device scan starts only after the server list is stored, and
                    // synBooksDone waits for the scan to finish.
                    listLocalBooks();
                } catch (Exception e) {
                    e.printStackTrace();
                    onError();
                }
            }

            @Override
            public void onError() {
                syncing = false;
                if (synBooksInterface != null)
                    synBooksInterface.syncBooksFailed();
            }
        };
        reader.readDataFromWeb(false, true);
    }

    /**
     * The book files on the device (GetLocalBooks, which saves their covers too): those that the
     * database lacks are added from their cached data, then the library screens are told.
     */
    void listLocalBooks() {
        GetLocalBooks local = new GetLocalBooks(this, false);
        local.getBooksCompleteListener = new GetLocalBooks.GetBooksCompleteListener() {
            @Override
            public void getBooksIsComplete(ArrayList<HoldBook> books) {
                BooksSQLiteHelper db = new BooksSQLiteHelper(MainActivity.this);
                // Books with an empty name are skipped. The isInList check by filename stops a
                // file that is already in the database from being added twice.
                for (HoldBook book : books)
                    if (book.Name.length() > 0 && !db.isInList(book.filename))
                        db.addBook(book);
                if (synBooksInterface != null)
                    synBooksInterface.synBooksDone();
            }
        };
        // The scan results arrive later through the listener, so synBooksDone is never called
        // before the scan ends.
        local.execute();
    }

    /**
     * Reading states that could not be sent while offline.
     */
    void sendUnDeliveredBookStates() {
        // When the user is logged out or offline, this returns quietly, and the undelivered states
        // stay in the database for a later try.
        if (!ConfigClass.isUserLogged(this) || !isNetworkAvailable(this, false))
            return;
        for (HoldBook book : new BooksSQLiteHelper(this).getAllUnDeliveredBooks())
            HoldBook.setBookStatusToServer(this, book.BookId, book.reading, book.hasRead);
    }
    //endregion
}
