/*
 * Lets the user add account credit by one of two payment paths, chosen by
 * ConfigClass.payWithoutFennodor. In the billing path, onCreate asks the server for a billing key
 * (getIAPKey), sets up mHelper with it (initIAP), and then loads SKU packages
 * (getCreditList(false)). Building those radio buttons also triggers an inventory check that
 * reports owned, unconsumed purchases. In the other path, credit packages load directly and the
 * pay button opens a payment page in the browser. Purchases reach the server through
 * sendPurchaseDetails, which retries, consumes on success and shows the new credit. onResume
 * refreshes credit and invoice totals each time, and fragmentIsShowing, set in onResume and
 * cleared in onPause, keeps error toasts and dialogs from appearing while the screen is not in
 * front.
 */
package com.soldaria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbenor.LoginDialog;
import com.selbenor.SuperMessageView;
import com.selbenor.SuperToastView;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.dorririx.PersianClass;
import com.dorririx.SuperInterfaceListener;
import com.miroRia.cafe.IabHelperCafe;
import com.miroRia.cafe.IabResultCafe;
import com.miroRia.cafe.InventoryCafe;
import com.miroRia.cafe.PurchaseCafe;
import com.model.StaticStringClass;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for adding account credit. It uses either in-app billing through IabHelperCafe or a
 * browser payment page, chosen by ConfigClass.payWithoutFennodor, and shows the current credit and
 * invoice total.
 */
public class IncreaseCashActivity extends Activity {
    /**
     * Reassigned by every network call in this class, each time with its own listener, so it only
     * ever refers to the most recent request's reader.
     */
    GeneralJSONReader gjr;
    ProgressBar progressLoading;
    RelativeLayout mainLayout;
    TextView totalPrice;
    TextView myFidiBon;
    Button payBtnBon;
    RadioGroup radioGroup;
    /**
     * Package handed to the pay flow. In the browser path it is the checked radio id as text; in
     * the billing path it is the SKU name. addRadioArray checks the first radio, which replaces
     * the default "1".
     */
    String chargeValue = "1";
    /**
     * Filled from the basket response; fidiBonValue is also overwritten with user_credit after a
     * purchase is accepted.
     */
    int totalPriceValue;
    int fidiBonValue;
    /**
     * Set on pause and after opening the browser payment page, cleared once getCreditDetails gets
     * a successful basket.
     */
    boolean needToRefresh = false;
    /**
     * Optional message from the starting intent; getCreditList shows it in a dialog once packages
     * load, but only when it is longer than one character.
     */
    String proCredit = "";
    /**
     * Billing key returned by getIAPKey and passed to the IabHelperCafe constructor; empty until
     * that request succeeds.
     */
    String IAP = "";
    /**
     * Purchase whose report failed after the automatic retries or was rejected by the server; the
     * retry button of the failure alert resends it.
     */
    PurchaseCafe failPurchaseCafe = null;

    /**
     * Consumption only logs its outcome; the credit shown to the user has already been updated
     * from the server response by then.
     */
    IabHelperCafe.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelperCafe.OnConsumeFinishedListener() {
        public void onConsumeFinished(PurchaseCafe purchase, IabResultCafe result) {
            if (result.isFailure()) {
                Log.d(TAG, "consume fail");
            } else {
                Log.d(TAG, "consume used");
            }
        }
    };

    /**
     * Counts automatic resends in sendPurchaseDetails. It is held per activity and not reset in
     * this class, so the limit of three is shared by every purchase reported from one instance.
     */
    int retryCount = 0;
    /**
     * True between onResume and onPause; error toasts and failure dialogs are shown only while it
     * is set.
     */
    boolean fragmentIsShowing = false;
    /**
     * Set by the radio listener: the pay_amount in the browser path, the SKU name in the billing
     * path.
     */
    String packageSelected = "";
    static final String TAG = "IAP";
    IabHelperCafe mHelper;

    /**
     * SKU names at the index of their list entry, filled by addRadioArray and read by the
     * inventory listener.
     */
    ArrayList<String> skuList = new ArrayList<String>();

