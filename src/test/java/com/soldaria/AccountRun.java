package com.soldaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altezo.DownloadService;
import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.dorririx.SuperInterfaceListener;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.fennodor.server.StoreServer;
import com.model.StaticStringClass;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests against the server stand-in share: a fresh server per test (started at once, pointed at by the
 * setting fennodor.server and by ConfigClass.CDN_WEBSITE, stopped and both restored by stop() or, used as a @Rule,
 * after the test),
 * waiting for replies, requests sent as the screens send them, a signed-in user.
 */
public final class AccountRun extends ExternalResource {

    public StoreServer server;
    private final String setting = System.getProperty("fennodor.server");
    private final String cdn = ConfigClass.CDN_WEBSITE;
    public final Context ctx = RuntimeEnvironment.getApplication();

    public AccountRun() {
        restart(0);
    }

    /** Starts the server (again, after the test stopped it) on port, 0 for any free one, and points the setting and the CDN at it. */
    public void restart(int port) {
        server = StoreServer.start(port);
        System.setProperty("fennodor.server", "http://127.0.0.1:" + server.port() + "/");
        ConfigClass.CDN_WEBSITE = "http://127.0.0.1:" + server.port() + "/cdn/";
    }

    /** Stops the server and drops the LocalBroadcastManager that this test's screens registered with (a static that outlives the test's application). */
    @Override
    protected void after() {
        stop();
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public void stop() {
        server.stop();
        if (setting == null)
            System.clearProperty("fennodor.server");
        else
            System.setProperty("fennodor.server", setting);
        ConfigClass.CDN_WEBSITE = cdn;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, its clock advanced by millis. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until done holds (replies arrive on background threads). */
    public static void await(BooleanSupplier done) {
        await("no reply in time", 0, done);
    }

    /** As await(done), failing with message; stepMillis > 0 advances the clock each round (for delayed work). */
    public static void await(String message, long stepMillis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue(message, System.currentTimeMillis() < end);
            if (stepMillis > 0)
                idle(stepMillis);
            else
                idle();
            LockSupport.parkNanos(5_000_000);
        }
    }

    /** As await(done) for a condition that asks the server (and so may throw). */
    public static void awaitServer(Callable<Boolean> done) {
        await(() -> {
            try {
                return done.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    public static void click(Dialog d, int id) {
        click(d.getWindow().getDecorView(), id);
    }

    public static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    public static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static MainActivity main(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** MainActivity as a push, a banner or the download notification opens a book page: with the book_id extra. */
    public static MainActivity bookPage(String bookId) {
        return main(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("book_id", bookId));
    }

    /** Taps the book page's download button once the page shows it; returns the DownloadService intent that the tap started. */
    public static Intent tapDownload(MainActivity page) {
        await(() -> page.findViewById(R.id.sample_buy_btn_OV) != null);
        page.findViewById(R.id.sample_buy_btn_OV).performClick();
        Intent started = shadowOf(page).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The text of the last SuperToastView shown (which shows its icon), or null. */
    public static String toast() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).findViewById(R.id.messageView) != null) {
                assertNotNull(((ImageView) shown.get(i).findViewById(R.id.img)).getDrawable());
                return text(shown.get(i), R.id.messageView);
            }
        return null;
    }

    /** What GeneralJSONReader handed to its listener. */
    public static final class Reply implements SuperInterfaceListener {
        public JSONObject json;
        public boolean done, error;
        public GeneralJSONReader reader;

        @Override
        public void onSuccessJSONObject(JSONObject result) {
            json = result;
            done = true;
        }

        @Override
        public void onError() {
            error = done = true;
        }
    }

    /** A request for method with the device's session and the given name, value pairs. */
    public FIDIBOAPIRequest request(String method, Object... params) throws Exception {
        FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(ctx, method, true);
        for (int i = 0; i < params.length; i += 2)
            req.addParam((String) params[i], params[i + 1]);
        return req;
    }

    /** Sends req the way the screens do: GeneralJSONReader, encrypted, a GET of the API URL; waits for the reply. */
    public Reply call(FIDIBOAPIRequest req) throws Exception {
        Reply reply = new Reply();
        reply.reader = new GeneralJSONReader(ctx, ConfigClass.getURLFromRequest(req), "nokey", "nocache", false);
        reply.reader.isEncrypted = true;
        reply.reader.superInterfaceListener = reply;
        reply.reader.readDataFromWeb(false, false);
        await(() -> reply.done);
        return reply;
    }

    /** Sends method the way the screens do and returns the whole reply; an error reply fails. */
    public JSONObject send(String method, Object... params) throws Exception {
        Reply reply = call(request(method, params));
        assertTrue(method + " failed", reply.json != null && reply.json.has("output"));
        return reply.json;
    }

    /** Logs in as LoginDialog sends it (the session then acts for the user; nothing is saved); returns the whole reply. */
    public JSONObject login(String email, String password) throws Exception {
        return call(ConfigClass.getBasicFIDIBOAPIRequest(ctx, StaticStringClass.LOGIN_USER, false).addParam("username", email)
                .addParam("password", password).addParam("session", ConfigClass.getSessionOrCachedSession(ctx))).json;
    }

    /** Runs r while the server stand-in holds its answers back (its Store answers one call at a time). */
    public void whileServerWaits(Runnable r) throws Exception {
        Field store = StoreServer.class.getDeclaredField("store");
        store.setAccessible(true);
        synchronized (store.get(server)) {
            r.run();
        }
    }

    /** Signs in as a finished LoginDialog leaves it: the user saved, the device's session bound on the server. */
    public void signIn(String email, String password) throws Exception {
        JSONObject out = send("user.login", "username", email, "password", password).getJSONObject("output");
        ConfigClass.saveUserNameAndPasswordAndID(ctx, email, password, out.getInt("user_id"));
    }
}
