/*
 * Shows the user's shopping basket as a fragment: it fetches the basket from the server, lists its
 * books, shows totals and the user's credit, and sends the user to a web page to pay. getBasket,
 * removeFromBasket and the discount-code dialog each return JSON whose output holds an items array
 * and a basket summary, and each of these paths feeds addBookArray for the list and
 * initTotal_in_basket_layout for the totals, which then calls initFidiBon to work out the amount
 * due. The amounts parsed there (totalPriceValue, fidiBonValue, totalWithFidiBonValue) and count
 * are shared state that initPay reads to choose between an empty-basket notice, a prompt to add
 * credit and payFromWeb. The currency toggle owned by MainActivity decides toman or dollars for
 * both requests and display. fragmentIsShowing, set in onResume and cleared in onPause, guards the
 * error toasts, the discount result and the checkout broadcast while the fragment is hidden.
 */
package com.quarevex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.selbenor.DiscountCodeDialog;
import com.selbenor.LoginDialog;
import com.selbenor.SuperDialog;
import com.selbenor.SuperToastView;
import com.fennodor.requestsClasses.APIEncryption;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.dorririx.PersianClass;
import com.dorririx.SuperInterfaceListener;
import com.model.HoldBook;
import com.model.StaticStringClass;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.walnutlabs.android.ProgressHUD;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be MainActivity: onCreateView, the adapter and the response callbacks cast
 * getActivity() to it for the shared currency toggle, the basket badge and navigation.
 */
public class Basket extends Fragment {
    /**
     * Item count as reported by the server in item_count, kept apart from the list size; together
     * with totalPriceValue it is how initPay and initTotal_in_basket_layout detect an empty
     * basket. Discount-code results do not update it.
     */
    public int count = 0;
    /**
     * The adapter is built on this very list object, so addBookArray's changes through
     * bookListAdapter.books are what the item click listener reads by position.
     */
    List<HoldBook> bookList = new ArrayList<HoldBook>();
    LinearLayout layout_base;
    TextView totalPrice, totalBook, basIsEmpty, userEmail, fidiBon, totalWithFidiBon, increaseCashBtn, title, useFidiBonLabel, status, discountCodeBtn;
    private TextView selectBookBtn;
    ToggleButton currencyMode;
    LinearLayout checkBoxArea;
    RelativeLayout creditLayout;
    /**
     * total_in_basket_layout is inflated once and reattached to total_in_basket_frame by every
     * initTotal_in_basket_layout call.
     */
    View total_in_basket_layout;
    FrameLayout total_in_basket_frame;
    LayoutInflater layoutInflater;
    Dialog waitingForUssd;
    /**
     * Shown as the tracking number in failForUssd; starts empty.
     */
    String orderIdForUssd = "";
    ListView listView;
    CheckBox addedFidiBon;
    BookListAdapter bookListAdapter;
    /**
     * Holds only the most recent request: each getBasket or removeFromBasket call replaces it, so
     * onPause and onDestroyView can cancel only that latest one.
     */
    GeneralJSONReader gjr;
    /**
     * True between onResume and onPause.
     */
    boolean fragmentIsShowing = false;

