/*
 * Downloads one book per queued intent into a temp file, resuming from the file's current length
 * with an HTTP Range request, and streams it to disk while updating a per-book progress
 * notification and broadcasting percentages. Server headers drive the outcome: a message header is
 * relayed, an error header or a CRC that clashes with the one stored in the books database aborts,
 * and the password and CRC are saved. After the stream ends, the file's CRC32 is checked, the file
 * is copied to its final path, and non-PDF results must hold a non-empty .opf entry. A final
 * notification and a result broadcast report success or failure. Cancellation arrives either
 * through the static book_to_cancel name or through a local CANCEL_DOWNLOAD_BOOK broadcast that
 * sets a flag the loop reads after each chunk.
 */
package com.altezo;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.adapter.BooksSQLiteHelper;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.dorririx.ConfigClass;
import com.model.HoldBook;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, so the
 * per-download instance fields below are overwritten by each new intent.
 */
public class DownloadService extends IntentService {
    /**
     * Reset to RESULT_CANCELED at the start of each intent and raised to RESULT_OK only on full
     * success; always sent by the final publishResults.
     */
    private int result = Activity.RESULT_CANCELED;

    /**
     * 32 KiB chunk size, shared by the download loop and by getCRC, whose loop ends at the first
     * read shorter than this.
     */
    static final int bufsize = 1024 * 32;

    public NotificationCompat.Builder mBuilder;
    public Context mContext;

    public static final String FINAL_PATH = "FINAL_PATH";
    public static final String TEMP_PATH = "TEMP_PATH";
    public static final String CRC = "CRC";
    public static final String IMAGE = "image";
    public static final String URL = "URL";
    public static final String NAME = "NAME";
    public static final String ID = "ID";
    public static final String SAMPLE_CRC = "SAMPLE_CRC";

    public static final String NOTIFICATION_CANCEL_DOWNLOAD = "cancel_download";

    /**
     * Checked against the temp file's name after every chunk; a match cancels that download and
     * clears the field to "".
     */
    public static String book_to_cancel;
    /**
     * Shared static list; this service only removes entries, on completion, cancel or an empty
     * response.
     */
    public static ArrayList<String> waiting_list = new ArrayList<String>();

    /**
     * Compares by equals, so a null filename is never found.
     */
    public static boolean waitingListContains(String filename) {

        for (int i = 0; i < waiting_list.size(); i++) {
            if (waiting_list.get(i).equals(filename)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onCreate() {
        // Created in onCreate on the main thread, so Runnables posted to it run there rather than
        // on the download thread.
        mHandler = new Handler();

        // Registered for the service's lifetime and unregistered in onDestroy; any such broadcast
        // cancels whichever download is running, since it carries no book check.
        LocalBroadcastManager.getInstance(this).registerReceiver(cancelReceiver, new IntentFilter("CANCEL_DOWNLOAD_BOOK"));

        super.onCreate();
    }

    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread; cancel is volatile so the worker loop sees the change.
            cancel = true;
        }
    };

    /**
     * Takes a HoldBook, so calls with an Intent elsewhere in this class go to
     * Context.sendBroadcast, a system-wide broadcast, not to this local one.
     */
    protected void sendBroadcast(HoldBook bookItem) {
        Intent intent = new Intent("bookdownloaded");
        intent.putExtra("filename", bookItem.filename);

        intent.setFlags(0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Returns true when an entry whose name contains ".opf" reads back longer than one char: one
     * line "x" gives "x\n" (2) and passes, an empty entry or a single blank line fails. A file
     * that is not a readable zip throws IOException and yields false.
     */
    private boolean existOpf(File zipFile) {
        boolean result = false;

        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);

            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();

                if (entry.getName().contains(".opf")) {
                    InputStream stream = zip.getInputStream(entry);
                    BufferedReader r = new BufferedReader(new InputStreamReader(stream));
                    StringBuilder total = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        total.append(line).append('\n');
                    }
                    if (total.toString().length() > 1) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // Clears every notification this service posted once the app's task is removed.
        if (mNotifyManager != null) {
            mNotifyManager.cancelAll();
        }
    }

    private NotificationManager mNotifyManager;

    /**
     * Key for BooksSQLiteHelper.getBook and for HoldBook.setTimeModifyForBook.
     */
    String fileName;

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelReceiver);
    }

