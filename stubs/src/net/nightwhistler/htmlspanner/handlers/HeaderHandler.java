// Stand-in for the htmlspanner library (not served by any registry): the handler for h1..h6,
// a bold block of the given size in dp, followed by an empty line when the margin is not 0.
package net.nightwhistler.htmlspanner.handlers;

import android.text.SpannableStringBuilder;

import net.nightwhistler.htmlspanner.SpanStack;
import net.nightwhistler.htmlspanner.style.Style;
import net.nightwhistler.htmlspanner.style.StyleValue;

import org.htmlcleaner.TagNode;

public class HeaderHandler extends StyledTextHandler {

    private final float marginInDp;

    public HeaderHandler(float sizeInDp, float marginInDp) {
        super(new Style().setFontWeight(Style.FontWeight.BOLD).setDisplayStyle(Style.DisplayStyle.BLOCK)
                .setFontSize(new StyleValue(sizeInDp, StyleValue.Unit.DP)));
        this.marginInDp = marginInDp;
    }

    @Override
    public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end, Style useStyle,
                              SpanStack spanStack) {
        super.handleTagNode(node, builder, start, end, useStyle, spanStack);
        if (marginInDp > 0 && end > start) {
            builder.append("\n\n");
        }
    }
}
