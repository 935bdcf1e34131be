/*
 * Browses the store inside MainActivity under Robolectric: the category tree, Store lists with
 * their sort orders, paging, reloads and network changes, the author's list in StoreSpecialBooks,
 * Search, and both book request forms. Requests are checked as the app sent them: sent reads each
 * logged URL under MainRequestEncrypted, decrypts its payload and keeps those of one method.
 * params then flattens chosen fields of each request into one string for a single assertion. The
 * page sizes in Store and Library and ConfigClass.storeId are static, so tests that change them
 * rely on tearDown to put them back. The local await advances the clock in rounds, and scrollToEnd
 * keeps scrolling to the last row until enough rows have come.
 */
package com.quarevex;

import static com.soldaria.AccountRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.adapter.AdapterForCategoryList;
import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.fennodor.reader.BuildConfig;
import com.fennodor.requestsClasses.APIEncryption;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.model.HoldBook;
import com.prireTra.BookRequestFragmentDialog;
import com.soldaria.AccountRun;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.welnonex.SearchHelpActivity;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLog;

/** Browsing the store from MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Message shown when a book request is sent without a title; both request forms show the same
     * one.
     */
    private static final String NO_NAME = "لطفا نام کتاب را وارد کنید";
    @Rule
    public final AccountRun run = new AccountRun();
    private MainActivity activity;

    @Before
    public void setUp() {
        // Cleared before main() so the first screen's requests go to the server rather than to a
        // reply cached by an earlier test.
        GeneralJSONReader.cacheMap.clear();
        activity = AccountRun.main();
    }

    @After
    public void tearDown() {
        // Restored to fixed numbers, not to values saved in setUp, so a different default in Store
        // or Library would leak into later tests.
        Store.RESULT_SIZE_GRID = 20;
        Store.RESULT_SIZE_LIST = 15;
        Store.THRESHOLD_SIZE_LIST = 5;
        Library.DEFAULT_RESULT_SIZE = 15;
        ConfigClass.storeId = BuildConfig.Store_ID;
    }

    /** Waits with the clock advancing 20 ms a round, then lets what was posted meanwhile run. */
    private static void await(String what, BooleanSupplier done) {
        AccountRun.await("timed out: " + what, 20, done);
        // idle after the wait runs whatever the last round posted before the caller asserts.
        idle(20);
    }

    /** Scrolls to the last row, as a user does, while more is expected. */
    private static void scrollToEnd(RecyclerView view, BooleanSupplier done) {
        // A wall-clock limit of 15 seconds; if it is reached the loop just stops, and the caller's
        // assertion reports the failure.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            view.scrollToPosition(view.getAdapter().getItemCount() - 1);
            idle(50);
            // parkNanos gives the request threads 20 ms of real time, which advancing the clock
            // alone does not.
            LockSupport.parkNanos(20_000_000);
        }
        // One more scroll and idle run even when done already holds, so a supplier of true scrolls
        // to the end once.
        view.scrollToPosition(view.getAdapter().getItemCount() - 1);
        idle(300);
    }

    /** The requests of a method as the app sent them (GeneralJSONReader logs each URL), decrypted. */
    private static List<JSONObject> sent(String method) {
        List<JSONObject> out = new ArrayList<>();
        try {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainRequestEncrypted")) {
                // The payload follows "data=", hence the + 5, and is URL-decoded before use.
                String data = URLDecoder.decode(item.msg.substring(item.msg.indexOf("data=") + 5), "UTF-8");
                // The first 8 characters are appended to EncryptionFirstKey to form the key, and
                // the rest of the payload is what gets decrypted.
                JSONObject req = new JSONObject(APIEncryption.decrypt(data.substring(8), FIDIBOAPIRequest.EncryptionFirstKey + data.substring(0, 8)));
                if (req.getString("method").equals(method))
                    out.add(req);
            }
        } catch (Exception e) {
            // A log entry that cannot be read fails the test instead of being skipped.
            throw new AssertionError(e);
        }
        return out;
    }

    private static String params(List<JSONObject> requests, String... names) {
        List<String> out = new ArrayList<>();
        for (JSONObject req : requests) {
            StringBuilder s = new StringBuilder();
            // opt yields null for a field the request lacks, which append writes as "null"; fields
            // are joined by "|", so category 348, page 1 and no time give "348|1|null".
            for (String name : names)
                s.append(s.length() > 0 ? "|" : "").append(req.opt(name));
            out.add(s.toString());
        }
        return out.toString();
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The book ids that Store holds, in order. */
    @SuppressWarnings("unchecked")
    private static String ids(Store store) throws ReflectiveOperationException {
        // list is private in Store, so it is read by reflection.
        Field f = Store.class.getDeclaredField("list");
        f.setAccessible(true);
        List<String> out = new ArrayList<>();
        for (HoldBook b : (List<HoldBook>) f.get(store))
            out.add(b.BookId);
        return out.toString();
    }

    /** The text of the last message bar (SuperToastView or SuperMessageView). */
    private static String lastMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d.findViewById(R.id.messageView);
        // Falls back to messageViewAction when the bar has no messageView; a dialog with neither
        // throws.
        return (t != null ? t : (TextView) d.findViewById(R.id.messageViewAction)).getText().toString();
    }

    private static void click(ExpandableListView list, int group, int child) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // A negative child means the group row itself; the packed position is turned into the flat
        // one that performItemClick takes.
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group) : ExpandableListView.getPackedPositionForChild(group, child);
        list.performItemClick(null, list.getFlatListPosition(packed), child < 0 ? a.getGroupId(group) : a.getChildId(group, child));
    }

    private static int group(ExpandableListView list, String title) {
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
            if (title.equals(((AdapterForCategoryList.ListItem) list.getExpandableListAdapter().getGroup(i)).title))
                return i;
        // Returns -1 when no group has the title, which makes the click that follows fail.
        return -1;
    }

    private Store awaitStore(String category, int books) {
        // Matching the category as well keeps a previous Store with the same row count from
        // passing.
        await("store " + category, () -> current() instanceof Store && ((Store) current()).category.equals(category)
                && ((Store) current()).adapterRecycleTypeForStore.getItemCount() == books);
        return (Store) current();
    }

    /** Taps the action bar's refresh button and waits for its reply, which hides the loading bar. */
    private void refresh() {
        View bar = activity.findViewById(R.id.progressLoading);
        // The bar is shown first so the wait ends only when the reply hides it, not because it was
        // already hidden.
        bar.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.syncBtnActionBar).performClick();
        await("reload", () -> bar.getVisibility() == View.GONE);
    }

    private void setOnline(NetworkInfo info) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // The broadcast is sent after the network info is set, so receivers reading it see the new
        // state; null means offline.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(20);
    }

    @Test
    public void categoryTreeOpensTheStoreForLeavesThirdLevelAndAllRows() throws Exception {
        activity.findViewById(R.id.categoryNavBtn).performClick();
        await("category screen", () -> current() instanceof StoreCategory);
        StoreCategory screen = (StoreCategory) current();
        ExpandableListView top = screen.list_categories, level3 = screen.listView_level3;
        // The tree from the server has six top-level groups.
        await("server tree", () -> top.getExpandableListAdapter().getGroupCount() == 6);

        int literature = group(top, "ادبیات");
        click(top, literature, -1);
        assertTrue(top.isGroupExpanded(literature));
        // the "all" row first, then the sub-categories
        assertEquals(-348, top.getExpandableListAdapter().getChildId(literature, 0));
        assertEquals(317, top.getExpandableListAdapter().getChildId(literature, 1));

        // a child with children opens the third level behind a back row
        click(top, literature, 1);
        assertEquals(View.VISIBLE, level3.getVisibility());
        assertEquals(View.GONE, top.getVisibility());
        // Group id -1 is the back row, placed ahead of the three sub-categories.
        assertEquals(-1, level3.getExpandableListAdapter().getGroupId(0));
        assertEquals(4, level3.getExpandableListAdapter().getGroupCount());
        click(level3, 0, -1);
        assertEquals(View.GONE, level3.getVisibility());
        assertEquals(View.VISIBLE, top.getVisibility());

        // a leaf of the third level opens its store
        click(top, literature, 1);
        click(level3, group(level3, "ایرانی"), -1);
        // Category 318 holds one book, 101.
        assertEquals("[101]", ids(awaitStore("318", 1)));
        assertEquals("ایرانی", activity.titleOfSection.getText().toString());

        // the "all" row of a group opens the group's own category
        activity.getSupportFragmentManager().popBackStackImmediate();
        // The category screen is rebuilt on return, so its list is fetched again and expanded only
        // if it came back collapsed.
        ExpandableListView again = ((StoreCategory) current()).list_categories;
        if (!again.isGroupExpanded(literature))
            click(again, literature, -1);
        click(again, literature, 0);
        awaitStore("348", 3);
        assertEquals("ادبیات", activity.titleOfSection.getText().toString());
    }

    @Test
    public void storeSortOrdersPickTheRequestAndAFailureShowsTheRetryBar() throws Exception {
        // the sortMode of newInstance is the first order
        ConfigClass.replaceFragment(activity, Store.newInstance("348", 4));
        awaitStore("348", 3);
        // So far only the request for the first order has been sent.
        assertEquals(1, sent("books.lastpublish").size());

        // Popup row i picks methods[i]; rows 1 and 2 both use books.bestseller, and row 2 adds
        // time "all", which params shows as "348|1|all".
        String[] methods = {"category.books", "books.bestseller", "books.bestseller", "books.recent", "books.lastpublish"};
        String[] orders = {"[102, 101, 109]", "[101, 102, 109]", "[101, 109, 102]", "[102, 101, 109]", "[101, 102, 109]"};
        for (int i = 0; i < 5; i++) {
            // Counting first lets the check look only at the one request this choice sent.
            int before = sent(methods[i]).size();
            ((Store) current()).txt_filter.performClick();
            ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
            assertEquals(5, popup.getListView().getAdapter().getCount());
            popup.performItemClick(i);
            Store store = awaitStore("348", 3);
            List<JSONObject> reqs = sent(methods[i]);
            assertEquals(before + 1, reqs.size());
            assertEquals("[348|1|" + (i == 2 ? "all" : "null") + "]", params(reqs.subList(before, before + 1), "category_id", "page", "time"));
            assertEquals(orders[i], ids(store));
        }

        // the server is gone: the refresh button's RETRY_LOADING fails and the retry bar shows
        int port = run.server.port();
        run.server.stop();
        activity.findViewById(R.id.syncBtnActionBar).performClick();
        await("retry bar", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && lastMessage().equals(activity.getString(R.string.errorInMoreLoading)));
        // The failed reload leaves the list empty.
        assertEquals(0, ((Store) current()).adapterRecycleTypeForStore.getItemCount());
        run.restart(port);
        ShadowDialog.getLatestDialog().findViewById(R.id.syncActionImg).performClick();
        awaitStore("348", 3);

        // the network comes back: INTERNET_FENNODOR loads the page again
        NetworkInfo online = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        int before = sent("books.lastpublish").size();
        setOnline(null);
        // Going offline and back makes the app load the page once more.
        setOnline(online);
        await("reload", () -> sent("books.lastpublish").size() == before + 1);
        awaitStore("348", 3);
    }

    @Test
    public void aStoreReloadDropsItsRowsFromTheListShownAndAPageCutShortByLeavingLoadsOnReturn() throws Exception {
        activity.showStore(Library.CATEGORY_RECENT_BOOKS);
        Store store = awaitStore(Library.CATEGORY_RECENT_BOOKS, 9);
        scrollToEnd(store.recyclerView, () -> true);
        // the refresh button while the list is scrolled down: the rows go before the reply, and the list scrolls back over them
        run.whileServerWaits(() -> {
            activity.findViewById(R.id.syncBtnActionBar).performClick();
            idle();
            store.recyclerView.scrollBy(0, -5000);
            idle(50);
        });
        // The reload ends with the same nine rows.
        awaitStore(Library.CATEGORY_RECENT_BOOKS, 9);

        // four books a page, the next one asked for at the last row; the app goes to the background while page 1 is on its way
        Store.RESULT_SIZE_LIST = 4;
        Store.THRESHOLD_SIZE_LIST = 1;
        // Cleared so that the new activity's first page is really requested.
        GeneralJSONReader.cacheMap.clear();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        run.whileServerWaits(() -> {
            activity.showStore(Library.CATEGORY_RECENT_BOOKS);
            idle(50);
            // The activity is paused and stopped inside the block, while the page-1 reply is still
            // held.
            app.pause().stop();
        });
        app.restart().resume();
        Store paged = awaitStore(Library.CATEGORY_RECENT_BOOKS, 4);
        // another screen and back: the first page is read again and the next pages follow it
        ConfigClass.replaceFragment(activity, new Fragment());
        idle(50);
        activity.getSupportFragmentManager().popBackStackImmediate();
        // At four books a page, nine books take pages of 4, 4 and 1.
        scrollToEnd(paged.recyclerView, () -> paged.adapterRecycleTypeForStore.getItemCount() == 9);
        // All nine arrive in the server's order with no row twice, even though page 1 was
        // requested again.
        assertEquals("[108, 102, 104, 101, 106, 105, 109, 103, 107]", ids(paged));
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletStorePagesInTwoColumnsUntilTheCountAndSpecialIdsPickTheirLists() throws Exception {
        // Four books a page in the grid, so nine books take pages 1, 2 and 3.
        Store.RESULT_SIZE_GRID = 4;
        activity.showStore(Library.CATEGORY_RECENT_BOOKS);
        await("first page", () -> current() instanceof Store && ((Store) current()).adapterRecycleTypeForStore.getItemCount() >= 4);
        Store store = (Store) current();
        // A large screen lays the store out in two columns.
        assertEquals(2, store.mLayoutManager.getSpanCount());
        scrollToEnd(store.recyclerView, () -> store.adapterRecycleTypeForStore.getItemCount() == 9);
        assertEquals("[1, 2, 3]", params(sent("books.recent"), "page"));
        assertEquals("[108, 102, 104, 101, 106, 105, 109, 103, 107]", ids(store));
        // a reload of the last page replaces its row
        refresh();
        // refresh asks again for page 3 only, and the list keeps its nine rows with no duplicates.
        assertEquals("[1, 2, 3, 3]", params(sent("books.recent"), "page"));
        assertEquals("[108, 102, 104, 101, 106, 105, 109, 103, 107]", ids(store));

        activity.showStore(Library.CATEGORY_TOP_SELLERS);
        await("top sellers", () -> sent("books.bestseller").size() > 0);
        // The top-sellers list is requested without a category_id.
        assertFalse(sent("books.bestseller").get(0).has("category_id"));
        activity.showStore(Library.CATEGORY_RECOMMENDED);
        await("recommended", () -> sent("books.recommended").size() > 0);
    }

    @Test
    public void authorOfABookPageListsTheAuthorsBooksPageByPage() throws Exception {
        // One book a page, so the author's two books need two pages.
        Library.DEFAULT_RESULT_SIZE = 1;
        activity.showStore("195");
        Store store = awaitStore("195", 1);
        await("row", () -> store.recyclerView.getChildCount() == 1);
        store.recyclerView.getChildAt(0).performClick();
        await("book page", () -> activity.findViewById(R.id.author_OV) != null
                && "Helen Marsh".equals(((TextView) activity.findViewById(R.id.author_OV)).getText().toString()));
        int shelf = sent("author.books").size(); // the book page's own shelf of the author
        activity.findViewById(R.id.author_OV).performClick();
        await("author's books", () -> current() instanceof StoreSpecialBooks);
        StoreSpecialBooks books = (StoreSpecialBooks) current();
        scrollToEnd(books.recyclerView, () -> books.adapterRecycleTypeForStore.getItemCount() == 2);
        assertEquals(2, books.adapterRecycleTypeForStore.getItemCount());
        assertEquals("آثار Helen Marsh", activity.titleOfSection.getText().toString());
        List<JSONObject> reqs = sent("author.books");
        // subList skips the shelf request counted above, leaving pages 1 and 2 for author 4.
        assertEquals("[4|1, 4|2]", params(reqs.subList(shelf, reqs.size()), "author_id", "page"));
        refresh();
        // The refresh adds one request, for shelf + 3 in all, and the list stays at two rows.
        assertEquals(shelf + 3, sent("author.books").size());
        assertEquals(2, books.adapterRecycleTypeForStore.getItemCount());
    }

    @Test
    public void searchPagesResetsAndClearsItsListOnEveryPath() throws Exception {
        // Two results a page, so six results take three pages.
        Library.DEFAULT_RESULT_SIZE = 2;
        activity.findViewById(R.id.searchNavBtn).performClick();
        await("search", () -> current() instanceof Search);
        // the help shows once
        idle(100);
        // The help screen starts on the first visit only; the second visit below starts nothing.
        assertEquals(SearchHelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.vitrinNavBtn).performClick();
        activity.findViewById(R.id.searchNavBtn).performClick();
        await("search again", () -> current() instanceof Search);
        idle(100);
        assertNull(shadowOf(activity).getNextStartedActivity());

        Search search = (Search) current();
        EditText phrase = activity.findViewById(R.id.search_phrase);
        phrase.setText("نشر");
        phrase.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // six books of the two Persian publishers, two a page
        scrollToEnd(search.recyclerView, () -> search.list.size() == 6);
        assertEquals("[نشر|1, نشر|2, نشر|3]", params(sent("books.search"), "keyword", "page"));
        assertEquals(6, search.list.size());
        assertEquals(View.VISIBLE, search.searchResetBtn.getVisibility());

        search.searchResetBtn.performClick();
        // Reset clears the phrase, shows the search button again and empties the list.
        assertEquals("", phrase.getText().toString());
        assertEquals(View.VISIBLE, search.searchActionBtn.getVisibility());
        await("reset", () -> search.recyclerView.getChildCount() == 0);

        // offline: no request, and the old rows go
        phrase.setText("باران");
        search.searchActionBtn.performClick();
        await("one result", () -> search.recyclerView.getChildCount() == 1);
        NetworkInfo online = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setOnline(null);
        search.searchActionBtn.performClick();
        await("offline", () -> search.recyclerView.getChildCount() == 0);
        assertEquals(activity.getString(R.string.no_internet), lastMessage());
        setOnline(online);

        // an empty query sends nothing
        search.searchActionBtn.performClick();
        await("one result", () -> search.recyclerView.getChildCount() == 1);
        phrase.setText("");
        int searches = sent("books.search").size();
        search.searchActionBtn.performClick();
        await("empty query", () -> search.recyclerView.getChildCount() == 0);
        assertEquals(searches, sent("books.search").size());

        // the session expired on the server: the app logs in again with it and sends the search again
        run.server.expireSessions();
        phrase.setText("باران");
        search.searchActionBtn.performClick();
        await("renewed", () -> search.recyclerView.getChildCount() == 1);
        // The session was renewed with exactly one user.login request.
        assertEquals(1, sent("user.login").size());

        // a failed request
        phrase.setText("باران");
        search.searchActionBtn.performClick();
        await("one result", () -> search.recyclerView.getChildCount() == 1);
        // With the server stopped, the search fails, clearing the row and showing the network
        // message.
        run.server.stop();
        search.searchActionBtn.performClick();
        await("failure", () -> search.recyclerView.getChildCount() == 0
                && lastMessage().equals("اشکال در شبکه اینترنت. دوباره امتحان کنید"));
    }

    @Test
    public void notFoundOffersTheBookRequestFormInStoreOneAndTheActionBarOpensItsDialog() throws Exception {
        activity.findViewById(R.id.searchNavBtn).performClick();
        await("search", () -> current() instanceof Search);
        Search search = (Search) current();
        EditText phrase = activity.findViewById(R.id.search_phrase);
        phrase.setText("باران");
        search.searchActionBtn.performClick();
        await("one result", () -> search.recyclerView.getChildCount() == 1);

        // nothing found in this store (12): the old rows go, no form
        phrase.setText("zzzz");
        search.searchActionBtn.performClick();
        await("not found", () -> sent("books.search").size() == 2 && search.recyclerView.getChildCount() == 0);
        assertEquals(View.GONE, search.bookRequestFrame.getVisibility());

        // In store 1, a search that finds nothing shows the request form instead.
        ConfigClass.storeId = "1";
        search.searchActionBtn.performClick();
        await("form", () -> search.bookRequestFrame.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.notFoundBook), search.notFoundBookTitle.getText().toString());
        search.sendRequestForBook.performClick();
        assertEquals(NO_NAME, lastMessage());
        assertEquals(0, sent("book.request").size());
        search.bookTitle.setText("کلیدر");
        search.bookAuthor.setText("دولت‌آبادی");
        search.sendRequestForBook.performClick();
        await("sent", () -> lastMessage().equals("درخواست کتاب با موفقیت ارسال شد"));

        // the action bar's book request button
        activity.bookRequest.performClick();
        idle(20);
        // The action bar's button shows BookRequestFragmentDialog under the tag "bookRequest".
        BookRequestFragmentDialog dialog = (BookRequestFragmentDialog) activity.getSupportFragmentManager().findFragmentByTag("bookRequest");
        View form = dialog.getDialog().findViewById(R.id.layoutOfBookRequest);
        form.findViewById(R.id.sendRequestForBook).performClick();
        assertEquals(NO_NAME, lastMessage());
        ((EditText) form.findViewById(R.id.bookTitle)).setText("سمفونی مردگان");
        ((EditText) form.findViewById(R.id.bookPublisher)).setText("ققنوس");
        form.findViewById(R.id.sendRequestForBook).performClick();
        // The dialog is removed once its request succeeds, the second book.request in all.
        await("dialog sent", () -> sent("book.request").size() == 2 && !dialog.isAdded());
        // A blank field is sent as an empty string rather than left out, since opt would print
        // null for a missing one.
        assertEquals("[کلیدر|دولت‌آبادی|, سمفونی مردگان||ققنوس]", params(sent("book.request"), "book_name", "author_name", "publisher_name"));
    }
}
