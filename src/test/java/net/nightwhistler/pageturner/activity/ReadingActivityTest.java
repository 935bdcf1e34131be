/*
 * Exercises ReadingActivity and KoboReadingSettings with books downloaded from the server by a
 * logged-in account. AccountRun wraps each test as a JUnit rule, and setUp logs in. download()
 * opens a book page, runs DownloadService for the download tap and waits for the read label.
 * read() taps that button and builds the reader from the intent the page started. The tests cover
 * paging, reading stats kept locally and on the server, refetching a bad password, settings
 * applied on resume, brightness after rotation, and sending a PDF to its viewer.
 */
package net.nightwhistler.pageturner.activity;

import static com.soldaria.AccountRun.await;
import static com.soldaria.AccountRun.awaitServer;
import static com.soldaria.AccountRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.adapter.BooksSQLiteHelper;
import com.altezo.DownloadService;
import com.dorririx.ConfigClass;
import com.fennodor.reader.KoboReadingSettings;
import com.model.HoldBook;
import com.model.StaticStringClass;
import com.soldaria.AccountRun;
import com.soldaria.MainActivity;
import com.fennodor.reader.R;

import net.nightwhistler.pageturner.Configuration;
import net.nightwhistler.pageturner.view.bookview.BookView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Books downloaded from the server stand-in on the book page, then read from its button. */
@RunWith(RobolectricTestRunner.class)
public class ReadingActivityTest {

    /**
     * run.ctx is read by a field initializer, before the rule runs, so AccountRun must already
     * have its context once it is constructed.
     */
    @Rule
    public final AccountRun run = new AccountRun();
    private final Application app = (Application) run.ctx;
    /**
     * The book page set by download(); read() and the tests take started activities from it, so
     * download() must run first.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // as LoginDialog sends it: the session now acts for this reader
        run.login("reader@example.com", "reader1234");
    }

    /** Opens the book page and taps its download button; DownloadService runs on its own thread as started. */
    private Button download(String bookId) {
        main = AccountRun.bookPage(bookId);
        // The intent the tap produced is given to an IntentService controller, and startCommand(0,
        // 1) delivers it with start id 1.
        Robolectric.buildIntentService(DownloadService.class, AccountRun.tapDownload(main)).create().startCommand(0, 1);
        Button button = (Button) main.findViewById(R.id.sample_buy_btn_OV);
        // Waits until the button shows the reading_the_book label, which this test takes as the
        // download being done.
        await(() -> button.getText().toString().equals(main.getString(R.string.reading_the_book)));
        return button;
    }

