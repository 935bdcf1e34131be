package com.fennodor.reader;

import android.text.SpannableStringBuilder;

import net.nightwhistler.htmlspanner.SpanStack;
import net.nightwhistler.htmlspanner.TagNodeHandler;

import org.htmlcleaner.TagNode;

public class DivTagHandler extends TagNodeHandler {

    @Override
    public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end, SpanStack spanStack) {
        final char ZWNJc = '\u200C';
        final char bad_Y = '\u0649';
        final char good_yc = '\u06CC';
        CharSequence ZWNJ = "" + ZWNJc;
        CharSequence good_y = "" + good_yc + ZWNJc;

        // Insert a ZWNJ before each RLM and replace Alef Maksura with Farsi Yeh followed by ZWNJ
        for (int j = start; j < end; ++j) {
            if (builder.charAt(j) == 0x200F) {
                builder.replace(j, j, ZWNJ);
                // The RLM moved to j+1. This skip plus the loop increment steps past it, so it is
                // not matched again. The text grew by one char, and so did the range to scan.
                ++j;
                ++end;
            } else if (builder.charAt(j) == bad_Y) {
                builder.replace(j, j + 1, good_y);
                // The replacement adds two chars, and both are skipped; the range grew by one.
                ++j;
                ++end;
            }
        }
    }
}
