// Stand-in for the htmlspanner library (not served by any registry): a handler that marks its
// element's text with a Style (its own style plus the element's style attribute): bold or
// italic, font size and colour. Alignment and line breaks of block elements are left to
// HtmlSpanner.
package net.nightwhistler.htmlspanner.handlers;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import net.nightwhistler.htmlspanner.SpanStack;
import net.nightwhistler.htmlspanner.TagNodeHandler;
import net.nightwhistler.htmlspanner.style.Style;
import net.nightwhistler.htmlspanner.style.StyleValue;

import org.htmlcleaner.TagNode;

public class StyledTextHandler extends TagNodeHandler {

    private final Style style;

    public StyledTextHandler() {
        this(new Style());
    }

    public StyledTextHandler(Style style) {
        this.style = style;
    }

    public Style getStyle() {
        return style;
    }

    @Override
    public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end, SpanStack spanStack) {
        handleTagNode(node, builder, start, end, spanStack.getStyle(node, getStyle()), spanStack);
    }

    public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end, Style useStyle,
                              SpanStack spanStack) {
        boolean bold = useStyle.getFontWeight() == Style.FontWeight.BOLD;
        boolean italic = useStyle.getFontStyle() == Style.FontStyle.ITALIC;
        if (bold || italic) {
            int typefaceStyle = bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD : Typeface.ITALIC;
            spanStack.pushSpan(new StyleSpan(typefaceStyle), start, end);
        }
        StyleValue size = useStyle.getFontSize();
        if (size != null) {
            switch (size.getUnit()) {
                case EM:
                    spanStack.pushSpan(new RelativeSizeSpan(size.getFloatValue()), start, end);
                    break;
                case PERCENTAGE:
                    spanStack.pushSpan(new RelativeSizeSpan(size.getFloatValue() / 100f), start, end);
                    break;
                default:
                    // CSS pixels are device independent, like dp.
                    spanStack.pushSpan(new AbsoluteSizeSpan(Math.round(size.getFloatValue()), true), start, end);
                    break;
            }
        }
        Integer color = useStyle.getColor();
        if (color != null) {
            int argb = (color & 0xFF000000) == 0 ? color | 0xFF000000 : color;
            spanStack.pushSpan(new ForegroundColorSpan(argb), start, end);
        }
    }
}
