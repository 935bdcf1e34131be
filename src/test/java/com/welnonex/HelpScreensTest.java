package com.welnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.soldaria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The help screens, started with the position of the control they point at, as the fragments do. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpScreensTest {

    private static <T extends Activity> T start(Class<T> screen, Intent extras) {
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** The overlay's dimming at (x, y) as it draws itself: 0 in its hole, 200 elsewhere. */
    private static int dimAt(View overlay, float x, float y) {
        Bitmap b = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(b));
        return Color.alpha(b.getPixel((int) x, (int) y));
    }

    private static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    @Test
    public void storeHelpCirclesTheBasketThenTheBottomBarAndReturns333() {
        StoreHelpActivity a = start(StoreHelpActivity.class, new Intent().putExtra("x", 100f).putExtra("y", 150f).putExtra("r", 30f));
        View first = a.findViewById(R.id.cicleOverlay), second = a.findViewById(R.id.cicleOverlay2);
        assertEquals(0, dimAt(first, 100, 150));
        assertEquals(200, dimAt(first, 100, 190));

        a.findViewById(R.id.btn_ok).performClick();
        assertEquals(View.INVISIBLE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(a.getString(R.string.help_bottombar), ((TextView) a.findViewById(R.id.txt_help)).getText().toString());
        int w = a.getWindowManager().getDefaultDisplay().getWidth();
        assertEquals(0, dimAt(second, w / 2f, second.getHeight() - 2));
        assertEquals(200, dimAt(second, w / 2f, 2));
        a.findViewById(R.id.btn_ok).performClick();
        assertTrue(a.isFinishing());
        assertEquals(333, shadowOf(a).getResultCode());
    }

    @Test
    public void readingBookHelpUncoversTheShelfBandAndATouchReturns333() {
        ReadingBookHelpActivity a = start(ReadingBookHelpActivity.class, new Intent().putExtra("x", 20).putExtra("y", 100).putExtra("h", 60f));
        View overlay = a.findViewById(R.id.Overlay_readingbook);
        assertEquals(0, dimAt(overlay, 30, 130));
        assertEquals(0, dimAt(overlay, overlay.getWidth() - 2, 130));
        assertEquals(200, dimAt(overlay, 30, 170));
        touch(overlay);
        assertTrue(a.isFinishing());
        assertEquals(333, shadowOf(a).getResultCode());
    }

    @Test
    public void searchAndLibraryHelpCircleTheControlAndClose() {
        Intent at = new Intent().putExtra("x", 140f).putExtra("y", 296f).putExtra("r", 40f);
        SearchHelpActivity search = start(SearchHelpActivity.class, at);
        View overlay = search.findViewById(R.id.cicleOverlay_search);
        assertEquals(0, dimAt(overlay, 140, 296));
        assertEquals(200, dimAt(overlay, 140, 240));
        touch(overlay);
        assertTrue(search.isFinishing());

        libraryHelpActivity library = start(libraryHelpActivity.class, at);
        overlay = library.findViewById(R.id.cicleOverlay_book_setting);
        assertEquals(0, dimAt(overlay, 170, 296));
        assertEquals(200, dimAt(overlay, 190, 296));
        library.findViewById(R.id.btn_ok).performClick();
        assertTrue(library.isFinishing());
    }
}
