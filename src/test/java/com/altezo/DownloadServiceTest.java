/*
 * Drives DownloadService directly. A test opens a book page and taps its download button to get
 * the queued intent. run then handles that intent on the test thread and idles, so the page and
 * the notifications receive the service's broadcasts. Results are read from the NOTIFICATION
 * broadcasts matched by temp path, from the files in the main and temp storage folders, and from
 * the notification each book posts under its id. served fetches the bytes the server sends for a
 * book, as the expected content. Cancelling is exercised from the page, from the notification's
 * big view through TapCancelOnNotify, and through CancelDownloadReceiver.
 */
package com.altezo;

import static com.soldaria.AccountRun.await;
import static com.soldaria.AccountRun.idle;
import static com.soldaria.AccountRun.tapDownload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.FrameLayout;

import com.adapter.BooksSQLiteHelper;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.dorririx.BookResolver;
import com.dorririx.ConfigClass;
import com.model.HoldBook;
import com.soldaria.AccountRun;
import com.soldaria.MainActivity;
import com.soldaria.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

/** Downloads started from the book page's button, run by DownloadService against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Rule
    public final AccountRun run = new AccountRun();
    /**
     * The rule's context is the application, so the broadcasts the service sends are recorded on
     * its shadow.
     */
    private final Application app = (Application) run.ctx;
    private MainActivity activity;
    private DownloadService service;

    @Before
    public void setUp() {
        // Created once per test and reused. Each download is handed to onHandleIntent by run, not
        // started on the service's own worker thread.
        service = Robolectric.buildIntentService(DownloadService.class).create().get();
    }

    @After
    public void tearDown() {
        // waiting_list and book_to_cancel are static, so without clearing them a queued book or a
        // pending cancel would carry into the next test.
        DownloadService.waiting_list.clear();
        DownloadService.book_to_cancel = null;
    }

    /** Opens the book page as the download notification does: MainActivity with book_id. */
    private Button openBookPage(String bookId) {
        activity = AccountRun.bookPage(bookId);
        // The page fills its views asynchronously, so the button is read only once it exists.
        await(() -> activity.findViewById(R.id.sample_buy_btn_OV) != null);
        return (Button) activity.findViewById(R.id.sample_buy_btn_OV);
    }

    /** Runs one queued download the way the service's worker thread does, then lets the screens take the broadcasts. */
    private void run(Intent intent) {
        // Called on the test thread, so the whole download, network reads included, finishes
        // before idle lets the main looper deliver the broadcasts to the page.
        service.onHandleIntent(intent);
        idle();
    }

    /**
     * Scans from the newest broadcast back and returns the RESULT of the latest NOTIFICATION whose
     * FILEPATH equals the path. 99 means no such broadcast, because both the extra's default and
     * the fallback are 99.
     */
    private int lastResult(String path) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--)
            if (DownloadService.NOTIFICATION.equals(sent.get(i).getAction()) && path.equals(sent.get(i).getStringExtra(DownloadService.FILEPATH)))
                return sent.get(i).getIntExtra(DownloadService.RESULT, 99);
        return 99;
    }

    private static void cut(String path, long length) throws Exception {
        // setLength shortens the file to the given size, leaving only a leading part, e.g. half of
        // the served bytes, as after a dropped connection.
        try (RandomAccessFile part = new RandomAccessFile(path, "rw")) {
            part.setLength(length);
        }
    }

    /** Taps the cancel button of the download notification as it is posted, once, when tapCancel is set. */
    @Implements(NotificationManager.class)
    public static class TapCancelOnNotify extends ShadowNotificationManager {
        static boolean tapCancel;

        @Implementation
        @Override
        protected void notify(int id, Notification n) {
            super.notify(id, n);
            // Only a notification with a big content view carries the cancel button, so earlier
            // plain notifications pass through untouched.
            if (tapCancel && n.bigContentView != null) {
                // Cleared before the click, so a notify issued while the click is handled does not
                // tap again.
                tapCancel = false;
                Context app = RuntimeEnvironment.getApplication();
                // The RemoteViews are inflated into a throwaway parent so the real button can be
                // found and clicked.
                n.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.btn_download_cancle).performClick();
                // Delivers the cancel broadcast now, while the download is still inside
                // onHandleIntent.
                idle();
            }
        }
    }

    private Intent notificationTarget(String bookId) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each book's notification is posted under its book id as an int, e.g. 102.
        Notification n = shadowOf(nm).getNotification(Integer.parseInt(bookId));
        // The intent that tapping the notification would send.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private byte[] served(String bookId) throws Exception {
        // Builds the same books.download request, with session and book id, so the returned bytes
        // are what a complete download must equal.
        String url = ConfigClass.getURLFromRequest(ConfigClass.getBasicFIDIBOAPIRequest(app, "books.download", true)
                .addParam("session", ConfigClass.getSessionOrCachedSession(app)).addParam("book_id", bookId));
        return new URL(url).openStream().readAllBytes();
    }

    @Test
    public void freeBookDownloadsFromTheBookPageAndOpensFromTheNotification() throws Exception {
        Button button = openBookPage("102");
        assertEquals(activity.getString(R.string.download_this), button.getText().toString());
        Intent intent = tapDownload(activity);
        // The part is written under the temp folder before it is moved to the main storage folder.
        assertTrue(intent.getStringExtra(DownloadService.TEMP_PATH).endsWith("/fennodor/temp/102.epub"));

        // HttpURLConnection asks the default ResponseCache before each request it sends
        int[] requests = {0};
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                // Only API calls are counted; requests to other paths are ignored.
                requests[0] += uri.getPath().startsWith("/api") ? 1 : 0;
                // Returning null means no cached answer, so every request still goes to the
                // server.
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection conn) {
                return null;
            }
        });
        try {
            run(intent);
        } finally {
            // Reset in finally so that served and later tests do not pass through this counting
            // cache.
            ResponseCache.setDefault(null);
        }
        // The whole download made exactly one API request.
        assertEquals(1, requests[0]);

        File book = new File(MainActivity.getMainStorageFolder(), "102.epub");
        assertArrayEquals(served("102"), Files.readAllBytes(book.toPath()));
        // The finished file was moved out of the temp folder, so the temp path no longer exists.
        assertFalse(new File(intent.getStringExtra(DownloadService.TEMP_PATH)).exists());
        assertEquals(Activity.RESULT_OK, lastResult(intent.getStringExtra(DownloadService.TEMP_PATH)));
        // The page's progress bar received the final progress broadcast.
        assertEquals(100, ((NumberProgressBar) activity.findViewById(R.id.progressRow)).getProgress());
        assertEquals(activity.getString(R.string.reading_the_book), button.getText().toString());
        // the password header is stored for the reader
        HoldBook stored = new BooksSQLiteHelper(app).getBook("102.epub");
        assertTrue(BookResolver.isValidPass(app, stored));
        // the library hears of it, and the done notification opens the book page
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> DownloadService.BOOK_DOWNLOADED_KEY.equals(i.getAction())));
        Intent target = notificationTarget("102");
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("102", target.getStringExtra("book_id"));
    }

    @Test
    public void bookNeitherBoughtNorFreeDownloadsAsItsSample() {
        Button button = openBookPage("101");
        // For a book neither bought nor free, the button offers the preview.
        assertEquals(activity.getString(R.string.preview), button.getText().toString());
        run(tapDownload(activity));

        // The sample is saved under its own name, so the full book's file name stays free.
        assertTrue(new File(MainActivity.getMainStorageFolder(), "sample_101_nemune.epub").exists());
        assertFalse(new File(MainActivity.getMainStorageFolder(), "101.epub").exists());
        assertEquals(activity.getString(R.string.reading_sample_book), button.getText().toString());
    }

    @Test
    @Config(shadows = TapCancelOnNotify.class)
    public void cancelledDownloadKeepsItsPartAndTheNextTapResumesIt() throws Exception {
        Button button = openBookPage("105");
        Intent first = tapDownload(activity);
        String temp = first.getStringExtra(DownloadService.TEMP_PATH);
        // the book page's cancel button, tapped while the download is on
        activity.findViewById(R.id.cancelProgress).performClick();
        idle();
        run(first);

        assertEquals(Activity.RESULT_CANCELED, lastResult(temp));
        assertFalse(new File(MainActivity.getMainStorageFolder(), "105.epub").exists());
        // The page then offers to resume the paused download.
        assertEquals(activity.getString(R.string.paused_download_this), button.getText().toString());

        // half of the book is on disk, as after a dropped connection: the rest is fetched with a Range request,
        // stopped by the notification's cancel button (PAUSE_DOWNLOAD, which the open book page turns into the cancel)
        byte[] whole = served("105");
        // Keeps half of the served bytes, so the next run asks only for the rest.
        cut(temp, whole.length / 2);
        TapCancelOnNotify.tapCancel = true;
        run(tapDownload(activity));
        // The flag is false only if a notification with a big view was posted and its cancel
        // button was clicked.
        assertFalse(TapCancelOnNotify.tapCancel);
        assertFalse(new File(MainActivity.getMainStorageFolder(), "105.epub").exists());
        // The temp part reaches the full length, yet the cancel keeps the final file from being
        // made, and notification 105 is removed.
        assertEquals(whole.length, new File(temp).length());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(105));

        // cancelled again by the notification's cancel intent, which names the file
        cut(temp, whole.length / 2);
        Intent second = tapDownload(activity);
        // Cancel sent through the receiver with the book's file name, before the queued intent
        // runs.
        app.sendBroadcast(new Intent(app, CancelDownloadReceiver.class).putExtra("reload_book", "105.epub").putExtra("cancel", true));
        idle();
        run(second);
        assertFalse(new File(MainActivity.getMainStorageFolder(), "105.epub").exists());

        // dropped again at half; the next tap resumes and completes
        cut(temp, whole.length / 2);
        // With no cancel pending, the resumed download completes and the joined file equals the
        // served book byte for byte.
        run(tapDownload(activity));

        assertArrayEquals(whole, Files.readAllBytes(new File(MainActivity.getMainStorageFolder(), "105.epub").toPath()));
        assertEquals(Activity.RESULT_OK, lastResult(temp));
    }

    @Test
    public void failedCrcIsReportedAndItsNotificationOpensTheBookPageToRetry() throws Exception {
        // First a clean download of 102, whose temp part sits in getMainStorageFolderTemp, the
        // same folder as the 105 part below.
        run(tapDownload(AccountRun.bookPage("102")));
        assertEquals(Activity.RESULT_OK, lastResult(MainActivity.getMainStorageFolderTemp() + "/102.epub"));

        openBookPage("105");
        Intent intent = tapDownload(activity);
        String temp = intent.getStringExtra(DownloadService.TEMP_PATH);
        // a part of the book with wrong bytes: the resumed file fails the crc check
        byte[] part = served("105");
        // Flipping the lowest bit of byte 10 makes the joined file differ from the served book
        // while keeping its length.
        part[10] ^= 1;
        // Only the first half is written, so the run fetches the second half and checks the crc of
        // the joined whole.
        Files.write(new File(temp).toPath(), java.util.Arrays.copyOf(part, part.length / 2));
        run(intent);

        assertNotEquals(Activity.RESULT_OK, lastResult(temp));
        // A part that failed the check is deleted, so the next tap starts from zero.
        assertFalse(new File(temp).exists());
        assertFalse(new File(MainActivity.getMainStorageFolder(), "105.epub").exists());
        Intent retry = notificationTarget("105");
        assertEquals(MainActivity.class.getName(), retry.getComponent().getClassName());
        assertEquals("105", retry.getStringExtra("book_id"));

        // a part left from another version of the book (its stored crc differs) is not joined to this one
        Files.write(new File(temp).toPath(), java.util.Arrays.copyOf(served("105"), 100));
        // A stored crc unlike the served book's marks the 100-byte part as belonging to another
        // version.
        new BooksSQLiteHelper(app).updateCrc("105", "12345");
        run(tapDownload(activity));
        assertFalse(new File(MainActivity.getMainStorageFolder(), "105.epub").exists());
        // The part is left exactly as it was, 100 bytes, neither joined nor deleted.
        assertEquals(100, new File(temp).length());
    }

    @Test
    public void cancelOfADownloadThatFailsDoesNotStopTheNextDownload() throws Exception {
        openBookPage("105");
        Intent failing = tapDownload(activity);
        Files.write(new File(failing.getStringExtra(DownloadService.TEMP_PATH)).toPath(), java.util.Arrays.copyOf(served("105"), 100));
        new BooksSQLiteHelper(app).updateCrc("105", "12345");
        // Cancel is tapped while the failing download is still queued.
        activity.findViewById(R.id.cancelProgress).performClick();
        idle();
        run(failing);
        assertFalse(new File(MainActivity.getMainStorageFolder(), "105.epub").exists());

        Intent next = tapDownload(AccountRun.bookPage("102"));
        run(next);
        // The cancel aimed at 105 is not left over to stop the download of 102.
        assertEquals(Activity.RESULT_OK, lastResult(next.getStringExtra(DownloadService.TEMP_PATH)));
    }
}
