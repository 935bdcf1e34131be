/*
 * Builds the reading screen from the activity's intent: the file path comes from the data URI, and
 * the book's direction, id and sample flag come from the extras when present, otherwise from the
 * local book database. Opening first checks the stored password, fetching a new one from the
 * server and trying again a limited number of times, then parses the EPUB spine into a chapter
 * list and restores the saved chapter and character offset. Each chapter is decrypted when needed,
 * turned into styled text and handed to BookView, which splits it into pages and calls back on
 * every shown page; that callback saves the position and read percentage. Page buttons and volume
 * keys move through pages and across chapter boundaries, and coming back from the settings screen
 * renders the current chapter again.
 */
package net.nightwhistler.pageturner.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.BooksSQLiteHelper;
import com.dorririx.BookResolver;
import com.dorririx.PersianClass;
import com.fennodor.reader.DivTagHandler;
import com.fennodor.reader.HTagHandler;
import com.fennodor.reader.KoboReadingSettings;
import com.fennodor.reader.R;
import com.model.BookPassword;
import com.model.HoldBook;
import com.quarevex.Library;
import com.security.DecryptionProcess;
import com.soldaria.MainActivity;

import net.nightwhistler.htmlspanner.HtmlSpanner;
import net.nightwhistler.pageturner.Configuration;
import net.nightwhistler.pageturner.dto.HighLight;
import net.nightwhistler.pageturner.view.bookview.BookView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.epub.EpubReader;

/**
 * The reading screen: opens the EPUB given as the activity's data, decrypts and renders one
 * chapter at a time into a BookView and pages through the book. The reading position is kept in
 * the book's own preferences, where the library reads the percentage and the last access time.
 */
public class ReadingFragment extends Fragment {

    // Read by KoboReadingSettings while the reader is open
    public static ArrayList<HighLight> publicHighlights = new ArrayList<HighLight>();
    /**
     * Record of the open book, replaced in onCreateView before openBook checks its password.
     */
    public static HoldBook selectedBook = new HoldBook();
    public static HighLight selectedHighlight_from_public_notes;

    /**
     * Keys in the book's own preferences for the chapter index and the character offset within it;
     * loadBook reads them and pageChanged writes them.
     */
    private static final String KEY_INDEX = "index:";
    private static final String KEY_POSITION = "pos:";
    // A wrong password is replaced at most this many times, as the book page does
    private static final int MAX_PASSWORD_RETRIES = 2;

    private BookView bookView;
    private TextView pageNumberView;
    private Configuration config;
    private boolean RTL;
    private boolean isSample;
    private String bookId;
    private String fileName;
    private String filePath;
    /**
     * Counts passwords fetched while this fragment is open; openBook stops fetching once it
     * reaches MAX_PASSWORD_RETRIES.
     */
    private int passwordRetries;
    /**
     * Set when a settings button opens KoboReadingSettings, so onResume renders again only on
     * return from that screen and not on every resume.
     */
    private boolean settingsShown;

