/*
 * Tests MyPushBroadcastReceiver with intents shaped like Parse pushes: a RECEIVE action for
 * arrival and an OPEN action for a tap, each with a JSON string under com.parse.Data. The first
 * test broadcasts through the manifest registration. It checks the sync flag, the custom
 * notification layout, the banner loaded into that layout, and where a tap on the notification
 * leads. The second test checks that a push without an alert posts nothing. The third walks a
 * table of view values, checking for each the activity started, the new-task flag and one extra.
 */
package net.nightwhistler.pageturner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorririx.ConfigClass;
import com.fennodor.server.StoreServer;
import com.melnotix.main.R;
import com.soldaria.MainActivity;
import com.soldaria.UpdateActivity;
import com.soldaria.WebViewActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A Parse push as Android hands it to the receiver declared in the manifest, then its opening. */
@RunWith(RobolectricTestRunner.class)
public class MyPushBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setPackage limits the implicit broadcast to this app's receivers, and the payload goes in as
     * a JSON string.
     */
    private Intent push(String action, String data) {
        return new Intent(action).setPackage(app.getPackageName()).putExtra("com.parse.Data", data);
    }

    @Test
    public void pushShowsItsBannerSetsSyncAndOpensWithItsTitle() throws Exception {
        StoreServer.ensureStarted();
        // The banner URL points at the running server, so loading the image makes a real request.
        String banner = System.getProperty("fennodor.server") + "cdn/banners/1.png";
        app.sendBroadcast(push("com.parse.push.intent.RECEIVE", new JSONObject().put("alert", "Hafez")
                .put("title", "Poems").put("banner", banner).put("forceSync", true)
                .put("view", "author").put("target", "7").toString()));
        // Runs what the receive posted to the main looper before the flag and the notification are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ConfigClass.getShouldSync(app));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        // The notification must use the custom layout, because the banner is looked up inside it
        // below.
        assertEquals(R.layout.custom_notification, n.contentView.getLayoutId());
        ImageView shown = null;
        // Up to 500 passes of 50 ms looper time plus 20 ms of sleep. Each pass re-reads
        // notification 1 and applies its RemoteViews to a throwaway FrameLayout to see whether the
        // banner ImageView has a drawable yet.
        for (int i = 0; i < 500; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // Picasso batches its replies
            n = shadowOf(nm).getNotification(1);
            shown = (ImageView) n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.banner);
            if (shown.getDrawable() != null)
                break;
        }
        assertNotNull("banner loaded into the notification", shown.getDrawable());

        // A tap on the notification opens it; this receiver instance never saw the push's alert.
        n.contentIntent.send();
        // Idling lets the pending intent's delivery run, so the activity start is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The author view maps to an author.books request titled with the push's alert.
        assertEquals("author.books", started.getStringExtra("method"));
        assertEquals("Hafez", started.getStringExtra("title"));
    }

    @Test
    public void pushWithoutAlertShowsNothing() {
        // Calls onReceive directly, without broadcast routing; a payload with only a title must
        // post nothing and leave sync off.
        new MyPushBroadcastReceiver().onReceive(app, push("com.parse.push.intent.RECEIVE", "{\"title\":\"t\"}"));
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
        // This relies on each Robolectric test having fresh preferences, since the first test sets
        // the flag to true.
        assertFalse(ConfigClass.getShouldSync(app));
    }

    @Test
    public void openingRoutesByView() throws Exception {
        // view, screen opened, an extra it gets and its value
        String main = MainActivity.class.getName();
        // Only url expects no class, because it opens a VIEW intent. author is checked by which =
        // author_id and other by fromIntro = fromIntro; the other rows carry the target 101.
        String[][] routes = {
                {"book", main, "book_id", "101"},
                {"author", main, "which", "author_id"},
                {"publisher", main, "method", "publisher.books"},
                {"vitrin", main, "showVitrin", "101"},
                {"library", main, "showDashboardLibrary", "101"},
                {"category", main, "showStore", "101"},
                {"url", null, null, "101"},
                {"inAppUrl", WebViewActivity.class.getName(), "link", "101"},
                {"proCredit", main, "proCredit", "101"},
                {"update", UpdateActivity.class.getName(), "linkOfLastVersion", "101"},
                {"other", main, "fromIntro", "fromIntro"},
        };
        for (String[] r : routes) {
            // Only url gets a real URL as its target, because that route puts the target into the
            // intent data.
            String target = r[0].equals("url") ? "http://127.0.0.1/x" : "101";
            new MyPushBroadcastReceiver().onReceive(app, push("com.parse.push.intent.OPEN", new JSONObject()
                    .put("alert", "A").put("view", r[0]).put("target", target).put("message", "m").put("version", "7").toString()));
            Intent started = shadowOf(app).getNextStartedActivity();
            // A receiver has no activity task, so every intent it starts must carry
            // FLAG_ACTIVITY_NEW_TASK.
            assertTrue(r[0], (started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            if (r[1] == null) {
                // The url route starts ACTION_VIEW with the target as data, so no component is
                // checked.
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals(target, started.getDataString());
                continue;
            }
            assertEquals(r[0], r[1], started.getComponent().getClassName());
            assertEquals(r[0], r[3], started.getStringExtra(r[2]));
            // The publisher route also carries the alert as its title.
            if (r[0].equals("publisher"))
                assertEquals("A", started.getStringExtra("title"));
        }
    }
}
