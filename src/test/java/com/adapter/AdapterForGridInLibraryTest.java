package com.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Filter;

import com.model.HoldBook;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library grid's order (last use first) and its search filter, which a refresh keeps. */
@RunWith(RobolectricTestRunner.class)
public class AdapterForGridInLibraryTest {

    private static HoldBook book(String name, String author, long lastModify) {
        HoldBook b = new HoldBook();
        b.Name = name;
        b.Author = author;
        b.Publisher = "";
        b.lastModify = lastModify;
        return b;
    }

    private static void filter(AdapterForGridInLibrary adapter, String phrase) throws InterruptedException {
        final AtomicBoolean done = new AtomicBoolean();
        adapter.getFilter().filter(phrase, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                done.set(true);
            }
        });
        for (int i = 0; i < 500 && !done.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sortsByLastUseAndFiltersByAuthorThroughRefreshes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<HoldBook> list = new ArrayList<HoldBook>();
        list.add(book("Alpha", "Hafez", 10));
        list.add(book("Beta", "Saadi", 30));
        list.add(book("Gamma", "hafez", 20));
        AdapterForGridInLibrary adapter = new AdapterForGridInLibrary(activity, list, AdapterForGridInLibrary.Type.allMyBooks);

        adapter.sortByLastModify();
        assertEquals("Beta", list.get(0).Name);
        assertEquals("Gamma", list.get(1).Name);
        assertEquals("Alpha", list.get(2).Name);

        filter(adapter, "HAFEZ");
        assertEquals(2, adapter.getItemCount());

        // The screen refills its list and sorts again: the phrase still applies.
        list.add(book("Delta", "Hafez", 40));
        adapter.sortByLastModify();
        assertEquals(3, adapter.getItemCount());
        assertEquals("Delta", list.get(0).Name);

        filter(adapter, "");
        assertEquals(4, adapter.getItemCount());
    }
}
