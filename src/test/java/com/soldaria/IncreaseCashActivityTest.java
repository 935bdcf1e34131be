/*
 * Robolectric tests of IncreaseCashActivity, the credit top-up screen, in its browser path and its
 * in-app market path against the local StoreServer. Each test starts signed in through the
 * AccountRun rule. After each test BillingAnswers is set back to unpaid, so a paid answer from one
 * test does not reach the next. open() waits until the server's packages fill the radio group and
 * the current credit shows. credit() reads the balance back from the server, so the assertions
 * check the server's state, not the screen's. The market tests set the installer package to choose
 * that path, and signer() signs purchases with a key the server either knows or does not.
 */
package com.soldaria;

import static com.soldaria.AccountRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;

import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.fennodor.server.StoreServer;
import com.fennodor.stubs.billing.BillingAnswers;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IncreaseCashActivityTest {

    @Rule
    public final AccountRun run = new AccountRun();

    @Before
    public void setUp() throws Exception {
        run.signIn("reader@example.com", "reader1234");
    }

    @After
    public void tearDown() {
        BillingAnswers.unpaid();
    }

    private IncreaseCashActivity open() {
        final IncreaseCashActivity a = Robolectric.buildActivity(IncreaseCashActivity.class).setup().get();
        // Waits for six package buttons and the current credit text, both filled from server
        // replies.
        await(() -> a.radioGroup.getChildCount() == 6 && a.myFidiBon.getText().toString().contains("۵۰٬۰۰۰"));
        return a;
    }

    private long credit() throws Exception {
        // Reads userCredit from the basket reply, the balance the server holds for the signed-in
        // user.
        return run.send("basket.get", "no_item", true).getJSONObject("output").getJSONObject("basket").getLong("userCredit");
    }

    /**
     * A SHA1withRSA signer with a new key pair's private half; with known, the server stand-in hands out the public
     * half as the market key (iap.get_key), else it keeps the key in its data.
     */
    private Signature signer(boolean known) throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        if (known) {
            // The server's store field is private, so reflection reaches its credit data and sets
            // iap_key to the public key's Base64-encoded X.509 form.
            Field store = StoreServer.class.getDeclaredField("store");
            store.setAccessible(true);
            Field credit = store.getType().getDeclaredField("credit");
            credit.setAccessible(true);
            ((JSONObject) credit.get(store.get(run.server))).put("iap_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        }
        // Without known, the server keeps its own key, so signatures made here do not verify.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        return signer;
    }

    @Test
    public void webPathListsThePackagesAndPaysInTheBrowser() {
        IncreaseCashActivity a = open();
        // Package buttons carry their package number as view id, so id 1 is the first package and
        // check(2) below selects package 2.
        assertEquals("۱۰٬۰۰۰ تومان", text(a.radioGroup, 1));
        assertEquals(0xff, ((ColorDrawable) a.radioGroup.getChildAt(1).getBackground()).getAlpha());
        a.radioGroup.check(2);
        click(a.payBtnBon, R.id.payBtnBon);
        String page = shadowOf(a).getNextStartedActivity().getDataString();
        // The browser URL ends with user id 1, the checked package 2 and the store id.
        assertTrue(page, page.endsWith("?user=1&package=2&storeId=" + ConfigClass.storeId));
    }

    @Test
    public void marketPathUnpaidSendsNothingPaidAddsTheCredit() throws Exception {
        // Reporting the market's package as installer switches the activity to the market path.
        run.ctx.getPackageManager().setInstallerPackageName(run.ctx.getPackageName(), "com.farsitel.bazaar");
        Signature signer = signer(true);
        final IncreaseCashActivity a = open();
        a.radioGroup.check(1);
        // Package 1 maps to the product credit_20000, so a paid purchase raises the credit from
        // 50000 to 70000.
        assertEquals("credit_20000", a.chargeValue);

        // gjr is the activity's latest request reader; the same object after the tap means no
        // request was sent.
        GeneralJSONReader last = a.gjr;
        click(a.payBtnBon, R.id.payBtnBon);
        assertEquals("خرید با شکست مواجه شد !", toast());
        assertSame(last, a.gjr);
        assertEquals(50000, credit());

        // From here billing reports a purchase signed with the key the server knows.
        BillingAnswers.paid(signer);
        click(a.payBtnBon, R.id.payBtnBon);
        // The result dialog appears only after the server verifies the purchase and answers with
        // the new balance.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cashOfDialog) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("اعتبار جدید شما: ۷۰٬۰۰۰", text(done, R.id.cashOfDialog));
        assertEquals(70000, credit());
        // Its button finishes the activity with RESULT_OK, which MainActivity answers by showing
        // the basket.
        click(done, R.id.buy_btn_Bas);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void marketPathRefusesAPurchaseWithAWrongSignature() throws Exception {
        run.ctx.getPackageManager().setInstallerPackageName(run.ctx.getPackageName(), "com.farsitel.bazaar");
        IncreaseCashActivity a = open();
        a.radioGroup.check(1);
        // The signature is made with a key the server never received.
        BillingAnswers.paid(signer(false));
        GeneralJSONReader last = a.gjr;
        click(a.payBtnBon, R.id.payBtnBon);
        assertEquals("خرید با شکست مواجه شد !", toast());
        assertSame(last, a.gjr);

        // still owned, the purchase comes back in the next load's inventory, and is refused there too
        final IncreaseCashActivity b = open();
        // Idling runs the new activity's posted work; the wait then lasts until its reader has any
        // reply, after which the credit still reads 50000.
        idle();
        await(() -> b.gjr.last_fennodor_api_response != null);
        assertEquals(50000, credit());
    }
}
