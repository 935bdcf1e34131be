// Stand-in for the htmlspanner library (not served by any registry): what tag handlers use to
// mark up the text being built. Spans are set on the builder at once, so they keep their place
// when a handler later edits the text; spans of inner elements are given a lower priority so
// that they are drawn after, and so win over, those of the elements around them. getStyle gives
// each element one style object (its handler's style plus the element's style="..." and align
// attributes); HtmlSpanner reads that object's alignment after the handler has run.
package net.nightwhistler.htmlspanner;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import net.nightwhistler.htmlspanner.style.Style;
import net.nightwhistler.htmlspanner.style.StyleValue;

import org.htmlcleaner.TagNode;

import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

public class SpanStack {

    private final SpannableStringBuilder builder;
    private final Map<TagNode, Style> styles = new IdentityHashMap<TagNode, Style>();
    /** Nesting depth of the element whose handler is running; set by HtmlSpanner. */
    int depth;

    public SpanStack(SpannableStringBuilder builder) {
        this.builder = builder;
    }

    public void pushSpan(Object span, int start, int end) {
        int length = builder.length();
        start = Math.max(0, Math.min(start, length));
        end = Math.min(end, length);
        if (span == null || start >= end) {
            return;
        }
        int priority = Math.max(0, 255 - depth);
        builder.setSpan(span, start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE | (priority << Spanned.SPAN_PRIORITY_SHIFT));
    }

    public Style getStyle(TagNode node, Style baseStyle) {
        Style style = styles.get(node);
        if (style == null) {
            style = new Style(baseStyle);
            String align = node.getAttributeByName("align");
            if (align != null) {
                applyDeclaration(style, "text-align", align);
            }
            String css = node.getAttributeByName("style");
            if (css != null) {
                for (String declaration : css.split(";")) {
                    int colon = declaration.indexOf(':');
                    if (colon > 0) {
                        applyDeclaration(style, declaration.substring(0, colon), declaration.substring(colon + 1));
                    }
                }
            }
            styles.put(node, style);
        }
        return style;
    }

    /** The style getStyle made for this element, or null if none was asked for. */
    Style styleOf(TagNode node) {
        return styles.get(node);
    }

    private static void applyDeclaration(Style style, String property, String value) {
        property = property.trim().toLowerCase(Locale.US);
        value = value.trim().toLowerCase(Locale.US);
        if (value.endsWith("!important")) {
            value = value.substring(0, value.length() - "!important".length()).trim();
        }
        if (property.equals("text-align")) {
            if (value.equals("center") || value.equals("middle")) {
                style.setTextAlignment(Style.TextAlignment.CENTER);
            } else if (value.equals("left")) {
                style.setTextAlignment(Style.TextAlignment.LEFT);
            } else if (value.equals("right")) {
                style.setTextAlignment(Style.TextAlignment.RIGHT);
            } else if (value.equals("justify")) {
                style.setTextAlignment(Style.TextAlignment.JUSTIFY);
            }
        } else if (property.equals("font-weight")) {
            if (value.equals("bold") || value.equals("bolder") || value.matches("[6-9]00")) {
                style.setFontWeight(Style.FontWeight.BOLD);
            } else if (value.equals("normal") || value.equals("lighter") || value.matches("[1-5]00")) {
                style.setFontWeight(Style.FontWeight.NORMAL);
            }
        } else if (property.equals("font-style")) {
            if (value.equals("italic") || value.equals("oblique")) {
                style.setFontStyle(Style.FontStyle.ITALIC);
            } else if (value.equals("normal")) {
                style.setFontStyle(Style.FontStyle.NORMAL);
            }
        } else if (property.equals("font-size")) {
            StyleValue size = StyleValue.parse(value);
            if (size != null) {
                style.setFontSize(size);
            }
        } else if (property.equals("color")) {
            if (value.matches("#[0-9a-f]{3}")) {
                value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2)
                        + value.charAt(3) + value.charAt(3);
            }
            try {
                style.setColor(Color.parseColor(value));
            } catch (IllegalArgumentException e) {
                // not a colour Android knows: leave the colour as it is
            }
        }
    }
}
