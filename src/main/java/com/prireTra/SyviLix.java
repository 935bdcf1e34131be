/*
 * Shows the store page of one book, embedded or as a floating dialog. It fetches the book with
 * book.get and draws the header with cover, prices and the buy and download/read buttons. It then
 * fills the description, contents, latest comments and up to three related shelves. Every request
 * uses a GeneralJSONReader with isEncrypted set, kept in readers so onDestroyView can cancel them
 * all. Download news arrives as broadcasts that manageReceiver registers in onResume and drops in
 * onPause; that call also flips fragmentIsShowing, which most callbacks test before touching the
 * screen. The preview button opens the local EPUB or PDF, or starts DownloadService.
 */
package com.prireTra;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.welnonex.MoreComments;
import com.adapter.AdapterRecycleTypeForShelve;
import com.adapter.BooksSQLiteHelper;
import com.adapter.MyLinearLayoutManager;
import com.syviLix.syviLixFragments.TableOfContentsActivity;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.selbenor.LoginDialog;
import com.selbenor.SuperDialog;
import com.selbenor.SuperMessageView;
import com.selbenor.SuperToastView;
import com.altezo.DownloadService;
import com.fennodor.requestsClasses.APIEncryption;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.quarevex.Basket;
import com.quarevex.Profile;
import com.quarevex.StoreSpecialBooks;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.soldaria.WebViewActivity;
import com.soldaria.bookDescriptionActivity;
import com.dorririx.BookResolver;
import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.dorririx.PersianClass;
import com.dorririx.SuperInterfaceListener;
import com.model.BookPassword;
import com.model.HoldBook;
import com.model.StaticStringClass;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Picasso;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import net.nightwhistler.htmlspanner.HtmlSpanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page keeps its state in plain fields, not in the arguments bundle: the views bound by
 * headViewInit and showTheFragment, the book in selectedBookItem and bookFromServer, and the
 * download file name in FILEPATH. Several methods, such as setBusyDownloadingMode and
 * makePreviewButtonAvailable, touch btn_preview, btn_buy and downloadRow without null checks, so
 * they assume headViewInit has already run.
 */