    /**
     * Spine resources in reading order.
     */
    private List<Resource> chapters = new ArrayList<Resource>();
    private boolean chaptersEncrypted;
    private String chapterKey;
    /**
     * Stays -1 until the first chapter is shown, and the paging methods and pageChanged do nothing
     * before then.
     */
    private int chapterIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_reading, container, false);
        bookView = (BookView) root.findViewById(R.id.bookView);
        pageNumberView = (TextView) root.findViewById(R.id.lbl_page_number);
        // BookView calls this for each shown page, including the first page after every new split,
        // so the saved position follows each move.
        bookView.pageListener = new BookView.PageListener() {
            @Override
            public void onPageShown() {
                pageChanged();
            }
        };
        config = new Configuration(getActivity());

        root.findViewById(R.id.btn_next_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageDown();
            }
        });
        root.findViewById(R.id.btn_previous_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageUp();
            }
        });
        setSettingsButton(root, R.id.btn_settings_font, R.string.settings_type_font);
        setSettingsButton(root, R.id.btn_settings_brightness, R.string.settings_type_brightness);
        setSettingsButton(root, R.id.btn_settings_advanced, R.string.settings_type_advanced);
        setSettingsButton(root, R.id.btn_settings_public_notes, R.string.settings_type_public_notes);

        Intent intent = getActivity().getIntent();
        Uri data = intent.getData();
        // A URI with a path gives that path; one without a path is used whole as a string, and no
        // data gives an empty path, which openBook rejects because no such file exists.
        filePath = data == null ? "" : (data.getPath() != null ? data.getPath() : data.toString());
        fileName = HoldBook.NoPath(filePath);

        HoldBook book = new BooksSQLiteHelper(getActivity()).getBook(fileName);
        // When the record has no file name, the one taken from the path is used, so later lookups
        // by selectedBook.filename still find the book.
        if (book.filename == null || book.filename.length() == 0)
            book.filename = fileName;
        // Extras take precedence over the stored record; for example, an intent without an RTL
        // extra uses the record's RTL flag.
        RTL = intent.getBooleanExtra("RTL", book.RTL);
        bookId = intent.hasExtra("bookId") ? intent.getStringExtra("bookId") : book.BookId;
        isSample = intent.hasExtra("isSample") ? intent.getBooleanExtra("isSample", false) : book.isItASample();
        selectedBook = book;
        // Emptied for each opened book, so highlights from the previous book are not offered.
        publicHighlights = new ArrayList<HighLight>();

        openBook();
        return root;
    }

    /**
     * All four settings buttons open the same screen; only the type extra differs, and each also
     * passes whether the network is down and the text direction.
     */
    private void setSettingsButton(View root, int buttonId, final int settingsType) {
        root.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), KoboReadingSettings.class);
                i.putExtra("type", settingsType);
                i.putExtra("no_net", !MainActivity.isNetworkAvailable(getActivity(), false));
                i.putExtra("RTL", RTL);
                settingsShown = true;
                startActivity(i);
            }
        });
    }

    /**
     * Checks the stored password the way BookResolver does before the book is shown. A wrong one
     * is fetched again from the server; samples are opened without the check, as the book page
     * opens them.
     */
    private void openBook() {
        if (!new File(filePath).exists()) {
            closeWithMessage(R.string.errorInOpenBook);
            return;
        }
        // Samples skip the check. A wrong password with retries left starts a fetch, and the
        // callback counts the retry and calls openBook again, so the check runs once more with the
        // new password.
        if (!isSample && !BookResolver.isValidPass(getActivity(), selectedBook)) {
            // Without a book id there is nothing to fetch by, so the screen closes at once, as it
            // does once two fetched passwords have both failed.
            if (passwordRetries >= MAX_PASSWORD_RETRIES || bookId == null || bookId.length() == 0) {
                closeWithMessage(R.string.errorInOpenBook);
                return;
            }
            // The callback is a static field of BookResolver, so it is set before getNewPass
            // starts; isAdded stops it from touching a fragment that has been detached in the
            // meantime.
            BookResolver.callback = new BookResolver.Callback() {
                @Override
                public void onSuccess() {
                    passwordRetries++;
                    if (isAdded())
                        openBook();
                }

                @Override
                public void onError(boolean isServerError) {
                    // A server error and any other failure close the screen with different
                    // messages.
                    if (isAdded())
                        closeWithMessage(isServerError ? R.string.errorInOpenBook : R.string.networkForeBookPass);
                }
            };
            BookResolver.getNewPass(getActivity(), bookId);
            return;
        }
        // Any exception from loadBook, such as an unreadable EPUB or a spine without chapters,
        // closes the screen with the same error.
        try {
            loadBook();
        } catch (Exception e) {
            Log.d("ReadingFragment", "cannot open " + filePath + ": " + e);
            closeWithMessage(R.string.errorInOpenBook);
        }
    }

    private void loadBook() throws Exception {
        InputStream in = new FileInputStream(filePath);
        Book book;
        try {
            book = new EpubReader().readEpub(in);
        } finally {
            // Closed in finally so the file is released even when parsing throws.
            in.close();
        }
        chapters = new ArrayList<Resource>();
        for (SpineReference ref : book.getSpine().getSpineReferences())
            chapters.add(ref.getResource());
        if (chapters.isEmpty())
            throw new Exception("no chapters");

        // Books that name their id in the opf are not encrypted, as BookResolver reads them
        Resource opf = book.getOpfResource();
        // A book with no opf resource counts as encrypted; only an opf holding that tag marks its
        // chapters as plain UTF-8.
        chaptersEncrypted = opf == null || !new String(opf.getData(), "UTF-8").contains("ael_fidiboid>");
        // The password is read from the database record by file name and decrypted, then joined to
        // a fixed prefix to make the key used for every chapter.
        String pass = new BookPassword(getActivity())
                .decriptPassword(new BooksSQLiteHelper(getActivity()).getBook(selectedBook.filename).fdpp);
        chapterKey = HoldBook.PA(HoldBook.OOPP) + pass;

        HoldBook.setLastBookOnStudy(getActivity(), selectedBook.filename);
        // Marks the book as being read on its first opening, keeping its has-read flag as it was.
        if (bookId != null && bookId.length() > 0 && !HoldBook.isReadingBook(getActivity(), bookId))
            HoldBook.setBookStatus(getActivity(), bookId, true, HoldBook.isHasReadBook(getActivity(), bookId), isSample);

        SharedPreferences prefs = HoldBook.getPrefsForBook(getActivity(), fileName);
        // The saved index is clamped to the chapter range: a saved 12 in a 10-chapter book opens
        // chapter 9, and no saved value opens chapter 0.
        int index = Math.min(Math.max(prefs.getInt(KEY_INDEX, 0), 0), chapters.size() - 1);
        // Applied before the first chapter so BookView splits pages with the chosen font, size and
        // spacing.
        applyConfiguration();
        showChapter(index, prefs.getInt(KEY_POSITION, 0), false);
    }

    private Spanned renderChapter(int index) throws Exception {
        byte[] raw = chapters.get(index).getData();
        String html = chaptersEncrypted
                ? new DecryptionProcess().DecryptionProcessEpub(getActivity(), new ByteArrayInputStream(raw), chapterKey)
                : new String(raw, "UTF-8");
        HtmlSpanner spanner = new HtmlSpanner();
        // Headings h1 to h6 get sizes scaled from 1.5 down to 1.0, each drawn in the reader's
        // current font, so headings follow the font setting.
        float[] sizes = {1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f};
        for (int i = 0; i < sizes.length; i++) {
            HTagHandler handler = new HTagHandler(sizes[i], 0.5f);
            handler.setTypeFace(BookView.GetFontFromConfing(getActivity(), RTL, config));
            spanner.registerHandler("h" + (i + 1), handler);
        }
        spanner.registerHandler("div", new DivTagHandler());
        Spannable text = spanner.fromHtml(html);
        // fromHtml can give null; an empty text then shows a blank chapter instead of failing
        // later.
        return text == null ? new SpannableStringBuilder() : text;
    }

    private void showChapter(int index, int offset, boolean atEnd) {
        Spanned text;
        try {
            text = renderChapter(index);
        } catch (Exception e) {
            Log.d("ReadingFragment", "chapter " + index + ": " + e);
            text = new SpannableStringBuilder();
        }
        // Set even for an empty chapter, so pageDown and pageUp keep stepping through the spine.
        chapterIndex = index;
        // The last page is the one that holds the chapter's end
        bookView.setChapter(text, atEnd ? text.length() : offset);
    }

    /**
     * At a chapter's last page this opens the next chapter at its start; on the last page of the
     * book nothing happens.
     */
    public void pageDown() {
        if (chapterIndex < 0)
            return;
        if (bookView.pageDown()) {
            animatePage(true);
        } else if (chapterIndex + 1 < chapters.size()) {
            showChapter(chapterIndex + 1, 0, false);
            animatePage(true);
        }
    }

    public void pageUp() {
        if (chapterIndex < 0)
            return;
        if (bookView.pageUp()) {
            animatePage(false);
        } else if (chapterIndex > 0) {
            // Going back opens the previous chapter at its end, so the reader lands on its last
            // page rather than its first.
            showChapter(chapterIndex - 1, 0, true);
            animatePage(false);
        }
    }

    // Volume keys turn pages when the settings allow it
    public boolean onVolumeKey(int keyCode) {
        // Returning false lets ReadingActivity pass the key on, so volume works as usual when the
        // setting is off or for any other key.
        if (!config.isVolumeKeyNavEnabled())
            return false;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            pageDown();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            pageUp();
            return true;
        }
        return false;
    }

    private void animatePage(boolean forward) {
        // Any horizontal style other than NONE, CURL included, gives the same slide.
        if (config.getHorizontalAnim() == Configuration.AnimationStyle.NONE)
            return;
        // Pages of a right-to-left book come in from the left
        float from = (forward != RTL) ? 1f : -1f;
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        slide.setDuration(250);
        bookView.startAnimation(slide);
    }

    /**
     * Stores the position and the read percentage, and marks the book as read on its last page.
     */
    private void pageChanged() {
        if (chapterIndex < 0)
            return;
        boolean lastChapter = chapterIndex == chapters.size() - 1;
        // At least 1 so an empty chapter does not divide by zero.
        int chapterLength = Math.max(1, bookView.getChapter().length());
        // Full chapters before this one plus the read share of this one, each weighted by one over
        // the chapter count; long arithmetic keeps 100 times a large offset from overflowing. For
        // chapter 2 of 4 with page end 500 of 1000 characters: 200/4 = 50 plus 50000/1000/4 = 12,
        // giving 62.
        int percent = (int) (100L * chapterIndex / chapters.size()
                + 100L * bookView.getPageEnd() / chapterLength / chapters.size());
        // Integer division can leave the sum short on the last page, as in 3 chapters giving 66 +
        // 33 = 99, so the last page of the last chapter forces 100.
        boolean atEnd = lastChapter && bookView.getCurrentPage() + 1 >= bookView.getPageCount();
        if (atEnd)
            percent = 100;
        // Written with apply on every shown page, so turning a page does not wait for the disk.
        HoldBook.getPrefsForBook(getActivity(), fileName).edit()
                .putInt(KEY_INDEX, chapterIndex)
                .putInt(KEY_POSITION, bookView.getPosition())
                .putInt(Library.KEY_PERCENT, percent)
                .putLong(Library.KEY_LAST_ACCESSED, System.currentTimeMillis())
                .apply();
        // Marks the book as read only once; later visits to the last page find the flag already
        // set.
        if (atEnd && bookId != null && bookId.length() > 0 && !HoldBook.isHasReadBook(getActivity(), bookId))
            HoldBook.setBookStatus(getActivity(), bookId, false, true, isSample);

        String number = (bookView.getCurrentPage() + 1) + " / " + bookView.getPageCount();
        // Right-to-left books show the page count in Persian digits.
        pageNumberView.setText(RTL ? PersianClass.FarsiNumbers(number) : number);
        pageNumberView.setVisibility(config.isShowPageNumbers() ? View.VISIBLE : View.GONE);
    }

    private void applyConfiguration() {
        config = new Configuration(getActivity());
        bookView.applyConfiguration(config, RTL);
        ((View) bookView.getParent()).setBackgroundColor(config.getBackgroundColor());
        pageNumberView.setTextColor(config.getTextColor());
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // The manual level on the 0 to 100 scale becomes the window's 0.0 to 1.0 scale, floored at
        // 5, so a stored 0 gives 0.05 and not the darkest setting.
        lp.screenBrightness = config.isBrightnessAuto() ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.max(config.getBrightNess(), 5) / 100f;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The settings screen writes Configuration; the chapter is rendered anew with it.
        if (settingsShown && chapterIndex >= 0) {
            settingsShown = false;
            applyConfiguration();
            showChapter(chapterIndex, bookView.getPosition(), false);
        }
    }

    private void closeWithMessage(int message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        // Finishes the whole activity, since this fragment is its only content.
        getActivity().finish();
    }
}
