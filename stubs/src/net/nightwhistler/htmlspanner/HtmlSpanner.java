// Stand-in for the htmlspanner library (not served by any registry): turns HTML/XHTML into a
// Spannable over htmlcleaner's tree. Each element's tag name picks a TagNodeHandler (defaults
// for the usual tags; registerHandler replaces or adds one). Text is written with HTML white
// space rules (except in pre), entities decoded; block elements start and end a line,
// paragraphs are followed by an empty line; head, script and style are not shown.
package net.nightwhistler.htmlspanner;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AlignmentSpan;
import android.text.style.TypefaceSpan;

import net.nightwhistler.htmlspanner.handlers.StyledTextHandler;
import net.nightwhistler.htmlspanner.style.Style;
import net.nightwhistler.htmlspanner.style.StyleValue;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.ContentNode;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.SpecialEntity;
import org.htmlcleaner.TagNode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Cleans the HTML with HtmlCleaner and walks the resulting tree depth first. An element's handler
 * gets beforeChildrenProcessed before its children's text is appended, and handleTagNode after,
 * with the range the children filled. For block elements, an alignment span taken from the
 * element's style is added after the handler has run. Trailing white space is cut from the
 * finished text, and preDepth is reset at the start of each conversion.
 */
public class HtmlSpanner {

    private static final Set<String> SKIPPED = new HashSet<String>(Arrays.asList(
            "head", "title", "script", "style", "meta", "link"));
    private static final Set<String> BLOCKS = new HashSet<String>(Arrays.asList(
            "p", "div", "h1", "h2", "h3", "h4", "h5", "h6", "li", "ul", "ol", "dl", "dt", "dd",
            "blockquote", "pre", "center", "table", "tr", "section", "article", "header", "footer",
            "aside", "nav", "figure", "figcaption", "address", "hr", "body"));
    private static final Set<String> PARAGRAPHS = new HashSet<String>(Arrays.asList(
            "p", "blockquote", "pre", "ul", "ol", "table", "hr"));

    private final Map<String, TagNodeHandler> handlers = new HashMap<String, TagNodeHandler>();
    private final HtmlCleaner cleaner;
    private int preDepth;

    public HtmlSpanner() {
        cleaner = new HtmlCleaner();
        CleanerProperties props = cleaner.getProperties();
        props.setOmitComments(true);
        props.setOmitDoctypeDeclaration(true);
        props.setOmitXmlDeclaration(true);
        registerDefaultHandlers();
    }

    /** Uses handler for every element named tagName (case does not matter) from now on. */
    public void registerHandler(String tagName, TagNodeHandler handler) {
        handlers.put(tagName.toLowerCase(Locale.US), handler);
    }

    public Spannable fromHtml(String html) {
        if (html == null) {
            return new SpannableStringBuilder();
        }
        return fromTagNode(cleaner.clean(html));
    }

