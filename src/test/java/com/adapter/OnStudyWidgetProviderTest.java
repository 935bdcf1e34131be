/*
 * Checks the home-screen widget that shows the cover of the book last opened for study and opens
 * that book when the cover is tapped. Books are stored through HoldBook with a JPEG cover beside
 * the book file. Each cover has its own width, so the width of the bitmap the widget shows tells
 * which book it picked. openThenTap marks a book as last opened, lets the main looper deliver the
 * widget update, taps the cover and returns the reader intent it started. The second test gets its
 * cover from a store download and the sync after login instead of writing it.
 */
package com.adapter;

import static com.soldaria.AccountRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.altezo.DownloadService;
import com.dorririx.ConfigClass;
import com.model.HoldBook;
import com.soldaria.AccountRun;
import com.soldaria.MainActivity;
import com.soldaria.R;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The widget of the book on study, refreshed as the reader refreshes it when it opens a book. */
@RunWith(RobolectricTestRunner.class)
public class OnStudyWidgetProviderTest {

    @Rule
    public final AccountRun run = new AccountRun();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a book row and writes its cover as <id>.<format>.jpg in the main storage folder.
     * The folder is created first, since opening the stream fails if it is missing. Only the width
     * varies (the height is 30), so the width identifies the book's cover in the widget.
     */
    private void addBook(String id, String format, int rtl, int coverWidth) throws Exception {
        new HoldBook(app, new JSONObject().put("book_id", id).put("book_title", "b" + id).put("path", "books/" + id + "." + format)
                .put("format", format).put("rtl", rtl).put("free", true), true);
        new File(MainActivity.getMainStorageFolder()).mkdirs();
        try (FileOutputStream out = new FileOutputStream(MainActivity.getMainStorageFolder() + "/" + id + "." + format + ".jpg")) {
            Bitmap.createBitmap(coverWidth, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Opens the book in the reader, then taps the widget; returns what the tap started. */
    private Intent openThenTap(AppWidgetManager awm, int widget, String file, int coverWidth) {
        HoldBook.setLastBookOnStudy(app, file);
        // The widget refresh is posted to the main looper, so without idling the widget still
        // holds the previous cover.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView cover = shadowOf(awm).getViewFor(widget).findViewById(R.id.wBookImage);
        // Fails unless the widget shows this book's cover, e.g. width 20 for 102 and 24 for 106.
        assertEquals(coverWidth, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
        cover.performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void showsTheCoverOfTheLastOpenedBookAndOpensItInItsReader() throws Exception {
        addBook("102", "epub", 1, 20);
        addBook("106", "pdf", 0, 24);
        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        int widget = shadowOf(awm).createWidget(OnStudyWidgetProvider.class, R.layout.widget_on_study_layout);

        // Book 102 was stored with rtl 1, so the epub reader is asked for right-to-left.
        Intent epub = openThenTap(awm, widget, "102.epub", 20);
        assertEquals("net.nightwhistler.pageturner.activity.ReadingActivity", epub.getComponent().getClassName());
        assertEquals(MainActivity.getMainStorageFolder() + "/102.epub", epub.getDataString());
        assertTrue(epub.getBooleanExtra("RTL", false));

        Intent pdf = openThenTap(awm, widget, "106.pdf", 24);
        assertEquals("com.artifex.mupdfdemo.MainPDFActivity", pdf.getComponent().getClassName());
        assertEquals(MainActivity.getMainStorageFolder() + "/106.pdf", pdf.getDataString());
        assertFalse(pdf.getBooleanExtra("rtl", true));
        // Before any password is stored for the book, the PDF reader gets an empty one.
        assertEquals("", pdf.getStringExtra("pass"));
        // a new password stored for the book (as the reader stores one fetched again) goes with the next tap
        new BooksSQLiteHelper(app).updatePass("106", HoldBook.resolveP(app, "Vb6cJx9t", true));
        // The password is stored in the form resolveP gives, yet this tap hands the reader the
        // plain value. It is read when the tap happens, not kept from the earlier tap.
        assertEquals("Vb6cJx9t", openThenTap(awm, widget, "106.pdf", 24).getStringExtra("pass"));
    }

    @Test
    public void showsTheCoverOfABookDownloadedFromTheStore() throws Exception {
        // The download runs on this thread through handleIntent, so the book file is on disk when
        // the next line runs.
        Robolectric.buildIntentService(DownloadService.class, AccountRun.tapDownload(AccountRun.bookPage("102"))).create().handleIntent();
        // the sync at the next start lists the book files on the device and saves the covers inside them
        ConfigClass.saveUserNameAndPasswordAndID(app, "reader@example.com", "reader1234", 1);
        ConfigClass.setShouldSync(app, true);
        AccountRun.main();
        // The cover is saved by the sync's background work, so the test polls until the file
        // appears.
        await("no cover saved", 0, () -> new File(MainActivity.getMainStorageFolder(), "102.epub.jpg").exists());
        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        // the cover the server serves for 102 under /cdn/ is 120 wide
        openThenTap(awm, shadowOf(awm).createWidget(OnStudyWidgetProvider.class, R.layout.widget_on_study_layout), "102.epub", 120);
    }
}