    public static String BOOK_DOWNLOADED_KEY = "bookIsDownloaded";
    public static String onClickIntentKey = "onClickIntentKey";
    /**
     * Negative values keep these codes apart from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static int DOWNLOAD_FAILED = -2;
    public static int DOWNLOAD_MESSAGE = -3;


    RemoteViews remoteViews;
    volatile boolean cancel = false;
    String bookName = "";
    boolean itIsSample = false;
    String book_id = "";
    private Handler mHandler;

    /**
     * Shows no toast: on success it broadcasts BOOK_DOWNLOADED_KEY, on failure it publishes
     * DOWNLOAD_FAILED, both on the main thread.
     */
    private class DisplayToast implements Runnable {
        String mText;
        boolean success;

        public DisplayToast(String text, boolean success) {
            mText = text;
            this.success = success;
        }

        public void run() {

            if (success) {
                if (!itIsSample) {

                }

                sendBroadcast(new Intent(DownloadService.BOOK_DOWNLOADED_KEY));
            } else {
                publishResults("", DownloadService.DOWNLOAD_FAILED);
            }
        }
    }

    /**
     * Posted only by showMessage with success false, so in practice it sends the server's text
     * under MSG through publishMessage.
     */
    private class DisplayMessage implements Runnable {
        String mText;
        boolean success;

        public DisplayMessage(String text, boolean success) {
            mText = text;
            this.success = success;
        }

        public void run() {

            if (success) {
                if (!itIsSample) {

                }
                sendBroadcast(new Intent("NewMessage"));
            } else {
                publishMessage("", DownloadService.DOWNLOAD_MESSAGE, mText);
            }
        }
    }


    Intent mainIntent;

    public DownloadService() {
        super("");
    }

    public DownloadService(String name) {
        super(name);

    }

    private Bitmap Img_Icon;

