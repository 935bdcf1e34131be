package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.fennodor.requestsClasses.APIEncryption;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.fennodor.server.StoreServer;
import com.model.HoldBook;
import com.prireTra.BookRequestFragmentDialog;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.welnonex.SearchHelpActivity;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLog;

/** Issue 6: browsing the store from MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private StoreServer server;
    private String setting;
    private MainActivity activity;

    @Before
    public void setUp() {
        setting = System.getProperty("fennodor.server");
        server = StoreServer.start(0);
        System.setProperty("fennodor.server", "http://127.0.0.1:" + server.port() + "/");
        GeneralJSONReader.cacheMap.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        Store.RESULT_SIZE_GRID = 20;
        Library.DEFAULT_RESULT_SIZE = 15;
        ConfigClass.storeId = "12";
        if (setting == null)
            System.clearProperty("fennodor.server");
        else
            System.setProperty("fennodor.server", setting);
    }

    private static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            LockSupport.parkNanos(5_000_000);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The requests of a method as the app sent them (GeneralJSONReader logs each URL), decrypted. */
    private static List<JSONObject> sent(String method) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainRequestEncrypted")) {
            String data = URLDecoder.decode(item.msg.substring(item.msg.indexOf("data=") + 5), "UTF-8");
            JSONObject req = new JSONObject(APIEncryption.decrypt(data.substring(8), FIDIBOAPIRequest.EncryptionFirstKey + data.substring(0, 8)));
            if (req.getString("method").equals(method))
                out.add(req);
        }
        return out;
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static List<String> titles(List<HoldBook> books) {
        List<String> out = new ArrayList<>();
        for (HoldBook b : books)
            out.add(b.BookId);
        return out;
    }

    /** The text of the last message bar (SuperToastView / SuperMessageView). */
    private static String lastMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d.findViewById(R.id.messageView);
        return (t != null ? t : (TextView) d.findViewById(R.id.messageViewAction)).getText().toString();
    }

    private static void clickGroup(ExpandableListView list, int group) {
        long packed = ExpandableListView.getPackedPositionForGroup(group);
        list.performItemClick(null, list.getFlatListPosition(packed), list.getExpandableListAdapter().getGroupId(group));
    }

    private static void clickChild(ExpandableListView list, int group, int child) {
        long packed = ExpandableListView.getPackedPositionForChild(group, child);
        list.performItemClick(null, list.getFlatListPosition(packed), list.getExpandableListAdapter().getChildId(group, child));
    }

    private static int groupTitled(ExpandableListAdapter adapter, String title) {
        for (int i = 0; i < adapter.getGroupCount(); i++)
            if (title.equals(((com.adapter.AdapterForCategoryList.ListItem) adapter.getGroup(i)).title))
                return i;
        return -1;
    }

    private Store awaitStore(String category, int books) {
        try { await("store " + category, () -> current() instanceof Store && ((Store) current()).category.equals(category)
                && ((Store) current()).adapterRecycleTypeForStore.getItemCount() == books);
        } catch (AssertionError e) { throw new AssertionError(current() + (current() instanceof Store ? ((Store) current()).category + " " + ((Store) current()).adapterRecycleTypeForStore.getItemCount() : ""), e); }
        return (Store) current();
    }

    @Test
    public void categoryTreeOpensTheStoreForLeavesThirdLevelAndAllRows() {
        activity.findViewById(R.id.categoryNavBtn).performClick();
        await("category screen", () -> current() instanceof StoreCategory);
        StoreCategory screen = (StoreCategory) current();
        ExpandableListView top = screen.list_categories;
        await("server tree", () -> top.getExpandableListAdapter().getGroupCount() == 6);

        int literature = groupTitled(top.getExpandableListAdapter(), "ادبیات");
        clickGroup(top, literature);
        assertTrue(top.isGroupExpanded(literature));
        // the "all" row first, then the sub-categories
        assertEquals(-348, top.getExpandableListAdapter().getChildId(literature, 0));
        assertEquals(317, top.getExpandableListAdapter().getChildId(literature, 1));

        // a child with children opens the third level behind a back row
        clickChild(top, literature, 1);
        ExpandableListView level3 = screen.listView_level3;
        assertEquals(View.VISIBLE, level3.getVisibility());
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(-1, level3.getExpandableListAdapter().getGroupId(0));
        assertEquals(4, level3.getExpandableListAdapter().getGroupCount());
        clickGroup(level3, 0);
        assertEquals(View.GONE, level3.getVisibility());
        assertEquals(View.VISIBLE, top.getVisibility());

        // a leaf of the third level opens its store
        clickChild(top, literature, 1);
        clickGroup(level3, groupTitled(level3.getExpandableListAdapter(), "ایرانی"));
        Store store = awaitStore("318", 1);
        assertEquals("ایرانی", activity.titleOfSection.getText().toString());
        assertEquals("101", store.adapterRecycleTypeForStore.getItemCount() == 1 ? titles(storeList(store)).get(0) : "");

        // the "all" row of a group opens the group's own category
        activity.getSupportFragmentManager().popBackStackImmediate();
        StoreCategory back = (StoreCategory) current();
        if (!back.list_categories.isGroupExpanded(literature))
            clickGroup(back.list_categories, literature);
        clickChild(back.list_categories, literature, 0);
        awaitStore("348", 3);
        assertEquals("ادبیات", activity.titleOfSection.getText().toString());
    }

    @Test
    public void storeSortOrdersPickTheRequestAndAFailureShowsTheRetryBar() throws Exception {
        // the sortMode of newInstance is the first order
        ConfigClass.replaceFragment(activity, Store.newInstance("348", 4));
        awaitStore("348", 3);
        assertEquals(1, sent("books.lastpublish").size());

        String[] methods = {"category.books", "books.bestseller", "books.bestseller", "books.recent", "books.lastpublish"};
        String[] orders = {"[102, 101, 109]", "[101, 102, 109]", "[101, 109, 102]", "[102, 101, 109]", "[101, 102, 109]"};
        for (int i = 0; i < 5; i++) {
            int before = sent(methods[i]).size();
            ((Store) current()).txt_filter.performClick();
            ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
            assertEquals(5, popup.getListView().getAdapter().getCount());
            popup.performItemClick(i);
            Store store = awaitStore("348", 3);
            List<JSONObject> reqs = sent(methods[i]);
            assertEquals(before + 1, reqs.size());
            JSONObject req = reqs.get(reqs.size() - 1);
            assertEquals(348, req.getInt("category_id"));
            assertEquals(1, req.getInt("page"));
            assertEquals(i == 2 ? "all" : "", req.optString("time"));
            assertEquals(orders[i], titles(storeList(store)).toString());
        }

        // the server is gone: the refresh button's RETRY_LOADING fails and the retry bar shows
        int port = server.port();
        server.stop();
        activity.findViewById(R.id.syncBtnActionBar).performClick();
        await("retry bar", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && lastMessage().equals(activity.getString(R.string.errorInMoreLoading)));
        assertEquals(0, ((Store) current()).adapterRecycleTypeForStore.getItemCount());
        server = StoreServer.start(port);
        ShadowDialog.getLatestDialog().findViewById(R.id.syncActionImg).performClick();
        awaitStore("348", 3);

        // the network comes back: INTERNET_FENNODOR loads the page again
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        int before = sent("books.lastpublish").size();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(online);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("reload", () -> sent0("books.lastpublish") == before + 1);
        awaitStore("348", 3);
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletStorePagesInTwoColumnsUntilTheCountAndSpecialIdsPickTheirLists() throws Exception {
        Store.RESULT_SIZE_GRID = 4;
        activity.showStore(Library.CATEGORY_RECENT_BOOKS);
        await("first page", () -> current() instanceof Store && ((Store) current()).adapterRecycleTypeForStore.getItemCount() >= 4);
        Store store = (Store) current();
        assertEquals(2, store.mLayoutManager.getSpanCount());
        // scrolling to the end asks for the next page until the count is reached
        long end = System.currentTimeMillis() + 15000;
        while (store.adapterRecycleTypeForStore.getItemCount() < 9 && System.currentTimeMillis() < end) {
            store.recyclerView.scrollToPosition(store.adapterRecycleTypeForStore.getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            LockSupport.parkNanos(20_000_000);
        }
        store.recyclerView.scrollBy(0, 10);
        store.recyclerView.scrollBy(0, -10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        List<Integer> pages = new ArrayList<>();
        for (JSONObject req : sent("books.recent"))
            pages.add(req.getInt("page"));
        assertEquals("[1, 2, 3]", pages.toString());
        assertEquals("[108, 102, 104, 101, 105, 106, 109, 103, 107]", titles(storeList(store)).toString());

        activity.showStore(Library.CATEGORY_TOP_SELLERS);
        await("top sellers", () -> sent0("books.bestseller") == 1);
        activity.showStore(Library.CATEGORY_RECOMMENDED);
        await("recommended", () -> sent0("books.recommended") == 1);
        assertFalse(sent("books.bestseller").get(0).has("category_id"));
    }

    private static int sent0(String method) {
        try {
            return sent(method).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static List<HoldBook> storeList(Store store) {
        try {
            java.lang.reflect.Field f = Store.class.getDeclaredField("list");
            f.setAccessible(true);
            @SuppressWarnings("unchecked") List<HoldBook> l = (List<HoldBook>) f.get(store);
            return l;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
