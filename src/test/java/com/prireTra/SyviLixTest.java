/*
 * Drives the SyviLix book page inside MainActivity under Robolectric. Most tests open a book by id
 * and wait until the book.get reply has set the fragment's bookFromServer before reading any view.
 * The tests cover the detail fields, the share intent, the shelves and their links, the tablet
 * dialog form, buying into the basket, and reopening a downloaded book whose stored password was
 * overwritten. They also cover the favourite heart behind login, rating and comments with
 * MoreComments paging, table-of-contents direction, the author and description fragments, and the
 * retry bar on an error reply. The AccountRun rule supplies sign-in, raw requests, server control
 * and the waiting helpers; ConfigClass.storeId is static, so a test that changes it relies on
 * tearDown to restore it.
 */
package com.prireTra;

import static com.soldaria.AccountRun.await;
import static com.soldaria.AccountRun.awaitServer;
import static com.soldaria.AccountRun.click;
import static com.soldaria.AccountRun.idle;
import static com.soldaria.AccountRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.adapter.BooksSQLiteHelper;
import com.altezo.DownloadService;
import com.dorririx.ConfigClass;
import com.fennodor.reader.BuildConfig;
import com.model.HoldBook;
import com.quarevex.Basket;
import com.quarevex.StoreSpecialBooks;
import com.selbenor.LoginDialog;
import com.soldaria.AccountRun;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.soldaria.bookDescriptionActivity;
import com.syviLix.syviLixFragments.AuthorDescription;
import com.syviLix.syviLixFragments.BookDetails;
import com.syviLix.syviLixFragments.TableOfContentsActivity;
import com.welnonex.MoreComments;

import java.util.Calendar;

