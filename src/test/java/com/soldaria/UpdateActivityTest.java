package com.soldaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennodor.server.StoreServer;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update screen as an "update" push opens it, downloading from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void downloadsTheNewVersionShowingProgressWithPauseAndResume() throws Exception {
        StoreServer.ensureStarted();
        // Robolectric, as the host, binds FileDownloader's service to its own instance.
        ComponentName service = new ComponentName(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(service, Robolectric
                .buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent()));
        Intent push = new Intent(app, UpdateActivity.class).putExtra("linkOfLastVersion",
                System.getProperty("fennodor.server") + "update/fennodor-6.2.apk")
                .putExtra("lastVersion", "6.2").putExtra("updateDetails", "Faster reading");
        UpdateActivity a = Robolectric.buildActivity(UpdateActivity.class, push).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.updateAvailable).getVisibility());
        assertEquals("Faster reading", ((TextView) a.findViewById(R.id.updateDetails)).getText().toString());
        assertEquals(" نسخه ۶.۲", ((TextView) a.findViewById(R.id.updateVersion)).getText().toString());

        TextView pause = a.findViewById(R.id.cancelProgress);
        pause.performClick();
        assertEquals("ادامه", pause.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());
        pause.performClick();
        assertEquals("متوقف", pause.getText().toString());

        Intent install = null;
        for (int i = 0; i < 1000 && install == null; i++, Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("download completed", install);
        File apk = new File(install.getData().getPath());
        assertEquals(24 << 20, apk.length());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the last progress shown is near the end of a file above 21 MB
        assertTrue(((ProgressBar) a.findViewById(R.id.progressBar)).getProgress() > 86);
        assertEquals(View.GONE, a.findViewById(R.id.percent).getVisibility());
    }

    @Test
    public void withoutALinkSaysTheAppIsUpToDate() {
        UpdateActivity a = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.updateUnAvailable).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.updateAvailable).getVisibility());
    }
}
