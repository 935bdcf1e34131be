package net.nightwhistler.pageturner.view.bookview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.fennodor.reader.KoboReadingSettings;
import com.soldaria.MainActivity;

import net.nightwhistler.pageturner.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one chapter of a book a page at a time. The chapter is split into pages that fit the
 * view with the current font, size and line spacing; a position is a character offset in the
 * chapter, so it survives a new split after the settings change.
 */
public class BookView extends TextView {

    public interface PageListener {
        // Called each time a page is shown, once the chapter has been split into pages
        void onPageShown();
    }

    public PageListener pageListener;

    private Spanned chapter = new SpannableStringBuilder();
    private final List<Integer> pageStarts = new ArrayList<Integer>();
    private int currentPage;
    // Offset to show once the view knows its size
    private int pendingOffset;

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static Typeface GetFontFromConfing(Context context, boolean RTL, Configuration config) {
        return getTypefaceByName(config.getDefaultFontFamily(RTL).getName());
    }

    public static Typeface getTypefaceByName(String name) {
        if (KoboReadingSettings.FARSI_FONT_IRSERIF.equals(name))
            return MainActivity._font_irserif != null ? MainActivity._font_irserif : Typeface.SERIF;
        if (KoboReadingSettings.FARSI_FONT_DROID.equals(name))
            return MainActivity._font_droid_naskh != null ? MainActivity._font_droid_naskh : Typeface.SERIF;
        if (KoboReadingSettings.FARSI_FONT_IRAN.equals(name) || KoboReadingSettings.ENGLISH_FONT_SANS.equals(name)
                || KoboReadingSettings.ENGLISH_FONT_VERDANA.equals(name))
            return Typeface.SANS_SERIF;
        return Typeface.SERIF;
    }

    public void applyConfiguration(Configuration config, boolean RTL) {
        setTypeface(GetFontFromConfing(getContext(), RTL, config));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getTextSize());
        setLineSpacing(config.getLineSpacing(), 1f);
        setTextColor(config.getTextColor());
        setBackgroundColor(config.getBackgroundColor());
        setTextDirection(RTL ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        paginate(getPosition());
    }

    /**
     * Shows the page of this chapter that holds the given character offset.
     */
    public void setChapter(Spanned text, int offset) {
        chapter = text;
        paginate(offset);
    }

    public Spanned getChapter() {
        return chapter;
    }

    // Offset of the first character of the page shown
    public int getPosition() {
        return pageStarts.isEmpty() ? pendingOffset : pageStarts.get(currentPage);
    }

    // Offset just past the last character of the page shown
    public int getPageEnd() {
        return currentPage + 1 < pageStarts.size() ? pageStarts.get(currentPage + 1) : chapter.length();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return Math.max(1, pageStarts.size());
    }

    // False when the chapter has no next page
    public boolean pageDown() {
        if (currentPage + 1 >= pageStarts.size())
            return false;
        showPage(currentPage + 1);
        return true;
    }

    // False when the chapter has no previous page
    public boolean pageUp() {
        if (currentPage == 0)
            return false;
        showPage(currentPage - 1);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            final int offset = getPosition();
            // A new text can't be laid out during this layout pass.
            post(new Runnable() {
                @Override
                public void run() {
                    paginate(offset);
                }
            });
        }
    }

    private void paginate(int offset) {
        pendingOffset = offset;
        pageStarts.clear();
        currentPage = 0;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            // Not measured yet: show the rest of the chapter until onSizeChanged splits it.
            setText(chapter.subSequence(Math.min(offset, chapter.length()), chapter.length()));
            return;
        }
        StaticLayout layout = new StaticLayout(chapter, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        int lines = layout.getLineCount();
        int line = 0;
        while (line < lines) {
            // A page doesn't start with the empty line between two paragraphs
            if (!pageStarts.isEmpty() && layout.getLineEnd(line) - layout.getLineStart(line) <= 1) {
                line++;
                continue;
            }
            pageStarts.add(layout.getLineStart(line));
            int top = layout.getLineTop(line);
            int next = line + 1;
            while (next < lines && layout.getLineBottom(next) - top <= height)
                next++;
            line = next;
        }
        if (pageStarts.isEmpty())
            pageStarts.add(0);
        int page = 0;
        while (page + 1 < pageStarts.size() && pageStarts.get(page + 1) <= offset)
            page++;
        showPage(page);
    }

    private void showPage(int page) {
        currentPage = page;
        pendingOffset = pageStarts.get(page);
        setText(chapter.subSequence(pageStarts.get(page), getPageEnd()));
        if (pageListener != null)
            pageListener.onPageShown();
    }
}
