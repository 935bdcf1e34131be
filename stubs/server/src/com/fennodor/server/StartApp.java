// The README's start command for the app under Robolectric, beside the server stand-in: see the class comment below.
package com.fennodor.server;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarevex.Vitrin;
import com.soldaria.MainActivity;
import com.soldaria.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

/**
 * The README's start command, not a test (its name matches none of surefire's test patterns):
 * starts the server stand-in, then the app's launcher MainActivity under Robolectric (the host),
 * waits until the first screen has loaded, prints the texts of its visible views and saves what
 * it shows, drawn by Robolectric's native graphics, as a PNG (property fennodor.screen, default
 * target/screen.png). Where Robolectric ships no native graphics for the platform, it runs in
 * Robolectric's legacy graphics and saves no screenshot.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(StartApp.Host.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Robolectric's runner, in native graphics where their library ships for this platform, else in legacy ones
     * (unless the system property robolectric.graphicsMode names a mode), in the properties of its own injector.
     */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws InitializationError {
            super(testClass, defaultInjector().bind(Properties.class, properties()).build());
        }

        private static Properties properties() {
            Properties properties = new Properties();
            properties.putAll(System.getProperties());
            properties.putIfAbsent("robolectric.graphicsMode", nativeLibrary() != null ? "NATIVE" : "LEGACY");
            return properties;
        }

        /** Where Robolectric's loader takes the native graphics library for SDK 35+ from, or null. */
        private static java.net.URL nativeLibrary() {
            String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
            os = os.startsWith("mac") ? "mac" : os.startsWith("windows") ? "windows" : os;
            String arch = System.getProperty("os.arch").replace("amd64", "x86_64");
            String lib = System.mapLibraryName(os.equals("windows") ? "libandroid_runtime" : "android_runtime");
            return StartApp.class.getClassLoader().getResource("native/" + os + "/" + arch + "/" + lib);
        }
    }

    private static void idleUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            LockSupport.parkNanos(20_000_000);
        }
    }

    @Test
    public void start() throws Exception {
        PrintStream err = System.err;
        System.setErr(new PrintStream(err, true) {
            @Override
            public PrintStream format(String format, Object... args) {
                // Robolectric's note on every broadcast it delivers
                return format.startsWith("Intent = ") ? this : super.format(format, args);
            }
        });
        StoreServer.ensureStarted();
        System.out.println("Server stand-in: " + System.getProperty("fennodor.server"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        View root = activity.getWindow().getDecorView();
        Vitrin vitrin = (Vitrin) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        View retry = vitrin.getView().findViewById(R.id.retryVitrinLayout);
        idleUntil(() -> vitrin.shelvesCount > 0 || retry.getVisibility() == View.VISIBLE, 30000);
        // banners (Picasso) and covers (Glide) come from the stand-in's /cdn/ on background threads
        idleUntil(() -> imagesLoaded(root), 15000);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // the covers fade in from the placeholder (a transition that starts at its first drawing)
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("First screen (" + activity.titleOfSection.getText() + "): " + vitrin.shelvesCount
                + " shelves; its visible views in view-tree order (ids, texts, images):");
        print(root, "  ");
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
            System.out.println("Started over it: " + next.getComponent().getClassName());

        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("Screenshot: none, Robolectric has no native graphics for " + System.getProperty("os.name")
                    + " on " + System.getProperty("os.arch") + " (it ran in legacy graphics)");
            return;
        }
        bitmap.eraseColor(0);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("fennodor.screen", "target/screen.png")).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot (" + bitmap.getWidth() + "x" + bitmap.getHeight() + "): " + file);
    }

    /** Every shown image view holds its picture: a banner any drawable, a cover no longer the placeholder. */
    private static boolean imagesLoaded(View v) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (!imagesLoaded(((ViewGroup) v).getChildAt(i)))
                    return false;
            return true;
        }
        if (!(v instanceof ImageView) || !v.isShown())
            return true;
        Drawable d = ((ImageView) v).getDrawable();
        return v.getId() == R.id.banner ? d != null
                : v.getId() != R.id.thumbnail || d != null && !(d instanceof BitmapDrawable);
    }

    private static void print(View v, String indent) {
        Rect r = new Rect();
        if (!v.isShown() || !v.getGlobalVisibleRect(r))
            return;
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(indent + (id.isEmpty() ? "text" : id) + ": " + ((TextView) v).getText());
        else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null && !id.isEmpty())
            System.out.println(indent + id + ": image " + r.width() + "x" + r.height() + " at " + r.left + "," + r.top);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), indent);
    }
}