import net.nightwhistler.pageturner.activity.ReadingActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The book page as a user reaches it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyviLixTest {

    /**
     * JUnit applies the rule around each test and requires the field to be public; tests reach
     * run.ctx, run.server and the account helpers through it.
     */
    @Rule
    public final AccountRun run = new AccountRun();
    /**
     * Assigned by open or by AccountRun.bookPage; current, back and the action-bar clicks read it,
     * so each test sets it before using them.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so a storeId of "1" set by one test cannot
        // change the pages that later tests load.
        ConfigClass.storeId = BuildConfig.Store_ID;
    }

    /** Starts the app with the book_id extra (as a push message or a banner does) and waits for book.get. */
    private SyviLix open(String bookId) {
        // idle lets the main looper run what the start posted, so the fragment is in
        // frame_container before it is looked up.
        main = AccountRun.bookPage(bookId);
        idle();
        // A ClassCastException here means the book_id extra did not lead to the book page.
        final SyviLix page = (SyviLix) current();
        // Returning before book.get answers would hand callers a page whose bookFromServer is
        // still null.
        await(() -> page.bookFromServer != null);
        return page;
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static Dialog latest() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that exists but was already dismissed fails here, so a stale dialog cannot pass
        // as the newest one.
        assertTrue(d != null && d.isShowing());
        return d;
    }

    /** The rows shown in one of the page's shelf frames, after layout. */
    private static RecyclerView shelf(View page, int frame) {
        ViewGroup f = (ViewGroup) page.findViewById(frame);
        // Two waits in turn: the shelf frame is filled only after its own request answers, and the
        // hList inside it has children only after layout.
        await(() -> f.getChildCount() > 0);
        RecyclerView list = (RecyclerView) f.findViewById(R.id.hList);
        await(() -> list.getChildCount() > 0);
        return list;
    }

    /** Back to the page, which builds its view again and reloads the book. */
    private void back(final SyviLix page) {
        // Kept by reference so the wait can tell a reloaded book from the one shown before; !=
        // ends the wait on any new object, even when its content is the same.
        final Object shown = page.bookFromServer;
        click(main.getWindow().getDecorView(), R.id.backBtnActionBar);
        await(() -> page.bookFromServer != shown);
    }

    @Test
    public void detailsShelvesAndTheirLinks() throws Exception {
        ConfigClass.storeId = "1"; // the store whose book page has the publisher's shelf
        SyviLix page = open("109");
        View v = page.getView();
        // the action bar's share button sends the book's name and link through the chooser
        click(main.getWindow().getDecorView(), R.id.shareBtnActionBar);
        // getNextStartedActivity removes the intent it returns, so each later call sees only
        // activities started after that one.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("سفر به ماه", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the middle of the shared text is pinned: the book's name and its link, each on its
        // own line.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\nسفر به ماه\nhttp://www.bookstore.example/book/view/109\n"));
        assertEquals("سفر به ماه", text(v, R.id.book_title_OV));
        assertEquals("Helen Marsh", text(v, R.id.author_OV));
        assertEquals("نشر کوچه", text(v, R.id.publisher_OV));
        assertEquals("مترجم:علی رضایی", text(v, R.id.translator_OV));
        // The toman prices use Persian digits with a grouping mark, while the dollar price keeps
        // Latin digits and a trailing space.
        assertEquals("۳۵٬۰۰۰", text(v, R.id.price_OV));
        assertEquals("1.2 دلار ", text(v, R.id.price$_OV));
        assertEquals("۵۰٬۰۰۰", text(v, R.id.paper_price));
        assertEquals(View.VISIBLE, v.findViewById(R.id.paper_price_area).getVisibility());
        assertEquals("ترجمه\u200cی داستانی علمی تخیلی.", text(v, R.id.serverText).trim());
        assertEquals(page.bookFromServer.description, text(v, R.id.bookDescription));
        assertEquals(View.VISIBLE, v.findViewById(R.id.btnRow).getVisibility());
        // the cover from the server (120 x 180) in place of the placeholder
        final ImageView cover = (ImageView) v.findViewById(R.id.thumbnailBO);
        await(() -> {
            // The clock is advanced inside each poll so that the queued image replies get
            // delivered; without it the drawable would not change.
            idle(10); // Picasso batches its replies
            // A BitmapDrawable alone is not enough, since the placeholder could be one too; the
            // width of 120 identifies the cover sent by the server.
            return cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 120;
        });

        // author.books (109 and 104), books.userwhobuy (101 and 103, bought with it), publisher.books (102, 106, 109)
        RecyclerView byAuthor = shelf(v, R.id.authorBooks);
        assertEquals(2, byAuthor.getAdapter().getItemCount());
        assertEquals(2, shelf(v, R.id.userWhoBuy).getAdapter().getItemCount());
        assertEquals(3, shelf(v, R.id.publisherBooks).getAdapter().getItemCount());
        assertEquals(main.getString(R.string.publisherBooks), text(v.findViewById(R.id.publisherBooks), R.id.lbl_shelf));

        // the shelf header opens the whole list
        click(v.findViewById(R.id.authorBooks), R.id.div);
        assertTrue(current() instanceof StoreSpecialBooks);
        assertEquals("author.books", current().getArguments().getString("method"));
        back(page);

        // the author's and the publisher's names open their lists
        click(page.getView(), R.id.author_OV);
        assertEquals("آثار Helen Marsh", main.titleOfSection.getText().toString());
        // whichId carries the id that the author's list will be requested with; the section title
        // is built from the author's name.
        assertEquals("4", current().getArguments().getString("whichId"));
        back(page);
        click(page.getView(), R.id.publisher_OV);
        assertEquals("آثار نشر کوچه", main.titleOfSection.getText().toString());
        assertEquals("publisher.books", current().getArguments().getString("method"));
        back(page);

        // a cover opens that book's page; shown with the book at once, it keeps one header after book.get,
        // and its download button does nothing before book.get answers
        View otherCover = shelf(page.getView(), R.id.authorBooks).findViewHolderForAdapterPosition(0).itemView;
        // Both clicks happen while the server holds its replies, so the download button on the new
        // page is tapped before that page's book.get can answer.
        run.whileServerWaits(() -> {
            click(otherCover, R.id.thumbnail);
            click(main.getWindow().getDecorView(), R.id.sample_buy_btn_OV);
        });
        assertNull(shadowOf(main).getNextStartedService());
        final SyviLix other = (SyviLix) current();
        // selectedBookItem comes from the shelf row at once, before any reply, which is how the
        // new page can show the book immediately.
        assertEquals("104", other.selectedBookItem.BookId);
        await(() -> other.bookFromServer != null);
        // Counting the header container's children catches a header added by the reply on top of
        // the one built from the row.
        assertEquals(1, ((ViewGroup) other.getView().findViewById(R.id.containerHeaderBO)).getChildCount());
        assertEquals("The Last Signal", text(other.getView(), R.id.book_title_OV));
        // Book 104 has no translator and no paper price, so both rows are hidden, unlike book 109
        // above.
        assertEquals(View.GONE, other.getView().findViewById(R.id.translator_OV).getVisibility());
        assertEquals(View.GONE, other.getView().findViewById(R.id.paper_price_area).getVisibility());
    }

    @Test
    @Config(qualifiers = "large")
    public void onATabletACoverOpensThePageAsADialog() {
        // With the large qualifier the cover opens SyviLix as a dialog fragment instead of
        // replacing frame_container, so it is found by its tag.
        click(shelf(open("109").getView(), R.id.authorBooks).findViewHolderForAdapterPosition(0).itemView, R.id.thumbnail);
        final SyviLix dialog = (SyviLix) main.getSupportFragmentManager().findFragmentByTag("SyviLix");
        await(() -> dialog.bookFromServer != null);
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("The Last Signal", text(dialog.getView(), R.id.book_title_OV));
        assertEquals(1, ((ViewGroup) dialog.getView().findViewById(R.id.containerHeaderBO)).getChildCount());
    }

    @Test
    public void buyAddsToTheBasketAndSaysWhenTheBookIsAlreadyThere() {
        SyviLix page = open("103");
        click(page.getView(), R.id.buy_btn_OV);
        // Waiting for a dialog that has messageOfDialog skips any other dialog that may be the
        // latest one first.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.messageOfDialog) != null);
        Dialog d = latest();
        assertEquals("«روزهای تهران قدیم» به سبد خرید اضافه شد", text(d, R.id.messageOfDialog));
        assertEquals("ادامه", text(d, R.id.oneBtn));
        assertEquals("۱", main.basketCount.getText().toString());
        assertEquals(View.VISIBLE, main.basketCount.getVisibility());
        click(d, R.id.oneBtn);
        assertFalse(d.isShowing());

        click(page.getView(), R.id.buy_btn_OV);
        await(() -> ShadowDialog.getLatestDialog() != d);
        Dialog again = latest();
        assertEquals("این کتاب در سبد خرید شما هست", text(again, R.id.messageOfDialog));
        assertEquals("لغو", text(again, R.id.oneBtn));
        // In the dialog for a book already in the basket, the second button opens the Basket
        // fragment.
        click(again, R.id.twoBtn);
        assertTrue(current() instanceof Basket);

        // a free book has no price and no buy button; its last_update, 2024-06-01 12:00:00, reads as 12:00, not 00:00
        SyviLix freePage = open("102");
        Calendar updated = Calendar.getInstance();
        // lastModify is in seconds, so it is scaled to the milliseconds Calendar takes;
        // Calendar.getInstance reads the hour in the default time zone.
        updated.setTimeInMillis(freePage.bookFromServer.lastModify * 1000);
        assertEquals(12, updated.get(Calendar.HOUR_OF_DAY));
        View free = freePage.getView();
        assertEquals(main.getString(R.string.free), text(free, R.id.price_OV));
        assertEquals(main.getString(R.string.freeEn), text(free, R.id.price$_OV));
        assertEquals(View.GONE, free.findViewById(R.id.buy_btn_OV).getVisibility());
    }

    @Test
    public void aBadPasswordIsFetchedAgainAtEachOpening() throws Exception {
        run.login("reader@example.com", "reader1234");
        main = AccountRun.bookPage("102");
        // The intent from tapDownload is run through DownloadService by hand, since Robolectric
        // records started services without running them.
        Robolectric.buildIntentService(DownloadService.class, AccountRun.tapDownload(main)).create().startCommand(0, 1);
        final Button read = (Button) main.findViewById(R.id.sample_buy_btn_OV);
        // The button's text turns to reading_the_book when the download is done, which is when the
        // book can be opened.
        await(() -> read.getText().toString().equals(main.getString(R.string.reading_the_book)));
        BooksSQLiteHelper db = new BooksSQLiteHelper(run.ctx);
        // Two rounds show that the reader still starts on each opening after the stored password
        // is replaced, not only on the first one.
        for (int i = 0; i < 2; i++) {
            // The password stored for book 102 is overwritten with the value resolveP builds from
            // a wrong text.
            db.updatePass("102", HoldBook.resolveP(run.ctx, "wrong123", true));
            read.performClick();
            // peek waits without removing the intent, so the get call below can still read it.
            await(() -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals(ReadingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theHeartNeedsALoginThenSetsTheFavourite() {
        SyviLix page = open("104");
        // While signed out, the gift button also asks for a login; its dialog is dismissed so that
        // the heart's own dialog is the latest one afterwards.
        click(main.getWindow().getDecorView(), R.id.giftBtnActionBar);
        assertTrue(latest() instanceof LoginDialog);
        latest().dismiss();
        click(page.getView(), R.id.wishListBO);
        Dialog login = latest();
        assertTrue(login instanceof LoginDialog);
        ((EditText) login.findViewById(R.id.emailValue)).setText("reader@example.com");
        ((EditText) login.findViewById(R.id.passValue)).setText("reader1234");
        click(login, R.id.loginBtn);
        final BooksSQLiteHelper db = new BooksSQLiteHelper(run.ctx);
        // the login closes the dialog and the library sync brings the bought book 104 into the database
        await(() -> !login.isShowing() && db.isInList("104.epub"));
        // The first heart click only led to the login, so 104 is not yet a favourite.
        assertFalse(db.isFavorit("104"));

        click(page.getView(), R.id.wishListBO);
        // The second click, now signed in, sets the favourite; the stored count and the database
        // flag are both awaited before the fragment's isWished is checked.
        await(() -> ConfigClass.getFavCount(run.ctx) == 3);
        await(() -> db.isFavorit("104"));
        assertTrue(page.isWished);
    }

    @Test
    public void rateAndCommentAddEditDelete() throws Exception {
        View guest = open("101").getView();
        assertEquals(4.5f, ((RatingBar) guest.findViewById(R.id.rateBar_OV)).getRating(), 0.01f);
        // Both the rate button and a star button ask a guest to log in, and each login dialog is
        // dismissed before the next click.
        for (int id : new int[]{R.id.rateIt, R.id.btn_rate_4_star}) {
            click(guest, id);
            assertTrue(latest() instanceof LoginDialog);
            latest().dismiss();
        }

        // The page is opened again after sign-in so that it loads with the user's own comment and
        // rating.
        run.signIn("ali@example.com", "ali12345");
        final SyviLix page = open("101");
        final ViewGroup comments = (ViewGroup) page.getView().findViewById(R.id.commentListPreBO);
        await(() -> comments.getChildCount() > 0);
        // the two latest comments; only the user's own has the edit button
        assertEquals("پایانش را دوست داشتم.", text(comments, R.id.expandable_text));
        ViewGroup list = (ViewGroup) comments.getChildAt(0);
        assertEquals(4, list.getChildCount());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.editBTNComment).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.editBTNComment).getVisibility());

        click(page.getView(), R.id.rateIt);
        Dialog d = latest();
        click(d, R.id.btn_rate_3_star);
        // The star click alone sends the rate, before any comment is submitted; awaitServer polls
        // book.get until my_rate reads 3.
        awaitServer(() -> run.send("book.get", "book_id", "101").getJSONObject("output").getJSONArray("books").getJSONObject(0).getInt("my_rate") == 3);
        ((EditText) d.findViewById(R.id.userCommentDialog)).setText("خواندنی بود");
        click(d, R.id.submitBTNComment);
        await(() -> !d.isShowing() && "خواندنی بود".equals(text(comments, R.id.expandable_text)));

        click(comments, R.id.editBTNComment);
        Dialog edit = latest();
        assertEquals("خواندنی بود", ((EditText) edit.findViewById(R.id.userCommentDialog)).getText().toString());
        // The edit dialog comes filled with the comment's text and shows a delete button.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.deleteBTNcomment).getVisibility());
        ((EditText) edit.findViewById(R.id.userCommentDialog)).setText("عالی بود");
        click(edit, R.id.submitBTNComment);
        await(() -> "عالی بود".equals(text(comments, R.id.expandable_text)));

        click(comments, R.id.editBTNComment);
        click(latest(), R.id.deleteBTNcomment);
        // Once the comment is deleted, the earlier top comment shows again.
        await(() -> "پایانش را دوست داشتم.".equals(text(comments, R.id.expandable_text)));

        // signed out elsewhere: the delete fails and its spinner stops
        run.server.changePassword("ali@example.com", "changed1");
        click(comments, R.id.editBTNComment);
        final Dialog failing = latest();
        click(failing, R.id.deleteBTNcomment);
        await(() -> failing.findViewById(R.id.submitBTNComment).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, failing.findViewById(R.id.progressLoadingC).getVisibility());

        click(page.getView(), R.id.userCommentsContinue);
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreComments.class.getName(), more.getComponent().getClassName());
        assertEquals("101", more.getStringExtra("book_id"));
    }

    @Test
    public void moreCommentsPagesEditsAndDeletes() throws Exception {
        run.signIn("ali@example.com", "ali12345");
        // Together with the two comments the book already has, this makes 18, the total that the
        // paging below counts.
        for (int i = 1; i <= 16; i++)
            run.send("comment.add", "book_id", "101", "comment", "نظر " + i);
        Activity more = Robolectric.buildActivity(MoreComments.class, new Intent().putExtra("book_id", "101")).setup().get();
        final ListView list = (ListView) more.findViewById(R.id.listOfCommentsInBo);
        await(() -> list.getCount() == 15);
        // scrolling to the end asks for the second page (18 in all)
        list.setSelection(14);
        await(() -> list.getCount() == 18);
        // The comment added last is the first row, so the list runs newest first.
        assertEquals("نظر 16", text(list.getAdapter().getView(0, null, list), R.id.expandable_text));

        click(list.getAdapter().getView(0, null, list), R.id.editBTNComment);
        Dialog d = latest();
        ((EditText) d.findViewById(R.id.userCommentDialog)).setText("ویرایش شد");
        click(d, R.id.submitBTNComment);
        await(() -> !d.isShowing());
        assertEquals("ویرایش شد", text(list.getAdapter().getView(0, null, list), R.id.expandable_text));
        assertTrue(MoreComments.commentEdited);
        // commentEdited is static, so it is reset to keep later tests from seeing it set.
        MoreComments.commentEdited = false;

        click(list.getAdapter().getView(0, null, list), R.id.editBTNComment);
        Dialog del = latest();
        click(del, R.id.deleteBTNcomment);
        // One delete takes 18 rows to 17, and the next newest comment moves to the top.
        await(() -> list.getCount() == 17);
        assertEquals("نظر 15", text(list.getAdapter().getView(0, null, list), R.id.expandable_text));

        // signed out elsewhere: the delete fails, its spinner stops and the dialog can be used again
        run.server.changePassword("ali@example.com", "changed1");
        click(list.getAdapter().getView(0, null, list), R.id.editBTNComment);
        final Dialog failing = latest();
        click(failing, R.id.deleteBTNcomment);
        await(() -> failing.findViewById(R.id.submitBTNComment).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, failing.findViewById(R.id.progressLoadingC).getVisibility());
        assertEquals(17, list.getCount());
    }

    @Test
    public void contentsOfALeftToRightBookAndReadMore() {
        SyviLix page = open("104");
        View v = page.getView();
        click(v, R.id.bookTocBtn);
        final ListView toc = (ListView) v.findViewById(R.id.tocFrame);
        await(() -> toc.getAdapter() != null && toc.getAdapter().getCount() > 0);
        View row = toc.getAdapter().getView(0, null, toc);
        // Masking with HORIZONTAL_GRAVITY_MASK keeps only the horizontal part; a left-to-right
        // book gets rows with LEFT gravity.
        assertEquals(Gravity.LEFT, ((TextView) row.findViewById(R.id.titleOfToc)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        click(v, R.id.btn_read_more);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TableOfContentsActivity.class.getName(), intent.getComponent().getClassName());
        // The default passed is true, so a missing RTL extra fails this check as well as a wrong
        // one.
        assertFalse(intent.getBooleanExtra("RTL", true));
        Activity contents = Robolectric.buildActivity(TableOfContentsActivity.class, intent).setup().get();
        ListView all = (ListView) contents.findViewById(R.id.listOfToc);
        assertEquals(toc.getAdapter().getCount(), all.getAdapter().getCount());
        TextView title = (TextView) all.getAdapter().getView(0, null, all).findViewById(R.id.titleOfToc);
        assertEquals(text(row, R.id.titleOfToc), title.getText().toString());
        assertEquals(Gravity.LEFT, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        // With the description tab shown, the same read-more button opens bookDescriptionActivity
        // instead.
        click(v, R.id.aboutBookBtn);
        assertEquals(View.VISIBLE, v.findViewById(R.id.bookDescriptionArea).getVisibility());
        click(v, R.id.btn_read_more);
        intent = shadowOf(main).getNextStartedActivity();
        Activity about = Robolectric.buildActivity(bookDescriptionActivity.class, intent).setup().get();
        assertEquals(page.bookFromServer.description, text(about.getWindow().getDecorView(), R.id.txt_book_desc));

        // a right-to-left book keeps right-to-left rows
        View rtl = open("101").getView();
        click(rtl, R.id.bookTocBtn);
        final ListView rtlToc = (ListView) rtl.findViewById(R.id.tocFrame);
        await(() -> rtlToc.getAdapter() != null && rtlToc.getAdapter().getCount() > 0);
        assertEquals(Gravity.RIGHT, ((TextView) rtlToc.getAdapter().getView(0, null, rtlToc).findViewById(R.id.titleOfToc)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void authorTextAndBookDescriptionPagesWithMore() {
        // A bare FragmentActivity hosts the fragments, so they are tested outside MainActivity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds all three at once, so their views exist when they are looked up; the
        // author with id 6 is the one with no text.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, AuthorDescription.newInstance("4"), "a")
                .add(android.R.id.content, AuthorDescription.newInstance("6"), "none")
                .add(android.R.id.content, BookDetails.newInstance("شرح کتاب"), "d").commitNow();
        final View author = host.getSupportFragmentManager().findFragmentByTag("a").getView();
        String text = "Helen Marsh writes short science fiction about lonely places and distant signals.";
        await(() -> text.equals(text(author, R.id.contentOfFragmentOV)));
        click(author, R.id.moreInViewPager);
        assertEquals(text, text(latest(), R.id.moreContentInViewPager));
        click(latest(), R.id.closePage);

        final View none = host.getSupportFragmentManager().findFragmentByTag("none").getView();
        // For an author with no text, notFindInfo shows and the more button is hidden.
        await(() -> none.findViewById(R.id.notFindInfo).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.moreInViewPager).getVisibility());

        View details = host.getSupportFragmentManager().findFragmentByTag("d").getView();
        assertEquals("شرح کتاب", text(details, R.id.contentOfFragmentOV));
        click(details, R.id.moreInViewPager);
        assertEquals("شرح کتاب", text(latest(), R.id.moreContentInViewPager));
    }

    @Test
    public void anErrorReplyShowsTheRetryBar() {
        main = AccountRun.bookPage("999");
        // Waiting for messageViewAction picks out the retry bar among any other dialogs.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.messageViewAction) != null);
        Dialog bar = latest();
        assertEquals(main.getString(R.string.error_while_fetching_book), text(bar, R.id.messageViewAction));
        click(bar, R.id.syncActionImg);
        assertFalse(bar.isShowing());
        // the retry asks again and, still refused, shows the bar again
        await(() -> ShadowDialog.getLatestDialog() != bar && ShadowDialog.getLatestDialog().findViewById(R.id.messageViewAction) != null);
        // The page's view stays in place even though the book never loaded.
        assertNotNull(((SyviLix) current()).getView());
        assertTrue(latest().isShowing());
    }
}
