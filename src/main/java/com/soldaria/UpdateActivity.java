/*
 * Shows an app update passed in through the launching intent, downloads its APK into the Download
 * folder with FileDownloader, and opens the system package installer once the download completes.
 * Without a linkOfLastVersion extra it only shows the no-update layout. The cancel label switches
 * between pausing and restarting the download, and running records which action the next tap
 * takes. A single shared downloadListener updates the progress bar and percentage text and calls
 * installNewVersion when the download completes.
 */
package com.soldaria;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorririx.PersianClass;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

public class UpdateActivity extends Activity {
    LinearLayout updateAvailable;
    TextView updateVersion, updateDetails;
    PackageInfo info;
    String currentVersion, lastVersion = "";
    ProgressBar progressBar, progressLoading;
    TextView percent, cancelProgress, updated;
    RelativeLayout updateUnAvailable;
    /**
     * Set only when the intent carries linkOfLastVersion. The resume tap reuses it together with
     * TMP_UPDATE_FILE.
     */
    String linkOfLastVersion = "";
    String TMP_UPDATE_FILE;
    /**
     * Starts true because onCreate begins downloading straight away when an update is passed in.
     */
    boolean running = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_layout);

        updateAvailable = (LinearLayout) findViewById(R.id.updateAvailable);
        updateUnAvailable = (RelativeLayout) findViewById(R.id.updateUnAvailable);
        updateDetails = (TextView) findViewById(R.id.updateDetails);
        cancelProgress = (TextView) findViewById(R.id.cancelProgress);
        updateVersion = (TextView) findViewById(R.id.updateVersion);

        updated = (TextView) findViewById(R.id.updated);
        percent = (TextView) findViewById(R.id.percent);

        percent.setTypeface(MainActivity.font_app3(this));
        updated.setTypeface(MainActivity.font_app3(this));
        cancelProgress.setTypeface(MainActivity.font_app3(this));
        updateDetails.setTypeface(MainActivity.font_app3(this));
        updateVersion.setTypeface(MainActivity.font_app3(this));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressLoading = (ProgressBar) findViewById(R.id.progressLoading);


        int component_color = 177617;
        // OR-ing with 0xFF000000 sets full alpha so the colour is opaque, and MULTIPLY tints the
        // spinner's drawable with it.
        progressLoading.getIndeterminateDrawable().setColorFilter(0xFF000000 |
                component_color, PorterDuff.Mode.MULTIPLY);

        cancelProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pauseAll pauses every FileDownloader task in the process, not only this one.
                // Resuming calls downloader again with the same URL and path.
                if (running) {
                    cancelProgress.setText("ادامه");
                    FileDownloader.getImpl().pauseAll();
                    running = false;
                } else {
                    cancelProgress.setText("متوقف");
                    running = true;
                    downloader(linkOfLastVersion, TMP_UPDATE_FILE);
                }

            }
        });

        PackageManager manager = getPackageManager();
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
            currentVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The branch depends on linkOfLastVersion alone; the other extras are read as they come.
        if (getIntent() != null && getIntent().hasExtra("linkOfLastVersion")) {
            lastVersion = getIntent().getStringExtra("lastVersion");
            updateVersion.setText(String.format(" نسخه %s", PersianClass.FarsiNumbers(lastVersion)));
            linkOfLastVersion = getIntent().getStringExtra("linkOfLastVersion");
            updateDetails.setText(getIntent().getStringExtra("updateDetails"));
            updateAvailable.setVisibility(View.VISIBLE);
            // The file name ends with lastVersion followed by ".apk", so version 2.3 gives a name
            // ending "2.3.apk" and each version gets its own file.
            TMP_UPDATE_FILE = Environment.getExternalStorageDirectory().getPath() + "/Download/" + "fennodor" + lastVersion + ".apk";
            downloader(linkOfLastVersion, TMP_UPDATE_FILE);
        } else {
            updateUnAvailable.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Creates and starts a new task each time it is called, always with the shared
     * downloadListener.
     */
    public void downloader(String url, String path) {
        FileDownloader.getImpl().create(url)
                .setPath(path)
                .setListener(downloadListener)
                .start();

    }

    final FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            percent.setVisibility(View.VISIBLE);

        }

        @Override
        protected void progress(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
            // The 100L makes the multiplication run in long, so large sizes do not overflow int.
            // For example, 30,000,000 of 60,000,000 bytes gives 50. The text puts the sign first,
            // as "%50", before it goes to FarsiNumbers.
            progressBar.setProgress((int) (soFarBytes * 100L / totalBytes));
            percent.setText(PersianClass.FarsiNumbers("%" + soFarBytes * 100L / totalBytes));
            // The indeterminate spinner is hidden once the real bar is on screen and progress is
            // arriving.
            if (progressBar.isShown()) {
                progressLoading.setVisibility(View.GONE);
            }
        }

        @Override
        protected void blockComplete(BaseDownloadTask baseDownloadTask) {

        }

        @Override
        protected void completed(BaseDownloadTask baseDownloadTask) {
            installNewVersion();

        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        // Errors, pauses and warnings leave the screen as it is.
        @Override
        protected void error(BaseDownloadTask baseDownloadTask, Throwable throwable) {

        }

        @Override
        protected void warn(BaseDownloadTask baseDownloadTask) {

        }
    };

    private void installNewVersion() {

        progressBar.setVisibility(View.GONE);
        cancelProgress.setVisibility(View.GONE);
        percent.setVisibility(View.GONE);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + TMP_UPDATE_FILE),
                "application/vnd.android.package-archive");
        startActivity(intent);

    }
}