    /**
     * For every listed SKU, any purchase still held in the inventory is sent to the server. This
     * picks up purchases that were paid for but never confirmed and consumed, since consumption
     * happens only after the server accepts a report.
     */
    IabHelperCafe.QueryInventoryFinishedListener mGotInventoryListener = new IabHelperCafe.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResultCafe result,
                                             InventoryCafe inventory) {

            if (result.isFailure()) {
                Log.e(TAG, result.getMessage());
            }
            else {
                for (int i = 0; i < skuList.size(); i++) {
                    PurchaseCafe purchase = inventory.getPurchase(skuList.get(i));
                    if (purchase != null) {
                        sendPurchaseDetails(purchase);
                    }
                }
            }
        }
    };

    /**
     * Request code given to launchPurchaseFlow, so the helper can recognise the purchase result in
     * handleActivityResult.
     */
    private int REQUEST_CODE = 112233;

    /**
     * Developer payload of the most recent purchase launch; a finished purchase is reported only
     * when its payload matches this value.
     */
    private String generatedKey = "";
    /**
     * A failure while visible shows a toast and stops. Otherwise the purchase goes on only when it
     * is non-null and its payload equals generatedKey, so a result carrying another payload is
     * dropped.
     */
    IabHelperCafe.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelperCafe.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResultCafe result, PurchaseCafe purchase) {

            if (result.isFailure() && fragmentIsShowing) {
                Log.d("IAP", "Error purchasing: " + result);
                SuperToastView.show(IncreaseCashActivity.this, "خرید با شکست مواجه شد !", R.color.red,
                        Toast.LENGTH_SHORT, R.drawable.fail);
                return;
            }
            else if (purchase != null && purchase.getDeveloperPayload().equals(generatedKey)) {
                sendPurchaseDetails(purchase);
                Log.d("IAP", "success purchasing: " + result);
            }

        }
    };


    /**
     * proCredit is read from the intent before the package list is requested, so the list callback
     * can decide whether to show it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_increase_cash);
        initView();
        if (getIntent().getStringExtra("proCredit") != null)
            proCredit = getIntent().getStringExtra("proCredit");

        if(ConfigClass.payWithoutFennodor(this)){
            getIAPKey();
        }
        else {
            getCreditList(true);
        }

    }

    /**
     * Disposing and clearing the helper makes onActivityResult return early once the activity is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    /**
     * Called only after the server has accepted the purchase. Until then the purchase stays in the
     * inventory, where checkInventory can find it and resend it.
     */
    private void consumePurchase(PurchaseCafe purchase){
        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
    }

    /**
     * After a successful setup and with refresh false, loads the SKU list; every call in this
     * class passes false. A failed setup shows a toast only while visible and loads no packages.
     */
    private void initIAP(final boolean refresh){
        mHelper = new IabHelperCafe(this,IAP);

        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelperCafe.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResultCafe result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess() && fragmentIsShowing) {
                    SuperToastView.show(IncreaseCashActivity.this, "اشکال در اتصال به سرور کافه بازار !", R.color.sync_fail_message,
                            Toast.LENGTH_SHORT, R.drawable.fail);
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                    return;
                }
                else {
                    if(!refresh) {
                        getCreditList(false);
                    }
                }

            }
        });
    }

    /**
     * Sends the SKU, purchase token and order id together with the session to the payment-save
     * method. If building the request throws, url stays empty and the reader is still created with
     * it.
     */
    public void sendPurchaseDetails(final PurchaseCafe purchase){
        String url = "";
        try {
            FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(this, StaticStringClass.BAZAR_SAVE_PAYMENT,true).addParam("session", ConfigClass.getSessionOrCachedSession(this) )
                    .addParam("sku", purchase.getSku())
                    .addParam("purchase_token", purchase.getToken())
                    .addParam("order_id", purchase.getOrderId());

            url = ConfigClass.getURLFromRequest(req);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        gjr = new GeneralJSONReader(this, url, "nokey", "nocache", false);
        gjr.isEncrypted = true;
        gjr.superInterfaceListener =  new SuperInterfaceListener() {
            @Override
            public void onError() {
                // Resends the same purchase while retryCount is below three, so up to four
                // requests are made in total. After that the purchase is kept in failPurchaseCafe
                // and an alert is offered if the screen is visible.
                Log.d(TAG, "error" + retryCount);
                if(retryCount < 3){
                    retryCount += 1;
                    sendPurchaseDetails(purchase);
                    Log.d(TAG, retryCount + "");
                }
                else {
                    failPurchaseCafe = purchase;
                    if(fragmentIsShowing){
                        showAlertForFailedPurchase(IncreaseCashActivity.this);
                    }
                }
            }
            @Override
            public void onSuccessJSONObject(JSONObject obj) {
                try {
                    // A true output.result means the server recorded the payment. Only then is the
                    // purchase consumed and user_credit, a string in the response, parsed into the
                    // credit shown in the success dialog.
                    boolean result = obj.getJSONObject("output").getBoolean("result");
                    if(result){
                        consumePurchase(purchase);
                        fidiBonValue = Integer.valueOf(obj.getJSONObject("output").getString("user_credit"));
                        Log.d(TAG,fidiBonValue+"");
                        goToBasket("اعتبار جدید شما: " + PersianClass.PersianNumbersPrice(String.valueOf(fidiBonValue)));

                    }
                    else {
                        // A rejected purchase is not consumed, so it remains in the inventory and
                        // is also available to the retry button through the alert.
                        if(fragmentIsShowing){
                            showAlertForFailedPurchase(IncreaseCashActivity.this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        gjr.readDataFromWeb(false, false);
    }

    /**
     * Retry resends failPurchaseCafe. Because retryCount is not reset, a retry made after three
     * automatic failures goes straight back to this alert if it fails again.
     */
    public void showAlertForFailedPurchase(Context context){
        final SuperMessageView superMessageView = new SuperMessageView(context,getResources().getString(R.string.error_while_fetching_IAP),true,R.color.messageview_gray);
        superMessageView.showDialog();
        superMessageView.handler = new SuperMessageView.Handler(){
            @Override
            public void onRetryClick() {
                sendPurchaseDetails(failPurchaseCafe);
                superMessageView.cancelDialog();
            }

            @Override
            public void onCancelClick() {
                superMessageView.cancelDialog();
            }
        };
    }

    /**
     * Runs after addRadioArray has filled skuList, which the inventory listener walks.
     */
    private void checkInventory(){
        mHelper.queryInventoryAsync(mGotInventoryListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        needToRefresh = true;
        fragmentIsShowing = false;
    }

    /**
     * handleActivityResult returns false for results that do not belong to a billing flow; those
     * are passed to the superclass a second time.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mHelper == null){
            return;
        }

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }

    }

    /**
     * Refreshes credit and invoice totals on every return to the screen, including after coming
     * back from the browser payment page.
     */
    @Override
    public void onResume() {
        super.onResume();
        fragmentIsShowing = true;
        getCreditDetails();
    }

    /**
     * Opens the payment page with the user id, the chosen package and the store id as query
     * parameters; the credit change shows up through getCreditDetails in onResume.
     */
    private void startPay(String bon) throws Exception {
        String web = "http://bookstore.example/user/increase_credit.php?user=";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse( web + ConfigClass.getUserID(IncreaseCashActivity.this) + "&package=" + bon  + "&storeId=" + ConfigClass.storeId));
        startActivity(browserIntent);

        needToRefresh = true;
    }

    private void showLoginDialog(){
        LoginDialog loginDialog = new LoginDialog(this);
        loginDialog.showDialog();
    }

    /**
     * The pay button checks payWithoutFennodor again at click time, using the application context,
     * to choose between in-app billing and the browser page.
     */
    private void initView(){
        progressLoading = (ProgressBar) findViewById(R.id.progressLoading);
        mainLayout = (RelativeLayout) findViewById(R.id.frameLayout);
        myFidiBon = (TextView) findViewById(R.id.myFidiBon);
        myFidiBon.setTypeface(MainActivity.font_app3(this));
        totalPrice = (TextView) findViewById(R.id.totalPrice);
        totalPrice.setTypeface(MainActivity.font_app3(this));
        payBtnBon = (Button) findViewById(R.id.payBtnBon);
        payBtnBon.setTypeface(MainActivity.font_app2(this));

        payBtnBon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ConfigClass.payWithoutFennodor((IncreaseCashActivity.this.getApplicationContext()))){
                    launchIAP(chargeValue);
                }
                else {
                    try {
                        startPay(chargeValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        radioGroup = (RadioGroup) findViewById(R.id.radios);
    }


    /**
     * flagEndAsync clears the helper's busy state before a new flow starts, and each launch gets a
     * fresh payload from randomKey.
     */
    private void launchIAP(String SKU){
        mHelper.flagEndAsync();
        mHelper.launchPurchaseFlow(this, SKU, REQUEST_CODE,
                mPurchaseFinishedListener, randomKey());
    }

    /**
     * 130 random bits written in base 32 take at most 26 digits, because each digit holds 5 bits.
     * The value is stored in generatedKey so the purchase listener can compare payloads.
     */
    public String randomKey(){
        generatedKey = new BigInteger(130, random).toString(32);
        return generatedKey;
    }

    /**
     * Reads the billing key from output.key and then calls initIAP(false), which leads on to
     * loading the SKU list once setup succeeds.
     */
    public void getIAPKey(){
        String url = "";
        try {

        FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(this, "iap.get_key",true).addParam("session", ConfigClass.getSessionOrCachedSession(this) );
            url = ConfigClass.getURLFromRequest(req);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        gjr = new GeneralJSONReader(this, url, "nokey", "nocache", false);
        gjr.isEncrypted = true;
        gjr.superInterfaceListener =  new SuperInterfaceListener() {
            @Override
            public void onError() {
                if(fragmentIsShowing){
                    SuperToastView.show(IncreaseCashActivity.this, "اشکال در دریافت اطلاعات !", R.color.sync_fail_message,
                            Toast.LENGTH_SHORT, R.drawable.fail);
                }
            }
            @Override
            public void onSuccessJSONObject(JSONObject obj) {
                try {
                    IAP = obj.getJSONObject("output").getString("key");
                    initIAP(false);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        gjr.readDataFromWeb(false, false);
    }
    /**
     * Loads the purchasable packages. isFennodor selects both the API method and how addRadioArray
     * builds ids and values.
     */
    public void getCreditList(final boolean isFennodor){
        String url = "";
        String method;
        // The method name also sets the shape of the list entries: credit.list entries carry id
        // and pay_amount, while SKU entries carry name.
        if(isFennodor) {
            method = "credit.list";
        }
        else {
            method = "bazaar.sku_list";
        }
        try {
            FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(this, method, true).addParam("session", ConfigClass.getSessionOrCachedSession(this) );
            url = ConfigClass.getURLFromRequest(req);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        gjr = new GeneralJSONReader(this, url, "nokey", "nocache", true);
        gjr.isEncrypted = true;
        gjr.superInterfaceListener =  new SuperInterfaceListener() {
            @Override
            public void onError() {
                if(fragmentIsShowing){
                    SuperToastView.show(IncreaseCashActivity.this, "اشکال در دریافت اطلاعات !", R.color.sync_fail_message,
                            Toast.LENGTH_SHORT, R.drawable.fail);
                }

            }

            @Override
            public void onSuccessJSONObject(JSONObject obj) {
                try {
                    // The packages are in output.list. The proCredit dialog is shown only after
                    // the radios are built.
                    addRadioArray(obj.getJSONObject("output").getJSONArray("list"), isFennodor);
                    if(proCredit.length() > 1){
                        showAlert();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("credit", "2 " + e.getMessage());
                }
            }
        };
        gjr.readDataFromWeb(false, false);
    }



    /**
     * True shows the content and hides the spinner, false does the opposite; addRadioArray is the
     * only caller shown and passes true.
     */
    private void showMainLayout(boolean val){
        if(val){
            mainLayout.setVisibility(View.VISIBLE);
            progressLoading.setVisibility(View.GONE);
        }
        else {
            mainLayout.setVisibility(View.INVISIBLE);
            progressLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reuses the confirmation layout with its second button hidden, so the only action is to
     * dismiss the dialog.
     */
    public void showAlert(){

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.buy_confirm_dialog_layout, null);
        builder.setView(layout);
        builder.setCancelable(true);
        final android.app.AlertDialog d = builder.create();
        TextView titleOfDialog = (TextView) layout.findViewById(R.id.titleOfDialog);
        titleOfDialog.setText(proCredit);
        Button add_btn_Bas = (Button) layout.findViewById(R.id.add_btn_Bas);
        Button buy_btn_Bas = (Button) layout.findViewById(R.id.buy_btn_Bas);
        buy_btn_Bas.setVisibility(View.GONE);
        titleOfDialog.setTypeface(MainActivity.font_app3(this));
        add_btn_Bas.setTypeface(MainActivity.font_app3(this));
        add_btn_Bas.setText("باشه");
        add_btn_Bas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.setCanceledOnTouchOutside(true);
        d.show();

    }
   /**
    * Either button closes the screen. Only the basket button sets RESULT_OK first, so the caller
    * can tell which one was chosen.
    */
   public void goToBasket(String message){

       android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
       LayoutInflater inflater = (LayoutInflater)
               getSystemService(LAYOUT_INFLATER_SERVICE);
       final View layout = inflater.inflate(R.layout.buy_confirm_dialog_layout, null);
       builder.setView(layout);
       builder.setCancelable(true);
       final android.app.AlertDialog d = builder.create();
       TextView titleOfDialog = (TextView) layout.findViewById(R.id.titleOfDialog);
       TextView cashOfDialog = (TextView) layout.findViewById(R.id.cashOfDialog);
       titleOfDialog.setText("افزایش اعتبار حساب شما با موفقیت انجام شد.");
       cashOfDialog.setText(message);
       Button add_btn_Bas = (Button) layout.findViewById(R.id.add_btn_Bas);
       Button buy_btn_Bas = (Button) layout.findViewById(R.id.buy_btn_Bas);
       titleOfDialog.setTypeface(MainActivity.font_app3(this));
       cashOfDialog.setTypeface(MainActivity.font_app3(this));
       cashOfDialog.setVisibility(View.VISIBLE);
       add_btn_Bas.setTypeface(MainActivity.font_app3(this));
       buy_btn_Bas.setTypeface(MainActivity.font_app3(this));
       buy_btn_Bas.setText("سبد خرید");
       add_btn_Bas.setText("بی\u200cخیال");
       add_btn_Bas.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                d.dismiss();
                IncreaseCashActivity.this.finish();
           }
       });
       buy_btn_Bas.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                d.dismiss();
                IncreaseCashActivity.this.setResult(Activity.RESULT_OK);
                IncreaseCashActivity.this.finish();
           }
       });
       d.setCanceledOnTouchOutside(true);
       d.show();
   }
    /**
     * Radio ids and the names map share keys: the server id in the browser path, the list index in
     * the billing path. For example, an entry with id 15 and pay_amount "5000" gives chargeValue
     * "15" and packageSelected "5000". A billing entry at index 2 named "x" gives "x" for both.
     */
    public void addRadioArray(JSONArray jsonArray , final boolean isFennodor){


        HashMap<Integer,String> names = new HashMap<Integer, String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                RadioButton radioButton = new RadioButton(this);

                if(isFennodor) {
                    radioButton.setId(obj.getInt("id"));
                }
                else {
                    radioButton.setId(i);
                }
                radioButton.setButtonDrawable(android.R.color.transparent);  //remove the radio button
                radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.radio_selector), null); // show radio on right
                radioButton.setCompoundDrawablePadding((int) this.getResources().getDimension(R.dimen.icon_padding_in_ov)); // padding in radio button
                radioButton.setTextSize(14f);
                radioButton.setText(obj.getString("title"));

                if(isFennodor) {
                    if (obj.has("pay_amount")) {
                        names.put(obj.getInt("id"), obj.getString("pay_amount"));
                    }
                }
                else {
                    if (obj.has("name")) {
                        names.put(i, obj.getString("name"));
                        // The SKU is inserted at index i, the same position used for the radio id
                        // and the map key.
                        skuList.add(i, obj.getString("name"));
                    }
                }
                radioButton.setTypeface(MainActivity.font_app3(this));
                radioButton.setPadding((int) this.getResources().getDimension(R.dimen.icon_padding_in_ov),
                        (int) this.getResources().getDimension(R.dimen.icon_padding_in_ov),
                        (int) this.getResources().getDimension(R.dimen.icon_padding_in_ov),
                        (int) this.getResources().getDimension(R.dimen.icon_padding_in_ov)); // set padding of radio button
                radioGroup.addView(radioButton);


                // Set again on every pass of the loop; the last listener stays. All of them read
                // the same names map and flag, so they act the same.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if(isFennodor) {
                            chargeValue = group.getCheckedRadioButtonId() + "";
                            packageSelected = names.get(group.getCheckedRadioButtonId());
                        }
                        else {
                            chargeValue = names.get(group.getCheckedRadioButtonId());
                            packageSelected = names.get(group.getCheckedRadioButtonId());
                        }
                    }
                });
                // A divider view follows each radio inside the group, so the group's children
                // alternate between radio and divider and child 0 is the first radio.
                FrameLayout line = new FrameLayout(this);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 2);
                lp.setMargins(0, this.getResources().getDimensionPixelSize(R.dimen.icon_padding_in_ov), 0, this.getResources().getDimensionPixelSize(R.dimen.icon_padding_in_ov));
                line.setLayoutParams(lp);
                line.setBackgroundColor(0xffe8e8e8);
                radioGroup.addView(line);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Checking the first radio fires the change listener, so chargeValue and packageSelected
        // hold the first package before any user choice.
        radioGroup.check(radioGroup.getChildAt(0).getId());
        // The inventory check runs only in the billing path, once skuList has been filled.
        if(!isFennodor) {
            checkInventory();
        }
        showMainLayout(true);
    }

    /**
     * Asks the basket method for totals only (no_item true); the labels are updated only when
     * output.result is true.
     */
    public void getCreditDetails(){

        String url = "";
        try {

            FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(this, StaticStringClass.GET_BASKET,true).addParam("session", ConfigClass.getSessionOrCachedSession(this) )
                    .addParam("no_item",true);
            url = ConfigClass.getURLFromRequest(req);
        }
        catch (Exception e){
            e.printStackTrace();
            Log.d(StaticStringClass.READ_COMMENT, e.getMessage());
        }
        gjr = new GeneralJSONReader(this, url, "nokey", "nocache", false);
        gjr.isEncrypted = true;
        gjr.superInterfaceListener =  new SuperInterfaceListener() {
            @Override
            public void onError() {
                if(fragmentIsShowing){
                    SuperToastView.show(IncreaseCashActivity.this, "اشکال در دریافت اطلاعات !", R.color.sync_fail_message,
                            Toast.LENGTH_SHORT, R.drawable.fail);
                }
            }
            @Override
            public void onSuccessJSONObject(JSONObject obj) {
                try {
                    boolean result = obj.getJSONObject("output").getBoolean("result");
                    if(result){
                        initTotal_in_basket_layout(obj.getJSONObject("output").getJSONObject("basket"));
                        needToRefresh = false;
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        gjr.readDataFromWeb(false, false);
    }

    /**
     * totalCost and userCredit are read as ints and written into the labels with Persian digits by
     * PersianClass.PersianNumbersPrice.
     */
    public void initTotal_in_basket_layout(JSONObject obj){
        try {
            totalPriceValue = obj.getInt("totalCost");
            fidiBonValue = obj.getInt("userCredit");
            totalPrice.setText(PersianClass.PersianNumbersPrice(" مبلغ فاکتور: " +  String.valueOf(totalPriceValue)));
            myFidiBon.setText(PersianClass.PersianNumbersPrice(" اعتبار شما: " + String.valueOf(fidiBonValue)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Source of the random purchase payloads made in randomKey.
     */
    private SecureRandom random = new SecureRandom();
}