    /**
     * Attaches an empty argument bundle; this fragment reads no arguments.
     */
    public static Basket newInstance() {
        Basket fragment = new Basket();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Refreshed from output.basket on every basket, removal and discount response, and handed to
     * DiscountCodeDialog so the dialog opens with the current discount state.
     */
    boolean isDiscount = true;
    String discountCode = "";

    public Basket() {
    }

    /**
     * Wires every view and listener, then starts the first basket fetch with a loading indicator
     * and attaches the adapter to the list.
     */
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_basket, container, false);
        basIsEmpty = (TextView) v.findViewById(R.id.basIsEmpty);
        selectBookBtn = (TextView) v.findViewById(R.id.selectBookBtn);
        selectBookBtn.setPaintFlags(selectBookBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        userEmail = (TextView) v.findViewById(R.id.userEmail);
        TextView basketTitle = (TextView) v.findViewById(R.id.basketTitle);
        TextView addB = (TextView) v.findViewById(R.id.addB);
        basketTitle.setTypeface(MainActivity.font_app3(getActivity()));
        addB.setTypeface(MainActivity.font_app3(getActivity()));
        // The toggle belongs to MainActivity, so setting a listener below replaces whichever
        // listener it held before; checked means toman (IRR), unchecked means dollars.
        currencyMode = ((MainActivity) getActivity()).currencyMode;
        listView = (ListView) v.findViewById(R.id.listOfBooksInBasket);
        bookListAdapter = new BookListAdapter(bookList);
        currencyMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Re-renders the row prices in the new currency at once from the loaded items,
                // then refetches the totals from the server in that currency.
                bookListAdapter.notifyDataSetChanged();
                getBasket(true);
            }
        });
        total_in_basket_frame = (FrameLayout) v.findViewById(R.id.total_in_basket_layout);
        layoutInflater = getActivity().getLayoutInflater();
        // Inflated without a parent so initTotal_in_basket_layout can attach it to the frame.
        total_in_basket_layout = layoutInflater.inflate(R.layout.total_in_basket, null);
        discountCodeBtn = (TextView) total_in_basket_layout.findViewById(R.id.btn_discountCode);
        totalPrice = (TextView) total_in_basket_layout.findViewById(R.id.totalPriceBasket);
        totalBook = (TextView) total_in_basket_layout.findViewById(R.id.totalLabel);
        fidiBon = (TextView) total_in_basket_layout.findViewById(R.id.myCredit);
        totalWithFidiBon = (TextView) total_in_basket_layout.findViewById(R.id.totalPriceWithFidi);
        increaseCashBtn = (TextView) total_in_basket_layout.findViewById(R.id.increaseCashBtn);
        useFidiBonLabel = (TextView) total_in_basket_layout.findViewById(R.id.useFidiBon);
        addedFidiBon = (CheckBox) total_in_basket_layout.findViewById(R.id.checkBox);
        creditLayout = (RelativeLayout) total_in_basket_layout.findViewById(R.id.creditLayout);
        // The listener is attached before the setChecked(true) below, so in pay-without mode
        // initFidiBon runs right away, using the zero amounts present before any response.
        addedFidiBon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                initFidiBon();
            }
        });
        checkBoxArea = (LinearLayout) total_in_basket_layout.findViewById(R.id.checkBoxAreaBasket);
        // In this mode credit use is forced: the checkbox is hidden and checked, the label
        // changes, and payFromWeb sends use_credit=1 regardless of the box.
        if (ConfigClass.payWithoutFennodor(getActivity())) {
            addedFidiBon.setVisibility(View.GONE);
            useFidiBonLabel.setText(" اعتبار شما ");
            addedFidiBon.setChecked(true);
        } else {
            addedFidiBon.setVisibility(View.VISIBLE);
            useFidiBonLabel.setText(getActivity().getResources().getString(R.string.fidiBonTxt));
        }
        // Tapping anywhere in the row flips the checkbox, but only when the checkbox is visible.
        if (!ConfigClass.payWithoutFennodor(getActivity()))
            checkBoxArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (addedFidiBon.isChecked()) addedFidiBon.setChecked(false);
                    else addedFidiBon.setChecked(true);
                }
            });
        discountCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Discount codes need a login; after a login the basket is refetched and the user
                // views shown as onResume does for a logged-in user, and the discount dialog is
                // not opened in that same tap.
                if (!ConfigClass.isUserLogged(getActivity())) {
                    final LoginDialog loginDialog = new LoginDialog(getActivity());
                    loginDialog.showDialog();
                    loginDialog.userIsLogin = new LoginDialog.UserIsLogin() {
                        @Override
                        public void userIsLogin() {
                            getBasket(true);
                            userEmail.setText(ConfigClass.getUserName(getActivity()));
                            userEmail.setVisibility(View.VISIBLE);
                            creditLayout.setVisibility(View.VISIBLE);
                            checkBoxArea.setVisibility(View.VISIBLE);
                        }
                    };
                } else {
                    DiscountCodeDialog discountCodeDialog = new DiscountCodeDialog(getActivity(), isDiscount, discountCode);
                    discountCodeDialog.doneCallBack = new DiscountCodeDialog.DoneCallBack() {
                        @Override
                        public void doneCallBack(JSONObject result, boolean success, String message) {
                            // A result that arrives after the fragment was paused is dropped
                            // entirely, including its state updates.
                            if (fragmentIsShowing) {
                                if (success) {
                                    SuperToastView.show(getActivity(), message, R.color.sync_complete_message, Toast.LENGTH_LONG, R.drawable.success);
                                    try {
                                        // The discount response has the same output shape as the
                                        // basket response; the count passed to the totals is the
                                        // array length, since the count field is not refreshed
                                        // here.
                                        JSONArray jsonArray = result.getJSONObject("output").getJSONArray("items");
                                        isDiscount = result.getJSONObject("output").getJSONObject("basket").getBoolean("discount");
                                        discountCode = result.getJSONObject("output").getJSONObject("basket").getString("discountCode");
                                        discountCodeBtn.setText(result.getJSONObject("output").getJSONObject("basket").getString("discountCaption"));
                                        addBookArray(jsonArray);
                                        initTotal_in_basket_layout(result.getJSONObject("output").getJSONObject("basket"), jsonArray.length());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    SuperToastView.show(getActivity(), message, R.color.sync_fail_message, Toast.LENGTH_LONG, R.drawable.fail);
                                }
                            }
                        }
                    };
                    discountCodeDialog.showDialog();
                }
            }
        });
        LinearLayout addBookArea = (LinearLayout) v.findViewById(R.id.addBookArea);
        addBookArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        basIsEmpty.setTypeface(MainActivity.font_app3(getActivity()));
        selectBookBtn.setTypeface(MainActivity.font_app3(getActivity()));
        selectBookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).showStore();
            }
        });
        totalPrice.setTypeface(MainActivity.font_app3(getActivity()));
        totalBook.setTypeface(MainActivity.font_app3(getActivity()));
        useFidiBonLabel.setTypeface(MainActivity.font_app3(getActivity()));
        fidiBon.setTypeface(MainActivity.font_app3(getActivity()));
        totalWithFidiBon.setTypeface(MainActivity.font_app3(getActivity()));
        increaseCashBtn.setTypeface(MainActivity.font_app3(getActivity()));
        discountCodeBtn.setTypeface(MainActivity.font_app3(getActivity()));
        // The final-amount label doubles as the pay button; when logged out it opens the login
        // dialog and only refetches the basket afterwards, so paying takes another tap.
        totalWithFidiBon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ConfigClass.isUserLogged(getActivity())) {
                    final LoginDialog loginDialog = new LoginDialog(getActivity());
                    loginDialog.showDialog();
                    loginDialog.userIsLogin = new LoginDialog.UserIsLogin() {
                        @Override
                        public void userIsLogin() {
                            getBasket(true);
                        }
                    };
                } else initPay(getActivity());
            }
        });
        increaseCashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).showIncreaseCash();
            }
        });
        // First fetch, shown with a loading indicator; onResume issues another one without it.
        getBasket(true);
        listView.setAdapter(bookListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads bookList by position, which matches the rows because the adapter shares
                // that list.
                ConfigClass.showSyviLix(getActivity(), bookList.get(position));
            }
        });
        return v;
    }

    /**
     * Amounts in the currency of the last response, parsed from the basket's totalCost and
     * userCredit strings; totalWithFidiBonValue starts as totalCost and is then recomputed by
     * initFidiBon.
     */
    double totalPriceValue;
    double fidiBonValue;
    double totalWithFidiBonValue;

    /**
     * An amount in plain digits, to the cent: 3.89 and 12500000, not 3.8899999 or 1.25E7.
     */
    static String plainAmount(double value) {
        // Rounds half up to two places, drops trailing zeros and prints without an exponent:
        // 1999.999 rounds to 2000.00, strips to 2E+3 and prints as 2000, while 2.5 becomes 2.50
        // and then 2.5.
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Reuses the purchase-confirmation layout with the amount line hidden: add_btn_Bas only
     * dismisses, buy_btn_Bas dismisses and then opens MainActivity's increase-cash screen.
     */
    public void confirmForIncreaseCash() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout1 = inflater.inflate(R.layout.buy_confirm_dialog_layout, null);
        builder.setView(layout1);
        builder.setCancelable(true);
        final Dialog d = builder.create();
        TextView titleOfDialog = (TextView) layout1.findViewById(R.id.titleOfDialog);
        TextView cashOfDialog = (TextView) layout1.findViewById(R.id.cashOfDialog);
        titleOfDialog.setText("اعتبار شما کافی نمی باشد. آیا مایل به افزایش اعتبار هستید؟");
        Button add_btn_Bas = (Button) layout1.findViewById(R.id.add_btn_Bas);
        Button buy_btn_Bas = (Button) layout1.findViewById(R.id.buy_btn_Bas);
        titleOfDialog.setTypeface(MainActivity.font_app3(getActivity()));
        cashOfDialog.setTypeface(MainActivity.font_app3(getActivity()));
        cashOfDialog.setVisibility(View.GONE);
        add_btn_Bas.setTypeface(MainActivity.font_app3(getActivity()));
        buy_btn_Bas.setTypeface(MainActivity.font_app3(getActivity()));
        buy_btn_Bas.setText("افزایش اعتبار");
        add_btn_Bas.setText("بی‌خیال");
        add_btn_Bas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });
        buy_btn_Bas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
                ((MainActivity) getActivity()).showIncreaseCash();
            }
        });
        d.setCanceledOnTouchOutside(true);
        d.show();
    }

    /**
     * Same layout; the action button dismisses and restarts MainActivity with the
     * showDashboardLibrary and showingLibrary extras.
     */
    public void confirmForUssdSuccessful() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout1 = inflater.inflate(R.layout.buy_confirm_dialog_layout, null);
        builder.setView(layout1);
        builder.setCancelable(true);
        final Dialog d = builder.create();
        TextView titleOfDialog = (TextView) layout1.findViewById(R.id.titleOfDialog);
        TextView cashOfDialog = (TextView) layout1.findViewById(R.id.cashOfDialog);
        titleOfDialog.setText(getResources().getString(R.string.confirmForUssdSuccessful));
        Button add_btn_Bas = (Button) layout1.findViewById(R.id.add_btn_Bas);
        Button buy_btn_Bas = (Button) layout1.findViewById(R.id.buy_btn_Bas);
        titleOfDialog.setTypeface(MainActivity.font_app3(getActivity()));
        cashOfDialog.setTypeface(MainActivity.font_app3(getActivity()));
        cashOfDialog.setVisibility(View.GONE);
        add_btn_Bas.setTypeface(MainActivity.font_app3(getActivity()));
        buy_btn_Bas.setTypeface(MainActivity.font_app3(getActivity()));
        buy_btn_Bas.setText("بازگشت به کتابخانه");
        add_btn_Bas.setText("بی‌خیال");
        add_btn_Bas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });
        buy_btn_Bas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
                Intent i = new Intent(getActivity(), MainActivity.class);
                i.putExtra("showDashboardLibrary", "");
                i.putExtra("showingLibrary", "showingLibrary");
                startActivity(i);
            }
        });
        d.setCanceledOnTouchOutside(true);
        d.show();
    }

    /**
     * Shows the failure text with orderIdForUssd as the tracking number; the action button is
     * hidden, leaving only the red dismiss button.
     */
    public void failForUssd() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout1 = inflater.inflate(R.layout.buy_confirm_dialog_layout, null);
        builder.setView(layout1);
        builder.setCancelable(true);
        final Dialog d = builder.create();
        TextView titleOfDialog = (TextView) layout1.findViewById(R.id.titleOfDialog);
        TextView cashOfDialog = (TextView) layout1.findViewById(R.id.cashOfDialog);
        titleOfDialog.setText(getResources().getString(R.string.failForUssd));
        cashOfDialog.setText(String.format("شماره پیگیری شما : %s", orderIdForUssd));
        Button add_btn_Bas = (Button) layout1.findViewById(R.id.add_btn_Bas);
        Button buy_btn_Bas = (Button) layout1.findViewById(R.id.buy_btn_Bas);
        cashOfDialog.setVisibility(View.VISIBLE);
        titleOfDialog.setTypeface(MainActivity.font_app3(getActivity()));
        cashOfDialog.setTypeface(MainActivity.font_app3(getActivity()));
        add_btn_Bas.setTypeface(MainActivity.font_app3(getActivity()));
        buy_btn_Bas.setTypeface(MainActivity.font_app3(getActivity()));
        buy_btn_Bas.setText("بازشگت به کتابخانه");
        buy_btn_Bas.setVisibility(View.GONE);
        add_btn_Bas.setText("بی‌خیال");
        add_btn_Bas.setBackgroundColor(getResources().getColor(R.color.red));
        add_btn_Bas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });
        d.setCanceledOnTouchOutside(true);
        d.show();
    }

    /**
     * Branches are checked in order. A zero total with count 0 counts as empty and hides the
     * totals. In pay-without mode a total above the credit, say 150000 against 40000, opens the
     * increase-cash prompt instead of paying. A total within the credit pays and records an
     * analytics revenue event with currency code IRR; a free book with count 1 lands here when the
     * credit is not negative. The last branch is reached only when credit use is optional and the
     * total exceeds the credit, and it pays without the event.
     */
    public void initPay(Context ctx) {
        if ((totalPriceValue == 0) && (count == 0)) {
            SuperToastView.show(getActivity(), "سبد خرید شما خالی است!", R.color.offline_message, Toast.LENGTH_SHORT, R.drawable.ic_launcher);
            total_in_basket_frame.setVisibility(View.INVISIBLE);
        } else if (ConfigClass.payWithoutFennodor(getActivity()) && (totalPriceValue > fidiBonValue)) {
            confirmForIncreaseCash();
        } else if (totalPriceValue <= fidiBonValue) {
            payFromWeb(getActivity());
            AdjustEvent event = new AdjustEvent("ADJUST_EVENT_TOKEN");
            event.setRevenue(totalPriceValue, "IRR");
            Adjust.trackEvent(event);
        } else {
            payFromWeb(getActivity());
        }
    }

    /**
     * Broadcasts checkout details under the RECEIVER_CHECK action: total as a double, curr as IRR
     * when the toggle is checked and USD otherwise, the item count and the user id.
     */
    void setCartCheckout(Context context) throws Exception {
        Intent i = new Intent("RECEIVER_CHECK");
        i.putExtra("total", totalPriceValue);
        i.putExtra("curr", (currencyMode.isChecked()) ? "IRR" : "USD");
        i.putExtra("count", count);
        i.putExtra("uId", ConfigClass.getUserID(getActivity()));
        context.sendBroadcast(i);
    }

    /**
     * Packs username, password and the device's local time into JSON, encrypts it with
     * APIEncryption and URL-encodes the result as the d parameter of the web payment page, adding
     * the unit (TOMAN or DOLLAR), the use_credit flag and the store id. A JSONException skips
     * everything; any other exception before startActivity leaves the browser unopened and the
     * shouldSync flag unset.
     */
    public void payFromWeb(Context ctx) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("username", ConfigClass.getUserName(ctx));
            jo.put("password", ConfigClass.getPassword(ctx));
            // Default locale and time zone, to the second, in year/month/day order.
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            Calendar c = Calendar.getInstance();
            String formattedDate = df.format(c.getTime());
            jo.put("time", formattedDate);
            String enc = APIEncryption.encrypt(jo.toString(), "KEY_PLACEHOLDER_");
            String currency;
            if (currencyMode.isChecked())
                currency = "TOMAN";
            else
                currency = "DOLLAR";
            Intent browserIntent;
            try {
                if (!ConfigClass.payWithoutFennodor(getActivity())) {
                    // use_credit follows the checkbox here: 1 when checked, 0 otherwise.
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/app/pay_basket?d=" + URLEncoder.encode(enc, "UTF-8") + "&unit=" + currency + "&use_credit=" + (addedFidiBon.isChecked() ? "1" : "0") + "&storeId=" + ConfigClass.storeId));
                } else {
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/app/pay_basket?d=" + URLEncoder.encode(enc, "UTF-8") + "&unit=" + currency + "&use_credit=" + (1) + "&storeId=" + ConfigClass.storeId));
                }
                // Sent only while the fragment is visible, and before the browser starts, so an
                // exception thrown by it also stops the launch.
                if (fragmentIsShowing) setCartCheckout(getActivity());
                // Needed because the page is started through a plain Context parameter rather than
                // an activity call.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(browserIntent);
                ConfigClass.setShouldSync(getActivity(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logged out, it shows the stored totalWithFidiBonValue, which initTotal_in_basket_layout set
     * to totalCost. Logged in, it subtracts the credit when the box is checked: a total of 150000
     * with 40000 credit shows 110000, and unchecked shows 150000. When the credit covers
     * everything (150000 against 200000 gives -50000) or the total is 0, the label shows only the
     * pay word without an amount.
     */
    public void initFidiBon() {
        if (!ConfigClass.isUserLogged(getActivity())) {
            totalWithFidiBon.setText(String.format("پرداخت نهایی : %s", currencyMode.isChecked() ? PersianClass.PersianNumbersPrice(plainAmount(totalWithFidiBonValue)) : (plainAmount(totalWithFidiBonValue) + " $")));
        } else {
            if (addedFidiBon.isChecked()) {
                totalWithFidiBonValue = totalPriceValue - fidiBonValue;
            } else {
                totalWithFidiBonValue = totalPriceValue;
            }
            if (totalWithFidiBonValue > 0) {
                totalWithFidiBon.setText(String.format("پرداخت نهایی : %s", currencyMode.isChecked() ? PersianClass.PersianNumbersPrice(plainAmount(totalWithFidiBonValue)) : (plainAmount(totalWithFidiBonValue) + " $")));
            } else {
                totalWithFidiBon.setText(" پرداخت  ");
            }
        }
    }

    /**
     * Refetches without a loading indicator each time the fragment becomes visible; on first
     * display this follows the request from onCreateView, and gjr then points at this later one.
     * The user row, credit row and checkbox area follow the login state, and the checkbox area
     * becomes INVISIBLE rather than GONE, so it keeps its space.
     */
    @Override
    public void onResume() {
        super.onResume();
        fragmentIsShowing = true;
        getBasket(false);
        if (ConfigClass.isUserLogged(getActivity())) {
            userEmail.setText(ConfigClass.getUserName(getActivity()));
            userEmail.setVisibility(View.VISIBLE);
            creditLayout.setVisibility(View.VISIBLE);
            checkBoxArea.setVisibility(View.VISIBLE);
        } else {
            userEmail.setVisibility(View.GONE);
            creditLayout.setVisibility(View.GONE);
            checkBoxArea.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears the flag so the guarded callbacks stay quiet, then cancels the latest request.
     */
    @Override
    public void onPause() {
        super.onPause();
        fragmentIsShowing = false;
        if (gjr != null)
            gjr.cancelRequest();
    }

    /**
     * Cancels the latest request again as the view is torn down, since its callbacks write to this
     * view's widgets.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (gjr != null)
            gjr.cancelRequest();
    }

    /**
     * Replaces the list contents with the parsed items; an item whose JSON fails to parse is
     * skipped and the rest still load. Clearing through the adapter also empties bookList, the
     * same list. Afterwards it broadcasts HIDE_LOADING.
     */
    public void addBookArray(final JSONArray results) {
        bookListAdapter.books.clear();
        for (int i = 0; i < results.length(); i++) {
            try {
                JSONObject e = results.getJSONObject(i);
                HoldBook holdBook = new HoldBook(getActivity(), e);
                bookListAdapter.books.add(holdBook);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        bookListAdapter.notifyDataSetChanged();
        getActivity().sendBroadcast(new Intent("HIDE_LOADING"));
    }

    /**
     * Requests the basket with the session, the selected currency (TOMAN or DOLLAR) and the stored
     * credentials, and reads the reply as encrypted. On success it rebuilds the list, stores
     * item_count as count and in ConfigClass.basketCount, updates MainActivity's badge in Farsi
     * digits, shows or hides the empty-basket prompt, refreshes the totals and shows any server
     * message in a dialog.
     */
    public void getBasket(boolean showLoading) {
        String url = "";
        try {
            FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(getActivity(), StaticStringClass.GET_BASKET, true)
                    .addParam("session", ConfigClass.getSessionOrCachedSession(getActivity()))
                    .addParam("currency", (currencyMode.isChecked() ? "TOMAN" : "DOLLAR"))
                    .addParam("username", ConfigClass.getUserName(getActivity()))
                    .addParam("password", ConfigClass.getPassword(getActivity()));
            url = ConfigClass.getURLFromRequest(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        gjr = new GeneralJSONReader(getActivity(), url, "nokey", "nocache", showLoading);
        gjr.isEncrypted = true;
        gjr.superInterfaceListener = new SuperInterfaceListener() {
            @Override
            public void onError() {
                if (fragmentIsShowing)
                    SuperToastView.show(getActivity(), "اشکال در دریافت اطلاعات !", R.color.sync_fail_message, Toast.LENGTH_SHORT, R.drawable.fail);
            }

            @Override
            public void onSuccessJSONObject(JSONObject object) {
                try {
                    addBookArray(object.getJSONObject("output").getJSONArray("items"));
                    // The count comes from item_count, not from the items array length.
                    count = object.getJSONObject("output").getInt("item_count");
                    isDiscount = object.getJSONObject("output").getJSONObject("basket").getBoolean("discount");
                    discountCode = object.getJSONObject("output").getJSONObject("basket").getString("discountCode");
                    discountCodeBtn.setText(object.getJSONObject("output").getJSONObject("basket").getString("discountCaption"));
                    ConfigClass.basketCount = count;
                    ((MainActivity) getActivity()).basketCount.setText(PersianClass.FarsiNumbers(String.valueOf(count)));
                    // The empty prompt and the link to the store appear only when the server
                    // reports zero items.
                    if (count == 0) {
                        basIsEmpty.setVisibility(View.VISIBLE);
                        selectBookBtn.setVisibility(View.VISIBLE);
                    } else {
                        basIsEmpty.setVisibility(View.GONE);
                        selectBookBtn.setVisibility(View.GONE);
                    }
                    initTotal_in_basket_layout(object.getJSONObject("output").getJSONObject("basket"), count);
                    // An empty message means nothing to show; a missing message key throws
                    // JSONException here, after all the updates above have been applied.
                    if (!object.getString("message").equals("")) {
                        final SuperDialog superDialog = new SuperDialog(getActivity(), true, "", object.getString("message"), getString(R.string.ok), R.color.green_v6, "", R.color.white);
                        superDialog.buttonHandler = new SuperDialog.ButtonHandler() {
                            @Override
                            public void onOneClick() {
                                superDialog.cancelDialog();
                            }

                            @Override
                            public void onTwoClick() {
                            }
                        };
                        superDialog.showDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        gjr.readDataFromWeb(false, false);
    }

    /**
     * Parses the basket's totalCost, basketCost and userCredit strings into the shared amount
     * fields and fills the price and credit labels; the locals shadow the fields of the same
     * names, so this. marks the stored doubles. The toman label shows basketCost while the dollar
     * label shows totalCost with a $ sign. A zero total with count 0 greys the pay label and hides
     * the frame; otherwise the label is green and the frame visible. Last, initFidiBon works out
     * the amount due.
     */
    public void initTotal_in_basket_layout(JSONObject object, int count) {
        try {
            // The same view instance is reattached on every call, and a view can have only one
            // parent, so it must be removed here before the addView below or that call would
            // throw.
            total_in_basket_frame.removeAllViews();
            String totalPriceValue = object.getString("totalCost");
            String basketCost = object.getString("basketCost");
            String fidiBonValue = object.getString("userCredit");
            String totalWithFidiBonValue = object.getString("totalCost");
            this.totalPriceValue = Double.valueOf(totalPriceValue);
            this.fidiBonValue = Double.valueOf(fidiBonValue);
            this.totalWithFidiBonValue = Double.valueOf(totalWithFidiBonValue);
            totalPrice.setText(currencyMode.isChecked() ? PersianClass.PersianNumbersPrice(basketCost) : (totalPriceValue + " $"));
            fidiBon.setText("(" + (currencyMode.isChecked() ? PersianClass.PersianNumbersPrice(fidiBonValue) : (fidiBonValue + " $")) + ")");
            if ((this.totalPriceValue == 0) && (count == 0)) {
                totalWithFidiBon.setBackgroundColor(getResources().getColor(R.color.gray));
                total_in_basket_frame.setVisibility(View.INVISIBLE);
            } else {
                totalWithFidiBon.setBackgroundColor(getResources().getColor(R.color.green_v6));
                total_in_basket_frame.setVisibility(View.VISIBLE);
            }
            total_in_basket_frame.addView(total_in_basket_layout);
            initFidiBon();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress HUD and asks the server to drop item_id. The removal counts only when
     * output.result is true; the response then carries the updated basket and is applied in this
     * order: count and badge, discount state, totals, list, any server message, then the empty
     * prompt. Otherwise the HUD closes and a failure toast appears if the fragment is visible.
     */
    public void removeFromBasket(String item_id, final int position) {
        final ProgressHUD progressHUD = ProgressHUD.show(getActivity(), "", true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        String url = "";
        try {
            FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(getActivity(), StaticStringClass.Remove_BASKET, true)
                    .addParam("session", ConfigClass.getSessionOrCachedSession(getActivity()))
                    .addParam("username", ConfigClass.getUserName(getActivity()))
                    .addParam("password", ConfigClass.getPassword(getActivity()))
                    .addParam("item_id", item_id);
            url = ConfigClass.getURLFromRequest(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        gjr = new GeneralJSONReader(getActivity(), url, "nokey", "nocache", false);
        gjr.isEncrypted = true;
        gjr.superInterfaceListener = new SuperInterfaceListener() {
            @Override
            public void onError() {
                progressHUD.dismiss();
                if (fragmentIsShowing)
                    SuperToastView.show(getActivity(), "اشکال در حذف کتاب !", R.color.sync_fail_message, Toast.LENGTH_SHORT, R.drawable.fail);
            }

            @Override
            public void onSuccessJSONObject(JSONObject object) {
                try {
                    JSONObject outPut = object.getJSONObject("output");
                    // has() makes a missing result key count as failure instead of throwing.
                    if (outPut.has("result") && outPut.getBoolean("result")) {
                        count = outPut.getInt("item_count");
                        ConfigClass.basketCount = count;
                        ((MainActivity) getActivity()).basketCount.setText(PersianClass.FarsiNumbers(String.valueOf(count)));
                        isDiscount = object.getJSONObject("output").getJSONObject("basket").getBoolean("discount");
                        discountCode = object.getJSONObject("output").getJSONObject("basket").getString("discountCode");
                        discountCodeBtn.setText(object.getJSONObject("output").getJSONObject("basket").getString("discountCaption"));
                        initTotal_in_basket_layout(outPut.getJSONObject("basket"), count);
                        addBookArray(outPut.getJSONArray("items"));
                        if (!object.getString("message").equals("")) {
                            final SuperDialog superDialog = new SuperDialog(getActivity(), true, "", object.getString("message"), getString(R.string.ok), R.color.green_v6, "", R.color.white);
                            superDialog.buttonHandler = new SuperDialog.ButtonHandler() {
                                @Override
                                public void onOneClick() {
                                    superDialog.cancelDialog();
                                }

                                @Override
                                public void onTwoClick() {
                                }
                            };
                            superDialog.showDialog();
                        }
                        // Dismissed only after the message dialog is shown, once all updates have
                        // been applied.
                        progressHUD.dismiss();
                        if (count == 0) {
                            basIsEmpty.setVisibility(View.VISIBLE);
                            selectBookBtn.setVisibility(View.VISIBLE);
                        } else {
                            basIsEmpty.setVisibility(View.GONE);
                            selectBookBtn.setVisibility(View.GONE);
                        }
                    } else {
                        progressHUD.dismiss();
                        if (fragmentIsShowing)
                            SuperToastView.show(getActivity(), "اشکال در حذف کتاب !", R.color.sync_fail_message, Toast.LENGTH_SHORT, R.drawable.fail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        gjr.readDataFromWeb(false, false);
    }

    /**
     * Renders each HoldBook as a row with cover, title, author, publisher, price, gift details and
     * a remove control, reusing row views through ViewHolder. Its list is the fragment's bookList
     * object, not a copy.
     */
    class BookListAdapter extends BaseAdapter {
        List<HoldBook> books;
        LayoutInflater inflater;

        BookListAdapter(List<HoldBook> bookList) {
            books = bookList;
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return books.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (convertView == null) {
                // Inflated against the parent for layout params but not attached; the ListView
                // attaches the row.
                convertView = inflater.inflate(R.layout.item_of_list_book_basket, parent, false);
                mViewHolder = new ViewHolder(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            final HoldBook book = books.get(position);
            mViewHolder.mailGift.setText(book.mailForGift);
            mViewHolder.bookTitle.setText(book.Name);
            mViewHolder.bookAuthor.setText(book.Author);
            // Toman prices go through PersianNumbersPrice from price, dollar prices use price2
            // with a $ sign; the currency toggle's listener notifies the adapter so visible rows
            // switch.
            mViewHolder.bookPrice.setText(currencyMode.isChecked() ? PersianClass.PersianNumbersPrice(book.price) : book.price2 + " $");
            mViewHolder.bookPub.setText(book.Publisher);
            // Cover URL is the CDN base plus the book's image path; NO_STORE keeps decoded covers
            // out of Picasso's memory cache and noFade skips the fade-in.
            Picasso.with(getActivity()).load(ConfigClass.CDN_WEBSITE + book.Image).noFade().memoryPolicy(MemoryPolicy.NO_STORE).into(mViewHolder.imageView, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
            // Reassigned on every bind because rows are recycled, so a click always removes the
            // book currently shown in that row; without a network it only shows an offline toast
            // while the fragment is visible.
            mViewHolder.bookCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MainActivity.isNetworkAvailable(getActivity(), false)) {
                        removeFromBasket(book.ID, position);
                    } else {
                        if (fragmentIsShowing)
                            SuperToastView.show(getActivity(), "عدم اتصال به شبکه اینترنت", R.color.offline_message, Toast.LENGTH_SHORT, R.drawable.fail);
                    }
                }
            });
            // Gift text containing the word null hides both gift views; otherwise both are shown.
            // Both branches set visibility because a recycled row keeps its previous state.
            if (!book.mailForGift.contains("null")) {
                mViewHolder.thumbnailGift.setVisibility(View.VISIBLE);
                mViewHolder.mailGift.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.thumbnailGift.setVisibility(View.GONE);
                mViewHolder.mailGift.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Looks up the row's views once and sets their fonts, so getView only has to fill in text
         * and listeners.
         */
        private class ViewHolder {
            ImageView imageView;
            TextView bookTitle;
            TextView bookAuthor;
            TextView bookCancel;
            TextView bookPrice;
            TextView bookPub;
            TextView thumbnailGift, mailGift;

            ViewHolder(View row) {
                imageView = (ImageView) row.findViewById(R.id.thumbnailBas);
                bookTitle = (TextView) row.findViewById(R.id.bookTitleBas);
                bookTitle.setTypeface(MainActivity.font_app2(getActivity()));
                bookAuthor = (TextView) row.findViewById(R.id.bookAuthorBas);
                bookAuthor.setTypeface(MainActivity.font_app2(getActivity()));
                bookCancel = (TextView) row.findViewById(R.id.bookCancelBas);
                bookCancel.setTypeface(MainActivity.font_app2(getActivity()));
                bookPrice = (TextView) row.findViewById(R.id.bookPriceBas);
                bookPub = (TextView) row.findViewById(R.id.bookPubBas);
                thumbnailGift = (TextView) row.findViewById(R.id.thumbnailGift);
                mailGift = (TextView) row.findViewById(R.id.mailGift);
                bookPub.setTypeface(MainActivity.font_app2(getActivity()));
                bookPrice.setTypeface(MainActivity.font_app2(getActivity()));
                mailGift.setTypeface(MainActivity.font_app2(getActivity()));
                thumbnailGift.setTypeface(MainActivity.font_app2(getActivity()));
            }
        }
    }

}
