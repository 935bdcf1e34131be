/*
 * Drives UpdateActivity under Robolectric in two cases. Opened with a download link, it shows the
 * version and details, downloads the APK with a progress bar that can be paused and resumed, and
 * then starts an install activity. Opened without a link, it shows the up-to-date view. The
 * download test starts StoreServer and binds FileDownloader's service in-process before the
 * activity is built. idleUntil then moves the main looper on in small steps while real time
 * passes, so download threads and main-thread callbacks both progress.
 */
package com.soldaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennodor.server.StoreServer;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The update screen as an "update" push opens it, downloading from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    /**
     * The test Application; its shadow records each activity the screen starts, which is how the
     * install step is detected.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Lets the download run until the condition holds or the time is up; returns an activity started meanwhile. */
    private Intent idleUntil(long millis, BooleanSupplier condition) throws InterruptedException {
        // Each pass idles the main looper for 10 ms of virtual time and sleeps 10 ms of real time.
        // The loop ends when the time is up or the condition holds, and it returns early as soon
        // as any activity start is recorded.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && !condition.getAsBoolean(); Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null)
                return started;
        }
        // Null means no activity started in the window, whether the condition was met or the time
        // ran out.
        return null;
    }

    @Test
    public void downloadsTheNewVersionShowingProgressWithPauseAndResume() throws Exception {
        StoreServer.ensureStarted();
        // Gives external storage 100000 blocks total, free and available, so free-space queries on
        // it return non-zero counts.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Robolectric, as the host, binds FileDownloader's service to its own instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class), Robolectric
                .buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent()));
        // The APK link is built from the server URL in the fennodor.server system property.
        Intent push = new Intent(app, UpdateActivity.class).putExtra("linkOfLastVersion",
                System.getProperty("fennodor.server") + "update/fennodor-6.2.apk")
                .putExtra("lastVersion", "6.2").putExtra("updateDetails", "Faster reading");
        UpdateActivity a = Robolectric.buildActivity(UpdateActivity.class, push).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.updateAvailable).getVisibility());
        assertEquals("Faster reading", ((TextView) a.findViewById(R.id.updateDetails)).getText().toString());
        // The label is not the raw lastVersion extra: 6.2 is expected in Persian digits, with a
        // leading space and a word before it.
        assertEquals(" نسخه ۶.۲", ((TextView) a.findViewById(R.id.updateVersion)).getText().toString());

        ProgressBar progress = a.findViewById(R.id.progressBar);
        TextView pause = a.findViewById(R.id.cancelProgress);
        // Waits up to 10 s for progress to reach 10. assertNull also proves the install screen has
        // not started yet, so the download is still running when pause is tried.
        assertNull(idleUntil(10000, () -> progress.getProgress() >= 10));
        // The same view toggles pause and resume, and its label changes with each click.
        pause.performClick();
        assertEquals("ادامه", pause.getText().toString());
        // A 300 ms grace period lets in-flight progress callbacks land before the paused value is
        // read, so they are not counted as growth.
        idleUntil(300, () -> false);
        int paused = progress.getProgress();
        // Over 500 ms of idling, the bar must not pass the paused value and no install screen may
        // start.
        assertNull(idleUntil(500, () -> progress.getProgress() > paused));
        pause.performClick();
        assertEquals("متوقف", pause.getText().toString());

        // The condition is always false, so only an activity start ends this wait before 30 s.
        Intent install = idleUntil(30000, () -> false);
        assertNotNull("download completed", install);
        File apk = new File(install.getData().getPath());
        // 24 << 20 is 24 × 1,048,576 = 25,165,824 bytes, the whole file.
        assertEquals(24 << 20, apk.length());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the last progress shown is near the end of a 24 MB file
        assertTrue(progress.getProgress() > 86);
    }

    @Test
    public void withoutALinkSaysTheAppIsUpToDate() {
        UpdateActivity a = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.updateUnAvailable).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.updateAvailable).getVisibility());
    }
}
