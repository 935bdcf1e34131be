// Stand-in for the htmlspanner library (not served by any registry): a CSS length such as
// "64dp", "1.2em", "120%" or "16px", as the app's header handler passes to Style.setFontSize.
package net.nightwhistler.htmlspanner.style;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StyleValue {

    public enum Unit { PX, DP, EM, PERCENTAGE }

    private static final Pattern LENGTH = Pattern.compile("^([-+]?[0-9]*\\.?[0-9]+)\\s*(px|dp|dip|em|%|pt)?$");

    private final float value;
    private final Unit unit;

    public StyleValue(float value, Unit unit) {
        this.value = value;
        this.unit = unit;
    }

    public float getFloatValue() {
        return value;
    }

    public Unit getUnit() {
        return unit;
    }

    /**
     * Reads a CSS length. A bare number counts as px, pt is turned into em (12pt = 1em).
     * Returns null for anything that is not a length.
     */
    public static StyleValue parse(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = LENGTH.matcher(text.trim().toLowerCase(Locale.US));
        if (!m.matches()) {
            return null;
        }
        float v = Float.parseFloat(m.group(1));
        String u = m.group(2);
        if (u == null || u.equals("px")) {
            return new StyleValue(v, Unit.PX);
        } else if (u.equals("dp") || u.equals("dip")) {
            return new StyleValue(v, Unit.DP);
        } else if (u.equals("em")) {
            return new StyleValue(v, Unit.EM);
        } else if (u.equals("%")) {
            return new StyleValue(v, Unit.PERCENTAGE);
        }
        return new StyleValue(v / 12f, Unit.EM);
    }

    @Override
    public String toString() {
        return value + " " + unit;
    }
}
