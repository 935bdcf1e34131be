package com.soldaria;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.dorririx.SuperInterfaceListener;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.fennodor.server.StoreServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the account tests share: a fresh server stand-in per test (started at once, stopped by stop()
 * or, used as a @Rule, after the test), waiting for replies, a signed-in user.
 */
public final class AccountRun extends ExternalResource {

    public final StoreServer server = StoreServer.start(0);
    private final String setting = System.getProperty("fennodor.server");
    public final Context ctx = RuntimeEnvironment.getApplication();

    public AccountRun() {
        System.setProperty("fennodor.server", "http://127.0.0.1:" + server.port() + "/");
    }

    @Override
    protected void after() {
        stop();
    }

    public void stop() {
        server.stop();
        if (setting == null)
            System.clearProperty("fennodor.server");
        else
            System.setProperty("fennodor.server", setting);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds (replies arrive on background threads). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("no reply in time", System.currentTimeMillis() < end);
            idle();
            LockSupport.parkNanos(5_000_000);
        }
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

    /** Sends method the way the screens do and returns the whole reply; an error reply fails. */
    public JSONObject send(String method, Object... params) throws Exception {
        FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(ctx, method, true);
        for (int i = 0; i < params.length; i += 2)
            req.addParam((String) params[i], params[i + 1]);
        final JSONObject[] reply = new JSONObject[1];
        GeneralJSONReader reader = new GeneralJSONReader(ctx, ConfigClass.getURLFromRequest(req), "nokey", "nocache", false);
        reader.isEncrypted = true;
        reader.superInterfaceListener = new SuperInterfaceListener() {
            @Override
            public void onSuccessJSONObject(JSONObject json) {
                reply[0] = json;
            }

            @Override
            public void onError() {
                reply[0] = new JSONObject();
            }
        };
        reader.readDataFromWeb(false, false);
        await(() -> reply[0] != null);
        assertTrue(method + " failed", reply[0].has("output"));
        return reply[0];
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
