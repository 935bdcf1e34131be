// Stand-in for the htmlspanner library (not served by any registry): a named font, as the
// reader's settings hand it around (the settings screen compares getName()).
package net.nightwhistler.htmlspanner;

import android.graphics.Typeface;

public class FontFamily {

    private final String name;
    private final Typeface defaultTypeface;

    public FontFamily(String name, Typeface defaultTypeface) {
        this.name = name;
        this.defaultTypeface = defaultTypeface;
    }

    public String getName() {
        return name;
    }

    public Typeface getDefaultTypeface() {
        return defaultTypeface;
    }

    @Override
    public String toString() {
        return name;
    }
}
