/*
 * Checks LastBookWidgetProvider end to end. A widget is created from its layout, and the test
 * waits until the widget's view shows the newest title, then taps it and reads book_id from the
 * MainActivity intent it starts. In between, a sound is played through MusicService, and its
 * notification must open an activity with no book_id. Then the server marks book 103 as added and
 * an APPWIDGET_UPDATE for this widget id is broadcast, after which the widget must switch to that
 * book. The AccountRun is stopped in finally.
 */
package net.nightwhistler.pageturner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fennodor.reader.R;
import com.dorririx.ConfigClass;
import com.fennodor.server.StoreServer;
import com.model.MusicService;
import com.soldaria.AccountRun;
import com.soldaria.MainActivity;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The newest-book widget against its own server stand-in, which publishes a newer book between two updates. */
@RunWith(RobolectricTestRunner.class)
public class LastBookWidgetProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Waits until the widget shows the title, then taps it; returns the book_id of the page it opens. */
    private String tapWhenShowing(AppWidgetManager awm, int widget, String title) throws Exception {
        View shown = null;
        // Up to 400 passes, each idling the looper 50 ms and sleeping 20 ms of real time, about 8
        // s of real sleep in all. The loop stops once the root layout is visible with the expected
        // title.
        for (int i = 0; i < 400; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // Picasso batches its replies
            shown = shadowOf(awm).getViewFor(widget);
            if (shown.findViewById(R.id.layout).getVisibility() == View.VISIBLE
                    && title.equals(((TextView) shown.findViewById(R.id.wBookTitle)).getText().toString()))
                break;
        }
        // Checked again after the loop, so a timeout fails here showing the title last displayed.
        assertEquals(title, ((TextView) shown.findViewById(R.id.wBookTitle)).getText().toString());
        // The loading spinner must be hidden once the title is there.
        assertEquals(View.GONE, shown.findViewById(R.id.progressLoadingC).getVisibility());
        shown.findViewById(R.id.layout).performClick();
        // The tap goes through the widget's click intent; the first recorded activity start is the
        // one checked.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("book_id");
    }

    @Test
    public void showsTheNewestBookAndOpensItsPage() throws Exception {
        StoreServer.ensureStarted(); // the shared server and its setting, which run.stop() restores
        AccountRun run = new AccountRun();
        // Picasso keeps the Application it was first given; each Robolectric test has a new one.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        try {
            AppWidgetManager awm = AppWidgetManager.getInstance(app);
            // Robolectric instantiates the provider, inflates widget_layout and runs its first
            // update, returning the new widget id.
            int widget = shadowOf(awm).createWidget(LastBookWidgetProvider.class, R.layout.widget_layout);
            assertEquals("108", tapWhenShowing(awm, widget, "ماهی کوچولو و دریا"));
            // a sound played now has a notification that opens the app, not the widget's book
            String sound = ConfigClass.CDN_WEBSITE + "sounds/welcome.wav";
            // Registers the sound URL with ShadowMediaPlayer as a 5000 ms track with a 50 ms
            // preparation delay, so the service's player can prepare and play it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(5000, 50));
            MusicService.setSong(sound, "Welcome");
            Robolectric.buildService(MusicService.class, new Intent(app, MusicService.class).setAction("PLAY_SOUND_FROM_SERVER")).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Notification 1 is the playback notification; sending its content intent records the
            // activity it opens.
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1).contentIntent.send();
            assertNull(shadowOf(app).getNextStartedActivity().getStringExtra("book_id"));

            // The server now reports book 103 as newly added, so the next update must switch the
            // widget to it.
            run.server.markAdded(103);
            // Targets the provider explicitly with just this widget id, as a scheduled refresh
            // would.
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setComponent(new ComponentName(app, LastBookWidgetProvider.class))
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widget}));
            assertEquals("103", tapWhenShowing(awm, widget, "روزهای تهران قدیم"));
        } finally {
            // In finally, so a failed assertion still stops the run.
            run.stop();
        }
    }
}