    public Spannable fromTagNode(TagNode node) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        preDepth = 0;
        walk(node, builder, new SpanStack(builder), 0);
        int end = builder.length();
        while (end > 0 && Character.isWhitespace(builder.charAt(end - 1))) {
            end--;
        }
        builder.delete(end, builder.length());
        return builder;
    }

    private void walk(TagNode node, SpannableStringBuilder builder, SpanStack spanStack, int depth) {
        String name = node.getName() == null ? "" : node.getName().toLowerCase(Locale.US);
        if (SKIPPED.contains(name)) {
            return;
        }
        TagNodeHandler handler = handlers.get(name);
        boolean block = BLOCKS.contains(name) || (handler instanceof StyledTextHandler
                && ((StyledTextHandler) handler).getStyle().getDisplayStyle() == Style.DisplayStyle.BLOCK);
        if (block) {
            lineBreak(builder);
        }
        if (name.equals("pre")) {
            preDepth++;
        }
        if (handler != null) {
            handler.beforeChildrenProcessed(node, builder, spanStack);
        }
        int start = builder.length();
        for (Object child : node.getChildren()) {
            if (child instanceof ContentNode) {
                appendText(builder, ((ContentNode) child).getContent().toString());
            } else if (child instanceof TagNode) {
                walk((TagNode) child, builder, spanStack, depth + 1);
            }
        }
        if (name.equals("pre")) {
            preDepth--;
        }
        if (handler != null) {
            spanStack.depth = depth;
            handler.handleTagNode(node, builder, start, builder.length(), spanStack);
        }
        if (!block) {
            return;
        }
        lineBreak(builder);
        Style style = spanStack.styleOf(node);
        if (style == null && (node.hasAttribute("style") || node.hasAttribute("align"))) {
            style = spanStack.getStyle(node, new Style());
        }
        if (style != null && style.getTextAlignment() != null) {
            spanStack.depth = depth;
            spanStack.pushSpan(new AlignmentSpan.Standard(alignment(style.getTextAlignment())), start,
                    builder.length());
        }
        if (PARAGRAPHS.contains(name) && builder.length() > 0
                && (builder.length() < 2 || builder.charAt(builder.length() - 2) != '\n')) {
            builder.append('\n');
        }
    }

    private static Layout.Alignment alignment(Style.TextAlignment alignment) {
        switch (alignment) {
            case CENTER:
                return Layout.Alignment.ALIGN_CENTER;
            case LEFT:
            case RIGHT:
                // Android has left and right alignments, only not in its public API.
                try {
                    return Layout.Alignment.valueOf(alignment == Style.TextAlignment.LEFT ? "ALIGN_LEFT" : "ALIGN_RIGHT");
                } catch (IllegalArgumentException e) {
                    return alignment == Style.TextAlignment.LEFT ? Layout.Alignment.ALIGN_NORMAL
                            : Layout.Alignment.ALIGN_OPPOSITE;
                }
            default:
                return Layout.Alignment.ALIGN_NORMAL;
        }
    }

    /** Ends the current line, dropping spaces before the break. */
    private static void lineBreak(SpannableStringBuilder builder) {
        int end = builder.length();
        while (end > 0 && builder.charAt(end - 1) == ' ') {
            end--;
        }
        builder.delete(end, builder.length());
        if (end > 0 && builder.charAt(end - 1) != '\n') {
            builder.append('\n');
        }
    }

    private void appendText(SpannableStringBuilder builder, String raw) {
        String text = decodeEntities(raw);
        if (preDepth == 0) {
            text = text.replaceAll("[ \\t\\n\\r\\f]+", " ");
            int length = builder.length();
            if (text.startsWith(" ") && (length == 0 || builder.charAt(length - 1) == ' '
                    || builder.charAt(length - 1) == '\n')) {
                text = text.substring(1);
            }
        }
        builder.append(text);
    }

    static String decodeEntities(String text) {
        int amp = text.indexOf('&');
        if (amp < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        int from = 0;
        while (amp >= 0) {
            int semi = text.indexOf(';', amp);
            String decoded = null;
            if (semi > amp + 1 && semi - amp <= 12) {
                decoded = entity(text.substring(amp + 1, semi));
            }
            if (decoded == null) {
                out.append(text, from, amp + 1);
                from = amp + 1;
            } else {
                out.append(text, from, amp).append(decoded);
                from = semi + 1;
            }
            amp = text.indexOf('&', from);
        }
        return out.append(text, from, text.length()).toString();
    }

    private static String entity(String name) {
        if (name.startsWith("#")) {
            try {
                int code = name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X')
                        ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
                return new String(Character.toChars(code));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        if (name.equals("amp")) {
            return "&";
        } else if (name.equals("lt")) {
            return "<";
        } else if (name.equals("gt")) {
            return ">";
        } else if (name.equals("quot")) {
            return "\"";
        } else if (name.equals("apos")) {
            return "'";
        }
        SpecialEntity entity = SpecialEntity.getEntity(name);
        return entity == null ? null : String.valueOf(entity.getCharacter());
    }

    private void registerDefaultHandlers() {
        StyledTextHandler bold = new StyledTextHandler(new Style().setFontWeight(Style.FontWeight.BOLD));
        registerHandler("b", bold);
        registerHandler("strong", bold);
        StyledTextHandler italic = new StyledTextHandler(new Style().setFontStyle(Style.FontStyle.ITALIC));
        for (String tag : new String[]{"i", "em", "cite", "dfn", "var"}) {
            registerHandler(tag, italic);
        }
        float[] headerSizes = {1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f};
        for (int i = 0; i < headerSizes.length; i++) {
            registerHandler("h" + (i + 1), new StyledTextHandler(new Style().setFontWeight(Style.FontWeight.BOLD)
                    .setDisplayStyle(Style.DisplayStyle.BLOCK)
                    .setFontSize(new StyleValue(headerSizes[i], StyleValue.Unit.EM))));
        }
        registerHandler("small", new StyledTextHandler(new Style().setFontSize(new StyleValue(0.8f, StyleValue.Unit.EM))));
        registerHandler("big", new StyledTextHandler(new Style().setFontSize(new StyleValue(1.25f, StyleValue.Unit.EM))));
        registerHandler("center", new StyledTextHandler(new Style().setTextAlignment(Style.TextAlignment.CENTER)
                .setDisplayStyle(Style.DisplayStyle.BLOCK)));
        // Elements that only carry what their style attribute says.
        StyledTextHandler plain = new StyledTextHandler();
        for (String tag : new String[]{"p", "div", "span", "a", "font", "blockquote", "section", "body"}) {
            registerHandler(tag, plain);
        }
        TagNodeHandler monospace = new TagNodeHandler() {
            @Override
            public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end, SpanStack spanStack) {
                spanStack.pushSpan(new TypefaceSpan("monospace"), start, end);
            }
        };
        for (String tag : new String[]{"tt", "code", "pre", "kbd", "samp"}) {
            registerHandler(tag, monospace);
        }
        registerHandler("br", new TagNodeHandler() {
            @Override
            public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end, SpanStack spanStack) {
                int length = builder.length();
                if (length > 0 && builder.charAt(length - 1) == ' ') {
                    builder.delete(length - 1, length);
                }
                builder.append('\n');
            }
        });
        registerHandler("img", new TagNodeHandler() {
            @Override
            public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end, SpanStack spanStack) {
                // Only the alt text is written here, whereas the library's image handler loads the
                // picture named by src and shows it as an image span.
                String alt = node.getAttributeByName("alt");
                if (alt != null && alt.trim().length() > 0) {
                    builder.append(decodeEntities(alt.trim()));
                }
            }
        });
        registerHandler("li", new TagNodeHandler() {
            @Override
            public void beforeChildrenProcessed(TagNode node, SpannableStringBuilder builder, SpanStack spanStack) {
                // Every list item gets a bullet here, even inside ol, whereas the library's list
                // item handler numbers the items of ordered lists.
                builder.append("\u2022 ");
            }

            @Override
            public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end, SpanStack spanStack) {
            }
        });
        TagNodeHandler cell = new TagNodeHandler() {
            @Override
            public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end, SpanStack spanStack) {
                builder.append(' ');
            }
        };
        registerHandler("td", cell);
        registerHandler("th", cell);
    }
}
