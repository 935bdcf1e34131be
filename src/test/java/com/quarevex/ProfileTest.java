/*
 * Robolectric tests of the profile screen, reached through MainActivity's profile tab, against the
 * local StoreServer that the AccountRun rule starts for each test. One test registers a fresh
 * account and checks the profile of a user with no name. It then edits the name in the edit dialog
 * and follows each page link. The other test signs in and leaves a held book, its file and its
 * preferences behind, then checks that sign-out happens only after the confirming button and
 * removes them all. Each step goes through AccountRun's helpers, which idle the main looper so
 * click handlers and posted work finish before the next assertion.
 */
package com.quarevex;

import static com.soldaria.AccountRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.adapter.BooksSQLiteHelper;
import com.dorririx.ConfigClass;
import com.model.HoldBook;
import com.soldaria.AccountRun;
import com.soldaria.MainActivity;
import com.soldaria.R;

import java.io.File;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public final AccountRun run = new AccountRun();

    /**
     * Taps the profile navigation button and returns the frame container that holds the profile
     * fragment; the tests look up the profile's views under it.
     */
    private View openProfile(MainActivity main) {
        click(main, R.id.profileNavBtn);
        return main.findViewById(R.id.frame_container);
    }

    /**
     * Takes the next started intent off the activity's queue and joins its class name and link
     * extra, so one check covers both; each call sees the following start.
     */
    private static String started(MainActivity main) {
        Intent i = shadowOf(main).getNextStartedActivity();
        return i.getComponent().getClassName() + " " + i.getStringExtra("link");
    }

    @Test
    public void editInfoSendsNoGenderUnlessChosenAndThePagesOpen() throws Exception {
        // Registers on the server the way the screens send it, then saves the returned user id so
        // MainActivity starts as that user without the login dialog.
        JSONObject out = run.send("user.register", "username", "new@example.com", "password", "abcd1").getJSONObject("output");
        ConfigClass.saveUserNameAndPasswordAndID(run.ctx, "new@example.com", "abcd1", out.getInt("user_id"));
        final MainActivity main = AccountRun.main();
        final View profile = openProfile(main);
        // A just-registered account has no name, so the profile shows the not-set text; waiting
        // for it means the profile's server reply has been handled.
        await(() -> text(profile, R.id.myName).equals(main.getString(R.string.notSetName)));
        assertTrue(text(profile, R.id.myEmail).contains("new@example.com"));
        // Signed in, the login card is hidden, and so is the rate entry.
        assertEquals(View.GONE, profile.findViewById(R.id.loginCard).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.action_rate_fennodor).getVisibility());

        click(profile, R.id.editInfo);
        final Dialog edit = ShadowDialog.getLatestDialog();
        RadioGroup gender = (RadioGroup) edit.findViewById(R.id.gender);
        // No gender button starts checked, which is why the saved user info keeps gender empty
        // after only the name is changed.
        assertEquals(-1, gender.getCheckedRadioButtonId());
        // The second child of the gender group has a fully opaque colour background, alpha 255.
        assertEquals(0xff, ((ColorDrawable) gender.getChildAt(1).getBackground()).getAlpha());
        ((EditText) edit.findViewById(R.id.nameValue)).setText("Sara");
        click(edit, R.id.saveBtn);
        // The dialog closes only after the save is handled, so wait for that before reading the
        // name back.
        await(() -> !edit.isShowing());
        assertEquals("Sara", text(profile, R.id.myName));
        assertEquals("", new JSONObject(ConfigClass.getUserInfo(main)).getString("gender"));

        // Each entry must open WebViewActivity with a link containing the word at the same index
        // of the parallel array in the loop, so keep both lists in the same order.
        int[] pages = {R.id.action_about_fennodor, R.id.action_contact_us, R.id.action_help, R.id.action_gift_code};
        for (int i = 0; i < pages.length; i++) {
            click(profile, pages[i]);
            assertTrue(started(main).matches(".*WebViewActivity .*" + new String[]{"about", "contact", "help", "gift"}[i] + ".*"));
        }
        click(profile, R.id.increaseCashBtn);
        assertTrue(started(main).contains("IncreaseCashActivity"));
    }

    @Test
    public void signOutAfterItsConfirmClearsTheBooks() throws Exception {
        // signIn logs in on the server and saves the user before the book is fetched with that
        // session.
        run.signIn("reader@example.com", "reader1234");
        // Builds a HoldBook from book 101's server entry, which leaves exactly one row in the
        // books database, as checked below.
        new HoldBook(run.ctx, run.send("book.get", "book_id", "101").getJSONObject("output").getJSONArray("books").getJSONObject(0), true);
        MainActivity.checkMainFolderExists();
        // createNewFile returns false for an existing file, so the assertion also catches a file
        // left from an earlier run.
        File book = new File(MainActivity.getMainStorageFolder(), "101.epub");
        assertTrue(book.createNewFile());
        // A per-book preference keyed by the file name; after sign-out it must read back as the
        // default 0.
        HoldBook.getPrefsForBook(run.ctx, book.getName()).edit().putLong("access3:", 5).commit();
        assertEquals(1, new BooksSQLiteHelper(run.ctx).getAllBooks().size());

        MainActivity main = AccountRun.main();
        View profile = openProfile(main);
        click(profile, R.id.signOutBtn);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The first button of the confirm dialog declines, so the user stays logged in.
        click(confirm, R.id.oneBtn);
        assertTrue(ConfigClass.isUserLogged(main));

        click(profile, R.id.signOutBtn);
        // A new confirm dialog opens; its second button signs out, deletes the file, the per-book
        // preference and every book row, and shows the login card again.
        click(ShadowDialog.getLatestDialog(), R.id.twoBtn);
        assertFalse(ConfigClass.isUserLogged(main));
        assertFalse(book.exists());
        assertEquals(0, HoldBook.getPrefsForBook(run.ctx, book.getName()).getLong("access3:", 0));
        assertEquals(0, new BooksSQLiteHelper(run.ctx).getAllBooks().size());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.loginCard).getVisibility());
    }
}
