/*
 * Robolectric tests drive MainActivity through its library tab: a dashboard of five counted
 * sections, the book grid with search, the wish list behind a login, and the sync that merges the
 * user's server books, unsent reading states and epub files found in the main storage folder. Each
 * test seeds state through ConfigClass, HoldBook rows or epublib-written files, calls start(),
 * then waits with the rule's await and idle before asserting on the shown fragment, adapter
 * counts, started intents and database rows. The helpers that read the activity field, such as
 * sections(), need start() to have run first. Static state that outlives a test is reset in setUp
 * and tearDown.
 */
package com.quarevex;

import static com.soldaria.AccountRun.await;
import static com.soldaria.AccountRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.BooksSQLiteHelper;
import com.altezo.DownloadService;
import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.dorririx.GetLocalBooks;
import com.dorririx.PersianClass;
import com.model.HoldBook;
import com.model.StaticStringClass;
import com.selbenor.LoginDialog;
import com.soldaria.AccountRun;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.welnonex.ReadingBookHelpActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

/** The library from the bottom bar (dashboard, lists, wish list) and the sync of the user's books. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * The rule's ctx is read by the field initialiser below, which Java runs after this one, so
     * the rule must already hold its context when the test instance is built.
     */
    @Rule
    public final AccountRun run = new AccountRun();
    private final Context ctx = run.ctx;
    /**
     * Set by start(); null in tests that never call it, such as the database test.
     */
    private MainActivity activity;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Both collections are static and persist between tests in one JVM; clearing them keeps
        // one test's entries out of the next test's results.
        GeneralJSONReader.cacheMap.clear();
        DownloadService.waiting_list.clear();
    }

    @After
    public void tearDown() {
        // The wish-list test lowers this static page size to 1; restoring 15 here, even when that
        // test fails, keeps later tests on the normal page size.
        Favorites.DEFAULT_RESULT_SIZE = 15;
    }

    private void signIn() {
        // Stores credentials with user id 1; the shouldSync flag marks a pending sync, and the
        // first test checks that starting the activity clears it.
        ConfigClass.saveUserNameAndPasswordAndID(ctx, "reader@example.com", "reader1234", 1);
        ConfigClass.setShouldSync(ctx, true);
    }

    private void start() {
        // setup() takes the activity through create, start and resume; idle() then lets the work
        // those callbacks posted run before any assertion.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private Fragment shown() {
        // The fragment in frame_container is the one on screen; tests check its type to learn
        // which section the activity shows.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private ListView sections() {
        activity.findViewById(R.id.libraryNavBtn).performClick();
        idle();
        // Fails fast if the tab click lands elsewhere, before the cast and view lookup below could
        // throw a less clear error.
        assertTrue(shown() instanceof LibraryDashboard);
        return (ListView) shown().getView().findViewById(R.id.listOfLibraryTypes);
    }

    /** The count line of a dashboard section: 0 reading, 1 downloaded, 2 read, 3 wish list, 4 all. */
    private static String count(ListView sections, int row) {
        // getView with a null convertView inflates and binds a fresh row, so the count comes from
        // the adapter's current data even if the ListView was never laid out.
        View v = sections.getAdapter().getView(row, null, sections);
        return ((TextView) v.findViewById(R.id.value)).getText().toString();
    }

    private static String books(int n) {
        // The expected label: books(3) passes "3" through FarsiNumbers and appends the fixed word
        // and a trailing space, so it must equal the value text character for character.
        return String.format("%s کتاب ", PersianClass.FarsiNumbers(String.valueOf(n)));
    }

    private void open(ListView sections, int row) {
        // A click with a null view at the given position; idle runs twice so that work queued
        // during the first pass also finishes before the caller asserts.
        sections.performItemClick(null, row, 0);
        idle();
        idle();
    }

    private static File storage(String name) {
        // mkdirs runs first because a FileOutputStream on a missing folder throws.
        new File(MainActivity.getMainStorageFolder()).mkdirs();
        return new File(MainActivity.getMainStorageFolder(), name);
    }

    private void online(NetworkInfo network) {
        // Passing null makes the device look offline to ConnectivityManager; passing back a saved
        // NetworkInfo restores the connection.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /** A book file on the device with a cover inside. */
    private static void epub(String name) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 300x400 RGB PNG becomes the cover resource, so the local scan has an image to
        // take out of the file.
        ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "png", png);
        Book epub = new Book();
        epub.getMetadata().addTitle(name);
        epub.setCoverImage(new Resource(png.toByteArray(), "cover.png"));
        try (FileOutputStream out = new FileOutputStream(storage(name))) {
            new EpubWriter().write(epub, out);
        }
    }

    /** The sample of 103 on the device under name, with its cached book data beside it. */
    private static void sample103(String name) throws Exception {
        epub(name);
        try (FileOutputStream out = new FileOutputStream(storage(name + ".json"))) {
            // The sidecar named name plus ".json" carries id 103, the title, path and format; the
            // first test expects the database row to take its title from it.
            out.write(new JSONObject().put("book_id", "103").put("book_title", "بازار").put("path", "books/103.epub")
                    .put("format", "epub").toString().getBytes("UTF-8"));
        }
    }

    /** The grid's cell at a position, laid out and bound as the screen shows it. */
    private static View cell(RecyclerView grid, int position) {
        // A RecyclerView binds view holders only during layout, so measuring and laying out at
        // 1080x1920 first keeps findViewHolderForAdapterPosition from returning null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void syncAtStartAddsTheUsersBooksKeepsUnsentStatesAndListsLocalFiles() throws Exception {
        signIn();
        // 104, read on this device while offline: not yet on the server
        new HoldBook(ctx, new JSONObject().put("book_id", "104").put("path", "books/104.epub").put("bought", true), true);
        NetworkInfo network = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        online(null);
        // The status is saved while no network is active, so it stays an undelivered row that the
        // later sync must send.
        HoldBook.setBookStatus(ctx, "104", true, false, false);
        // The saved network is restored before start so the startup sync can reach the server.
        online(network);
        // a sample on the device with its cached data and a cover inside the file
        sample103("sample_103_nemune.epub");

        start();
        ListView sections = sections();
        // Three in all: the server's books 101 and 104, with the local 104 row merged rather than
        // counted twice, plus the sample 103 found on the device.
        await(() -> count(sections, 4).equals(books(3)));

        BooksSQLiteHelper db = new BooksSQLiteHelper(ctx);
        assertEquals("The Last Signal", db.getBook("104.epub").Name);
        // The title came from the server while the reading flag set offline survived, so the merge
        // does not overwrite a state the server has not yet received.
        assertTrue(db.getBook("104.epub").reading);
        assertEquals("بازار", db.getBook("sample_103_nemune.epub").Name);
        assertTrue(storage("sample_103_nemune.epub.jpg").exists());
        // Reading counts only 104; downloaded counts only the sample, since no 104.epub file
        // exists yet.
        assertEquals(books(1), count(sections, 0));
        assertEquals(books(1), count(sections, 1));
        assertFalse(ConfigClass.getShouldSync(ctx));
        // the state read offline reached the server and the row is marked delivered
        await(() -> new BooksSQLiteHelper(ctx).getAllUnDeliveredBooks().isEmpty());
        RecyclerView top = (RecyclerView) shown().getView().findViewById(R.id.rowOfTopBookInDashLibrary);
        // The top row holds one book, 104, the one marked as being read.
        assertEquals(1, top.getAdapter().getItemCount());
        // its cover starts the download of 104, which isn't on the device
        cell(top, 0).findViewById(R.id.thumbnail).performClick();
        assertEquals(storage("104.epub").getPath(), shadowOf(activity).getNextStartedService().getStringExtra(DownloadService.FINAL_PATH));
        assertEquals(View.GONE, shown().getView().findViewById(R.id.noBook).getVisibility());

        // offline, the sync button fails and changes nothing
        online(null);
        // The flag is raised again by hand, so the assertions show that a failed offline sync
        // leaves it set and the counts untouched.
        ConfigClass.setShouldSync(ctx, true);
        activity.findViewById(R.id.syncBtnActionBar).performClick();
        idle();
        assertTrue(ConfigClass.getShouldSync(ctx));
        assertEquals(books(3), count(sections, 4));

        // back from a payment to the running app: the flag brings the sync
        online(network);
        // newIntent reaches the already running activity, and the still-set flag makes it sync
        // again; the extras make it show the dashboard.
        controller.newIntent(new Intent(ctx, MainActivity.class).putExtra("showDashboardLibrary", "").putExtra("showingLibrary", "showingLibrary"));
        await(() -> !ConfigClass.getShouldSync(ctx));
        assertTrue(shown() instanceof LibraryDashboard);
    }

    @Test
    public void theDatabaseMatchesTheWholeFileName() throws Exception {
        BooksSQLiteHelper db = new BooksSQLiteHelper(ctx);
        // 4.epub is part of 104.epub's name
        new HoldBook(ctx, new JSONObject().put("book_id", "104").put("book_title", "The Last Signal").put("path", "books/104.epub").put("bought", true), true);
        // "4.epub" is a suffix of "104.epub", so a partial match would wrongly find 104's row; an
        // absent book comes back as a row with an empty Name, not null.
        assertFalse(db.isInList("4.epub"));
        assertEquals("", db.getBook("4.epub").Name);
        new HoldBook(ctx, new JSONObject().put("book_id", "4").put("book_title", "Four").put("path", "books/4.epub").put("bought", true), true);
        // The second identical insert must neither throw nor touch 104's row.
        new HoldBook(ctx, new JSONObject().put("book_id", "4").put("book_title", "Four").put("path", "books/4.epub").put("bought", true), true);
        assertEquals("The Last Signal", db.getBook("104.epub").Name);
        HoldBook.setTimeModifyForBook(ctx, "4.epub");
        // Updating the time of 4.epub must leave 104's lastModify at its initial 0.
        assertEquals(0L, (long) db.getBook("104.epub").lastModify);
        db.deleteBook("4.epub");
        assertTrue(db.isInList("104.epub"));
        assertFalse(db.isFavorit("4"));

        // a wish that is taken back: the same sample row
        HoldBook wish = new HoldBook(ctx, new JSONObject().put("book_id", "105").put("path", "books/105.epub").put("favorite", "true"));
        // Saved as a favourite, then updated again with favorite false, so the later check shows
        // the second call removes the mark rather than adding a duplicate.
        wish.updateFavDB();
        wish.favorite = false;
        wish.updateFavDB();
        assertFalse(db.isFavorit("105"));
    }

    @Test
    public void localScanKeepsUpperCaseNamesAndACancelledScanDeliversNothing() throws Exception {
        signIn();
        // The upper-case extension must still be found by the scan, and the row is keyed by the
        // name exactly as written.
        sample103("sample_103_nemune.EPUB");
        start();
        ListView sections = sections();
        await(() -> count(sections, 4).equals(books(3)));
        assertEquals("بازار", new BooksSQLiteHelper(ctx).getBook("sample_103_nemune.EPUB").Name);

        GetLocalBooks scan = new GetLocalBooks(ctx, false);
        boolean[] delivered = {false};
        scan.getBooksCompleteListener = books -> delivered[0] = true;
        // Cancelled right after execute; AsyncTask reports FINISHED after cancellation too, so
        // awaiting that status and then finding the listener unfired shows that a cancelled scan
        // delivers nothing.
        scan.execute();
        scan.cancelGetBooks();
        await(() -> scan.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(delivered[0]);
    }

    @Test
    public void emptyLibraryShowsItsHelpOnceAndSendsToTheStore() {
        start();
        ListView sections = sections();
        for (int row = 0; row < 5; row++)
            assertEquals(books(0), count(sections, row));
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.noBook).getVisibility());
        // With no books, the help screen is started for result with REQUEST_HELP after a delay
        // that idle(600) lets pass.
        idle(600);
        ShadowActivity.IntentForResult help = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ReadingBookHelpActivity.class.getName(), help.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_HELP, help.requestCode);

        open(sections, 4);
        assertTrue(shown() instanceof Library);
        assertEquals(activity.getString(R.string.allMyBooks), activity.titleOfSection.getText().toString());
        View library = shown().getView();
        assertEquals(View.VISIBLE, library.findViewById(R.id.libraryIsEmpty).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backBtnActionBar).getVisibility());
        // The empty list's button leads to the Store fragment, and the back button is visible so
        // the user can return.
        library.findViewById(R.id.selectBookBtn).performClick();
        idle();
        assertTrue(shown() instanceof Store);

        // back twice: the empty list, then the dashboard, whose help doesn't come again
        activity.findViewById(R.id.backBtnActionBar).performClick();
        idle();
        activity.findViewById(R.id.backBtnActionBar).performClick();
        idle();
        assertTrue(shown() instanceof LibraryDashboard);
        idle(600);
        // The second visit to the dashboard starts no help, so it is shown only once.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void wishListAsksForLoginThenPagesTheFavouritesIntoTheDatabase() {
        // With one favourite per page, the two favourites need two requests, which tests the
        // paging.
        Favorites.DEFAULT_RESULT_SIZE = 1;
        start();
        open(sections(), 3);
        // Signed out, tapping the wish list keeps the dashboard and opens a LoginDialog instead.
        assertTrue(shown() instanceof LibraryDashboard);
        LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        ((EditText) login.findViewById(R.id.emailValue)).setText("reader@example.com");
        ((EditText) login.findViewById(R.id.passValue)).setText("reader1234");
        login.findViewById(R.id.loginBtn).performClick();
        await(() -> shown() instanceof Favorites);
        assertEquals(activity.getString(R.string.wishBooks), activity.titleOfSection.getText().toString());

        // one book a page: the next page comes as the grid is laid out
        RecyclerView grid = ((Favorites) shown()).mListView;
        // The second page is requested as the grid lays out its first cell; both pages end up in
        // the adapter, the database and the stored favourite count.
        await(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(2, new BooksSQLiteHelper(ctx).getAllFavBooks().size());
        assertEquals(2, ConfigClass.getFavCount(ctx));
        assertEquals(View.GONE, shown().getView().findViewById(R.id.libraryIsEmpty).getVisibility());
        // Wish-list cells show the sample badge.
        assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.thumbnailSample).getVisibility());
    }

    @Test
    public void gridOpensBooksOnTheDeviceDownloadsTheOthersFiltersAndRefreshes() throws Exception {
        signIn();
        start();
        // The startup sync has stored the server's two books, 101 and 104, before any files are
        // written.
        await(() -> new BooksSQLiteHelper(ctx).getAllBooks().size() == 2);
        // the bought book 101 is on the device, 104 isn't; a sample of 103 is on the device too
        byte[] full = new URL(ConfigClass.getURLFromRequest(ConfigClass.getBasicFIDIBOAPIRequest(ctx, StaticStringClass.DOWNLOAD_BOOK, true)
                .addParam("book_id", "101"))).openStream().readAllBytes();
        // 101's file is fetched with the same request the app builds and saved in main storage, so
        // the grid sees it as on the device.
        try (FileOutputStream out = new FileOutputStream(storage("101.epub"))) {
            out.write(full);
        }
        new HoldBook(ctx, new JSONObject().put("book_id", "103").put("book_title", "Sample 103").put("path", "books/103.epub")
                .put("format", "epub"), true);
        epub("sample_103_nemune.epub");

        ListView sections = sections();
        open(sections, 4);
        RecyclerView grid = ((Library) shown()).mListView;
        // Three rows: 101, 104 and the sample 103, whose epub sits beside the HoldBook row.
        assertEquals(3, grid.getAdapter().getItemCount());
        // last used first: the sample was added just now, 104 came out after 101
        assertEquals("Sample 103", ((TextView) cell(grid, 0).findViewById(R.id.lbl_name)).getText().toString());
        assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.thumbnailSample).getVisibility());
        assertEquals(View.GONE, cell(grid, 1).findViewById(R.id.thumbnailSample).getVisibility());

        cell(grid, 0).performClick();
        // A sample opens straight in the reader activity with isSample set, with no download or
        // password step.
        ShadowActivity.IntentForResult sample = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("net.nightwhistler.pageturner.activity.ReadingActivity", sample.intent.getComponent().getClassName());
        assertTrue(sample.intent.getBooleanExtra("isSample", false));

        ((EditText) shown().getView().findViewById(R.id.search_phrase)).setText("signal");
        // "signal" matches "The Last Signal", so the filter ignores case and leaves only 104.
        await(() -> grid.getAdapter().getItemCount() == 1);
        // 104 has no file, so its click starts DownloadService with a path in main storage and
        // adds it to the static waiting list.
        cell(grid, 0).performClick();
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(storage("104.epub").getPath(), download.getStringExtra(DownloadService.FINAL_PATH));
        assertTrue(DownloadService.waitingListContains("104.epub"));

        ((EditText) shown().getView().findViewById(R.id.search_phrase)).setText("");
        await(() -> grid.getAdapter().getItemCount() == 3);
        View bought = cell(grid, 2);
        assertEquals("باغ انار", ((TextView) bought.findViewById(R.id.lbl_name)).getText().toString());
        // Unlike the sample, the bought book needs a server round trip, so the reader intent is
        // awaited rather than read at once.
        bought.performClick();
        // its password comes from the server first, then the reader opens
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult reader = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("101", reader.intent.getStringExtra("bookId"));
        assertEquals(storage("101.epub").getPath(), reader.intent.getData().toString());
        assertEquals(MainActivity.REQUEST_READER, reader.requestCode);

        // the free book 102, taken on another device, comes with the sync button; the refilled grid keeps the phrase
        new URL(ConfigClass.getURLFromRequest(ConfigClass.getBasicFIDIBOAPIRequest(ctx, StaticStringClass.DOWNLOAD_BOOK, true)
                .addParam("book_id", "102"))).openStream().readAllBytes();
        ((EditText) shown().getView().findViewById(R.id.search_phrase)).setText("نشر");
        // The phrase matches one book; after the sync adds 102 the grid shows two, so the refill
        // reapplies the phrase, and clearing it shows all four.
        await(() -> grid.getAdapter().getItemCount() == 1);
        activity.findViewById(R.id.syncBtnActionBar).performClick();
        await(() -> grid.getAdapter().getItemCount() == 2);
        ((EditText) shown().getView().findViewById(R.id.search_phrase)).setText("");
        await(() -> grid.getAdapter().getItemCount() == 4);

        // back on the dashboard, the downloaded list grows when the download service reports
        activity.findViewById(R.id.backBtnActionBar).performClick();
        idle();
        open((ListView) shown().getView().findViewById(R.id.listOfLibraryTypes), 1);
        RecyclerView downloaded = ((Library) shown()).mListView;
        // Downloaded holds 101 and the sample; 102's bytes were fetched but not saved as a file.
        assertEquals(2, downloaded.getAdapter().getItemCount());
        epub("104.epub");
        // Writing 104.epub and then broadcasting BOOK_DOWNLOADED_KEY makes the open list reload,
        // so it grows to three.
        activity.sendBroadcast(new Intent(DownloadService.BOOK_DOWNLOADED_KEY));
        idle();
        assertEquals(3, downloaded.getAdapter().getItemCount());

        // turned to landscape: the list made again from its arguments reads the same books
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals(3, ((Library) shown()).mListView.getAdapter().getItemCount());
    }
}
