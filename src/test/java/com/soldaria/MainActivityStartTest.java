/*
 * Robolectric tests of how MainActivity starts: the showcase (Vitrin) it builds from the local
 * server's reply, the retry panel when that fails, and the screens that launch extras and
 * new-intent extras open. The helpers build on each other. shown idles and reads the fragment in
 * the frame container. showcase waits until the Vitrin has shelves and three banners that all have
 * click listeners. back taps the action bar back button and expects the showcase again.
 * drainStarted empties the queue of started activities and keeps the last intent of the wanted
 * class. The JSON reader's static cache is cleared before each test, so the showcase is fetched
 * from that test's server and not reused.
 */
package com.soldaria;

import static com.soldaria.AccountRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorririx.GeneralJSONReader;
import com.prireTra.SyviLix;
import com.quarevex.Basket;
import com.quarevex.LibraryDashboard;
import com.quarevex.Store;
import com.quarevex.StoreSpecialBooks;
import com.quarevex.Vitrin;
import com.welnonex.StoreHelpActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: MainActivity opens the showcase from the server stand-in, and the extras it is started with. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Rule
    public final AccountRun run = new AccountRun();

    @Before
    public void setUp() {
        // cacheMap is static and outlives each activity, so without clearing it a test could build
        // the showcase from another test's reply.
        GeneralJSONReader.cacheMap.clear();
    }

    /** Waits with the clock advancing 10 ms a round. */
    private static void await(BooleanSupplier done) {
        // Advancing the clock each round lets work posted with a delay run while waiting.
        AccountRun.await("not in time", 10, done);
    }

    private static Fragment shown(MainActivity a) {
        // Idling first runs pending fragment transactions, so the fragment returned is the one a
        // tap just asked for.
        idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The showcase once its shelves are built and its banners (whose taps are set once their image is in) loaded. */
    private static ViewGroup showcase(MainActivity a) {
        Vitrin vitrin = (Vitrin) shown(a);
        ViewGroup container = (ViewGroup) vitrin.getView().findViewById(R.id.container);
        // A banner's tap is set only once its image is in, so the wait needs every banner to have
        // a listener, three banners, and at least one shelf.
        await(() -> {
            for (View banner : views(container, R.id.banner))
                if (!banner.hasOnClickListeners())
                    return false;
            return vitrin.shelvesCount > 0 && views(container, R.id.banner).size() == 3;
        });
        return container;
    }

    /**
     * Looks up id under each direct child of container and keeps the match; children without it
     * are skipped, so list positions count only children that have it.
     */
    private static List<View> views(ViewGroup container, int id) {
        List<View> found = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i).findViewById(id) != null)
                found.add(container.getChildAt(i).findViewById(id));
        return found;
    }

    private static void back(MainActivity a) {
        a.findViewById(R.id.backBtnActionBar).performClick();
        assertTrue(shown(a) instanceof Vitrin);
    }

    private static Intent drainStarted(Activity a, Class<?> wanted) {
        Intent found = null;
        // Reading an intent removes it, so after a call the queue is empty and earlier starts
        // cannot satisfy later checks; the last matching intent wins.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (i.getComponent().getClassName().equals(wanted.getName()))
                found = i;
        return found;
    }

    @Test
    public void startShowsShelvesAndBannersFromTheServerAndTheStoreHelpOnce() {
        MainActivity a = AccountRun.main(new Intent(Intent.ACTION_MAIN));
        // At start the title is the showcase's and the back button is hidden.
        assertEquals(a.getString(R.string.vitrin), a.titleOfSection.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.backBtnActionBar).getVisibility());
        ViewGroup container = showcase(a);

        // stubs/server/data/showcase.json: 5 shelves and 3 banners; the audio entry shows nothing
        assertEquals(5, ((Vitrin) shown(a)).shelvesCount);
        List<String> titles = new ArrayList<>();
        for (View t : views(container, R.id.lbl_shelf))
            titles.add(((TextView) t).getText().toString());
        assertEquals(List.of("تازه‌ترین‌ها", "پرفروش‌ترین‌ها", "پیشنهاد ما", "داستان", "انتخاب سردبیر"), titles);
        // The fifth shelf's see-all area is invisible.
        assertEquals(View.INVISIBLE, views(container, R.id.allBooksClickable).get(4).getVisibility());
        RecyclerView recent = (RecyclerView) views(container, R.id.hList).get(0);
        assertEquals(5, recent.getAdapter().getItemCount());
        // The first shelf lays out in reverse, so adapter position 0 is the right-most cover.
        assertTrue(((LinearLayoutManager) recent.getLayoutManager()).getReverseLayout());
        // With the showcase built, the retry panel stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.retryVitrinLayout).getVisibility());

        // the loading bars follow the broadcasts that requests send
        a.sendBroadcast(new Intent("SHOW_LOADING_HOR"));
        // Each broadcast is handled on the main looper, so idle before checking: HOR shows only
        // the horizontal bar, CIR the circular one, HIDE hides both.
        idle();
        assertEquals(List.of(View.VISIBLE, View.GONE), List.of(a.progressLoading.getVisibility(), a.progressLoadingC.getVisibility()));
        a.sendBroadcast(new Intent("SHOW_LOADING_CIR"));
        idle();
        assertEquals(View.VISIBLE, a.progressLoadingC.getVisibility());
        a.sendBroadcast(new Intent("HIDE_LOADING"));
        idle();
        assertEquals(List.of(View.GONE, View.GONE), List.of(a.progressLoading.getVisibility(), a.progressLoadingC.getVisibility()));

        // a second after the showcase first opens, the store help points at the basket button, once
        idle(1000);
        Intent help = drainStarted(a, StoreHelpActivity.class);
        assertTrue(help.hasExtra("x") && help.hasExtra("r"));
        // Leaving the showcase, returning, and waiting two more seconds starts no second help.
        a.findViewById(R.id.categoryNavBtn).performClick();
        shown(a);
        a.findViewById(R.id.vitrinNavBtn).performClick();
        assertTrue(shown(a) instanceof Vitrin);
        idle(2000);
        assertNull(drainStarted(a, StoreHelpActivity.class));
    }

    @Test
    public void shelfHeaderCoverAndBannersLandWhereTheyShould() throws Exception {
        MainActivity a = AccountRun.main(new Intent(Intent.ACTION_MAIN));
        ViewGroup container = showcase(a);

        // the header of "newest" opens the store for the recent books' category
        views(container, R.id.div).get(0).performClick();
        Fragment store = shown(a);
        assertTrue(store instanceof Store);
        // The Store receives the newest shelf's category as its argument, and the title and back
        // button change with it.
        assertEquals("9000000", store.getArguments().getString("category"));
        assertEquals("تازه‌ترین‌ها", a.titleOfSection.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.backBtnActionBar).getVisibility());
        back(a);

        // the first cover of the first shelf (the right-most) opens its book page
        container = showcase(a);
        RecyclerView recent = (RecyclerView) views(container, R.id.hList).get(0);
        // The list lays out its children only after idling, so wait for one before asking for
        // position 0.
        await(() -> recent.getChildCount() > 0);
        recent.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail).performClick();
        // The page opened is for book 108, the first item of that shelf.
        assertEquals("108", ((SyviLix) shown(a)).selectedBookItem.BookId);
        back(a);

        // banners: a book, a category, more credit
        views(showcase(a), R.id.banner).get(0).performClick();
        assertEquals("101", ((SyviLix) shown(a)).pushBookId);
        back(a);
        views(showcase(a), R.id.banner).get(1).performClick();
        assertEquals("379", shown(a).getArguments().getString("category"));
        back(a);
        // Clears earlier starts, so the intent found next comes from the third banner.
        drainStarted(a, Object.class);
        views(showcase(a), R.id.banner).get(2).performClick();
        Intent cash = drainStarted(a, IncreaseCashActivity.class);
        // bought: IncreaseCashActivity's basket button answers RESULT_OK and the basket shows
        shadowOf(a).receiveResult(cash, Activity.RESULT_OK, null);
        assertTrue(shown(a) instanceof Basket);
    }

    @Test
    public void retryPanelShowsOnlyWhenNothingCouldBeShown() throws Exception {
        // With the server stopped before start, the showcase request fails and the retry panel
        // appears.
        run.server.stop();
        MainActivity a = AccountRun.main(new Intent(Intent.ACTION_MAIN));
        View retry = a.findViewById(R.id.retryVitrinLayout);
        await(() -> retry.getVisibility() == View.VISIBLE);

        // A new server on a free port; the retry tap hides the panel at once, and all five shelves
        // are then rebuilt.
        run.restart(0);
        a.findViewById(R.id.retry).performClick();
        assertEquals(View.GONE, retry.getVisibility());
        await(() -> ((Vitrin) shown(a)).shelvesCount == 5);

        // a reply that breaks after its first banner and shelf keeps what was built, with no panel
        JSONObject reply = GeneralJSONReader.cacheMap.get("Vitrin_books_in_shelf");
        // The successful reply is cached under this key and edited in place; each new activity
        // below builds from the cached copy instead of asking the server.
        JSONArray all = reply.getJSONObject("output").getJSONObject("vitrin").getJSONArray("result");
        JSONObject broken = new JSONObject().put("type", "shelf").put("title", "?");
        // partial keeps the first two entries, a banner and a shelf, followed by a shelf entry
        // with only a type and a title.
        JSONArray partial = new JSONArray().put(all.get(0)).put(all.get(1)).put(broken);
        for (JSONArray result : List.of(partial, new JSONArray().put(broken))) {
            reply.getJSONObject("output").getJSONObject("vitrin").put("result", result);
            MainActivity again = AccountRun.main(new Intent(Intent.ACTION_MAIN));
            idle();
            Vitrin vitrin = (Vitrin) shown(again);
            // partial gives one shelf and no panel; the broken shelf alone builds nothing, so the
            // panel shows.
            assertEquals(result == partial ? 1 : 0, vitrin.shelvesCount);
            assertEquals(result == partial ? View.GONE : View.VISIBLE,
                    vitrin.getView().findViewById(R.id.retryVitrinLayout).getVisibility());
        }
    }

    @Test
    public void eachExtraLeadsToItsScreen() {
        // Each extra is given at launch, and shown() reports the fragment MainActivity chose for
        // it.
        MainActivity a = AccountRun.main(new Intent().putExtra("book_id", "101"));
        assertEquals("101", ((SyviLix) shown(a)).pushBookId);

        a = AccountRun.main(new Intent().putExtra("showSpecialListBooks", "author").putExtra("method", "author.books")
                .putExtra("which", "author_id").putExtra("whichId", "4").putExtra("title", "آثار هلن مارش"));
        Fragment special = shown(a);
        assertTrue(special instanceof StoreSpecialBooks);
        assertEquals("4", special.getArguments().getString("whichId"));
        assertEquals("author.books", special.getArguments().getString("method"));
        assertEquals("آثار هلن مارش", a.titleOfSection.getText().toString());

        // showDashboardLibrary with showingLibrary opens the library dashboard.
        a = AccountRun.main(new Intent().putExtra("showDashboardLibrary", "").putExtra("showingLibrary", "showingLibrary"));
        assertTrue(shown(a) instanceof LibraryDashboard);

        // proCredit starts IncreaseCashActivity and passes the same text on.
        a = AccountRun.main(new Intent().putExtra("proCredit", "۲۰٪ بیشتر"));
        assertEquals("۲۰٪ بیشتر", drainStarted(a, IncreaseCashActivity.class).getStringExtra("proCredit"));

        // onNewIntent: the store for a category, a book page reloaded in place, the showcase
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        a = c.get();
        c.newIntent(new Intent().putExtra("showStore", "379"));
        assertEquals("379", shown(a).getArguments().getString("category"));
        c.newIntent(new Intent().putExtra("book_id", "101"));
        assertEquals("101", ((SyviLix) shown(a)).pushBookId);
        c.newIntent(new Intent().putExtra("book_id", "102").putExtra("reload_book", "102.epub"));
        assertEquals("102", ((SyviLix) shown(a)).pushBookId);
        // The store and book 101 make two entries; the reload of 102 replaces the page in place
        // without adding a third.
        assertEquals(2, a.getSupportFragmentManager().getBackStackEntryCount());
        // a push's showVitrin and the intro's fromIntro each drop the stack to the showcase
        for (String extra : List.of("showVitrin", "fromIntro")) {
            // Either extra empties the back stack and shows the Vitrin; opening the store again
            // gives the next extra a stack to drop.
            c.newIntent(new Intent().putExtra(extra, extra));
            assertTrue(shown(a) instanceof Vitrin);
            assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
            c.newIntent(new Intent().putExtra("showStore", "379"));
            assertTrue(shown(a) instanceof Store);
        }
    }
}