public class SyviLix extends DialogFragment {
    /**
     * Static, so it is shared by every instance of this page. readBookPreview raises it after each
     * successful password fetch and stops retrying once it reaches 2. The preview button sets it
     * back to 0 on every tap, so each tap allows at most two fetch-and-retry rounds.
     */
    private static int countOfRetryForGetPass = 0;
    /**
     * The book that drives the buttons, labels and download names. newInstance(HoldBook, ...) sets
     * it up front. When the page starts from an id it stays null until the book.get answer
     * arrives, and in both cases that answer replaces it with bookFromServer.
     */
    public HoldBook selectedBookItem;
    /**
     * Book id used only when no HoldBook was given; the posted loader in onCreateView copies it
     * into originBookIdForServer and requests that id.
     */
    public String pushBookId = "";
    /**
     * Full record parsed from the book.get answer, null until that answer arrives.
     * readBookPreview, showTheFragment and onResume test it for null before acting, while the tab
     * handlers and the see-more button read it directly.
     */
    HoldBook bookFromServer;
    AdapterRecycleTypeForShelve adapterRecycleTypeForShelve;
    LayoutInflater layoutInflater;
    FrameLayout frameLayout;
    View headerBO, frameActionBarBO, mainView;
    Button submit;
    FrameLayout commentListPreBO, containerActionBarBO;
    LinearLayout otherBOContent;
    ListView tocFrame;
    ProgressBar progressLoading, progressAddComment;
    ScrollView mainScrollBarBO;
    RelativeLayout layout_content;
    TextView serverText;
    TableRow downloadRow;
    NumberProgressBar progressRow;
    private ImageView btn_like;
    ImageView wishListBO, cancelDownloading;
    ImageView img_book_cover, btn_close;
    TextView btnSeeMore, notFindInfo;
    Dialog commentDialog;
    /**
     * Only the most recently created reader. Every request method overwrites it, so anything that
     * reads it later, such as the retry button in readBookPropsFromTheWeb, gets whichever request
     * was started last.
     */
    private GeneralJSONReader gjr;
    // every reader started here, gjr the latest; all are cancelled with the view
    private final ArrayList<GeneralJSONReader> readers = new ArrayList<>();
    // button preview / purchase
    private Button btn_preview, btn_buy;
    /**
     * True from manageReceiver(true) in onResume until manageReceiver(false) in onPause. Callbacks
     * that show toasts or dialogs, or send broadcasts, check it so nothing is shown while the page
     * is paused or gone.
     */
    private boolean fragmentIsShowing;
    private ImageButton btn_rate_1_star, btn_rate_2_star, btn_rate_3_star, btn_rate_4_star, btn_rate_5_star;
    ImageButton btn_rate_1_dialog, btn_rate_2_dialog, btn_rate_3_dialog, btn_rate_4_dialog, btn_rate_5_dialog;
    private TextView lbl_rateit, lbl_book_title;
    private ImageButton img_full_screen;
    /**
     * Created in headContentInit, the same method that wires the preview button, so it exists
     * whenever readBookPreview posts to it.
     */
    private Handler handler;
    private PopupWindow mpopup;
    /**
     * Kept from onCreateView only to be handed to showTheFragment when book.get answers.
     */
    Bundle savedInstanceState;
    /**
     * Whether the file the preview button deals with is a sample. makePreviewButtonAvailable sets
     * it from the file name and the free and bought flags; makePreviewButtonBackToDownload sets it
     * from those flags alone.
     */
    private boolean bookIsSample = false;
    /**
     * The user's own rating, 0 to 5; showRating fills this many stars, so 0 leaves all five empty.
     * It starts from the book's my_rate and changes when a star button is tapped.
     */
    protected int currentRating;
    // ID of book on server
    String originBookIdForServer = "";
    /**
     * Lower-cased file name from the latest progress broadcast, or null if none has arrived. The
     * cancel icon and the pause receiver both copy it into DownloadService.book_to_cancel.
     */
    String FILEPATH;
    TextView publisherOV, translatorOV, authorOV;
    TextView aboutBookBtn, notFindComment, bookTocBtn, bookDescription, userCommentsContinue;
    RelativeLayout bookDescriptionArea, rate_layout;
    TableRow btnRow;
    TextView paper_price, price$_OV, price;
    TocListAdapter tocListAdapter;
    RatingBar ratingBarOV, rateBarUser_OV;
    TextView commentSubmitOV;
    TextView basketCountView;
    RelativeLayout basketCountA;
    RelativeLayout paper_price_area;
    View lineusercomment;
    Button btnCommentDelete;
    View commentDialogLayout;
    String[] tabsTitle = {"درباره کتاب", "فهرست"};
    /**
     * Labels filled by getTableOfContents. When the contents tab is active, the see-more button
     * passes this list to TableOfContentsActivity.
     */
    ArrayList<String> tocTitle = new ArrayList<>();
    String BookDesc = "";
    /**
     * Active tab: 1 for the description, 2 for the table of contents. Only the see-more button
     * reads it, to pick which activity to open.
     */
    int toc = 1;
    BroadcastReceiver bookDownloaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    /**
     * Registered for the NewMessage action. It shows the bundle's TEST string in a SuperDialog
     * whose second button closes it; a broadcast without extras is ignored.
     */
    BroadcastReceiver showMessageFromDownload = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String mssage = bundle.getString("TEST");
                final SuperDialog superDialog = new SuperDialog(context, true, "", String.format(mssage), "", R.color.white, " باشه", R.color.green_v6);
                // onOneClick is empty because only the second button is given a label in this
                // dialog.
                superDialog.buttonHandler = new SuperDialog.ButtonHandler() {
                    @Override
                    public void onOneClick() {
                    }

                    @Override
                    public void onTwoClick() {
                        superDialog.cancelDialog();
                    }
                };
                superDialog.showDialog();
            }
        }
    };
    /**
     * Reading direction of the book, copied from bookFromServer.RTL when book.get answers;
     * TocListAdapter picks its row layout from it. It starts true, so any row built before the
     * answer uses the right-to-left layout.
     */
    boolean RTL = true;
    /**
     * Set by newInstance. When true, onCreateView drops the dialog title and onResume sizes the
     * dialog window. It must only be true when the fragment is shown as a dialog, because
     * getDialog() is null otherwise.
     */
    boolean showWithDialog = false;
    /**
     * One handler for the two tab labels and the close icon, all wired in showTheFragment; it
     * switches on the view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Contents tab: toc becomes 2 so see-more opens TableOfContentsActivity, and the
                // two tab styles swap. The contents are requested again on every tap, then the
                // description area is hidden and the contents layout shown.
                case R.id.bookTocBtn:
                    toc = 2;
                    aboutBookBtn.setBackgroundResource(R.drawable.bg_of_button_w);
                    bookTocBtn.setBackgroundResource(R.drawable.bg_of_button);
                    aboutBookBtn.setTextColor(getResources().getColor(R.color.light_gray_v6));
                    bookTocBtn.setTextColor(getResources().getColor(R.color.green_v6));
                    getTableOfContents(bookFromServer.BookId);
                    bookDescriptionArea.setVisibility(View.GONE);
                    layout_content.setVisibility(View.VISIBLE);
                    break;
                // Description tab: only styles and visibility change. The description text was set
                // once in showTheFragment, so nothing is fetched here.
                case R.id.aboutBookBtn:
                    toc = 1;
                    aboutBookBtn.setBackgroundResource(R.drawable.bg_of_button);
                    bookTocBtn.setBackgroundResource(R.drawable.bg_of_button_w);
                    aboutBookBtn.setTextColor(getResources().getColor(R.color.green_v6));
                    bookTocBtn.setTextColor(getResources().getColor(R.color.light_gray_v6));
                    bookDescriptionArea.setVisibility(View.VISIBLE);
                    layout_content.setVisibility(View.GONE);
                    break;
                // The close icon animates the description area out through
                // Profile.setHideAnimationOnView.
                case R.id.closeBookInfo:
                    Profile.setHideAnimationOnView(bookDescriptionArea);

                default:
                    break;
            }
        }
    };
    /**
     * Books behind the current shelf adapter. readShelve assigns a fresh list for each shelf it
     * builds, and addBookArray appends to whatever list this field holds when it runs.
     */
    ArrayList<HoldBook> list = new ArrayList<>();
    /**
     * Registered for PAUSE_DOWNLOAD. It names the current file in DownloadService.book_to_cancel
     * before the local CANCEL_DOWNLOAD_BOOK broadcast goes out, so the name is in place when that
     * broadcast is handled. The buttons are refreshed in between.
     */
    BroadcastReceiver pauseDownloaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadService.book_to_cancel = FILEPATH;
            checkFileExistsAndUpdatePreviewButton();
            if (getActivity() != null) {
                // getActivity() is null once the page is detached, and the cancel broadcast is
                // then skipped.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("CANCEL_DOWNLOAD_BOOK"));
            }
        }
    };
    /**
     * Attached to the five header stars. A tap never rates directly: it opens an empty comment
     * dialog after a login check and then a network check.
     */
    View.OnClickListener btn_rate_clicked_openDialog = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (!ConfigClass.isUserLogged(getActivity())) {
                showLogin();
            } else {
                if (MainActivity.isNetworkAvailable(getActivity(), true)) {
                    showCommentDialog("", false, 0);
                }
            }
        }
    };
    /**
     * Short link from createShareLink. It stays empty until link creation succeeds, and also when
     * creation fails.
     */
    String shareUrl = "";
    /**
     * Favorite state shown by wishListBO. It starts false, becomes true when the server marks the
     * book as favorite, and toggleLike flips it.
     */
    boolean isWished = false;
    /**
     * Reads the rating from the tapped view's tag, which must parse as an int. A star tagged 3
     * fills three header stars and sends 3 with setBookRating. The network check comes before the
     * login check here, the reverse of btn_rate_clicked_openDialog.
     */
    View.OnClickListener btn_rate_clicked = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (MainActivity.isNetworkAvailable(getActivity(), true)) {
                if (!ConfigClass.isUserLogged(getActivity())) {
                    showLogin();
                } else {
                    int rate = Integer.parseInt(arg0.getTag().toString());
                    currentRating = rate;
                    showRating(currentRating, R.drawable.rate_star_fill, false);
                    setBookRating(selectedBookItem.BookId, rate);
                }
            }
        }
    };
    /**
     * Registered for com.altezo.downloadmanager broadcasts that end a download. Whatever the
     * result, it first leaves busy mode by hand: buy comes back for paid books, preview comes back
     * and the progress row is hidden. Only then does it react to the result code.
     */
    private BroadcastReceiver download_mode_notification_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String bookName = bundle.getString("NAME");
                int resultCode = bundle.getInt("result");
                if (selectedBookItem != null) {
                    // The buy button returns only for books that are not free. Null views are
                    // skipped, so this can run before the header exists.
                    if (selectedBookItem != null && !selectedBookItem.free) {
                        if (btn_buy != null)
                            btn_buy.setVisibility(View.VISIBLE);
                    }
                }
                if (btn_preview != null) {
                    btn_preview.setVisibility(View.VISIBLE);
                }
                if (downloadRow != null) {
                    downloadRow.setVisibility(View.GONE);
                }
                // Success shows a toast with the book name only while the page is showing. It then
                // lets checkFileExistsAndUpdatePreviewButton switch the button to its reading
                // state.
                if (resultCode == Activity.RESULT_OK) {
                    if (selectedBookItem != null) {
                        if (fragmentIsShowing) {
                            SuperToastView.show(getActivity(), String.format("%s به کتابخانه شما اضافه شد. ", selectedBookItem == null ? "کتاب" : bookName), R.color.sync_complete_message, Toast.LENGTH_LONG, R.drawable.success);
                        }
                    }
                    checkFileExistsAndUpdatePreviewButton();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    checkFileExistsAndUpdatePreviewButton();
                } else if (resultCode == DownloadService.DOWNLOAD_FAILED && fragmentIsShowing) {
                    SuperToastView.show(getActivity(), getResources().getString(R.string.error_in_download), R.color.sync_fail_message, Toast.LENGTH_SHORT, R.drawable.fail).show();
                    checkFileExistsAndUpdatePreviewButton();
                } else {
                    makePreviewButtonBackToDownload();
                }
            }
        }
    };
    /**
     * Registered for progress broadcasts. Here result holds a percentage and filepath names the
     * file being fetched; the page only reacts when that name matches its book's full or sample
     * file name.
     */
    private BroadcastReceiver download_progress_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                FILEPATH = bundle.getString("filepath");
                int resultCode = bundle.getInt("result");
                if (selectedBookItem != null) {
                    FILEPATH = FILEPATH.toLowerCase(Locale.getDefault());
                    // Reassigns the shared HoldBook's file name in lower case, so every later use
                    // of this object sees the lower-case name. Both sides must be compared in the
                    // same case: a book file Novel.epub becomes novel.epub, with the sample name
                    // sample_novel_nemune.epub.
                    selectedBookItem.filename = selectedBookItem.filename.toLowerCase(Locale.getDefault());
                    String sample_name;
                    if (selectedBookItem.isEPUB()) {
                        sample_name = "sample_" + selectedBookItem.filename.replace(".epub", "_nemune.epub");
                    } else {
                        sample_name = "sample_" + selectedBookItem.filename.replace(".pdf", "_nemune.pdf");
                    }
                    // Each matching message puts the page back into busy mode, so a download
                    // started elsewhere still shows its bar here. The bar takes the percentage
                    // directly, for example 42.
                    if (selectedBookItem.filename.equals(FILEPATH) || sample_name.equals(FILEPATH)) {
                        // progress for the book shown here
                        setBusyDownloadingMode();
                        String percent_downloaded = String.format(getResources().getString(R.string.percent_downloaded), resultCode);
                        progressRow.setProgress(resultCode);
                    }
                }
            }
        }
    };

    /**
     * Starts from a book already in memory: the header is drawn from it at once and drawn again
     * when book.get answers. The arguments bundle is empty, so the book and the dialog flag live
     * only in fields.
     */
    public static SyviLix newInstance(HoldBook book, boolean showWithDialog) {
        SyviLix fragment = new SyviLix();
        fragment.selectedBookItem = book;
        fragment.showWithDialog = showWithDialog;
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Starts from an id alone; the header is only built once book.get answers.
     */
    public static SyviLix newInstance(String book_id, boolean showWithDialog) {
        SyviLix fragment = new SyviLix();
        fragment.showWithDialog = showWithDialog;
        fragment.pushBookId = book_id;
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Confirmation after adding to the basket. The first button only closes the dialog; the second
     * closes it and replaces the current fragment with Basket through ConfigClass.replaceFragment.
     */
    public static void buyConfirm(final Context contex, String message) {
        final SuperDialog superDialog = new SuperDialog(contex, true, "", message, "ادامه", R.color.blue_v6, "سبد خرید", R.color.green_v6);
        superDialog.buttonHandler = new SuperDialog.ButtonHandler() {
            @Override
            public void onOneClick() {
                superDialog.cancelDialog();
            }

            @Override
            public void onTwoClick() {
                superDialog.cancelDialog();
                ConfigClass.replaceFragment(contex,Basket.newInstance());
            }
        };
        superDialog.showDialog();
    }

    /**
     * Same two actions as buyConfirm; only the first button's label differs. addToBasket uses it
     * when the server reports the book already exists in the basket.
     */
    public static void buyConfirmFromBookExist(final Context contex, String message) {
        final SuperDialog superDialog = new SuperDialog(contex, true, "", message, "لغو", R.color.blue_v6, "سبد خرید", R.color.green_v6);
        superDialog.buttonHandler = new SuperDialog.ButtonHandler() {
            @Override
            public void onOneClick() {
                superDialog.cancelDialog();
            }

            @Override
            public void onTwoClick() {
                superDialog.cancelDialog();
                ConfigClass.replaceFragment(contex,Basket.newInstance());
            }
        };
        superDialog.showDialog();
    }

    /**
     * Sends the favorite flag with favorite.set. If building the URL throws, the error is only
     * printed and the reader still starts with an empty URL. On success it stores output.count
     * through ConfigClass.setFavCount, updates the local database and sends a global RELOAD_FAV
     * broadcast. A missing count is printed and skipped, but the database update and broadcast
     * still happen.
     */
    public static void sendFavForServer(final Context contex, final HoldBook book, final boolean liked) {

        String url = "";
        try {
            FIDIBOAPIRequest api_req = ConfigClass.getBasicFIDIBOAPIRequest(contex, "favorite.set", true);
            // fav is sent as the text true or false.
            api_req.addParam("session", ConfigClass.getSessionOrCachedSession(contex)).addParam("book_id", book.BookId).addParam("fav", (liked ? "true" : "false"));
            url = ConfigClass.getURLFromRequest(api_req);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        GeneralJSONReader GJR = new GeneralJSONReader(contex, url, "result", "nocache", false);
        GJR.isEncrypted = true;
        GJR.superInterfaceListener = new SuperInterfaceListener() {
            @Override
            public void onSuccessJSONObject(JSONObject object) {
                try {
                    int count = object.getJSONObject("output").getInt("count");
                    ConfigClass.setFavCount(contex, count);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                favUpdateToDb(contex, book, liked);
                contex.sendBroadcast(new Intent("RELOAD_FAV"));
            }

            @Override
            public void onError() {

            }
        };
        GJR.readDataFromWeb(false, false);
    }

    /**
     * Writes the favorite flag for the book's id, using a new BooksSQLiteHelper on each call.
     */
    private static void favUpdateToDb(Context context, HoldBook selectedBookItem, boolean isFav) {
        BooksSQLiteHelper booksSQLiteHelper = new BooksSQLiteHelper(context);
        booksSQLiteHelper.updateFavorites(selectedBookItem.BookId, isFav);
    }

    /**
     * Broadcasts RECEIVER_PU with the book's id, name, price, format and the user id as a string.
     * It is declared to throw Exception, so callers must catch; addToBasket does.
     */
    public static void setAddToCart(Context context, HoldBook book) throws Exception {
        Intent intent = new Intent("RECEIVER_PU");
        intent.putExtra("id", book.BookId);
        intent.putExtra("name", book.Name);
        intent.putExtra("price", book.price);
        intent.putExtra("type", book.format);
        intent.putExtra("uId", String.valueOf(ConfigClass.getUserID(context)));
        context.sendBroadcast(intent);
    }

    /**
     * Picks the base link from the store id. Ids 2 to 7 and 10 to 13 each have their own; any
     * other id, including 1, uses the default. The text has four lines: a fixed invitation, the
     * name, the link with the book id appended, and the description. It reads selectedBookItem, so
     * a book must be loaded.
     */
    public void shareBook() {
        ConfigClass.sendCustomEv(getActivity(),"shareBook");
        String shareLink;
        if (ConfigClass.storeId.equals("2")) {
            shareLink = "http://store2.bookstore.example/book/";
        } else if (ConfigClass.storeId.equals("3")) {
            shareLink = "http://store3.bookstore.example/book/";
        } else if (ConfigClass.storeId.equals("4")) {
            shareLink = "http://store4.bookstore.example/book/";
        } else if (ConfigClass.storeId.equals("7")) {
            shareLink = "http://store7.bookstore.example/book/";
        } else if (ConfigClass.storeId.equals("5")) {
            shareLink = "http://store5.bookstore.example/book/";
        } else if (ConfigClass.storeId.equals("10")) {
            shareLink = "http://store10.bookstore.example/book/";
        } else if (ConfigClass.storeId.equals("6")) {
            shareLink = "http://store6.bookstore.example/book/";
        } else if (ConfigClass.storeId.equals("11")) {
            shareLink = "http://store11.bookstore.example/book/";
        } else if (ConfigClass.storeId.equals("12")) {
            shareLink = "http://store12.bookstore.example/book/";
        } else if (ConfigClass.storeId.equals("13")) {
            shareLink = "http://store13.bookstore.example/book/";
        } else {
            shareLink = "http://www.bookstore.example/book/view/";
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, selectedBookItem.Name);
        intent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s\n%s%s\n%s", getResources().getString(R.string.visitFennodorStore), selectedBookItem.Name, shareLink, selectedBookItem.BookId, selectedBookItem.description));
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_with_friends)));
    }

    /**
     * Binds the views that exist before any data arrives and defers the actual load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view;
        view = inflater.inflate(R.layout.fragment_book_over_view, container, false);
        this.layoutInflater = inflater;
        this.savedInstanceState = savedInstanceState;
        MainActivity.sendScreenToGoogleAnalytics(getActivity(), "SyviLix");
        mainScrollBarBO = (ScrollView) view.findViewById(R.id.mainScrollBarBO);
        progressLoading = (ProgressBar) view.findViewById(R.id.progressLoading);
        frameLayout = (FrameLayout) view.findViewById(R.id.containerHeaderBO);
        tocFrame = (ListView) view.findViewById(R.id.tocFrame);
        commentListPreBO = (FrameLayout) view.findViewById(R.id.commentListPreBO);
        containerActionBarBO = (FrameLayout) view.findViewById(R.id.containerActionBarBO);
        otherBOContent = (LinearLayout) view.findViewById(R.id.otherBOContent);
        btnSeeMore = (TextView) view.findViewById(R.id.btn_read_more);
        btnSeeMore.setTypeface(MainActivity.font_app3(getActivity()));
        notFindInfo = (TextView) view.findViewById(R.id.txt_notFound);
        notFindInfo.setTypeface(MainActivity.font_app3(getActivity()));
        layout_content = (RelativeLayout) view.findViewById(R.id.layout_Contents);

        // With toc 1 it opens bookDescriptionActivity with the full description. With toc 2 it
        // opens TableOfContentsActivity with the labels, book id and direction. Both branches read
        // bookFromServer.
        btnSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toc == 1) {
                    Intent intent = new Intent(getActivity(), bookDescriptionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("book_desc", bookFromServer.description);
                    getActivity().startActivity(intent);
                } else if (toc == 2) {
                    Intent intent = new Intent(getActivity(), TableOfContentsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putStringArrayListExtra("tocTitel", tocTitle);
                    intent.putExtra("book_id", bookFromServer.BookId);
                    intent.putExtra("RTL", bookFromServer.RTL);
                    getActivity().startActivity(intent);
                }
            }
        });
        // Posted rather than run inline because fragmentIsShowing is still false on first
        // creation; it is only set by manageReceiver in onResume. The runnable checks the flag and
        // loads nothing if the page is not showing by the time it runs.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fragmentIsShowing) {
                    // Without a book in memory only the request starts. With one, the header is
                    // drawn now and drawn again from the server copy when the request answers;
                    // headViewInit clears the old header first.
                    if (selectedBookItem == null) {
                        originBookIdForServer = pushBookId;
                        readBookPropsFromTheWeb(originBookIdForServer, view, false);
                    } else {
                        originBookIdForServer = selectedBookItem.BookId;
                        headViewInit(view, RTL ? R.layout.head_bo_full : R.layout.head_bo_full);
                        headContentInit(selectedBookItem);
                        readBookPropsFromTheWeb(originBookIdForServer, view, true);
                    }
                }
            }
        });
        // Must run before DialogFragment attaches the view to its dialog, and getDialog() is only
        // non-null when the fragment is shown as a dialog.
        if (showWithDialog) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return view;
    }

    /**
     * Clears the header frame, inflates a fresh header and binds its views to the fields. It can
     * therefore run twice, first for the book in memory and again for the server copy, without
     * stacking headers. The new header is not attached here: headContentInit adds it at its end,
     * so the two must run in that order.
     */
    public void headViewInit(View view, int layout) {
        frameLayout.removeAllViews();
        headerBO = layoutInflater.inflate(layout, null);

        progressRow = (NumberProgressBar) headerBO.findViewById(R.id.progressRow);
        ratingBarOV = (RatingBar) headerBO.findViewById(R.id.rateBar_OV);
        wishListBO = (ImageView) headerBO.findViewById(R.id.wishListBO);
        downloadRow = (TableRow) headerBO.findViewById(R.id.downloadingRow);
        btnRow = (TableRow) headerBO.findViewById(R.id.btnRow);
        img_book_cover = (ImageView) headerBO.findViewById(R.id.thumbnailBO);

        cancelDownloading = (ImageView) headerBO.findViewById(R.id.cancelProgress);
        lbl_book_title = (TextView) headerBO.findViewById(R.id.book_title_OV);
        publisherOV = (TextView) headerBO.findViewById(R.id.publisher_OV);
        translatorOV = (TextView) headerBO.findViewById(R.id.translator_OV);
        authorOV = (TextView) headerBO.findViewById(R.id.author_OV);
        // serverText and the five stars below are looked up in the page view, not in the new
        // header.
        serverText = (TextView) view.findViewById(R.id.serverText);
        btn_buy = (Button) headerBO.findViewById(R.id.buy_btn_OV);
        btn_preview = (Button) headerBO.findViewById(R.id.sample_buy_btn_OV);
        paper_price_area = (RelativeLayout) headerBO.findViewById(R.id.paper_price_area);
        paper_price = (TextView) headerBO.findViewById(R.id.paper_price);
        price = (TextView) headerBO.findViewById(R.id.price_OV);
        price$_OV = (TextView) headerBO.findViewById(R.id.price$_OV);

        // Every header star only opens the comment dialog; the rating itself is given inside that
        // dialog.
        btn_rate_1_star = (ImageButton) view.findViewById(R.id.btn_rate_1_star);
        btn_rate_2_star = (ImageButton) view.findViewById(R.id.btn_rate_2_star);
        btn_rate_3_star = (ImageButton) view.findViewById(R.id.btn_rate_3_star);
        btn_rate_4_star = (ImageButton) view.findViewById(R.id.btn_rate_4_star);
        btn_rate_5_star = (ImageButton) view.findViewById(R.id.btn_rate_5_star);


        serverText.setTypeface(MainActivity.font_app3(getActivity()));
        price.setTypeface(MainActivity.font_app3(getActivity()));
        price$_OV.setTypeface(MainActivity.font_app3(getActivity()));
        lbl_book_title.setTypeface(MainActivity.font_app3(getActivity()));
        btn_preview.setTypeface(MainActivity.font_app3(getActivity()));
        btn_buy.setTypeface(MainActivity.font_app3(getActivity()));
        publisherOV.setTypeface(MainActivity.font_app3(getActivity()));
        translatorOV.setTypeface(MainActivity.font_app3(getActivity()));
        authorOV.setTypeface(MainActivity.font_app3(getActivity()));
        paper_price.setTypeface(MainActivity.font_app3(getActivity()));

        btn_rate_1_star.setOnClickListener(btn_rate_clicked_openDialog);
        btn_rate_2_star.setOnClickListener(btn_rate_clicked_openDialog);
        btn_rate_3_star.setOnClickListener(btn_rate_clicked_openDialog);
        btn_rate_4_star.setOnClickListener(btn_rate_clicked_openDialog);
        btn_rate_5_star.setOnClickListener(btn_rate_clicked_openDialog);
    }

    /**
     * Fills the header bound by headViewInit from the given book, wires its buttons and finally
     * adds it to the frame. The preview label is set several times along the way. When
     * selectedBookItem is set, the last call, checkFileExistsAndUpdatePreviewButton, has the final
     * say.
     */
    public void headContentInit(final HoldBook book) {
        wishListBO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (MainActivity.isNetworkAvailable(getActivity(), true)) {
                    if (!ConfigClass.isUserLogged(getActivity())) {
                        showLogin();
                    } else {
                        toggleLike();
                    }
                }
            }
        });
        lbl_book_title.setText(book.Name);
        // Same three steps as the pause receiver: mark FILEPATH for cancelling, refresh the
        // buttons, then send the local cancel broadcast.
        cancelDownloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadService.book_to_cancel = FILEPATH;
                checkFileExistsAndUpdatePreviewButton();
                if (getActivity() != null) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("CANCEL_DOWNLOAD_BOOK"));
                }
            }
        });
        publisherOV.setText(book.Publisher);
        // HTML in serverText is rendered with HtmlSpanner, and an empty string leaves the view as
        // inflated. serverText must not be null here.
        if (!book.serverText.equals("")) {
            HtmlSpanner htmlSpanner = new HtmlSpanner();
            serverText.setText(htmlSpanner.fromHtml(book.serverText));
        }

        ratingBarOV.setRating((float) book.rate);
        currentRating = book.my_rate;
        // A null, empty or literal null publisher hides the label; the same test is applied to the
        // translator and author below.
        if (book.Publisher != null && book.Publisher.length() != 0 && !book.Publisher.equals("null")) {
            publisherOV.setText(book.Publisher);
        } else {
            publisherOV.setVisibility(View.GONE);
        }

        if (book.translator != null && book.translator.length() != 0 && !book.translator.equals("null")) {
            // The translator line is the translator string resource, a colon and the name, with no
            // space in between.
            translatorOV.setText(String.format("%s:%s", getString(R.string.translator), book.translator));

        } else {
            translatorOV.setVisibility(View.GONE);
        }
        if (book.Author != null && book.Author.length() != 0 && !book.Author.equals("null")) {
            authorOV.setText(book.Author);
        } else {
            authorOV.setVisibility(View.GONE);
        }

        // Both prices are set first and then overwritten when the book is free. An empty price or
        // the free flag shows the free labels and hides buy. A paid, bought book keeps buy visible
        // with the purchased label, and the buy listener treats that label as nothing to do.
        price$_OV.setText(String.format("%s دلار ", book.price2));
        price.setText(book.getFormattedPrice(getActivity()));
        if (book.price.length() == 0 || book.free) {
            price.setText(getResources().getString(R.string.free));
            price$_OV.setText(getResources().getString(R.string.freeEn));
            btn_buy.setVisibility(View.GONE);
        } else {
            if (book.bought) {
                btn_buy.setText(getResources().getString(R.string.you_have_purchased_book));
            }
        }
        if (book.free) {
            btn_buy.setVisibility(View.GONE);
        }
        btn_preview.setText(getResources().getString(R.string.download_this));
        // The paper price goes through PersianClass.PersianNumbersPrice. Its area is hidden only
        // when the value is exactly the text 0.
        paper_price.setText(PersianClass.PersianNumbersPrice(book.paper_price));
        if (book.paper_price.equals("0")) {
            paper_price_area.setVisibility(View.GONE);

        } else {
            paper_price_area.setVisibility(View.VISIBLE);
        }
        // An existing local file switches the label to reading; a path containing sample picks the
        // sample reading label.
        File fex = new File(book.book_file_path());
        if (fex.exists()) {
            if (book.book_file_path().contains("sample")) {
                btn_preview.setText(R.string.reading_sample_book);
            } else {
                btn_preview.setText(R.string.reading_the_book);
            }
        }
        // Tapping buy adds to the basket only if the label is not the purchased text, so here the
        // label itself stands for the bought flag.
        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Buy button
                if (MainActivity.isNetworkAvailable(getActivity(), true)) {
                    if (!btn_buy.getText().toString().equals(getResources().getString(R.string.you_have_purchased_book))) {
                        addToBasket(book.BookId);
                    }
                }
            }
        });
        handler = new Handler();
        if (new File(book.book_file_path()).exists()) {
            makePreviewButtonAvailable();
        }
        // Each tap resets the shared retry counter, so every tap gets its own two password
        // re-fetches.
        btn_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                countOfRetryForGetPass = 0;
                readBookPreview();
            }
        });
        // The cover loads from ConfigClass.CDN_WEBSITE plus book.Image, with a placeholder until
        // it arrives. readBookPreview later casts this view's drawable to BitmapDrawable to build
        // the download notification icon.
        Picasso.with(getActivity()).load(ConfigClass.CDN_WEBSITE + book.Image).placeholder(R.drawable.placeholder).noFade().into(img_book_cover);
        checkIfBookIsInQueue();

        // The sample name puts sample_ in front and _nemune before the extension: novel.pdf
        // becomes sample_novel_nemune.pdf. The replace is case-sensitive, so Novel.PDF becomes
        // sample_Novel.PDF.
        String sample_name;
        if (book.isEPUB()) {
            sample_name = "sample_" + book.filename.replace(".epub", "_nemune.epub");
        } else {
            sample_name = "sample_" + book.filename.replace(".pdf", "_nemune.pdf");
        }
        // A book queued under either name shows the in-progress label.
        if (DownloadService.waitingListContains(book.filename) || DownloadService.waitingListContains(sample_name)) {
            btn_preview.setText(getResources().getString(R.string.download_in_progress));
        }
        // The else belongs to the inner if. For a logged-in user the label becomes paused or
        // download, replacing the in-progress label; for a guest it is left as it was.
        if (ConfigClass.isUserLogged(getActivity()))
            if (isPausedDownload(book.filename)) {
                btn_preview.setText(R.string.paused_download_this);
            } else {
                btn_preview.setText(R.string.download_this);
            }

        frameLayout.addView(headerBO);

        // Runs last, so the file on disk decides the final label and button state.
        checkFileExistsAndUpdatePreviewButton();
    }

    /**
     * Binds the lower half of the page for bookFromServer and starts the comment and shelf
     * requests. It returns early when there is no view or no server book. mainView is set here,
     * and readShelve returns without it, so getShelve must come after this point.
     */
    private void showTheFragment(Bundle savedInstanceState, View view) {
        if (view == null) {
            return;
        }
        if (bookFromServer == null) {
            return;
        }
        // Only a favorite book changes the icon; for any other book the inflated icon stays and
        // isWished is not touched.
        if (bookFromServer.favorite) {
            isWished = true;
            wishListBO.setImageResource(R.drawable.wishlist_fill);
        }
        mainView = view;
        otherBOContent.setVisibility(View.VISIBLE);
        notFindComment = (TextView) view.findViewById(R.id.notFindComment);
        userCommentsContinue = (TextView) view.findViewById(R.id.userCommentsContinue);
        lineusercomment = view.findViewById(R.id.line_usercomment);


        // Author and publisher taps cast the host to MainActivity to set its section title. They
        // then open a StoreSpecialBooks list by author or publisher id.
        authorOV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).titleOfSection.setText(String.format("آثار %s", bookFromServer.Author));
                ConfigClass.replaceFragment(getActivity(), StoreSpecialBooks.newInstance(true, "author.books", "author_id", bookFromServer.AuthorId));
            }
        });

        publisherOV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).titleOfSection.setText(String.format("آثار %s", bookFromServer.Publisher));
                ConfigClass.replaceFragment(getActivity(), StoreSpecialBooks.newInstance(true, "publisher.books", "publisher_id", bookFromServer.PublisherId));
            }
        });


        aboutBookBtn = (TextView) view.findViewById(R.id.aboutBookBtn);
        aboutBookBtn.setBackgroundResource(R.drawable.bg_of_button);
        bookTocBtn = (TextView) view.findViewById(R.id.bookTocBtn);
        TextView bookInfo = (TextView) view.findViewById(R.id.bookInfo);
        bookDescription = (TextView) view.findViewById(R.id.bookDescription);
        TextView rateIt = (TextView) view.findViewById(R.id.rateIt);
        TextView ratedLbl = (TextView) view.findViewById(R.id.ratedLbl);
        rate_layout = (RelativeLayout) view.findViewById(R.id.rate_layout);
        ImageView closeBookInfo = (ImageView) view.findViewById(R.id.closeBookInfo);
        bookDescriptionArea = (RelativeLayout) view.findViewById(R.id.bookDescriptionArea);
        aboutBookBtn.setTypeface(MainActivity.font_app3(getActivity()));
        bookTocBtn.setTypeface(MainActivity.font_app3(getActivity()));
        bookInfo.setTypeface(MainActivity.font_app3(getActivity()));
        bookDescription.setTypeface(MainActivity.font_app3(getActivity()));
        rateIt.setTypeface(MainActivity.font_app3(getActivity()));
        ratedLbl.setTypeface(MainActivity.font_app3(getActivity()));
        userCommentsContinue.setTypeface(MainActivity.font_app3(getActivity()));

        // The rating area, the rate-it label and the empty-comments label all open the same empty
        // comment dialog after the login and network checks.
        rate_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ConfigClass.isUserLogged(getActivity())) {
                    showLogin();
                } else {
                    if (MainActivity.isNetworkAvailable(getActivity(), true)) {
                        showCommentDialog("", false, 0);
                    }
                }
            }
        });
        // The description is set once here; see-more passes the same text to
        // bookDescriptionActivity.
        bookDescription.setText(bookFromServer.description);
        // my_rate 0 means no rating yet, and then the stars keep whatever state they had.
        if (bookFromServer.my_rate != 0) {
            currentRating = bookFromServer.my_rate;
            showRating(bookFromServer.my_rate, R.drawable.rate_star_fill, false);
        }
        aboutBookBtn.setOnClickListener(onClickListener);
        bookTocBtn.setOnClickListener(onClickListener);
        closeBookInfo.setOnClickListener(onClickListener);
        rateIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ConfigClass.isUserLogged(getActivity())) {
                    showLogin();
                } else {
                    if (MainActivity.isNetworkAvailable(getActivity(), true)) {
                        showCommentDialog("", false, 0);
                    }
                }
            }
        });
        // The tablet check decides whether MoreComments is asked to show itself as a dialog.
        userCommentsContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean showWithDialog = ConfigClass.isTableSize(getActivity());
                Intent intent = new Intent(getActivity(), MoreComments.class);
                intent.putExtra("book_id", bookFromServer.BookId);
                intent.putExtra("showWithDialog", showWithDialog);
                getActivity().startActivity(intent);
            }
        });
        // Comments, the button refresh and the shelves start in this order; the shelves rely on
        // mainView being set above.
        getComments(bookFromServer.BookId);
        checkFileExistsAndUpdatePreviewButton();
        getShelve();

    }

    /**
     * Opens the login dialog. Its callback only closes the dialog, so the page itself is not
     * reloaded after a login.
     */
    public void showLogin() {
        final LoginDialog loginDialog = new LoginDialog(getActivity());
        loginDialog.showDialog();
        loginDialog.userIsLogin = new LoginDialog.UserIsLogin() {
            @Override
            public void userIsLogin() {
                loginDialog.closeDialog();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cancels every reader added during this page's life before the view is released, stopping
     * each through cancelRequest.
     */
    @Override
    public void onDestroyView() {
        for (GeneralJSONReader reader : readers) {
            reader.cancelRequest();
        }
        super.onDestroyView();
    }

    /**
     * Requests the book by id. On success the first entry of output.books becomes bookFromServer
     * and selectedBookItem. The header is then rebuilt, the body filled, the button row shown, the
     * content broadcast sent and the preview button refreshed, in that order.
     */
    public void readBookPropsFromTheWeb(String book_id, final View view, final boolean showFragment) {
        String url = "";
        try {
            FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(getActivity(), "book.get", true);
            req.addParam("session", ConfigClass.getSessionOrCachedSession(getActivity()))
                    .addParam("book_id", book_id);
            url = ConfigClass.getURLFromRequest(req);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        gjr = new GeneralJSONReader(getActivity(), url, "nokey", "nocache", true);
        gjr.isEncrypted = true;
        readers.add(gjr);
        gjr.superInterfaceListener = new SuperInterfaceListener() {
            @Override
            public void onSuccessJSONObject(JSONObject object) {
                try {
                    JSONArray books = object.getJSONObject("output").getJSONArray("books");
                    // An empty books array makes getJSONObject(0) throw JSONException. The
                    // exception is printed, and the page keeps whatever header it already had.
                    bookFromServer = new HoldBook(getActivity(), books.getJSONObject(0));
                    // From here on the buttons and download names follow the server copy's free
                    // and bought flags.
                    selectedBookItem = bookFromServer;
                    RTL = bookFromServer.RTL;
                    headViewInit(view, RTL ? R.layout.head_bo_full : R.layout.head_bo_full);
                    headContentInit(bookFromServer);
                    // showTheFragment returns early without bookFromServer, which is set just
                    // above.
                    showTheFragment(savedInstanceState, view);
                    btnRow.setVisibility(View.VISIBLE);
                    // index also requests the share link.
                    index(bookFromServer);
                    checkFileExistsAndUpdatePreviewButton();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {

                // The retry message appears only while the page is showing; an error that arrives
                // while paused is dropped.
                if (fragmentIsShowing) {
                    final SuperMessageView superMessageView = new SuperMessageView(getActivity(), getResources().getString(R.string.error_while_fetching_book), true, R.color.messageview_gray);
                    superMessageView.showDialog();
                    superMessageView.handler = new SuperMessageView.Handler() {
                        @Override
                        public void onRetryClick() {
                            // Retry re-runs the reader held in gjr at tap time, then closes the
                            // message.
                            gjr.readDataFromWeb(false, true);
                            superMessageView.cancelDialog();
                        }

                        @Override
                        public void onCancelClick() {
                            superMessageView.cancelDialog();

                        }
                    };
                }
            }
        };
        gjr.readDataFromWeb(false, true);

    }

    /**
     * Asks Branch for a short link that carries the book id, title, description, cover, and the
     * user's id and name. On success the link is stored in shareUrl; on error shareUrl keeps its
     * old value. Any exception while building the object is printed and ignored.
     */
    private void createShareLink(final HoldBook book) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                            .setCanonicalIdentifier(book.BookId)
                            .setTitle(book.Name)
                            .setContentDescription(book.description)
                            .setContentImageUrl(ConfigClass.CDN_WEBSITE + book.Image)
                            .addContentMetadata("userId", String.valueOf(ConfigClass.getUserID(getActivity())))
                            .addContentMetadata("userName", ConfigClass.getUserName(getActivity()));
                    LinkProperties linkProperties = new LinkProperties()
                            .setChannel("bookSharing")
                            .addControlParameter("book_id", book.BookId)
                            .setCampaign("none")
                            .setFeature("syviLixSharing");
                    branchUniversalObject.generateShortUrl(getActivity(), linkProperties, new Branch.BranchLinkCreateListener() {
                        @Override
                        public void onLinkCreate(String url, BranchError error) {
                            if (error == null) {
                                shareUrl = url;
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * After 200 ms it broadcasts RECEIVER_CONTENT with the book's id, name, format and user id,
     * but only if the page is still showing at that moment. The share link is requested at once.
     */
    private void index(final HoldBook book) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("RECEIVER_CONTENT");
                intent.putExtra("id", book.BookId);
                intent.putExtra("name", book.Name);
                intent.putExtra("type", book.format);
                if (fragmentIsShowing) {
                    try {
                        intent.putExtra("uId", String.valueOf(ConfigClass.getUserID(getActivity())));
                        getActivity().sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 200);
        createShareLink(book);

    }

    /**
     * Refreshes comments when a book is loaded, registers the receivers, and reloads comments
     * again when MoreComments flagged an edit. With both conditions true, comments are requested
     * twice. A book whose file is already in the main folder gets the reading state.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bookFromServer != null) {
            getComments(selectedBookItem.BookId);
        }
        manageReceiver(true);
        if (MoreComments.commentEdited && selectedBookItem != null) {
            getComments(selectedBookItem.BookId);
            MoreComments.commentEdited = false;
        }
        if (showWithDialog) {
            // The dialog takes 90% of the screen width and 65% of its height. On a 1080 × 1920
            // screen that is 972 × 1248 pixels, with the casts dropping any fraction.
            int width = (int) (0.9 * getResources().getDisplayMetrics().widthPixels);
            int height = (int) (0.65 * getResources().getDisplayMetrics().heightPixels);
            getDialog().getWindow().setLayout(width, height);
        }
        // isDownloaded looks for the same full or sample name that readBookPreview downloads to.
        if (bookFromServer != null && isDownloaded(bookFromServer.filename)) {
            setUnBusyDownloadingMode();
            makePreviewButtonAvailable();
        }
    }

    /**
     * Sets the preview and busy state from the disk. An existing file for selectedBookItem means
     * ready to read and not busy; a missing one brings back the download labels. With no selected
     * book nothing on the buttons changes. The basket part runs only once basketCountView is
     * bound.
     */
    protected void checkFileExistsAndUpdatePreviewButton() {
        if (basketCountView != null) {
            basketCountView.setText(PersianClass.FarsiNumbers(String.valueOf(selectedBookItem.basket_size)));
            if (selectedBookItem.basket_size == 0) {
                basketCountA.setVisibility(View.GONE);
            } else {
                basketCountA.setVisibility(View.VISIBLE);
            }
        }
        if (selectedBookItem != null) {
            File fex = new File(selectedBookItem.book_file_path());
            if (fex.exists()) {
                makePreviewButtonAvailable();
                setUnBusyDownloadingMode();
            } else {
                makePreviewButtonBackToDownload();
            }
        }
    }

    /**
     * Unregisters the receivers and clears fragmentIsShowing. This must stay paired with onResume,
     * since unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    @Override
    public void onPause() {
        super.onPause();
        manageReceiver(false);
    }

    /**
     * Builds a JSON with the user's name, password and the local time in yyyy/MM/dd HH:mm:ss form.
     * It encrypts that with APIEncryption, URL-encodes it and opens the gift page for the book in
     * WebViewActivity. The login check comes after the JSON is built, and a guest gets the login
     * dialog instead.
     */
    public void giftAction(Context ctx) {
        MainActivity.sendScreenToGoogleAnalytics(getActivity(), "giftBook");
        JSONObject jo = new JSONObject();
        try {
            jo.put("username", ConfigClass.getUserName(ctx));
            jo.put("password", ConfigClass.getPassword(ctx));

            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            Calendar c = Calendar.getInstance();
            String formattedDate = df.format(c.getTime());
            jo.put("time", formattedDate);
            String enc = APIEncryption.encrypt(jo.toString(), "YOUR_ENCRYPTION_KEY");
            try {
                if (ConfigClass.isUserLogged(ctx)) {
                    // URL encoding keeps characters of the encrypted text that are reserved in a
                    // query, such as + or /, intact as the d value.
                    String browserIntent = "https://www.bookstore.example/addgift/" + selectedBookItem.BookId + "?view=inapp&d=" + URLEncoder.encode(enc, "UTF-8");
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("link", browserIntent);
                    intent.putExtra("title", "ارسال هدیه");
                    startActivity(intent);
                    ConfigClass.sendCustomEv(getActivity(),"giftBook");
                } else {
                    showLogin();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the book to the basket, sending session, username, password and id. If the URL cannot
     * be built, the error is printed and the reader runs with an empty URL.
     */
    public void addToBasket(String book_id) {
        String url = "";
        try {
            FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(getActivity(), StaticStringClass.ADD_TO_BASKET, true);
            req.addParam("session", ConfigClass.getSessionOrCachedSession(getActivity()))
                    .addParam("username", ConfigClass.getUserName(getActivity()))
                    .addParam("password", ConfigClass.getPassword(getActivity()));

            req.addParam("book_id", book_id);
            url = ConfigClass.getURLFromRequest(req);
        } catch (Exception e) {
            e.printStackTrace();

        }
        gjr = new GeneralJSONReader(getActivity(), url, "nokey", "nocache", true);
        gjr.isEncrypted = true;
        readers.add(gjr);
        gjr.superInterfaceListener = new SuperInterfaceListener() {
            @Override
            public void onError() {
                if (fragmentIsShowing) {
                    SuperToastView.show(getActivity(), "اشکال در اضافه شدن کتاب  !", R.color.sync_fail_message, Toast.LENGTH_SHORT, R.drawable.fail);
                }
            }

            @Override
            public void onSuccessJSONObject(JSONObject object) {
                // With result true, the confirm dialog and the RECEIVER_PU broadcast happen only
                // while showing. The new output.item_count goes to ConfigClass.basketCount and the
                // MainActivity badge in any case, so the host must be MainActivity. With result
                // false, exist true offers the basket and any other case shows an error toast.
                try {
                    String message = object.getString("message");
                    boolean result = object.getJSONObject("output").getBoolean("result");
                    if (result) {
                        if (fragmentIsShowing) {
                            SyviLix.buyConfirm(getActivity(), message);
                            setAddToCart(getActivity(), bookFromServer);
                        }
                        // item_count is read after the confirm has already shown; if it is
                        // missing, JSONException lands in the catch and the badge is not updated.
                        int count = object.getJSONObject("output").getInt("item_count");
                        ConfigClass.basketCount = count;
                        ((MainActivity) getActivity()).basketCount.setText(PersianClass.FarsiNumbers(String.valueOf(count)));
                        ((MainActivity) getActivity()).basketCount.setVisibility(View.VISIBLE);
                    } else {
                        if (object.getJSONObject("output").has("exist")
                                && object.getJSONObject("output").getBoolean("exist")) {
                            if (fragmentIsShowing) {
                                SyviLix.buyConfirmFromBookExist(getActivity(), message);
                            }
                        } else {
                            if (fragmentIsShowing) {
                                SuperToastView.show(getActivity(), "اشکال در افزودن کتاب به سبد خرید !", R.color.sync_fail_message, Toast.LENGTH_SHORT, R.drawable.fail);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("comment.read", "2 " + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        gjr.readDataFromWeb(false, true);
    }

    /**
     * Opens a PDF in a reader activity named by class inside ConfigClass.packageName. It passes
     * the direction, id, sample flag and the decrypted password from the database record for
     * holdBook.filename. startActivityForResult is called on the activity, so the result goes
     * there under MainActivity.REQUEST_READER.
     */
    private void startPDF(HoldBook holdBook) {
        MainActivity.sendScreenToGoogleAnalytics(getActivity(), "startPDF");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        BookPassword bookPassword = new BookPassword(getActivity());
        BooksSQLiteHelper booksSQLiteHelper = new BooksSQLiteHelper(getActivity());
        intent.setComponent(new ComponentName(ConfigClass.packageName,
                "com.artifex.mupdfdemo.MainPDFActivity"));
        intent.setData(Uri.parse(holdBook.book_file_path()));
        intent.putExtra("pass", bookPassword.decriptPassword(booksSQLiteHelper.getBook(holdBook.filename).fdpp));
        intent.putExtra("rtl", holdBook.RTL);
        intent.putExtra("bookId", holdBook.BookId);
        intent.putExtra("isSample", holdBook.isSample());
        getActivity().startActivityForResult(intent, MainActivity.REQUEST_READER);
    }

    /**
     * Two-button dialog. One button opens the book: EPUB through the reading activity, which then
     * finishes the host activity, and PDF through startPDF. The other button opens MainActivity
     * with the library extras.
     */
    public void readConfirm(final String bookName) {

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.buy_confirm_dialog_layout, null);
        builder.setView(layout);
        builder.setCancelable(true);

        final Dialog d = builder.create();

        TextView titleOfDialog = (TextView) layout.findViewById(R.id.titleOfDialog);
        if (titleOfDialog != null) {
            // bookName is shown only when selectedBookItem is set; otherwise a fixed word is used.
            titleOfDialog.setText(String.format("%s به کتابخانه شما اضافه شد. ", selectedBookItem == null ? "کتاب" : bookName));
            titleOfDialog.setTypeface(MainActivity.font_app3(getActivity()));
        }
        Button add_btn_Bas = (Button) layout.findViewById(R.id.add_btn_Bas), buy_btn_Bas = (Button) layout.findViewById(R.id.buy_btn_Bas);
        buy_btn_Bas.setText("کتاب را باز کن");
        add_btn_Bas.setText("برو به کتابخانه");
        add_btn_Bas.setTypeface(MainActivity.font_app3(getActivity()));
        buy_btn_Bas.setTypeface(MainActivity.font_app3(getActivity()));
        buy_btn_Bas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
                if (selectedBookItem.isEPUB()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setComponent(new ComponentName(ConfigClass.packageName, "net.nightwhistler.pageturner.activity.ReadingActivity"));
                    intent.putExtra("RTL", selectedBookItem.RTL);
                    intent.putExtra("bookId", selectedBookItem.BookId);
                    intent.putExtra("isSample", selectedBookItem.isItASample());
                    intent.setData(Uri.parse(selectedBookItem.book_file_path()));
                    SyviLix.this.startActivity(intent);
                    SyviLix.this.getActivity().finish();
                } else {
                    startPDF(selectedBookItem);
                }
                if (fragmentIsShowing) {
                    // While showing, marks this file as the last one read and stamps its modify
                    // time.
                    HoldBook.setLastBookOnStudy(getActivity(), selectedBookItem.filename);
                    selectedBookItem.setTimeModify(getActivity(), selectedBookItem.filename);
                }
            }
        });
        add_btn_Bas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                Intent i = new Intent(getActivity(), MainActivity.class);
                i.putExtra("showDashboardLibrary", "");
                i.putExtra("showingLibrary", "showingLibrary");
                startActivity(i);
            }
        });
        d.setCanceledOnTouchOutside(true);
        d.show();
    }

    /**
     * Registers or removes the five receivers on the activity itself, so they hear system-wide
     * broadcasts rather than LocalBroadcastManager ones. It then stores the flag in
     * fragmentIsShowing. Calling it with false without an earlier true makes unregisterReceiver
     * throw.
     */
    public void manageReceiver(boolean register) {
        if (register) {
            getActivity().registerReceiver(bookDownloaded, new IntentFilter("BOOK_DOWNLOADED"));
            getActivity().registerReceiver(pauseDownloaded, new IntentFilter("PAUSE_DOWNLOAD"));
            getActivity().registerReceiver(download_mode_notification_receiver, new IntentFilter("com.altezo.downloadmanager"));
            getActivity().registerReceiver(download_progress_receiver, new IntentFilter("progress.com.altezo.downloadmanager"));
            getActivity().registerReceiver(showMessageFromDownload, new IntentFilter("NewMessage"));
        } else {
            getActivity().unregisterReceiver(bookDownloaded);
            getActivity().unregisterReceiver(pauseDownloaded);
            getActivity().unregisterReceiver(download_mode_notification_receiver);
            getActivity().unregisterReceiver(download_progress_receiver);
            getActivity().unregisterReceiver(showMessageFromDownload);
        }
        fragmentIsShowing = register;

    }

    /**
     * Loads the first page of two comments and rebuilds the preview list. notFindComment,
     * userCommentsContinue and lineusercomment are bound in showTheFragment, so it must run after
     * that. Errors are ignored and leave the list as it was.
     */
    public void getComments(String book_id) {
        String url = "";
        try {
            FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(getActivity(), "comment.get", true);
            req.addParam("session", ConfigClass.getSessionOrCachedSession(getActivity()));
            req.addParam("size", 2).addParam("page", 1).addParam("book_id", book_id);
            url = ConfigClass.getURLFromRequest(req);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("comment.read", e.getMessage());
        }

        gjr = new GeneralJSONReader(getActivity(), url, "nokey", "nocache", false);
        gjr.isEncrypted = true;
        readers.add(gjr);

        gjr.superInterfaceListener = new SuperInterfaceListener() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccessJSONObject(JSONObject object) {
                try {
                    LinearLayout layout = new LinearLayout(getActivity());
                    layout.setOrientation(LinearLayout.VERTICAL);
                    ViewGroup.LayoutParams params_content = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layout.setLayoutParams(params_content);
                    // count is the total on the server, while comments holds at most two. With
                    // count 7, two rows show and the see-all link stays visible; with count 0, the
                    // empty label replaces the list.
                    int countOfResult = object.getJSONObject("output").getInt("count");
                    JSONArray result = object.getJSONObject("output").getJSONArray("comments");
                    notFindComment.setTypeface(MainActivity.font_app3(getActivity()));
                    // The empty label's click handler is set again on every load.
                    notFindComment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ConfigClass.isUserLogged(getActivity())) {
                                showLogin();
                            } else {
                                if (MainActivity.isNetworkAvailable(getActivity(), true)) {
                                    showCommentDialog("", false, 0);
                                }
                            }
                        }
                    });
                    if (countOfResult != 0) {
                        notFindComment.setVisibility(View.GONE);
                        userCommentsContinue.setVisibility(View.VISIBLE);
                        lineusercomment.setVisibility(View.VISIBLE);
                        for (int i = 0; result.length() > i; i++) {
                            View view = layoutInflater.inflate(R.layout.comment_item_pre_bo, null);
                            try {

                                final JSONObject e = result.getJSONObject(i);
                                final TextView editBTNComment = (TextView) view.findViewById(R.id.editBTNComment);
                                TextView titleOfCommentPre = (TextView) view.findViewById(R.id.titleOfCommentPre);
                                TextView dateOfCommentPre = (TextView) view.findViewById(R.id.dateOfCommentPre);
                                ExpandableTextView commentPre = (ExpandableTextView) view.findViewById(R.id.expand_text_view);
                                titleOfCommentPre.setText(e.getString("hash_sender"));
                                // The date is shown in parentheses after passing through
                                // PersianClass.FarsiNumbers.
                                dateOfCommentPre.setText(String.format("(%s)", PersianClass.FarsiNumbers(e.getString("date"))));
                                final String comment = e.getString("comment");
                                final int comment_id = e.getInt("id");
                                commentPre.setText(comment);
                                titleOfCommentPre.setTypeface(MainActivity.font_app3(getActivity()));
                                dateOfCommentPre.setTypeface(MainActivity.font_app3(getActivity()));
                                TextView expandableText = (TextView) view.findViewById(R.id.expand_text_view).findViewById(R.id.expandable_text);
                                expandableText.setTypeface(MainActivity.font_app3(getActivity()));
                                editBTNComment.setTypeface(MainActivity.font_app3(getActivity()));
                                editBTNComment.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (MainActivity.isNetworkAvailable(getActivity(), true)) {
                                            showCommentDialog(comment, true, comment_id);
                                        }
                                    }
                                });
                                layout.addView(view);
                                // owner is optional: absent means 0, and only 1 shows the edit
                                // button, which reopens the dialog with this text and id.
                                int owner = 0;
                                if (e.has("owner")) {
                                    owner = e.getInt("owner");
                                }
                                if (owner == 1) {
                                    editBTNComment.setVisibility(View.VISIBLE);
                                }
                                if (i < countOfResult) {
                                    // A transparent spacer, as tall as close_padding_in_ov and
                                    // with 50 px side margins, follows each row.
                                    FrameLayout line = new FrameLayout(getActivity());
                                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.close_padding_in_ov));
                                    lp.setMargins(50, 0, 50, 0);
                                    line.setLayoutParams(lp);
                                    line.setBackgroundColor(getResources().getColor(R.color.transparent));
                                    layout.addView(line);
                                }
                                // The frame is cleared and given the shared layout again on every
                                // pass. removeAllViews detaches the layout first, so adding it
                                // again does not fail for already having a parent, and the frame
                                // ends up holding all rows.
                                commentListPreBO.removeAllViews();
                                commentListPreBO.addView(layout);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        commentListPreBO.removeAllViews();
                        userCommentsContinue.setVisibility(View.GONE);
                        lineusercomment.setVisibility(View.GONE);
                        notFindComment.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        gjr.readDataFromWeb(false, false);
    }

    /**
     * Starts up to three shelves: buyers of this book, the author's books and, only in store 1,
     * the publisher's books. Each readShelve call returns at once without mainView and reads
     * bookFromServer, so this runs from showTheFragment after both are set.
     */
    public void getShelve() {
        Runnable userWhoBuy = new Runnable() {
            @Override
            public void run() {
                readShelve("books.userwhobuy", "book_id", bookFromServer.BookId, getResources().getString(R.string.userwhobuy));
            }
        };
        new Thread(userWhoBuy).run();
        if (ConfigClass.storeId.equals("1")) {
            Runnable publisherBooks = new Runnable() {
                @Override
                public void run() {
                    readShelve("publisher.books", "publisher_id", bookFromServer.PublisherId, getResources().getString(R.string.publisherBooks));
                }
            };
            new Thread(publisherBooks).run();
        }
        Runnable authorBooks = new Runnable() {
            @Override
            public void run() {
                readShelve("author.books", "author_id", bookFromServer.AuthorId, getResources().getString(R.string.authorBooks));
            }
        };
        new Thread(authorBooks).run();
    }

    /**
     * Sends the new text for the comment id. When output.result is the string true, it closes the
     * dialog, reloads the comments and shows a success toast; other results show an error toast. A
     * transport error, while showing, restores the submit button and hides the spinner.
     */
    public void editComment(String comment, int comment_id) {
        String url = "";
        try {
            FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(getActivity(), "comment.edit", true);
            req.addParam("session", ConfigClass.getSessionOrCachedSession(getActivity()));
            req.addParam("comment_id", comment_id).addParam("comment", comment);
            url = ConfigClass.getURLFromRequest(req);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("comment.read", e.getMessage());
        }
        gjr = new GeneralJSONReader(getActivity(), url, "nokey", "nocache", true);
        gjr.isEncrypted = true;
        readers.add(gjr);
        gjr.superInterfaceListener = new SuperInterfaceListener() {
            @Override
            public void onError() {
                if (fragmentIsShowing) {
                    SuperToastView.show(getActivity(), "اشکال در ویرایش نظر !", R.color.sync_fail_message, Toast.LENGTH_SHORT, R.drawable.fail);
                    progressAddComment.setVisibility(View.GONE);
                    submit.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccessJSONObject(JSONObject object) {
                try {
                    if (object.getJSONObject("output").getString("result").equals("true")) {
                        // commentDialog, submit and progressAddComment belong to the newest
                        // dialog, because each showCommentDialog call replaces them.
                        commentDialog.cancel();
                        getComments(selectedBookItem.BookId);
                        if (fragmentIsShowing) {
                            SuperToastView.show(getActivity(), "نظر شما با موفقیت ثبت شد", R.color.sync_complete_message, Toast.LENGTH_SHORT, R.drawable.success);
                        }
                    } else {
                        if (fragmentIsShowing) {
                            SuperToastView.show(getActivity(), "اشکال در ثبت نظر !", R.color.sync_fail_message, Toast.LENGTH_SHORT, R.drawable.fail);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("comment.read", "2 " + e.getMessage());
                }
            }
        };
        gjr.readDataFromWeb(false, true);
    }

    /**
     * Deletes by comment id, with the same result handling as editComment.
     */
    public void deleteComment(int comment_id) {
        String url = "";
        try {
            FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(getActivity(), "comment.delete", true);
            req.addParam("session", ConfigClass.getSessionOrCachedSession(getActivity()));
            req.addParam("comment_id", comment_id);
            url = ConfigClass.getURLFromRequest(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        gjr = new GeneralJSONReader(getActivity(), url, "nokey", "nocache", true);
        gjr.isEncrypted = true;
        readers.add(gjr);
        gjr.superInterfaceListener = new SuperInterfaceListener() {
            @Override
            public void onError() {
                if (fragmentIsShowing) {
                    SuperToastView.show(getActivity(), "اشکال در حذف نظر !", R.color.sync_fail_message, Toast.LENGTH_SHORT, R.drawable.fail);
                    progressAddComment.setVisibility(View.GONE);
                    submit.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onSuccessJSONObject(JSONObject object) {
                try {
                    if (object.getJSONObject("output").getString("result").equals("true")) {
                        commentDialog.cancel();
                        getComments(selectedBookItem.BookId);
                        if (fragmentIsShowing) {
                            SuperToastView.show(getActivity(), "نظر ما با موفقیت حذف شد", R.color.sync_complete_message, Toast.LENGTH_SHORT, R.drawable.success);
                        }
                    } else {
                        if (fragmentIsShowing) {
                            SuperToastView.show(getActivity(), "اشکال در حذف نظر", R.color.sync_fail_message, Toast.LENGTH_SHORT, R.drawable.fail);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("comment.read", "2 " + e.getMessage());
                }
            }
        };
        gjr.readDataFromWeb(false, true);
    }

    /**
     * Posts a new comment for selectedBookItem, with the same result handling as editComment.
     */
    public void addComment(String comment) {
        String url = "";
        try {
            FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(getActivity(), "comment.add", true);
            req.addParam("session", ConfigClass.getSessionOrCachedSession(getActivity()));
            req.addParam("book_id", selectedBookItem.BookId).addParam("comment", comment);
            url = ConfigClass.getURLFromRequest(req);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("comment.read", "catch");
            Log.d("comment.read", e.getMessage());
        }
        gjr = new GeneralJSONReader(getActivity(), url, "nokey", "nocache", true);
        gjr.isEncrypted = true;
        readers.add(gjr);
        gjr.superInterfaceListener = new SuperInterfaceListener() {
            @Override
            public void onError() {
                if (fragmentIsShowing) {
                    SuperToastView.show(getActivity(), "اشکال در ثبت نظر !", R.color.sync_fail_message, Toast.LENGTH_SHORT, R.drawable.fail);
                    progressAddComment.setVisibility(View.GONE);
                    submit.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccessJSONObject(JSONObject object) {
                try {
                    if (object.getJSONObject("output").getString("result").equals("true")) {
                        commentDialog.cancel();
                        getComments(selectedBookItem.BookId);
                        if (fragmentIsShowing) {
                            SuperToastView.show(getActivity(), "نظر شما با موفقیت ثبت شد", R.color.sync_complete_message, Toast.LENGTH_SHORT, R.drawable.success);
                        }
                    } else {
                        if (fragmentIsShowing) {
                            SuperToastView.show(getActivity(), "اشکال در ثبت نظر !", R.color.sync_fail_message, Toast.LENGTH_SHORT, R.drawable.fail);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("comment.read", "2 " + e.getMessage());
                }
            }
        };
        gjr.readDataFromWeb(false, true);
    }

    /**
     * Builds a new comment dialog on each call and stores it, its submit button and its spinner in
     * fields that the comment requests use afterwards. comment fills the text field. editing shows
     * the delete button and makes submit edit the comment with commentId; otherwise submit adds a
     * new comment.
     */
    public void showCommentDialog(String comment, final boolean editing, final int commentId) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        commentDialogLayout = inflater.inflate(R.layout.add_comment_dialog, null);
        builder.setView(commentDialogLayout);
        builder.setCancelable(true);
        commentDialog = builder.create();
        commentDialog.setCanceledOnTouchOutside(true);
        RatingBar rateBarUserDialogOV = (RatingBar) commentDialogLayout.findViewById(R.id.rateBarUserDialog_OV);
        // Moving the bar sends the rating at once, but only for moves made by the user. The cast
        // drops the fraction, so 3.5 is sent as 3.
        rateBarUserDialogOV.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    setBookRating(selectedBookItem.BookId, (int) rating);
                }
            }
        });
        btn_rate_1_dialog = (ImageButton) commentDialogLayout.findViewById(R.id.btn_rate_1_star);
        btn_rate_2_dialog = (ImageButton) commentDialogLayout.findViewById(R.id.btn_rate_2_star);
        btn_rate_3_dialog = (ImageButton) commentDialogLayout.findViewById(R.id.btn_rate_3_star);
        btn_rate_4_dialog = (ImageButton) commentDialogLayout.findViewById(R.id.btn_rate_4_star);
        btn_rate_5_dialog = (ImageButton) commentDialogLayout.findViewById(R.id.btn_rate_5_star);

        // Dialog stars redraw both the dialog stars and the header stars before sending the
        // rating; the tag must parse as an int here too.
        View.OnClickListener btn_rate_clicked = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (MainActivity.isNetworkAvailable(getActivity(), true)) {
                    if (!ConfigClass.isUserLogged(getActivity())) {
                        showLogin();
                    } else {
                        int rate = Integer.parseInt(arg0.getTag().toString());
                        currentRating = rate;
                        showRating(currentRating, R.drawable.rate_star_fill, true);
                        showRating(currentRating, R.drawable.rate_star_fill, false);
                        setBookRating(selectedBookItem.BookId, rate);


                    }
                }
            }
        };
        btn_rate_1_dialog.setOnClickListener(btn_rate_clicked);
        btn_rate_2_dialog.setOnClickListener(btn_rate_clicked);
        btn_rate_3_dialog.setOnClickListener(btn_rate_clicked);
        btn_rate_4_dialog.setOnClickListener(btn_rate_clicked);
        btn_rate_5_dialog.setOnClickListener(btn_rate_clicked);
        // The dialog stars start from currentRating, once the buttons are bound.
        showRating(currentRating, R.drawable.rate_star_fill, true);
        final EditText userCommentDialog = (EditText) commentDialogLayout.findViewById(R.id.userCommentDialog);
        userCommentDialog.setText(comment);
        userCommentDialog.setTypeface(MainActivity.font_app3(getActivity()));
        progressAddComment = (ProgressBar) commentDialogLayout.findViewById(R.id.progressLoadingC);
        progressAddComment.getIndeterminateDrawable().setColorFilter(0xFF02B5D1, PorterDuff.Mode.MULTIPLY);
        TextView commentItLbl = (TextView) commentDialogLayout.findViewById(R.id.commentItLbl);
        submit = (Button) commentDialogLayout.findViewById(R.id.submitBTNComment);
        btnCommentDelete = (Button) commentDialogLayout.findViewById(R.id.deleteBTNcomment);
        btnCommentDelete.setTypeface(MainActivity.font_app3(getActivity()));
        submit.setTypeface(MainActivity.font_app3(getActivity()));
        commentItLbl.setTypeface(MainActivity.font_app3(getActivity()));


        if (editing) {
            btnCommentDelete.setVisibility(View.VISIBLE);
        } else {
            btnCommentDelete.setVisibility(View.GONE);
        }

        // An existing rating is shown on the bar and the prompt label is hidden.
        if (selectedBookItem.my_rate != 0) {
            rateBarUserDialogOV.setRating(selectedBookItem.my_rate);
            commentItLbl.setVisibility(View.GONE);
        }
        btnCommentDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete hides both buttons and shows the spinner; the request's error path brings
                // submit back.
                if (MainActivity.isNetworkAvailable(getActivity(), true)) {
                    progressAddComment.setVisibility(View.VISIBLE);
                    v.setVisibility(View.GONE);
                    submit.setVisibility(View.GONE);
                    if (editing) {
                        deleteComment(commentId);
                    }
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty text closes the dialog without a request. Text of only spaces is not
                // empty and is sent.
                if (userCommentDialog.getText().toString().isEmpty()) {
                    commentDialog.dismiss();
                } else {
                    if (MainActivity.isNetworkAvailable(getActivity(), true)) {
                        progressAddComment.setVisibility(View.VISIBLE);
                        v.setVisibility(View.GONE);
                        btnCommentDelete.setVisibility(View.GONE);
                        if (editing) {
                            editComment(userCommentDialog.getText().toString(), commentId);
                        } else {
                            addComment(userCommentDialog.getText().toString());
                        }
                    }
                }
            }
        });
        commentDialog.show();
        // On tablets the dialog width is 70% of the screen, for example 840 of 1200 pixels, and
        // its height wraps the content.
        if (ConfigClass.isTableSize(getActivity())) {
            int width = (int) (0.7 * getResources().getDisplayMetrics().widthPixels);
            commentDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Opens or downloads bookFromServer's file. An existing EPUB opens only when it is a sample or
     * its stored password checks out; otherwise a new password is fetched and this method runs
     * again. An existing PDF goes to startPDF. A missing file starts DownloadService when the
     * network is up.
     */
    private void readBookPreview() {
        // a tap before book.get has answered waits for the book's details
        if (bookFromServer == null) {
            return;
        }
        // Makes sure the main storage folder exists before the file path is checked.
        MainActivity.checkMainFolderExists();
        String book_file_path = bookFromServer.book_file_path();
        bookFromServer.cacheJSONToLocalFolder(bookFromServer.savedJSON, true);
        final File fex = new File(book_file_path);
        if (fex.exists()) {
            if (bookFromServer.isEPUB()) {

                // Stops after two password rounds. A tap starts at 0, and each successful fetch
                // adds 1 and calls back here, so the third entry sees 2, resets the counter and
                // opens nothing.
                if (countOfRetryForGetPass >= 2) {
                    countOfRetryForGetPass = 0;
                    return;
                }

                // Samples open with no password check; full books need BookResolver.isValidPass.
                if (bookFromServer.isSample() || BookResolver.isValidPass(getActivity(), bookFromServer)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setComponent(new ComponentName(ConfigClass.packageName,
                            "net.nightwhistler.pageturner.activity.ReadingActivity"));
                    intent.putExtra("RTL", bookFromServer.RTL);
                    intent.putExtra("bookId", bookFromServer.BookId);
                    intent.putExtra("isSample", bookFromServer.isSample());
                    intent.setData(Uri.parse(book_file_path));
                    // The EPUB reader is started for a result on the host activity under
                    // REQUEST_READER.
                    getActivity().startActivityForResult(intent, MainActivity.REQUEST_READER);
                } else {
                    // The callback is static on BookResolver, so only the page that asked last
                    // receives the answer.
                    BookResolver.callback = new BookResolver.Callback() {
                        @Override
                        public void onError(boolean isNetworkAvailable) {
                            // Without network, the user is told a connection is needed. With
                            // network, the fetch failed, so the local file is deleted and an error
                            // toast shown, and the next tap downloads the file again.
                            if (!isNetworkAvailable) {
                                final SuperDialog superDialog = new SuperDialog(getActivity(), true, "", getActivity().getResources().getString(R.string.networkForeBookPass), getActivity().getResources().getString(R.string.Ok), R.color.green_v6, "", R.color.white);
                                superDialog.buttonHandler = new SuperDialog.ButtonHandler() {
                                    @Override
                                    public void onOneClick() {
                                        superDialog.cancelDialog();
                                    }

                                    @Override
                                    public void onTwoClick() {

                                    }
                                };
                                superDialog.showDialog();

                            } else {
                                if (fex.exists()) {
                                    fex.delete();
                                    SuperToastView.show(getActivity(), getActivity().getString(R.string.errorInOpenBook), R.color.sync_fail_message, Toast.LENGTH_SHORT, R.drawable.fail);
                                }
                            }
                        }

                        @Override
                        public void onSuccess() {
                            countOfRetryForGetPass++;
                            readBookPreview();
                        }
                    };
                    BookResolver.getNewPass(getActivity(), bookFromServer.BookId);
                    // Returning here keeps the last-read bookkeeping below for the cases where a
                    // reader was actually started.
                    return;
                }
            } else {
                // PDFs open directly; startPDF reads the stored password itself.
                startPDF(bookFromServer);
            }
            if (fragmentIsShowing) {
                HoldBook.setLastBookOnStudy(getActivity(), bookFromServer.filename);
                bookFromServer.setTimeModify(getActivity(), bookFromServer.filename);
            }
        } else { // we don't have it
            // With no local file and no network, nothing happens.
            if (MainActivity.isNetworkAvailable(getActivity(), false)) {
                // Busy mode comes before the request so the progress row shows at once.
                setBusyDownloadingMode();
                if (bookFromServer == null || bookFromServer.BookId.trim().length() == 0) {
                    getActivity().finish();
                    return;
                }
                int book_id = Integer.parseInt(bookFromServer.BookId);
                try {
                    FIDIBOAPIRequest api_req = ConfigClass.getBasicFIDIBOAPIRequest(getActivity(), "books.download", true);
                    api_req.addParam("session", ConfigClass.getSessionOrCachedSession(getActivity()))
                            .addParam("book_id", bookFromServer.BookId);
                    String url = ConfigClass.getURLFromRequest(api_req);
                    boolean rename_to_sample = false;
                    // A book that is neither free nor bought is fetched as a sample under the
                    // sample name, so novel.epub is saved as sample_novel_nemune.epub.
                    // isPausedDownload and isDownloaded derive the same name.
                    if (!bookFromServer.free && !bookFromServer.bought) {
                        rename_to_sample = true;
                    }
                    String new_file_name = bookFromServer.filename;
                    if (rename_to_sample) {
                        if (bookFromServer.isEPUB()) {
                            new_file_name = "sample_" + bookFromServer.filename.replace(".epub", "_nemune.epub");
                        } else {
                            new_file_name = "sample_" + bookFromServer.filename.replace(".pdf", "_nemune.pdf");
                        }
                    }

                    Intent mServiceIntent = new Intent(getActivity(), DownloadService.class);
                    // The service gets a temporary path and a final path in two different folders.
                    // isPausedDownload looks in the temporary folder and isDownloaded in the final
                    // one.
                    mServiceIntent.putExtra("TEMP_PATH", MainActivity.getMainStorageFolderTemp() + "/" + new_file_name);
                    mServiceIntent.putExtra("FINAL_PATH", MainActivity.getMainStorageFolder() + "/" + new_file_name);
                    mServiceIntent.putExtra("URL", url);
                    mServiceIntent.putExtra("NAME", bookFromServer.Name);
                    mServiceIntent.putExtra("image", bookFromServer.Image);
                    // Icon size is the dimension in pixels divided by the screen density: a
                    // dimension of 96 px on a density-2 screen gives 48.
                    int image_size = (int) (getResources().getDimension(R.dimen.notif_image_size) / getResources().getDisplayMetrics().density);
                    Bitmap bitmap = ((BitmapDrawable) img_book_cover.getDrawable()).getBitmap();
                    Matrix m = new Matrix();
                    // CENTER keeps the aspect ratio inside the square. A 300 × 450 cover scales by
                    // 48 / 450 and becomes about 32 × 48.
                    m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, image_size, image_size), Matrix.ScaleToFit.CENTER);
                    Bitmap icon = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    mServiceIntent.putExtra("icon", icon);
                    mServiceIntent.putExtra("ID", bookFromServer.BookId);
                    mServiceIntent.putExtra("fileName", new_file_name);

                    // The file name joins the static waiting list before the service starts, so a
                    // header built in the meantime already shows the in-progress label.
                    DownloadService.waiting_list.add(new_file_name);


                    getActivity().startService(mServiceIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });


            }
        }
    }

    /**
     * Busy mode hides both buttons and shows the progress row; all three views must already be
     * bound.
     */
    private void setBusyDownloadingMode() {
        btn_preview.setVisibility(View.GONE);
        btn_buy.setVisibility(View.GONE);
        downloadRow.setVisibility(View.VISIBLE);
    }

    /**
     * The buy button returns only for books that are not free.
     */
    private void setUnBusyDownloadingMode() {
        btn_preview.setVisibility(View.VISIBLE);
        if (!selectedBookItem.free) {
            btn_buy.setVisibility(View.VISIBLE);
        }
        downloadRow.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Sets the reading label. A path containing sample gives the sample label and marks the file
     * as a sample. Any other path gives the full label, with a sample flag that is true only for a
     * paid book not yet bought. Buy shows the purchased label for bought books and is hidden for
     * free ones.
     */
    void makePreviewButtonAvailable() {
        if (selectedBookItem.book_file_path().contains("sample")) {
            btn_preview.setText(R.string.reading_sample_book);
            bookIsSample = true;
        } else {
            btn_preview.setText(R.string.reading_the_book);
            bookIsSample = !selectedBookItem.free && !selectedBookItem.bought;
        }
        btn_preview.setEnabled(true);
        if (selectedBookItem.bought) {
            btn_buy.setText(getResources().getString(R.string.you_have_purchased_book));
        }
        if (selectedBookItem.free) {
            btn_buy.setVisibility(View.GONE);
        }
    }

    /**
     * True when a partial file for this book is in the temporary folder. The name is the sample
     * name if the book is neither free nor bought, so novel.pdf is looked up as
     * sample_novel_nemune.pdf.
     */
    boolean isPausedDownload(String fileName) {
        boolean rename_to_sample;
        if (selectedBookItem.free || selectedBookItem.bought) {
            rename_to_sample = false;
        } else {
            rename_to_sample = true;
        }
        String new_file_name = fileName;
        if (rename_to_sample) {
            if (selectedBookItem.isEPUB()) {
                new_file_name = "sample_" + fileName.replace(".epub", "_nemune.epub");
            } else {
                new_file_name = "sample_" + fileName.replace(".pdf", "_nemune.pdf");
            }
        }
        String original_file_path = MainActivity.getMainStorageFolderTemp() + "/" + new_file_name;
        File file = new File(original_file_path);
        return file.exists();
    }

    /**
     * Same name rule as isPausedDownload, but it looks in the main folder, where the service's
     * final path points.
     */
    boolean isDownloaded(String fileName) {
        boolean rename_to_sample;
        if (selectedBookItem.free || selectedBookItem.bought) {
            rename_to_sample = false;
        } else {
            rename_to_sample = true;
        }
        String new_file_name = fileName;
        if (rename_to_sample) {
            if (selectedBookItem.isEPUB()) {
                new_file_name = "sample_" + fileName.replace(".epub", "_nemune.epub");
            } else {
                new_file_name = "sample_" + fileName.replace(".pdf", "_nemune.pdf");
            }
        }
        String original_file_path = MainActivity.getMainStorageFolder() + "/" + new_file_name;
        File file = new File(original_file_path);
        return file.exists();
    }

    /**
     * Resets the labels for a missing file, only while showing. Owned or free books get the
     * download label, or its paused form when a partial file exists. Other books get the preview
     * label or its paused form and count as a sample. Both buttons are enabled; buy is hidden for
     * free books and shows the purchased text for bought ones.
     */
    void makePreviewButtonBackToDownload() {
        if (fragmentIsShowing) {
            boolean user_owns_it = selectedBookItem != null && selectedBookItem.bought;
            if (user_owns_it || (selectedBookItem != null && selectedBookItem.free)) {
                if (isPausedDownload(selectedBookItem.filename)) {
                    btn_preview.setText(R.string.paused_download_this);
                } else {
                    btn_preview.setText(R.string.download_this);
                }
                // For an owned or free book the sample flag equals the free flag, so a bought paid
                // book is not a sample.
                bookIsSample = selectedBookItem.free;
            } else if (selectedBookItem != null) {
                if (isPausedDownload(selectedBookItem.filename)) {
                    btn_preview.setText(R.string.paused_download_sample_this);
                } else {
                    btn_preview.setText(R.string.preview);
                }

                bookIsSample = true;
            }
            if (btn_preview != null)
                btn_preview.setEnabled(true);
            if (btn_buy != null)
                btn_buy.setEnabled(true);
            if (selectedBookItem != null && selectedBookItem.free) {
                if (btn_buy != null) {
                    btn_buy.setVisibility(View.GONE);
                }
            } else if (selectedBookItem != null && selectedBookItem.bought) {
                btn_buy.setText(getResources().getString(R.string.you_have_purchased_book));
            }

        }
    }

    /**
     * Walks the running services and logs the client package of any service whose class name
     * equals com.altezo.downloadmanager; it changes nothing on the page.
     */
    private void checkIfBookIsInQueue() {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.altezo.downloadmanager".equals(service.service.getClassName())) {
                Log.d("bookstore", service.clientPackage);

            }
        }
    }

    private void checkActivity() {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {

            Log.d("checkActivity", process.processName);
            if (getActivity().getPackageName().equals(process.processName)) {
                Log.d("checkActivity?", "yes");

            }
        }
    }

    /**
     * Builds one shelf from method, the id parameter name which, and id. The method picks the
     * frame and the header label; an unknown method uses the buyers frame with no label. Five
     * books from page 1 are requested. A count of 0 or 1 hides the frame; otherwise a horizontal
     * list with a title and a more link is added.
     */
    public void readShelve(final String method, final String which, final String id, final String title) {
        if (mainView == null) {
            return;
        }
        try {
            FrameLayout frame = null;
            int numberOfResults = 5, page = 1;
            String headLbl = null;
            switch (method) {
                case "books.userwhobuy":
                    headLbl = title;
                    frame = (FrameLayout) mainView.findViewById(R.id.userWhoBuy);
                    break;
                case "publisher.books":
                    headLbl = "آثار " + bookFromServer.Publisher;
                    frame = (FrameLayout) mainView.findViewById(R.id.publisherBooks);
                    break;
                case "author.books":
                    headLbl = "آثار " + bookFromServer.Author;
                    frame = (FrameLayout) mainView.findViewById(R.id.authorBooks);
                    break;
                default:
                    frame = (FrameLayout) mainView.findViewById(R.id.userWhoBuy);
                    break;
            }
            FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(getActivity(), method, true);
            // size, page and the id under the parameter name in which, then the session.
            req.addParam("size", numberOfResults).addParam("page", page).addParam(which, id);
            req.addParam("session", ConfigClass.getSessionOrCachedSession(getActivity()));
            String url = ConfigClass.getURLFromRequest(req);
            gjr = new GeneralJSONReader(getActivity(), url, "nokey", "nocache", false);
            gjr.isEncrypted = true;
            readers.add(gjr);
            final String finalHeadLbl = headLbl;
            final FrameLayout finalFrame = frame;
            gjr.superInterfaceListener = new SuperInterfaceListener() {

                @Override
                public void onSuccessJSONObject(JSONObject object) {
                    try {
                        JSONArray listBooks = object.getJSONObject("output").getJSONArray("books");
                        int count = object.getJSONObject("output").getInt("count");
                        if (count == 0 || count == 1) {
                            finalFrame.setVisibility(View.GONE);
                            return;
                        }
                        ScrollView scrollView = new ScrollView(getActivity());
                        WindowManager.LayoutParams params_content = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        scrollView.setLayoutParams(params_content);
                        // A ScrollView holding a vertical layout wraps the shelf and is added to
                        // the frame.
                        finalFrame.addView(scrollView);

                        LinearLayout layout = new LinearLayout(getActivity());
                        layout.setOrientation(LinearLayout.VERTICAL);
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layout.setLayoutParams(params);
                        scrollView.addView(layout);

                        // A new list and adapter for each shelf; addBookArray fills this list
                        // right after the layout is attached.
                        list = new ArrayList<>();
                        View v = layoutInflater.inflate(R.layout.layout_twowayview, null, false);
                        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.hList);
                        adapterRecycleTypeForShelve = new AdapterRecycleTypeForShelve(getActivity(), list, R.layout.adapter_layout_card_grid_vitrin, true);

                        recyclerView.setAdapter(adapterRecycleTypeForShelve);
                        recyclerView.setLayoutManager(new MyLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));

                        // The shelf title is the title argument, while finalHeadLbl becomes the
                        // host's section title when the more link opens StoreSpecialBooks with the
                        // same method, which and id.
                        TextView lbl_shelf = (TextView) v.findViewById(R.id.lbl_shelf);
                        lbl_shelf.setTypeface(MainActivity.font_app3(getActivity()));
                        lbl_shelf.setText(title);

                        TextView btn_show_more = (TextView) v.findViewById(R.id.btn_show_more);
                        btn_show_more.setTypeface(MainActivity.font_app3(getActivity()));
                        RelativeLayout div = (RelativeLayout) v.findViewById(R.id.div);
                        div.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((MainActivity) getActivity()).titleOfSection.setText(finalHeadLbl);
                                ConfigClass.replaceFragment(getActivity(),StoreSpecialBooks.newInstance(true, method, which, id));
                            }
                        });

                        layout.addView(v);
                        addBookArray(0, listBooks, method);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError() {

                }
            };
            gjr.readDataFromWeb(false, true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("shelve", "" + e.getMessage());
        }
    }

    /**
     * Turns each JSON entry into a HoldBook and appends it to list, printing and skipping any
     * entry that fails to parse. It ends by broadcasting HIDE_LOADING.
     */
    public void addBookArray(int collection, JSONArray results, String method) {
        int count = 4;
        for (int i = 0; i < results.length(); i++) {
            try {
                JSONObject e = results.getJSONObject(i);
                HoldBook h = new HoldBook(getActivity(), e);
                list.add(h);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("shelve", "" + e.getMessage());
            }
        }
        if (list.size() != count) {
            adapterRecycleTypeForShelve.notifyDataSetChanged();
        }
        getActivity().sendBroadcast(new Intent("HIDE_LOADING"));
    }

    /**
     * Flips the favorite state through sendBookLike.
     */
    protected void toggleLike() {
        sendBookLike(!isWished);
    }

    /**
     * The icon changes at once. The server is told only while the page is showing, through
     * sendFavForServer with bookFromServer, so a change made while paused stays local.
     */
    public void sendBookLike(boolean liked) {
        isWished = liked;
        if (liked) {
            wishListBO.setImageResource(R.drawable.wishlist_fill);
        } else {
            wishListBO.setImageResource(R.drawable.wishlist);
        }
        if (fragmentIsShowing) {
            sendFavForServer(getActivity(), bookFromServer, liked);
        }
    }

    /**
     * Guests send nothing. The rating goes to rate.set. When output.result is not the string true,
     * a toast reports the failure while showing; transport errors are ignored. Either way the
     * stars already drawn stay as they are.
     */
    protected void setBookRating(String bookId, int rate) {
        if (ConfigClass.isUserLogged(getActivity())) {
            // send the new rating of the book to the server
            String url = "";
            try {
                FIDIBOAPIRequest api_req = ConfigClass.getBasicFIDIBOAPIRequest(getActivity(), "rate.set", true);
                api_req.addParam("session", ConfigClass.getSessionOrCachedSession(getActivity())).addParam("book_id", bookId).addParam("rate", rate);
                url = ConfigClass.getURLFromRequest(api_req);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            gjr = new GeneralJSONReader(getActivity(), url, "nokey", "nocache", false);
            gjr.isEncrypted = true;
            readers.add(gjr);
            gjr.superInterfaceListener = new SuperInterfaceListener() {
                @Override
                public void onSuccessJSONObject(JSONObject object) {
                    try {
                        if (!object.getJSONObject("output").getString("result").equals("true")) {
                            if (fragmentIsShowing) {
                                SuperToastView.show(getActivity(), "اشکال در ثبت امتیاز !", R.color.sync_fail_message, Toast.LENGTH_SHORT, R.drawable.fail);
                            }
                        } else {
                            if (fragmentIsShowing) {
                                ConfigClass.sendCustomEv(getActivity(),"setBookRating");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError() {

                }
            };
            gjr.readDataFromWeb(false, false);
        }
    }

    /**
     * Fills the first currentRating of the five stars and empties the rest: 3 fills stars 1 to 3
     * and empties 4 and 5, 0 or less empties all, and 5 or more fills all. inDialog picks the
     * dialog's stars. Stars that were never bound are null, so the first setImageResource throws
     * into the catch and the remaining stars stay unchanged.
     */
    protected void showRating(int currentRating, int star, boolean inDialog) {
        ImageButton[] rate_buttons_arr;
        if (!inDialog) {
            rate_buttons_arr = new ImageButton[]{btn_rate_1_star, btn_rate_2_star, btn_rate_3_star, btn_rate_4_star, btn_rate_5_star};
        } else {
            rate_buttons_arr = new ImageButton[]{btn_rate_1_dialog, btn_rate_2_dialog, btn_rate_3_dialog, btn_rate_4_dialog, btn_rate_5_dialog};
        }
        try {
            for (int j = 0; j < rate_buttons_arr.length; j++) {
                if (j + 1 <= currentRating) {
                    rate_buttons_arr[j].setImageResource(R.drawable.rate_star_fill);
                } else {
                    rate_buttons_arr[j].setImageResource(R.drawable.rate_star);
                }
            }
            if (star == R.drawable.rate_star_fill) {
                String avgRatingStr = String.format(getResources().getString(R.string.average_rating_is), selectedBookItem.rate);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the contents for book_id. The first entry of toc is skipped, so four entries give
     * three labels and a single entry counts as none. An error or an empty list shows the
     * not-found text and hides the list; otherwise a new adapter over tocTitle is set.
     */
    public void getTableOfContents(String book_id) {
        String url = "";
        try {
            FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(getActivity(), "toc.get", true);
            req.addParam("session", ConfigClass.getSessionOrCachedSession(getActivity()));
            req.addParam("book_id", book_id);
            url = ConfigClass.getURLFromRequest(req);
        } catch (Exception e) {
            e.printStackTrace();

        }

        gjr = new GeneralJSONReader(getActivity(), url, "nokey", "nocache", false);
        gjr.isEncrypted = true;
        readers.add(gjr);
        gjr.superInterfaceListener = new SuperInterfaceListener() {
            @Override
            public void onError() {
                try {
                    notFindInfo.setVisibility(View.VISIBLE);
                    notFindInfo.setText(getString(R.string.notFindInfo));
                    tocFrame.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccessJSONObject(JSONObject object) {
                try {
                    JSONArray jsonArray = object.getJSONObject("output").getJSONArray("toc");
                    // the list is rebuilt on every load of the contents tab
                    tocTitle.clear();
                    for (int i = 1; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        tocTitle.add(jsonObject.getString("label"));
                    }
                    if (tocTitle.size() == 0) {
                        notFindInfo.setVisibility(View.VISIBLE);
                        notFindInfo.setText(getString(R.string.notFindInfo));
                        tocFrame.setVisibility(View.GONE);
                    } else {
                        tocFrame.setVisibility(View.VISIBLE);
                        notFindInfo.setVisibility(View.GONE);
                        // A fresh adapter is set on each load, over the shared tocTitle list.
                        tocListAdapter = new TocListAdapter(tocTitle, R.color.black);
                        tocFrame.setAdapter(tocListAdapter);
                        tocListAdapter.notifyDataSetChanged();
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        };
        gjr.readDataFromWeb(false, false);
    }

    /**
     * Adapter over the contents labels. It inflates a new row on each call and picks the row
     * layout from the page's RTL flag.
     */
    class TocListAdapter extends BaseAdapter {
        ArrayList<String> tocList;
        int color;

        /**
         * Keeps the list itself rather than a copy, so clearing tocTitle in getTableOfContents
         * empties it too.
         */
        TocListAdapter(ArrayList<String> tocList, int color) {
            this.tocList = tocList;
            this.color = color;
        }

        @Override
        public int getCount() {
            // The row count follows tocList directly.
            return tocList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are built by position from tocList, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            // One row per position, with its title in the app font.
            View row = inflater.inflate(RTL ? R.layout.item_of_list_toc_bo : R.layout.item_of_list_toc_bo_ltr, parent, false);
            TextView title = (TextView) row.findViewById(R.id.titleOfToc);
            title.setTypeface(MainActivity.font_app3(getActivity()));
            title.setText(tocList.get(position));


            return row;
        }
    }


}
