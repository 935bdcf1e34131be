// Stand-in for the opens.components.cache library (not served by any registry): a key/value
// cache kept as one file a key in its own folder (named after the cache) under the app's cache
// directory.
package opens.components.cache;

import android.content.Context;

import java.io.File;

public class FileCache {

    private final File dir;

    public FileCache(Context context, String name) {
        String folder = name == null ? "default" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        dir = new File(new File(context.getCacheDir(), "filecache"), folder);
    }

    /** Drops every key of this cache. */
    public void removeAllKeys() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
