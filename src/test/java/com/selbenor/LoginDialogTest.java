/*
 * Robolectric tests of LoginDialog and of the dialogs it builds on, against the local StoreServer
 * started by the AccountRun rule. The login test opens the dialog from the profile's login card
 * and walks its checks in order: a short password, an email without an at sign, the eye toggle, a
 * password the server refuses, and finally a good login. The effects of that login reach both the
 * profile and MainActivity's library sync. The register test goes through the forgotten-password
 * link, the password repeat, the agreement checkbox and its link before signing up. The last test
 * checks that dialogs built as not cancelable ignore the back key.
 */
package com.selbenor;

import static com.soldaria.AccountRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.adapter.BooksSQLiteHelper;
import com.dorririx.ConfigClass;
import com.soldaria.AccountRun;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.soldaria.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    @Rule
    public final AccountRun run = new AccountRun();

    /**
     * Fills both fields and returns the same dialog, so the result can be passed straight to
     * click.
     */
    private static Dialog type(Dialog d, String email, String password) {
        ((EditText) d.findViewById(R.id.emailValue)).setText(email);
        ((EditText) d.findViewById(R.id.passValue)).setText(password);
        return d;
    }

    @Test
    public void loginFromProfileValidatesRefusesAWrongPasswordThenSignsIn() {
        final MainActivity main = AccountRun.main();
        click(main, R.id.profileNavBtn);
        View profile = main.findViewById(R.id.frame_container);
        // Signed out, the profile shows its login card, whose login button opens the dialog.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.loginCard).getVisibility());
        click(profile, R.id.loginBtn);
        final Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof LoginDialog && d.isShowing());

        // With password "abc" the password field gets the error, so the password check runs before
        // the email check.
        click(type(d, "reader", "abc"), R.id.loginBtn);
        assertEquals(main.getString(R.string.error_invalid_password), ((EditText) d.findViewById(R.id.passValue)).getError().toString());
        // With "abcd" the email field reports "reader" instead, so four characters pass the
        // password check.
        click(type(d, "reader", "abcd"), R.id.loginBtn);
        assertEquals(main.getString(R.string.error_invalid_email), ((EditText) d.findViewById(R.id.emailValue)).getError().toString());

        EditText pass = (EditText) d.findViewById(R.id.passValue);
        // Each eye tap toggles the password field between plain and masked text.
        click(d, R.id.eye);
        assertTrue(pass.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(d, R.id.eye);
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);

        // A well-formed but wrong login reaches the server; the refusal shows in the dialog's
        // error text once the reply arrives, and no user is saved.
        click(type(d, "reader@example.com", "wrong123"), R.id.loginBtn);
        await(() -> d.findViewById(R.id.errorText).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.invalid_login), text(d, R.id.errorText));
        assertFalse(ConfigClass.isUserLogged(main));

        click(type(d, "reader@example.com", "reader1234"), R.id.loginBtn);
        await(() -> !d.isShowing());
        assertEquals("reader@example.com", ConfigClass.getUserName(main));
        // The test server's data gives this account user id 1.
        assertEquals(1, ConfigClass.getUserID(main));
        // the profile (userIsLogin) shows the account; MainActivity (loginInterface) syncs the library
        await(() -> text(profile, R.id.myName).equals("سارا") && new BooksSQLiteHelper(main).getAllBooks().size() == 2);
        // The credit shows in the app's localised number format.
        assertTrue(text(profile, R.id.myCredit).contains("۵۰٬۰۰۰"));
        // After the login's library sync, the should-sync flag is cleared.
        assertFalse(ConfigClass.getShouldSync(main));
    }

    @Test
    public void registerChecksTheRepeatAndTheAgreementThenSignsUp() {
        MainActivity main = AccountRun.main();
        // Shown directly instead of from the profile; showDialog makes it ShadowDialog's latest
        // dialog.
        new LoginDialog(main).showDialog();
        final Dialog d = ShadowDialog.getLatestDialog();
        // The forgotten-password link needs no typed fields and starts an intent whose data
        // contains forgot_pass.
        click(type(d, "", ""), R.id.forgetPass);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("forgot_pass"));

        click(d, R.id.registerBtn);
        ((EditText) d.findViewById(R.id.passValueVerification)).setText("abcd12");
        // The agreement box is checked at this point (the tap below unchecks it), so this error
        // comes only from the repeat abcd12 differing from abcd1.
        click(type(d, "new@example.com", "abcd1"), R.id.registerBtn);
        assertEquals(main.getString(R.string.password_mismatch), text(d, R.id.errorText));

        ((EditText) d.findViewById(R.id.passValueVerification)).setText("abcd1");
        // Tapping the agreement area toggles the box, here from checked to unchecked.
        click(d, R.id.userAcceptArea);
        assertFalse(((CheckBox) d.findViewById(R.id.checkBox)).isChecked());
        click(d, R.id.registerBtn);
        // With matching passwords but no agreement, registering is refused and nobody is logged
        // in.
        assertEquals(main.getString(R.string.please_check_agreement), text(d, R.id.errorText));
        assertFalse(ConfigClass.isUserLogged(main));

        // The agreement link opens WebViewActivity and leaves the box as it was.
        click(d, R.id.userAcceptLink);
        assertEquals(WebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The second tap checks the box again, so registering now reaches the server, and the
        // dialog closes once the account is saved.
        click(d, R.id.userAcceptArea);
        click(d, R.id.registerBtn);
        await(() -> !d.isShowing());
        assertEquals("new@example.com", ConfigClass.getUserName(main));
        // The new account gets user id 3 in the test server's data.
        assertEquals(3, ConfigClass.getUserID(main));
    }

    @Test
    public void superDialogAndMessageBarMadeUncancelableStayOnBack() {
        MainActivity main = AccountRun.main();
        // Built with false as its second argument; the back press below must leave it showing.
        SuperDialog superDialog = new SuperDialog(main, false, "", "?", "a", R.color.white, "b", R.color.green_v6);
        superDialog.showDialog();
        // The back press goes to the dialog itself, as the system back key would.
        superDialog.dialog.onBackPressed();
        assertTrue(superDialog.dialog.isShowing());
        // SuperMessageView is already showing without a showDialog call, and with false it also
        // ignores back.
        SuperMessageView bar = new SuperMessageView(main, "?", false, R.color.messageview_gray);
        bar.dialog.onBackPressed();
        assertTrue(bar.dialog.isShowing());
    }
}
