// Stand-in for the htmlspanner library (not served by any registry): the handler that
// HtmlSpanner calls for each element of the tag name it is registered under.
package net.nightwhistler.htmlspanner;

import android.text.SpannableStringBuilder;

import org.htmlcleaner.TagNode;

public abstract class TagNodeHandler {

    /** Called before the element's children are written; text appended here comes first. */
    public void beforeChildrenProcessed(TagNode node, SpannableStringBuilder builder, SpanStack spanStack) {
    }

    /**
     * Called after the element's children were written to builder[start, end). Spans go
     * through spanStack.pushSpan; the handler may also edit the builder.
     */
    public abstract void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end,
                                       SpanStack spanStack);
}
