/*
 * Checks four help overlay activities by starting each with the position of the control it
 * highlights and recording what its overlay view draws. drawn() hands the view a Canvas subclass
 * that logs the dimming alpha and each circle or rectangle, marking shapes whose paint has a
 * transfer mode as cleared. Each test then dismisses the screen, by an OK click or by a touch, and
 * checks that it finishes. Two tests also check that the result code is 333, and the last test
 * recreates every screen to check that its hole stays in place.
 */
package com.welnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.soldaria.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The help screens, started with the position of the control they point at, as the fragments do. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    /**
     * Sets the intent's component to the given screen, so an extras-only intent can be reused
     * across screens. setup() drives the activity through create, start, resume and visible, so
     * the overlay is laid out before drawing.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent extras) {
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** As start, then recreated (as a rotation does): the new instance. */
    private static <T extends Activity> T recreated(Class<T> screen, Intent extras) {
        // recreate() destroys the activity and rebuilds it through saved state, so the hole must
        // come from state or from the intent kept across the rebuild.
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().recreate().get();
    }

    /** What the overlay draws on a recording canvas: its dimming, then the shape it clears (its hole). */
    private static String drawn(View overlay) {
        StringBuilder s = new StringBuilder();
        // Only these three calls are recorded; any other drawing reaches Canvas unchanged and
        // leaves no trace in the string.
        overlay.draw(new Canvas() {
            @Override
            public void drawColor(int color) {
                // color >>> 24 keeps just the alpha byte, unsigned, so an alpha of 200 gives "dim
                // 200" whatever the RGB.
                s.append("dim ").append(color >>> 24);
            }

            @Override
            public void drawCircle(float x, float y, float r, Paint p) {
                // A paint with a Xfermode set counts as clearing, so a hole reads ", clear [x, y,
                // r]" and a plain shape reads ", [x, y, r]".
                s.append(p.getXfermode() != null ? ", clear " : ", ").append(Arrays.asList(x, y, r));
            }

            @Override
            public void drawRect(float l, float t, float r, float b, Paint p) {
                s.append(p.getXfermode() != null ? ", clear " : ", ").append(Arrays.asList(l, t, r, b));
            }
        });
        return s.toString();
    }

    private static void touch(View v) {
        // A single ACTION_DOWN at (5, 5) with no matching ACTION_UP, so the screens that close on
        // touch must react to the down event itself.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    @Test
    public void storeHelpCirclesTheBasketThenTheBottomBarAndReturns333() {
        // Float extras; the first overlay must clear a circle of radius 30 centred at (100, 150).
        StoreHelpActivity a = start(StoreHelpActivity.class, new Intent().putExtra("x", 100f).putExtra("y", 150f).putExtra("r", 30f));
        View first = a.findViewById(R.id.cicleOverlay), second = a.findViewById(R.id.cicleOverlay2);
        assertEquals("dim 200, clear [100.0, 150.0, 30.0]", drawn(first));

        // The first OK moves to the second step instead of finishing.
        a.findViewById(R.id.btn_ok).performClick();
        assertEquals(View.INVISIBLE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(a.getString(R.string.help_bottombar), ((TextView) a.findViewById(R.id.txt_help)).getText().toString());
        // The second hole is a circle centred mid-width on the bottom edge, with a radius of half
        // the width. For example, a 320×470 display gives [160.0, 470.0, 160.0].
        float w = a.getWindowManager().getDefaultDisplay().getWidth(), h = a.getWindowManager().getDefaultDisplay().getHeight();
        assertEquals("dim 200, clear " + Arrays.asList(w / 2, h, w / 2), drawn(second));
        // The second OK ends the help and reports 333 to the caller.
        a.findViewById(R.id.btn_ok).performClick();
        assertTrue(a.isFinishing());
        assertEquals(333, shadowOf(a).getResultCode());
    }

    @Test
    public void readingBookHelpUncoversTheShelfBandAndATouchReturns333() {
        // Here x and y are int extras and h is a float, unlike the other screens. The expected
        // rectangle runs from (20, 100) to the overlay's width and down to 100 + 60 = 160.
        ReadingBookHelpActivity a = start(ReadingBookHelpActivity.class, new Intent().putExtra("x", 20).putExtra("y", 100).putExtra("h", 60f));
        View overlay = a.findViewById(R.id.Overlay_readingbook);
        // The right edge is the overlay's laid-out width, read after setup, so the check holds for
        // any display size.
        assertEquals("dim 200, clear [20.0, 100.0, " + (float) overlay.getWidth() + ", 160.0]", drawn(overlay));
        touch(overlay);
        assertTrue(a.isFinishing());
        assertEquals(333, shadowOf(a).getResultCode());
    }

    @Test
    public void searchAndLibraryHelpCircleTheControlAndClose() {
        Intent at = new Intent().putExtra("x", 140f).putExtra("y", 296f).putExtra("r", 40f);
        SearchHelpActivity search = start(SearchHelpActivity.class, at);
        assertEquals("dim 200, clear [140.0, 296.0, 40.0]", drawn(search.findViewById(R.id.cicleOverlay_search)));
        touch(search.findViewById(R.id.cicleOverlay_search));
        assertTrue(search.isFinishing());

        // The same intent is reused; start() only replaces its component, so the extras carry
        // over.
        libraryHelpActivity library = start(libraryHelpActivity.class, at);
        assertEquals("dim 200, clear [140.0, 296.0, 40.0]", drawn(library.findViewById(R.id.cicleOverlay_book_setting)));
        library.findViewById(R.id.btn_ok).performClick();
        assertTrue(library.isFinishing());
    }

    @Test
    public void eachHelpScreenKeepsItsPlaceWhenRecreated() {
        Intent at = new Intent().putExtra("x", 140f).putExtra("y", 296f).putExtra("r", 40f);
        assertEquals("dim 200, clear [140.0, 296.0, 40.0]", drawn(recreated(StoreHelpActivity.class, at).findViewById(R.id.cicleOverlay)));
        assertEquals("dim 200, clear [140.0, 296.0, 40.0]", drawn(recreated(SearchHelpActivity.class, at).findViewById(R.id.cicleOverlay_search)));
        assertEquals("dim 200, clear [140.0, 296.0, 40.0]", drawn(recreated(libraryHelpActivity.class, at).findViewById(R.id.cicleOverlay_book_setting)));
        View overlay = recreated(ReadingBookHelpActivity.class, new Intent().putExtra("x", 20).putExtra("y", 100).putExtra("h", 60f)).findViewById(R.id.Overlay_readingbook);
        assertEquals("dim 200, clear [20.0, 100.0, " + (float) overlay.getWidth() + ", 160.0]", drawn(overlay));
    }
}
