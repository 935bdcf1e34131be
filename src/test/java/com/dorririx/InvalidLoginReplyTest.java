/*
 * Checks the dialog shown when the server rejects the stored password. The server's password is
 * changed, then the basket is opened so that a request goes out with the old one. The resulting
 * SuperDialog is looked up among the dialogs shown after the click. Either button logs the user
 * out and leaves a LoginDialog showing. After the first button, the book file in the main storage
 * folder is also gone.
 */
package com.dorririx;

import static com.soldaria.AccountRun.*;
import static org.junit.Assert.*;

import android.app.Dialog;

import com.selbenor.LoginDialog;
import com.selbenor.SuperDialog;
import com.soldaria.AccountRun;
import com.soldaria.MainActivity;
import com.soldaria.R;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A request with a password changed elsewhere: GeneralJSONReader's dialog logs out and offers login. */
@RunWith(RobolectricTestRunner.class)
public class InvalidLoginReplyTest {

    @Rule
    public final AccountRun run = new AccountRun();

    private Dialog openBasketWithStalePassword(MainActivity main) {
        ConfigClass.saveUserNameAndPasswordAndID(main, "reader@example.com", "reader1234", 1);
        // Dialogs shown before the click are skipped, so an earlier reply's dialog is not taken
        // for this one.
        int before = ShadowDialog.getShownDialogs().size();
        click(main, R.id.basketBtnActionBar);
        await(() -> shown(SuperDialog.class, before) != null);
        return shown(SuperDialog.class, before);
    }

    /** The first showing dialog of the type among those shown from index `from` on (a late reply may show more). */
    private static Dialog shown(Class<? extends Dialog> type, int from) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Only dialogs still showing count, so one dismissed in an earlier step is ignored.
        for (Dialog d : dialogs.subList(from, dialogs.size()))
            if (type.isInstance(d) && d.isShowing())
                return d;
        return null;
    }

    @Test
    public void staleLoginLogsOutDeletingTheBooksAndOffersLoginAgain() throws Exception {
        MainActivity main = AccountRun.main();
        MainActivity.checkMainFolderExists();
        File book = new File(MainActivity.getMainStorageFolder(), "104.epub");
        assertTrue(book.createNewFile());
        run.server.changePassword("reader@example.com", "changed1");

        Dialog d = openBasketWithStalePassword(main);
        assertEquals("ورود", text(d, R.id.oneBtn));
        click(d, R.id.oneBtn);
        assertFalse(d.isShowing());
        assertFalse(ConfigClass.isUserLogged(main));
        // The book file created above is removed by the logout.
        assertFalse(book.exists());
        Dialog login = shown(LoginDialog.class, 0);
        assertNotNull(login);
        login.dismiss();

        d = openBasketWithStalePassword(main);
        click(d, R.id.twoBtn);
        assertFalse(ConfigClass.isUserLogged(main));
        // The first login dialog was dismissed, so a showing one must be new and opened by the
        // second button.
        assertNotNull(shown(LoginDialog.class, 0));
    }
}
