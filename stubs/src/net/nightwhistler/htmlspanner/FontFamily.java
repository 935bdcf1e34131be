// Stand-in for the htmlspanner library (not served by any registry): a named font, as the
// reader's settings hand it around (the settings screen compares getName()).
package net.nightwhistler.htmlspanner;

public class FontFamily {

    private final String name;

    public FontFamily(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