    @Override
    protected void onHandleIntent(Intent workIntent) {

        // Notification manager and builder are rebuilt per intent so no state carries over from
        // the previous download.
        mContext = getApplicationContext();

        mNotifyManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder = new NotificationCompat.Builder(this);
        result = Activity.RESULT_CANCELED;

        String urlPath = workIntent.getStringExtra(URL);
        String outputFilename = workIntent.getStringExtra(TEMP_PATH);
        String finalFilename = workIntent.getStringExtra(FINAL_PATH);
        bookName = workIntent.getStringExtra(NAME);
        fileName = workIntent.getStringExtra("fileName");
        book_id = workIntent.getStringExtra(ID);
        // Bitmap shown in the custom notification; ICON is the extra key declared further down.
        Img_Icon = workIntent.getParcelableExtra(ICON);

        remoteViews = new RemoteViews(getPackageName(), R.layout.layout_of_custom_notification_book_download);

        // This bare name identifies the download in the waiting list, the cancel check and the
        // notification intents; TEMP_PATH must be present because this runs outside the try block.
        String just_file_name = new File(outputFilename).getName();

        // A download counts as a sample when the temp path contains "sample"; this picks the
        // notification texts and the final message.
        if (outputFilename.contains("sample")) {

            mBuilder.setContentTitle(getResources().getString(R.string.downloading_sample_book))
                    .setContentText(getResources().getString(R.string.download_in_progress) + " " + bookName)
                    .setSmallIcon(android.R.drawable.stat_sys_download);
            remoteViews.setTextViewText(R.id.txt_titel, getResources().getString(R.string.downloading_sample_book));
            itIsSample = true;
        } else {

            mBuilder.setContentTitle(getResources().getString(R.string.downloading_book))
                    .setContentText(getResources().getString(R.string.download_in_progress) + " " + bookName)
                    .setSmallIcon(android.R.drawable.stat_sys_download);
            remoteViews.setTextViewText(R.id.txt_titel, getResources().getString(R.string.downloading_book));
        }

        boolean ok = false;
        // Zero means the server sent no checksum, which disables both CRC checks.
        Long CRC = Long.valueOf(0);
        BufferedInputStream in = null;
        RandomAccessFile out = null;

        try {
            URL url = new URL(urlPath);

            URLConnection conn = url.openConnection();

            BooksSQLiteHelper booksSQLiteHelper = new BooksSQLiteHelper(mContext);

            // Resume a partial download from where the temp file ends
            File f = new File(outputFilename);
            // For example, a 1,000-byte temp file sends "Range: bytes=1000-".
            if (f.exists()) {
                conn.setAllowUserInteraction(true);
                conn.setRequestProperty("Range", "bytes=" + f.length() + "-");

            } else {

                // Fresh downloads clear the stored CRC so the mismatch check below cannot reject
                // them against an earlier checksum.
                booksSQLiteHelper.updateCrc(book_id, "0");
            }
            conn.connect();

            String start = conn.getHeaderField("content-range");
            String pass = conn.getHeaderField("password");
            String crc = conn.getHeaderField("crc");
            // A missing header becomes 0; a non-numeric one throws NumberFormatException, caught
            // below, ending in showFail.
            if (crc == null || crc.equals("")) {
                crc = "0";
            }
            CRC = Long.valueOf(crc);
            String error = conn.getHeaderField("error");
            String message = conn.getHeaderField("message");
            // The status code of this same request decides the 204 handling below.
            HttpURLConnection ucon = (HttpURLConnection) conn;

            final int statusCode = ucon.getResponseCode();


            if (message != null && !message.equals("")) {


                // Turns each char back into its Latin-1 byte and decodes those bytes with the
                // platform default charset (UTF-8 on Android), so UTF-8 text sent raw in the
                // header reads correctly.
                byte[] bytes = message.getBytes("ISO-8859-1");
                String result = new String(bytes);
                showMessage(result);
                // A message with 204 ends the download without the failure toast, since the
                // message was already relayed; returning skips the final publishResults.
                if (statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    showFail(just_file_name, false);
                    return;
                }

            }

            if (error != null && !error.equals("")) {
                showFail(just_file_name, true);
                return;
            }

            Long storedCRC = booksSQLiteHelper.getBook(fileName).crc;
            // Rejects only when both the server and stored CRCs are nonzero and differ: stored 123
            // vs server 456 fails, stored 0 accepts 456 and stores it, so a partial file from
            // another version is not resumed.
            if (CRC.longValue() != 0 && storedCRC.longValue() != CRC.longValue() && storedCRC.longValue() != 0) {
                showFail(just_file_name, true);
                return;
            }

            booksSQLiteHelper.updatePass(book_id, HoldBook.resolveP(mContext, pass, false));
            booksSQLiteHelper.updateCrc(book_id, String.valueOf(CRC));

            long downloadedSize = 0;

            // For "bytes 1000-4999/5000" the first six chars are skipped and the part before "-"
            // gives 1000, the resume offset.
            if (start != null) {
                final String s = start.substring("bytes=".length());

                final String[] ranges = s.split("-");
                downloadedSize = Long.valueOf(ranges[0]);
            }
            // Without content-range the body is the whole file, so a leftover temp file is deleted
            // and writing starts at offset 0.
            if (start == null) {

                if (f.exists()) {

                    f.delete();

                }
            }

            // For example, 4,000 bytes of content after a 1,000-byte offset gives 5,000; an
            // unknown length of -1 on a fresh download gives -1 and takes the empty branch.
            long mFileSize = conn.getContentLength() + downloadedSize;

            // Treated as nothing to download: clears cancel state, drops the notification and
            // reports RESULT_CANCELED (0).
            if (mFileSize <= 0) {
                book_to_cancel = "";
                cancel = false;
                removeFromWaitingList(just_file_name);
                mNotifyManager.cancel(Integer.parseInt(book_id));
                publishResults(outputFilename, 0);
                return;
            }

            in = new BufferedInputStream(conn.getInputStream());

            // "rw" creates the file if absent; seeking to the offset appends the resumed bytes
            // after the existing ones.
            out = new RandomAccessFile(outputFilename, "rw");

            out.seek(downloadedSize);

            byte data[] = new byte[bufsize];
            int count;


            int percent = 0;
            // -1 makes the first chunk always update the notification, even at 0%.
            int last_percent = -1;

            Intent notificationIntent = new Intent(this, CancelDownloadReceiver.class);
            notificationIntent.putExtra("reload_book", just_file_name);
            notificationIntent.putExtra("cancel", true);
            notificationIntent.setFlags(0);
            PendingIntent.getBroadcast(this, Integer.parseInt(book_id), notificationIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            Intent bookPageIntent = new Intent(this, MainActivity.class);
            bookPageIntent.putExtra("book_id", book_id);
            bookPageIntent.putExtra("reload_book", just_file_name);
            bookPageIntent.setFlags(0);
            // The book id is the request code, so each book keeps its own PendingIntent and
            // FLAG_UPDATE_CURRENT refreshes its extras.
            PendingIntent contentIntent = PendingIntent.getActivity(this, Integer.parseInt(book_id), bookPageIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // The read runs before the percent test, so once percent reaches 100 one more read is
            // made and its bytes, if any, are not written.
            while ((count = in.read(data)) != -1 && percent != 100) {

                downloadedSize += count;
                out.write(data, 0, count);

                // Long arithmetic: 2,500 of 5,000 bytes gives 250000 / 5000 = 50.
                percent = (int) (downloadedSize * 100 / mFileSize);

                // Notification and broadcast happen only when the whole percent changes, not once
                // per 32 KiB chunk.
                if (percent != last_percent) {
                    remoteViews.setImageViewBitmap(R.id.book_img, Img_Icon);
                    remoteViews.setProgressBar(R.id.progressLoading, 100, percent, false);
                    remoteViews.setTextViewText(R.id.txt_book_name, bookName);

                    remoteViews.setTextViewText(R.id.txt_percent, String.valueOf(percent) + "%");

                    // The cancel button sends a global "PAUSE_DOWNLOAD" broadcast with request
                    // code 100, the same for every book.
                    Intent switchIntent = new Intent("PAUSE_DOWNLOAD");
                    PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(mContext, 100, switchIntent, 0);
                    remoteViews.setOnClickPendingIntent(R.id.btn_download_cancle, pendingSwitchIntent);

                    Notification notification_build = mBuilder.setProgress(100, percent, false).build();
                    notification_build.contentIntent = contentIntent;
                    // bigContentView and priority exist only from API 16.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        notification_build.bigContentView = remoteViews;
                        notification_build.priority = Notification.PRIORITY_MAX; //It is not support below 16
                        mBuilder.setContent(remoteViews);
                    }

                    // Using the book id as notification id lets later cancel and notify calls
                    // replace this same notification; book_id must be numeric or parseInt throws.
                    mNotifyManager.notify(Integer.parseInt(book_id), notification_build);
                    publishPercent(just_file_name, percent);
                }


                // Either cancel source stops after the current chunk; the temp file is closed but
                // kept, so a later request resumes it with a Range header.
                if ((book_to_cancel != null && book_to_cancel.equals(just_file_name)) || cancel) {

                    book_to_cancel = "";
                    cancel = false;
                    removeFromWaitingList(just_file_name);
                    mNotifyManager.cancel(Integer.parseInt(book_id));
                    out.close();
                    publishResults(outputFilename, 0);

                    return;
                }

                last_percent = percent;

            }

            // Reached when the stream ends or percent hits 100.
            removeFromWaitingList(just_file_name);

            ok = true;

        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (ok) {

            File source = new File(outputFilename);
            if (source.exists()) {
                Log.d("fennodor", "checking crc: " + source.getName());

            }

            File dest = new File(finalFilename);

            try {

                if (finalFilename.toLowerCase().contains("sample")) {

                } else {

                }

                // getCRC returns -1 when the file can't be read, which differs from any nonzero
                // server CRC.
                long fileCRC = getCRC(source.getAbsolutePath());
                Log.d("fennodor", "file crc: " + String.valueOf(fileCRC));
                // On a mismatch the temp file is deleted, so the next attempt starts fresh and
                // resets the stored CRC.
                if (CRC == 0 || fileCRC == CRC) {
                    IOUtils.copyFile(source, dest);

                    source.delete(); // delete downloaded file
                    ok = true;
                    HoldBook.setTimeModifyForBook(mContext, fileName);
                } else {
                    Log.d("fennodor", "CRC failed : " + source.getName());
                    source.delete(); // delete downloaded file
                    ok = false;
                }

                // Non-PDF targets are opened as zip archives and must hold a non-empty .opf entry,
                // or the copied file is deleted and the download fails.
                if (!finalFilename.contains(".pdf")) {
                    if (existOpf(dest)) {

                    } else {
                        dest.delete();
                        ok = false;
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                ok = false;
            }
        }
        if (ok) {
            mNotifyManager.cancel(Integer.parseInt(book_id));
            result = Activity.RESULT_OK;
            String payam;

            if (outputFilename.contains("sample")) {
                payam = String.format(getResources().getString(R.string.download_sample_book_finished), bookName);
            } else {
                payam = String.format(getResources().getString(R.string.download_book_finished), bookName);
            }

            // A fresh builder drops the progress bar and custom view from the download
            // notification.
            mBuilder = new NotificationCompat.Builder(this);

            if (ConfigClass.storeId.equals("1")) {
                mBuilder.setContentText(payam).setProgress(0, 0, false).setSmallIcon(R.drawable.checkmark_done);
            } else {
                mBuilder.setContentText(payam).setProgress(0, 0, false).setSmallIcon(R.drawable.download_done);

            }

            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.putExtra("book_id", book_id);
            notificationIntent.putExtra("reload_book", just_file_name);
            notificationIntent.setFlags(0);
            PendingIntent contentIntent = PendingIntent.getActivity(this, Integer.parseInt(book_id), notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Notification build = mBuilder.build();
            // Sets title, text and tap intent on the finished notification, which FLAG_AUTO_CANCEL
            // then removes when tapped.
            build.setLatestEventInfo(this, getResources().getString(R.string.download), payam, contentIntent);
            build.flags |= Notification.FLAG_AUTO_CANCEL;

            mNotifyManager.notify(Integer.parseInt(book_id), build);
            mHandler.post(new DisplayToast(payam, true));
            // A cancel that came after the last chunk is for this finished download, not the next.
            cancel = false;

        } else {

            showFail(just_file_name, true);
        }

        // Every path that reaches here reports its final result, RESULT_OK or RESULT_CANCELED.
        publishResults(outputFilename, result);
    }

    /**
     * Replaces the progress notification with a retry one that opens the book page (MainActivity
     * with book_id). cleanProgress
     * false skips the failure toast and broadcast; the 204 message path uses this because it has
     * already posted its message.
     */
    private void showFail(String just_file_name, boolean cleanProgress) {
        // A cancel that came during the failed download is for it, not the next.
        cancel = false;
        mNotifyManager.cancel(Integer.parseInt(book_id));
        if (cleanProgress)
            mHandler.post(new DisplayToast(
                    getResources().getString(R.string.error_in_download), false));

        mBuilder.setContentText(getResources().getString(R.string.error_in_download)).setProgress(0, 0, false)
                .setSmallIcon(R.drawable.fail);

        Intent notificationIntent = new Intent(this, MainActivity.class);

        notificationIntent.putExtra("book_id", book_id);
        notificationIntent.putExtra("reload_book", just_file_name);
        notificationIntent.setFlags(0);
        PendingIntent contentIntent = PendingIntent.getActivity(this, Integer.parseInt(book_id), notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification build = mBuilder.build();
        // Plain assignment replaces any flags the builder set, leaving only auto-cancel.
        build.flags = Notification.FLAG_AUTO_CANCEL;
        build.setLatestEventInfo(this, bookName,
                getResources().getString(R.string.unsuccessful_download_click_to_retry), contentIntent);

        build.flags = build.flags | Notification.FLAG_AUTO_CANCEL;

        mNotifyManager.notify(Integer.parseInt(book_id), build);
    }

    /**
     * Runs the DisplayMessage on the main thread, which broadcasts txt under MSG.
     */
    private void showMessage(String txt) {
        mHandler.post(new DisplayMessage(txt, false));

    }

    /**
     * Removes only the first matching entry; duplicates stay in the list.
     */
    private void removeFromWaitingList(String just_file_name) {
        for (int i = 0; i < waiting_list.size(); i++) {
            if (waiting_list.get(i).equals(just_file_name)) {
                waiting_list.remove(i);

                break;
            }
        }
    }

    /**
     * Example: a 70,000-byte file reads 32,768, 32,768 then 4,464 bytes and stops at the short
     * read; an empty file gives CRC32 0, and any exception gives -1.
     */
    public static long getCRC(String pathName) throws IOException {
        long retVal = -1;//-1 means crc was not generated

        try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(pathName))) {
            CRC32 crc = new CRC32();
            byte data[] = new byte[bufsize];
            int count;
            do {
                count = inputStream.read(data);
                if (count > 0) {
                    crc.update(data, 0, count);
                }

            } while (count == bufsize);
            retVal = crc.getValue();
        } catch (Exception e) {
            e.printStackTrace();
            retVal = -1;
        }
        return retVal;
    }

    /**
     * Action of the result broadcast; NOTIFICATION_PROGRESS below carries percentages.
     */
    public static final String NOTIFICATION = "com.altezo.downloadmanager";
    public static final String NOTIFICATION_PROGRESS = "progress.com.altezo.downloadmanager";
    public static final String FILEPATH = "filepath";
    public static final String RESULT = "result";
    public static final String MSG = "TEST";
    public static final String ICON = "icon";

    /**
     * Extras: path under FILEPATH, result code under RESULT and bookName under NAME.
     */
    private void publishResults(String outputPath, int result) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(FILEPATH, outputPath);
        intent.putExtra(RESULT, result);
        intent.putExtra(NAME, bookName);
        intent.setFlags(0);

        sendBroadcast(intent);
    }

    /**
     * The broadcast carries only msg, under MSG.
     */
    private void publishMessage(String outputPath, int result, String msg) {
        Intent intent = new Intent("NewMessage");
        intent.putExtra(MSG, msg);

        intent.setFlags(0);

        sendBroadcast(intent);
    }

    /**
     * Called with the bare file name, so FILEPATH here holds just_file_name, and RESULT holds the
     * percent from 0 to 100.
     */
    private void publishPercent(String outputPath, int percent) {
        Intent intent = new Intent(NOTIFICATION_PROGRESS);
        intent.putExtra(FILEPATH, outputPath);
        intent.putExtra(RESULT, percent);
        intent.setFlags(0);

        sendBroadcast(intent);
    }

}
