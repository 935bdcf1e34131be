/*
 * Exercises the Basket fragment opened from MainActivity's action bar, after books are put in the
 * basket by basket.add requests sent straight through the AccountRun rule. The tests check row and
 * total text in tomans and dollars, the credit checkbox, removing a row, each path of the
 * discount-code dialog, and what paying does when signed out, signed in, with an installer package
 * set and with an empty basket. openBasket waits until count, adapter and total all agree, so no
 * assertion reads a half-filled basket.
 */
package com.quarevex;

import static com.soldaria.AccountRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.dorririx.ConfigClass;
import com.selbenor.LoginDialog;
import com.soldaria.AccountRun;
import com.soldaria.IncreaseCashActivity;
import com.soldaria.MainActivity;
import com.soldaria.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BasketTest {

    /**
     * Prefix of the final-payment label; each assertion joins it to the expected amount.
     */
    private static final String PAY = "پرداخت نهایی : ";
    @Rule
    public final AccountRun run = new AccountRun();

    /**
     * Filling the basket through requests rather than the screens means it is already full when
     * the app opens it.
     */
    private void add(String... ids) throws Exception {
        for (String id : ids)
            run.send("basket.add", "book_id", id);
    }

    /** Opens the basket by its action bar button and waits for basket.get to fill it. */
    private Basket openBasket(MainActivity main, final int rows) {
        click(main, R.id.basketBtnActionBar);
        final Basket basket = (Basket) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        await(() -> basket.count == rows && basket.bookListAdapter.getCount() == rows && basket.totalPrice.length() > 0);
        return basket;
    }

    private Dialog discountDialog(Basket basket, String code) {
        // Opens the dialog and types the code without submitting, so each test picks the button to
        // press.
        basket.discountCodeBtn.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.discountValue)).setText(code);
        return d;
    }

    @Test
    public void rowsCurrencyCreditAndRemove() throws Exception {
        run.signIn("reader@example.com", "reader1234");
        // Book 103 is row 0 at 30,000, and the four books total 100,000.
        add("103", "106", "109", "108");
        MainActivity main = AccountRun.main();
        final Basket basket = openBasket(main, 4);
        View row = basket.bookListAdapter.getView(0, null, basket.listView);
        assertEquals("روزهای تهران قدیم", text(row, R.id.bookTitleBas));
        assertEquals("۳۰٬۰۰۰", text(row, R.id.bookPriceBas));
        assertEquals("۱۰۰٬۰۰۰", basket.totalPrice.getText().toString());
        assertEquals(PAY + "۱۰۰٬۰۰۰", basket.totalWithFidiBon.getText().toString());
        // The credit checkbox cuts the final amount from 100,000 to 50,000, so 50,000 of credit is
        // used.
        basket.checkBoxArea.performClick();
        assertEquals(PAY + "۵۰٬۰۰۰", basket.totalWithFidiBon.getText().toString());

        main.currencyMode.performClick();
        // The currency switch asks again in dollars, so the total is awaited until the new reply
        // shows.
        await(() -> basket.totalPrice.getText().toString().equals("3.4 $"));
        // 3.4 less the credit of 1.67 dollars, not 1.7300001
        assertEquals(PAY + "1.73 $", basket.totalWithFidiBon.getText().toString());

        click(row, R.id.bookCancelBas);
        // Going from 3.4 to 2.4 shows that the removed book cost one dollar.
        await(() -> basket.count == 3 && basket.bookListAdapter.getCount() == 3);
        assertEquals("۳", main.basketCount.getText().toString());
        // the removal's answer stays in dollars
        assertEquals("2.4 $", basket.totalPrice.getText().toString());

        // a reused row takes the gift label of its own book
        basket.bookListAdapter.books.get(0).mailForGift = "friend@example.com";
        // The view of row 0, whose book now has a gift mail, is passed back as convertView for row
        // 1, whose book has none.
        View reused = basket.bookListAdapter.getView(1, basket.bookListAdapter.getView(0, null, basket.listView), basket.listView);
        assertEquals(View.GONE, reused.findViewById(R.id.mailGift).getVisibility());
    }

    @Test
    public void discountCodeEmptyRefusedCancelledAppliedAndRemoved() throws Exception {
        run.signIn("reader@example.com", "reader1234");
        add("103");
        final Basket basket = openBasket(AccountRun.main(), 1);
        final String noCode = basket.discountCodeBtn.getText().toString();

        Dialog d = discountDialog(basket, "");
        // An empty code sends nothing: the spinner stays hidden and the dialog stays open.
        click(d, R.id.btn_add_discount);
        assertEquals(View.GONE, d.findViewById(R.id.progressLoading).getVisibility());
        assertTrue(d.isShowing());

        ((EditText) d.findViewById(R.id.discountValue)).setText("WRONG");
        click(d, R.id.btn_add_discount);
        await(() -> toast() != null);
        assertEquals("کد تخفیف معتبر نیست", toast());
        // A refused code leaves the button's label as it was.
        assertEquals(noCode, basket.discountCodeBtn.getText().toString());

        // cancelled while its request runs: the reply is dropped
        final Dialog cancelled = discountDialog(basket, "NOROOZ");
        run.whileServerWaits(() -> {
            cancelled.findViewById(R.id.btn_add_discount).performClick();
            cancelled.cancel();
            // The toast is awaited inside the block, while the reply is still being held.
            await(() -> "اشکال در ارسال اطلاعات".equals(toast()));
        });
        assertEquals(noCode, basket.discountCodeBtn.getText().toString());

        d = discountDialog(basket, "NOROOZ");
        click(d, R.id.btn_add_discount);
        await(() -> basket.discountCodeBtn.getText().toString().contains("NOROOZ"));
        assertEquals("کد تخفیف اعمال شد", toast());
        // The code takes 30,000 down to 24,000, which is 6,000 off.
        assertEquals(PAY + "۲۴٬۰۰۰", basket.totalWithFidiBon.getText().toString());

        d = discountDialog(basket, "NOROOZ");
        click(d, R.id.btn_remove_discount);
        await(() -> basket.discountCodeBtn.getText().toString().equals(noCode));
        assertEquals(PAY + "۳۰٬۰۰۰", basket.totalWithFidiBon.getText().toString());
    }

    @Test
    public void payAsksForLoginOpensThePageAsksForCreditOrSaysEmpty() throws Exception {
        add("106");
        MainActivity main = AccountRun.main();
        Basket basket = openBasket(main, 1);
        // Clicking the total starts payment; while signed out it asks for a login.
        click(basket.totalWithFidiBon, R.id.totalPriceWithFidi);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);

        run.signIn("ali@example.com", "ali12345");
        basket = openBasket(main, 1);
        click(basket.totalWithFidiBon, R.id.totalPriceWithFidi);
        // Once signed in, payment opens the page in tomans without credit and marks the app to
        // sync.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().matches(".*pay_basket\\?d=.+&unit=TOMAN&use_credit=0.*"));
        assertTrue(ConfigClass.getShouldSync(main));

        // With this installer package name set, paying shows a dialog whose buy button opens
        // IncreaseCashActivity.
        main.getPackageManager().setInstallerPackageName(main.getPackageName(), "com.farsitel.bazaar");
        basket = openBasket(main, 1);
        click(basket.totalWithFidiBon, R.id.totalPriceWithFidi);
        click(ShadowDialog.getLatestDialog(), R.id.buy_btn_Bas);
        assertEquals(IncreaseCashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        click(basket.bookListAdapter.getView(0, null, basket.listView), R.id.bookCancelBas);
        final Basket emptied = basket;
        await(() -> emptied.count == 0);
        click(basket.totalWithFidiBon, R.id.totalPriceWithFidi);
        // With the basket empty, paying only shows a toast and starts nothing.
        assertEquals("سبد خرید شما خالی است!", toast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
