/*
 * Renders HTML header tags through the HtmlSpanner handler chain. getStyle supplies a bold, block,
 * 32dp base style, which handleTagNode passes to spanStack.getStyle to get the node's CSS-combined
 * style. It then centers that style, covers the header text with bold and 1.2x size spans, and
 * ends the header with a newline.
 */
package com.fennodor.reader;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import net.nightwhistler.htmlspanner.SpanStack;
import net.nightwhistler.htmlspanner.handlers.HeaderHandler;
import net.nightwhistler.htmlspanner.style.Style;
import net.nightwhistler.htmlspanner.style.StyleValue;

import org.htmlcleaner.TagNode;

public class HTagHandler extends HeaderHandler {
    private Typeface typeface;

    public HTagHandler(float sizeInDp, float marginInDp) {
        super(sizeInDp, marginInDp);
    }
    public void setTypeFace( Typeface typeface ) {
        this.typeface = typeface;
    }


    @Override
    public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end, Style useStyle, SpanStack spanStack) {

        // this.getStyle() resolves to the override below, so the bold 32dp base is what the node's
        // CSS is combined with.
        Style styleFromCSS = spanStack.getStyle(node, this.getStyle());
        Style st = new Style();
        st.setTextAlignment(Style.TextAlignment.CENTER);
        st.setFontWeight(Style.FontWeight.BOLD);
        st.setDisplayStyle(Style.DisplayStyle.BLOCK);
        st.setFontSize(StyleValue.parse("64dp"));
        st.setColor(0xFF0000);

        styleFromCSS.setTextAlignment(Style.TextAlignment.CENTER);
        RelativeSizeSpan rss = new RelativeSizeSpan(1.2f);
        StyleSpan ss = new StyleSpan(Typeface.BOLD);
        // Both spans cover start to end, so the newline appended next lies outside them and stays
        // unstyled.
        spanStack.pushSpan(rss, start, end);
        spanStack.pushSpan( ss, start, end);
        builder.append( "\n");

    }

    @Override
    public Style getStyle() {
        return super.getStyle().setFontWeight( Style.FontWeight.BOLD )
                .setDisplayStyle( Style.DisplayStyle.BLOCK ).setFontSize(StyleValue.parse("32dp"));
    }
}