    /** Taps "read the book" and opens the screen the book page asked for. */
    private ActivityController<ReadingActivity> read(Button button) {
        button.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The tap must start ReadingActivity; the reader is then built from that exact intent,
        // extras included.
        assertEquals(ReadingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ReadingActivity> reader = Robolectric.buildActivity(ReadingActivity.class, intent).setup();
        // Lets work posted during setup finish before the caller reads the text.
        idle();
        return reader;
    }

    private static String text(ActivityController<ReadingActivity> reader) {
        return ((BookView) reader.get().findViewById(R.id.bookView)).getText().toString();
    }

    /** The reading stat the server keeps for the user (userbookstat.set), as user.books reports it. */
    private String serverStat(String bookId, String field) throws Exception {
        // Asks the server for user.books with the current or cached session, then scans
        // output.books for the matching book_id.
        JSONArray books = run.send(StaticStringClass.USER_BOOKS, "session", ConfigClass.getSessionOrCachedSession(app))
                .getJSONObject("output").getJSONArray("books");
        for (int i = 0; i < books.length(); i++)
            if (books.getJSONObject(i).getString("book_id").equals(bookId))
                return books.getJSONObject(i).getString(field);
        // An empty string when the book is absent, so the equality checks simply fail instead of
        // throwing.
        return "";
    }

    @Test
    public void downloadedBookShowsItsFirstChapterAndPagesOn() {
        ActivityController<ReadingActivity> reader = read(download("105"));

        assertTrue(text(reader).contains("Walking the Silk Road"));
        TextView pageNumber = (TextView) reader.get().findViewById(R.id.lbl_page_number);
        // The page label starts with "1 / " followed by the total.
        assertTrue(pageNumber.getText().toString().startsWith("1 / "));
        // the book is on the study widget and in the reading lists, here and on the server
        assertEquals("105.epub", HoldBook.getLastBookOnStudy(app));
        assertTrue(HoldBook.isReadingBook(app, "105"));
        // The server flag is polled, not read once, because it is updated after the book opens.
        awaitServer(() -> serverStat("105", "reading").equals("1"));

        View next = reader.get().findViewById(R.id.btn_next_page);
        next.performClick();
        assertTrue(text(reader).contains("Setting Out"));
        // After one next-page click the stored index: value is 1, the second section counted from
        // 0.
        assertEquals(1, HoldBook.getPrefsForBook(app, "105.epub").getInt("index:", -1));
        // At most 20 more page turns are tried looking for the last text; past that, the assertion
        // below fails.
        for (int i = 0; i < 20 && !text(reader).contains("Hamid"); i++)
            next.performClick();
        assertTrue(text(reader).contains("Hamid"));
        // the last page marks the book as read
        assertEquals(100, HoldBook.getPrefsForBook(app, "105.epub").getInt("percent:", -1));
        assertTrue(HoldBook.isHasReadBook(app, "105"));
        awaitServer(() -> serverStat("105", "had_read").equals("1"));
    }

    @Test
    public void wrongStoredPasswordFetchesANewOne() {
        Button button = download("102");
        BooksSQLiteHelper db = new BooksSQLiteHelper(app);
        // Stores a wrong password for book 102, encoded through resolveP, so the stored value no
        // longer opens the book.
        db.updatePass("102", HoldBook.resolveP(app, "wrong123", true));
        // the book page fetches the password before it opens the book
        button.performClick();
        // peek leaves the intent queued for the get below; the wait covers the password fetch
        // before the start.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();

        // so does the reader, opened with a password gone bad again
        db.updatePass("102", HoldBook.resolveP(app, "wrong123", true));
        // The password was broken again after the page fetched it, so the reader itself must fetch
        // a new one before any text shows.
        ActivityController<ReadingActivity> reader = Robolectric.buildActivity(ReadingActivity.class, intent).setup();
        await(() -> text(reader).contains("آواز باران"));
        // The reader must still be running after showing the text.
        assertFalse(reader.get().isFinishing());
    }

    @Test
    public void settingChangedInKoboReadingSettingsShowsInTheReader() {
        ActivityController<ReadingActivity> reader = read(download("105"));
        BookView bookView = (BookView) reader.get().findViewById(R.id.bookView);

        reader.get().findViewById(R.id.btn_settings_font).performClick();
        Intent open = shadowOf(reader.get()).getNextStartedActivity();
        // The font button opens settings on the font section, with RTL false for this book.
        assertEquals(R.string.settings_type_font, open.getIntExtra("type", 0));
        assertFalse(open.getBooleanExtra("RTL", true));
        KoboReadingSettings settings = Robolectric.buildActivity(KoboReadingSettings.class, open).setup().get();
        ((SeekBar) settings.findViewById(R.id.settings_progress_fontsize)).setProgress(20);
        // Night mode is chosen here; the check below expects a black background after resume.
        settings.findViewById(R.id.radio_night).performClick();
        settings.findViewById(R.id.btn_close).performClick();
        assertTrue(settings.isFinishing());

        // Pause then resume must apply the changed settings. The expected size is the slider value
        // of 20 plus MIN_FONT_SIZE, converted from sp to pixels.
        reader.pause().resume();
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20 + KoboReadingSettings.PlaceholderFragment.MIN_FONT_SIZE,
                app.getResources().getDisplayMetrics());
        assertEquals(size, bookView.getTextSize(), 0.01f);
        // A missing background counts as 0, which is not BLACK, so a null background fails.
        assertEquals(android.graphics.Color.BLACK, bookView.getBackground() == null ? 0
                : ((android.graphics.drawable.ColorDrawable) bookView.getBackground()).getColor());
        assertTrue(text(reader).contains("Walking the Silk Road"));

        // the public notes section of an unannotated book says there are none
        reader.get().findViewById(R.id.btn_settings_public_notes).performClick();
        // The public notes button starts another KoboReadingSettings, built here from the intent
        // the reader started.
        KoboReadingSettings notes = Robolectric.buildActivity(KoboReadingSettings.class, shadowOf(reader.get()).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, notes.findViewById(R.id.lbl_no_public_note).getVisibility());
    }

    @Test
    public void brightnessSetByHandHasItsSliderAndKeepsItsSectionWhenRotated() {
        // Automatic brightness is turned off before opening, which is the case where the slider
        // must be enabled.
        new Configuration(app).setBrightnessAutoControl(false);
        Intent open = new Intent(app, KoboReadingSettings.class).putExtra("type", R.string.settings_type_brightness).putExtra("RTL", true);
        ActivityController<KoboReadingSettings> settings = Robolectric.buildActivity(KoboReadingSettings.class, open).setup();
        assertTrue(settings.get().findViewById(R.id.settings_progress_brightness).isEnabled());
        settings.recreate(); // rotated: the same section, still for Persian text, so the English font stays
        assertEquals(View.VISIBLE, settings.get().findViewById(R.id.lay_brightness).getVisibility());
        // getDefaultFontFamily(false) must still name ENGLISH_FONT_SERIF after the recreate.
        assertEquals(KoboReadingSettings.ENGLISH_FONT_SERIF, new Configuration(app).getDefaultFontFamily(false).getName());
    }

    @Test
    public void pdfBookGoesToThePdfViewerWithItsPassword() {
        Button button = download("107");
        button.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // A PDF book opens the viewer class by name, not ReadingActivity, with its password passed
        // as the pass extra.
        assertEquals("com.artifex.mupdfdemo.MainPDFActivity", intent.getComponent().getClassName());
        assertEquals("Vb6cJx9t", intent.getStringExtra("pass"));
        // The file is stored as <id>.pdf under a fennodor directory, and the study widget points
        // at it just as it does for an EPUB.
        assertTrue(intent.getData().getPath().endsWith("/fennodor/107.pdf"));
        assertEquals("107.pdf", HoldBook.getLastBookOnStudy(app));
    }
}
