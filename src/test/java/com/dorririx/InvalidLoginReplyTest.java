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
        click(main, R.id.basketBtnActionBar);
        await(() -> shownSuperDialog() != null);
        return shownSuperDialog();
    }

    private static Dialog shownSuperDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof SuperDialog && d.isShowing())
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
        assertFalse(book.exists());
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog && login.isShowing());
        login.dismiss();

        d = openBasketWithStalePassword(main);
        click(d, R.id.twoBtn);
        assertFalse(ConfigClass.isUserLogged(main));
        login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog && login.isShowing());
    }
}
