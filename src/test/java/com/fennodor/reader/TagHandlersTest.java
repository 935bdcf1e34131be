/*
 * Renders XHTML through HtmlSpanner with the app's h1 and div handlers registered, then checks the
 * resulting text and spans. The header test checks the size, bold and centre spans and their
 * ranges. The div test checks the character replacements and that a bold span inside the div
 * shifts along with the edits.
 */
package com.fennodor.reader;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import net.nightwhistler.htmlspanner.HtmlSpanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TagHandlersTest {

    /**
     * Arabic letter alef maksura, which the div handler replaces.
     */
    private static final String BAD_Y = "\u0649";
    /**
     * Farsi yeh followed by a zero-width non-joiner, so each replacement adds one character.
     */
    private static final String GOOD_Y = "\u06CC\u200C";
    /**
     * Right-to-left mark; the handler puts a zero-width non-joiner before each one.
     */
    private static final String RLM = "\u200F";

    private static Spanned render(String body) {
        HtmlSpanner spanner = new HtmlSpanner();
        spanner.registerHandler("h1", new HTagHandler(32, 10));
        spanner.registerHandler("div", new DivTagHandler());
        // The body is wrapped in a full XHTML document with an XML declaration and the XHTML
        // namespace.
        return spanner.fromHtml("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>t</title></head><body>"
                + body + "</body></html>");
    }

    @Test
    public void headerIsLargerBoldAndCenteredOnItsOwnLine() {
        Spanned text = render("<h1>Title</h1><p>First paragraph</p>");

        assertEquals("Title\nFirst paragraph", text.toString());
        RelativeSizeSpan[] sizes = text.getSpans(0, text.length(), RelativeSizeSpan.class);
        assertEquals(1, sizes.length);
        assertEquals(1.2f, sizes[0].getSizeChange(), 0f);
        assertEquals(0, text.getSpanStart(sizes[0]));
        // Size and bold cover "Title" only, positions 0 to 5.
        assertEquals(5, text.getSpanEnd(sizes[0]));
        StyleSpan[] styles = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(1, styles.length);
        assertEquals(Typeface.BOLD, styles[0].getStyle());
        assertEquals(5, text.getSpanEnd(styles[0]));
        AlignmentSpan[] alignments = text.getSpans(0, text.length(), AlignmentSpan.class);
        assertEquals(1, alignments.length);
        assertEquals(Layout.Alignment.ALIGN_CENTER, alignments[0].getAlignment());
        assertEquals(0, text.getSpanStart(alignments[0]));
        // The centre span ends at 6, so it also takes the newline that ends the header line.
        assertEquals(6, text.getSpanEnd(alignments[0]));
    }

    @Test
    public void divReplacesEveryAlefMaksuraAndMarksEveryRlm() {
        Spanned text = render("<div>" + BAD_Y + "<b>" + BAD_Y + "x" + RLM + "</b>" + BAD_Y + BAD_Y + "</div>");

        // Traced: the first alef maksura becomes 0-2, the one inside bold 2-4, then x, a
        // non-joiner and the RLM fill 4-7, and the last two become 7-11.
        assertEquals(GOOD_Y + GOOD_Y + "x\u200C" + RLM + GOOD_Y + GOOD_Y, text.toString());
        // The bold text keeps its place while the handler edits around and inside it.
        StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(2, text.getSpanStart(bold[0]));
        // The bold span grew from 3 characters to 5 but still starts right after the first
        // replacement.
        assertEquals(7, text.getSpanEnd(bold[0]));
    }
}
