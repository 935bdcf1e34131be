/*
 * Shows the account screen in one of two modes, chosen by whether the user is logged in: a login
 * prompt, or a profile view with name, credit, logout and wallet actions. onCreateView binds every
 * view and routes all clicks through one listener that branches on view id. Profile mode draws
 * stored values first. It then fires two encrypted requests, one for the basket and one for the
 * profile, and each one on success updates ConfigClass state and redraws through setDataForViews.
 * The edit dialog writes the four user-info string fields, which sendUserInfo then posts. The
 * fragmentIsShowing flag, kept by onResume and onPause, stops late network callbacks from showing
 * toasts.
 */
package com.quarevex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.model.StaticMethods;
import com.model.StaticStringClass;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends Fragment {
    RelativeLayout infoCard, loginCard;
    LinearLayout giftCard;
    RelativeLayout increaseCashCard;
    RelativeLayout logoutCard;
    TextView myEmail, loginBtn, enterEmailLabel;
    TextView myCredit, increaseCashBtn;
    TextView myName, editInfo;
    TextView action_rate_fennodor, action_about_fennodor, action_contact_us, action_help, action_question, signOutBtn;
    TextView action_share_fennodor ,action_gift_code ,action_off_code;
    GeneralJSONReader gjr;
    /**
     * True only between onResume and onPause; the request and dialog callbacks check it before
     * showing a toast, because their answers may come back after the fragment has left the screen.
     */
    private boolean fragmentIsShowing;
    private FIDIBOAPIRequest req;
    /**
     * Filled from stored user info by setDataForViews, changed by the edit dialog, and sent as
     * request parameters by sendUserInfo, so whatever they hold when sendUserInfo runs is what the
     * server receives.
     */
    String myNameValue = "", myFamilyValue = "", myMobileValue = "", myGenderValue = "";
    /**
     * Kept in a field so that the success handler in sendUserInfo can dismiss the dialog once the
     * server accepts the edit.
     */
    Dialog showEditUserInfoDialog;
    /**
     * Together with discountCode, filled from the basket response and from the discount dialog's
     * result, then passed into the next DiscountCodeDialog so it opens with the current discount
     * state.
     */
    boolean isDiscount = true;
    String discountCode = "";

    /**
     * Sends plain text through the system chooser; the text is the share string resource, then a
     * newline, then the invite link, joined by the "%s\n%s" format.
     */
    public static void shareFennodor(Context context) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "دعوت از دوستان");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s", context.getResources().getString(R.string.shareFennodor), "https://share.example/invite"));
        context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.share_fennodor_with_friends)));
    }

    /**
     * Arguments are set to an empty Bundle; nothing in this class reads them.
     */
    public static Profile newInstance() {
        Profile fragment = new Profile();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Fades the view to alpha 0 over 400 ms and sets it to GONE only in onAnimationEnd, so it
     * keeps its layout space while fading; setListener replaces any listener already on the view's
     * animator.
     */
    public static void setHideAnimationOnView(final View view) {
        view.animate()
                .alpha(0f)
                .setDuration(400)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fades alpha to 1 over 400 ms; the visibility becomes VISIBLE only when the fade ends, not
     * when it starts.
     */
    public static void setShowAnimationOnView(final View view) {
        view.animate()
                .alpha(1f)
                .setDuration(400)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Switches visibility at once with no animation; the mode-switching methods use this and
     * setShowView.
     */
    public static void setHideView(final View view) {
        view.setVisibility(View.GONE);
    }

    public static void setShowView(final View view) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        myEmail = (TextView) v.findViewById(R.id.myEmail);
        loginBtn = (TextView) v.findViewById(R.id.loginBtn);
        enterEmailLabel = (TextView) v.findViewById(R.id.enterEmailLabel);
        myCredit = (TextView) v.findViewById(R.id.myCredit);
        increaseCashBtn = (TextView) v.findViewById(R.id.increaseCashBtn);
        myName = (TextView) v.findViewById(R.id.myName);
        editInfo = (TextView) v.findViewById(R.id.editInfo);
        action_rate_fennodor = (TextView) v.findViewById(R.id.action_rate_fennodor);
        action_about_fennodor = (TextView) v.findViewById(R.id.action_about_fennodor);
        action_contact_us = (TextView) v.findViewById(R.id.action_contact_us);
        action_question = (TextView) v.findViewById(R.id.action_question);
        action_help = (TextView) v.findViewById(R.id.action_help);
        signOutBtn = (TextView) v.findViewById(R.id.signOutBtn);
        action_share_fennodor = (TextView) v.findViewById(R.id.action_share_fennodor);
        action_gift_code = (TextView) v.findViewById(R.id.action_gift_code);
        action_off_code = (TextView) v.findViewById(R.id.action_off_code);
        loginCard = (RelativeLayout) v.findViewById(R.id.loginCard);
        giftCard = (LinearLayout) v.findViewById(R.id.giftCard);
        increaseCashCard = (RelativeLayout) v.findViewById(R.id.increaseCashCard);
        logoutCard = (RelativeLayout) v.findViewById(R.id.logoutCard);
        // The same app font from MainActivity.font_app3 is applied to every text view on the
        // screen.
        myEmail.setTypeface(MainActivity.font_app3(getActivity()));
        loginBtn.setTypeface(MainActivity.font_app3(getActivity()));
        enterEmailLabel.setTypeface(MainActivity.font_app3(getActivity()));
        myCredit.setTypeface(MainActivity.font_app3(getActivity()));
        increaseCashBtn.setTypeface(MainActivity.font_app3(getActivity()));
        myName.setTypeface(MainActivity.font_app3(getActivity()));
        editInfo.setTypeface(MainActivity.font_app3(getActivity()));
        action_rate_fennodor.setTypeface(MainActivity.font_app3(getActivity()));
        action_about_fennodor.setTypeface(MainActivity.font_app3(getActivity()));
        action_contact_us.setTypeface(MainActivity.font_app3(getActivity()));
        action_question.setTypeface(MainActivity.font_app3(getActivity()));
        action_help.setTypeface(MainActivity.font_app3(getActivity()));
        signOutBtn.setTypeface(MainActivity.font_app3(getActivity()));
        action_share_fennodor.setTypeface(MainActivity.font_app3(getActivity()));
        action_off_code.setTypeface(MainActivity.font_app3(getActivity()));
        action_gift_code.setTypeface(MainActivity.font_app3(getActivity()));
        // Every clickable view shares clickListener, which tells them apart by view id, so a new
        // action needs both a registration here and a branch there.
        loginBtn.setOnClickListener(clickListener);
        increaseCashBtn.setOnClickListener(clickListener);
        editInfo.setOnClickListener(clickListener);
        action_rate_fennodor.setOnClickListener(clickListener);
        action_about_fennodor.setOnClickListener(clickListener);
        action_contact_us.setOnClickListener(clickListener);
        action_help.setOnClickListener(clickListener);
        action_question.setOnClickListener(clickListener);
        action_share_fennodor.setOnClickListener(clickListener);
        action_off_code.setOnClickListener(clickListener);
        action_gift_code.setOnClickListener(clickListener);
        signOutBtn.setOnClickListener(clickListener);
        // Chooses the starting mode; profile mode also starts the network refreshes.
        if (ConfigClass.isUserLogged(getActivity())) {
            setProfileModeView();
        } else {
            setLoginModeView();
        }
        // The rate and share entries appear only when ConfigClass.storeId is exactly "1", and are
        // hidden for any other store id.
        if (ConfigClass.storeId.equals("1")) {
            action_rate_fennodor.setVisibility(View.VISIBLE);
            action_share_fennodor.setVisibility(View.VISIBLE);
        } else {
            action_rate_fennodor.setVisibility(View.GONE);
            action_share_fennodor.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Builds a GET_BASKET request with the session and no_item set to true, turns it into a URL
     * and reads it as encrypted JSON. Errors are ignored here, so a failed fetch leaves the credit
     * and discount state as they were.
     */
    public void getCreditDetails() {
        // Starts empty so the reader always gets a defined string, even when building the request
        // throws.
        String url = "";
        try {
            FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(getActivity(), StaticStringClass.GET_BASKET, true)
                    .addParam("session", ConfigClass.getSessionOrCachedSession(getActivity()))
                    .addParam("no_item", true);
            url = ConfigClass.getURLFromRequest(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GeneralJSONReader gjr = new GeneralJSONReader(getActivity(), url, "nokey", "nocache", false);
        // The encrypted flag and the listener are both set before readDataFromWeb, so the response
        // is handled with them in place.
        gjr.isEncrypted = true;
        gjr.superInterfaceListener = new SuperInterfaceListener() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccessJSONObject(JSONObject object) {
                try {
                    // Only a true output.result updates state. The int credit is stored as text,
                    // for example 12000 becomes "12000", and read back by setDataForViews. A
                    // missing key throws a JSONException, which is caught, and the views are then
                    // left as they were.
                    if (object.getJSONObject("output").getBoolean("result")) {
                        ConfigClass.userCredit = String.valueOf(object.getJSONObject("output").getJSONObject("basket").getInt("userCredit"));
                        isDiscount = object.getJSONObject("output").getJSONObject("basket").getBoolean("discount");
                        discountCode = object.getJSONObject("output").getJSONObject("basket").getString("discountCode");
                        setDataForViews();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        gjr.readDataFromWeb(false, false);
    }

    /**
     * Posts the four user-info fields with the session. It is called from the save button after
     * those fields are copied from the dialog's inputs, so call order matters: the fields must be
     * set first.
     */
    public void sendUserInfo() {
        String url = "";
        try {
            FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(getActivity(), StaticStringClass.SET_PROFILE, true)
                    .addParam("session", ConfigClass.getSessionOrCachedSession(getActivity()))
                    .addParam("gender", myGenderValue)
                    .addParam("family", myFamilyValue)
                    .addParam("name", myNameValue)
                    .addParam("mobile", myMobileValue);
            url = ConfigClass.getURLFromRequest(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GeneralJSONReader gjr = new GeneralJSONReader(getActivity(), url, "nokey", "nocache", true);
        gjr.isEncrypted = true;
        gjr.superInterfaceListener = new SuperInterfaceListener() {
            @Override
            public void onError() {
                if (fragmentIsShowing) {
                    SuperToastView.show(getActivity(), "اشکال در ثبت اطلاعات !", R.color.sync_fail_message, Toast.LENGTH_SHORT, R.drawable.fail);
                }
            }

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                try {
                    // Success is read from output.status, but the toast text comes from the
                    // top-level "message" key.
                    if (jsonObject.getJSONObject("output").getBoolean("status")) {
                        if (fragmentIsShowing) {
                            SuperToastView.show(getActivity(), jsonObject.getString("message"), R.color.sync_complete_message, Toast.LENGTH_SHORT, R.drawable.success);
                        }
                        // The dialog is dismissed even when the fragment is not showing; it stays
                        // open only while the request fails or is refused.
                        showEditUserInfoDialog.dismiss();
                        // If the server returns a userInfo object it replaces the stored copy
                        // before the redraw, so setDataForViews reads the server's version rather
                        // than the typed values.
                        if (jsonObject.getJSONObject("output").has("userInfo")) {
                            ConfigClass.setUserInfo(getActivity(), jsonObject.getJSONObject("output").getJSONObject("userInfo"));
                        }
                        setDataForViews();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        gjr.readDataFromWeb(false, false);
    }

    /**
     * Fetches the profile with the session only. On a true output.status it saves any returned
     * userInfo and redraws; the last argument to the reader is false here, as in getCreditDetails.
     */
    public void getUserInfo() {
        String url = "";
        try {
            FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(getActivity(), StaticStringClass.GET_PROFILE, true)
                    .addParam("session", ConfigClass.getSessionOrCachedSession(getActivity()));
            url = ConfigClass.getURLFromRequest(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GeneralJSONReader gjr = new GeneralJSONReader(getActivity(), url, "nokey", "nocache", false);
        gjr.isEncrypted = true;
        gjr.superInterfaceListener = new SuperInterfaceListener() {
            @Override
            public void onError() {
                if (fragmentIsShowing) {
                    SuperToastView.show(getActivity(), "اشکال در دریافت اطلاعات !", R.color.sync_fail_message, Toast.LENGTH_SHORT, R.drawable.fail);
                }
            }

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                try {
                    if (jsonObject.getJSONObject("output").getBoolean("status")) {
                        if (jsonObject.getJSONObject("output").has("userInfo")) {
                            ConfigClass.setUserInfo(getActivity(), jsonObject.getJSONObject("output").getJSONObject("userInfo"));
                        }
                        setDataForViews();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        gjr.readDataFromWeb(false, false);
    }

    /**
     * Posts to a Handler bound to the calling thread's looper, so the dialog opens after the
     * current click has finished being handled. The login callback is attached after showDialog
     * and switches the screen to profile mode.
     */
    private void showLoginDialog() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LoginDialog loginDialog = new LoginDialog(getActivity());
                loginDialog.showDialog();
                loginDialog.userIsLogin = new LoginDialog.UserIsLogin() {
                    @Override
                    public void userIsLogin() {
                        setProfileModeView();
                    }
                };
            }
        };
        handler.post(runnable);
    }

    private JSONObject makeUserInfoFromJson() throws JSONException {
        // Parses the stored user-info string; text that is not a JSON object throws a
        // JSONException, which setDataForViews catches.
        return new JSONObject(ConfigClass.getUserInfo(getActivity()));
    }

    private void setDataForViews() {
        // The account label and credit are written first, from ConfigClass, so they update even
        // when the user-info parsing below fails.
        myEmail.setText(String.format(" حساب کاربری : %s", ConfigClass.getUserName(getActivity())));
        // The credit string is converted to Persian digits and placed into the fidibonProfile
        // format resource.
        myCredit.setText(String.format(getResources().getString(R.string.fidibonProfile), PersianClass.PersianNumbersPrice(ConfigClass.userCredit)));
        try {
            JSONObject userInfoObject = makeUserInfoFromJson();
            // The literal text "null" becomes an empty string. For example, a name stored as
            // "null" leaves myNameValue as "" and the name view shows notSetName. A missing key
            // throws part way through, so the fields before it hold new values and the later ones
            // keep their old values.
            myNameValue = userInfoObject.getString("name").equals("null") ? "" : userInfoObject.getString("name");
            myFamilyValue = userInfoObject.getString("family").equals("null") ? "" : userInfoObject.getString("family");
            myMobileValue = userInfoObject.getString("mobile").equals("null") ? "" : userInfoObject.getString("mobile");
            myGenderValue = userInfoObject.getString("gender").equals("null") ? "" : userInfoObject.getString("gender");
            if (!myNameValue.equals("null") && !myNameValue.equals("")) {
                myName.setText(myNameValue);
            } else {
                myName.setText(getString(R.string.notSetName));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on every call and stores it in the field, filled from the current
     * values, with the cursor placed at the end of the name.
     */
    private void showEditUserInfoDialog() {
        showEditUserInfoDialog = new SuperDialog(getActivity(), R.style.ProgressHUD);
        showEditUserInfoDialog.setTitle("");
        showEditUserInfoDialog.setContentView(R.layout.layout_of_edit_user_info);
        final EditText nameValue = (EditText) showEditUserInfoDialog.findViewById(R.id.nameValue);
        final EditText familyValue = (EditText) showEditUserInfoDialog.findViewById(R.id.familyValue);
        final EditText mobileValue = (EditText) showEditUserInfoDialog.findViewById(R.id.mobileValue);
        final TextView genderTitle = (TextView) showEditUserInfoDialog.findViewById(R.id.genderTitle);
        final RadioGroup radioGroup = (RadioGroup) showEditUserInfoDialog.findViewById(R.id.gender);
        TextView cancelBtn = (TextView) showEditUserInfoDialog.findViewById(R.id.cancelBtn);
        TextView saveBtn = (TextView) showEditUserInfoDialog.findViewById(R.id.saveBtn);
        nameValue.setTypeface(MainActivity.font_app3(getActivity()));
        familyValue.setTypeface(MainActivity.font_app3(getActivity()));
        mobileValue.setTypeface(MainActivity.font_app3(getActivity()));
        genderTitle.setTypeface(MainActivity.font_app3(getActivity()));
        cancelBtn.setTypeface(MainActivity.font_app3(getActivity()));
        saveBtn.setTypeface(MainActivity.font_app3(getActivity()));
        nameValue.setText(myNameValue);
        familyValue.setText(myFamilyValue);
        mobileValue.setText(myMobileValue);
        nameValue.setSelection(nameValue.getText().length());
        // Two buttons get ids 0 and 1, equal to their index; the change listener and the save
        // button both rely on that to map 0 to "male" and 1 to "female".
        String[] genderTitles = {"مرد", "زن"};
        for (int i = 0; i < genderTitles.length; i++) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.radio_selector), null);
            radioButton.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.icon_padding_in_ov));
            radioButton.setText(genderTitles[i]);
            radioButton.setTextColor(getResources().getColor(R.color.gray_v6));
            radioButton.setId(i);
            radioButton.setTypeface(MainActivity.font_app3(getActivity()));
            radioButton.setPadding((int) getResources().getDimension(R.dimen.icon_padding_in_ov), (int) getResources().getDimension(R.dimen.icon_padding_in_ov), (int) getResources().getDimension(R.dimen.icon_padding_in_ov), (int) getResources().getDimension(R.dimen.icon_padding_in_ov));
            radioGroup.addView(radioButton);
            // A 2 px divider follows each button, so the group's children are radio 0, line, radio
            // 1, line, and getChildAt(0) is the first radio button.
            FrameLayout line = new FrameLayout(getActivity());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 2);
            params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.icon_padding_in_ov), 0, getResources().getDimensionPixelSize(R.dimen.icon_padding_in_ov));
            line.setLayoutParams(params);
            line.setBackgroundColor(0xffe8e8e8);
            radioGroup.addView(line);
        }
        // Writes myGenderValue as soon as a button is picked, so a pick stays in the field even if
        // the dialog is cancelled afterwards without saving.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == 0) {
                    myGenderValue = "male";
                } else {
                    myGenderValue = "female";
                }
            }
        });
        // Only a stored "male" pre-checks a button; any other value, including "female" or "",
        // opens with nothing checked.
        if (myGenderValue.equals("male")) {
            radioGroup.check(radioGroup.getChildAt(0).getId());
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditUserInfoDialog.dismiss();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the inputs into the fields that sendUserInfo reads. If no button is
                // checked, getCheckedRadioButtonId returns -1 and the gender keeps its current
                // value.
                myNameValue = nameValue.getText().toString();
                myFamilyValue = familyValue.getText().toString();
                myMobileValue = mobileValue.getText().toString();
                int id = radioGroup.getCheckedRadioButtonId();
                if (id == 0) {
                    myGenderValue = "male";
                } else if (id == 1) {
                    myGenderValue = "female";
                }
                sendUserInfo();
            }
        });
        showEditUserInfoDialog.setCancelable(true);
        showEditUserInfoDialog.setCanceledOnTouchOutside(true);
        // The width is 80% of the screen, for example 1080 px becomes 864 px; the height wraps the
        // content.
        int dialogWidth = (int) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.8);
        showEditUserInfoDialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        showEditUserInfoDialog.show();
    }

    private void confirmLogout() {
        // The first button ("no") only closes the dialog; the second ("yes") logs out and deletes
        // the books through ConfigClass, then switches to login mode.
        final SuperDialog superDialog = new SuperDialog(getActivity(), true, getString(R.string.logout), getString(R.string.logout_will_clear_data), getString(R.string.no), R.color.red_v6, getString(R.string.yes), R.color.green_v6);
        superDialog.showDialog();
        superDialog.buttonHandler = new SuperDialog.ButtonHandler() {
            @Override
            public void onOneClick() {
                superDialog.cancelDialog();
            }

            @Override
            public void onTwoClick() {
                ConfigClass.LogoutAndDeleteBooks(getActivity());
                setLoginModeView();
                superDialog.cancelDialog();
            }
        };
    }

    /**
     * Shows the login card and hides the credit and logout cards; the stored data is not touched
     * here.
     */
    private void setLoginModeView() {
        setShowView(loginCard);
        setHideView(increaseCashCard);
        setHideView(logoutCard);
    }

    /**
     * Stored values are drawn first so the screen fills at once. The basket and profile requests
     * then run, each redrawing on success, while card visibility changes right away without
     * waiting for either request.
     */
    private void setProfileModeView() {
        setDataForViews();
        getCreditDetails();
        getUserInfo();
        setHideView(loginCard);
        setShowView(increaseCashCard);
        setShowView(logoutCard);
    }

    private void rateForFennodor() {
        // Uses the first store client that is both installed and matches this build's store flag,
        // each opened with an explicit package; if none matches, the store web page opens through
        // MainActivity.showWebSite.
        if (ConfigClass.isBazaarInstalled(getActivity()) && ConfigClass.isCafeBazaar()) {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setData(Uri.parse("bazaar://details?id=com.example.reader"));
            intent.setPackage("com.farsitel.bazaar");
            startActivity(intent);
        } else if (ConfigClass.isIranAppsInstalled(getActivity()) && ConfigClass.isIranApps()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("ir.tgbs.android.iranapp");
            intent.setData(Uri.parse("iranapps://app/com.example.reader?a=comment&r=5"));
            startActivity(intent);
        } else {
            MainActivity.showWebSite(getActivity(), "https://play.google.com/store/apps/details?id=com.example.reader");
        }
    }

    private void aboutFennodor() {
        try {
            // The title is the app version in Farsi digits; if getAppVersion throws
            // NameNotFoundException, the web view is not opened.
            StaticMethods.showWebView(getActivity(), "http://store.example/staticpages/about?view=inapp&storeId=" + ConfigClass.storeId, "نسخه\u200cی " + PersianClass.FarsiNumbers(ConfigClass.getAppVersion(getActivity())));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void contactFennodor() {
        // Opens the contact page in the in-app web view, with ConfigClass.storeId appended as a
        // query parameter.
        StaticMethods.showWebView(getActivity(), "http://store.example/app/contact?view=inapp&storeId=" + ConfigClass.storeId, getResources().getString(R.string.contactUs));
    }

    private void helpFennodor() {
        // Same pattern as contactFennodor, for the help page.
        StaticMethods.showWebView(getActivity(), "http://store.example/app/help_android?view=inapp&storeId=" + ConfigClass.storeId, "راهنما");
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The credit and sign-out actions run before the network check, so they work offline.
            if (id == R.id.increaseCashBtn) {
                ((MainActivity) getActivity()).showIncreaseCash();
                ConfigClass.sendCustomEv(getActivity(), "increaseCashProfile");
            } else if (id == R.id.signOutBtn)
                confirmLogout();
            // This if has no braces, so the whole else-if chain below is its body: each of these
            // actions runs only when MainActivity.isNetworkAvailable returns true. The credit and
            // sign-out ids still pass through the check but match no branch.
            if (MainActivity.isNetworkAvailable(getActivity(), true))
                if (id == R.id.editInfo) {
                    showEditUserInfoDialog();
                    ConfigClass.sendCustomEv(getActivity(), "editProfile");
                } else if (id == R.id.action_rate_fennodor) {
                    rateForFennodor();
                } else if (id == R.id.action_about_fennodor) {
                    aboutFennodor();
                } else if (id == R.id.action_contact_us) {
                    contactFennodor();
                } else if (id == R.id.action_question) {
                } else if (id == R.id.action_help) {
                    helpFennodor();
                } else if (id == R.id.action_off_code) {
                    // A logged-out user only gets a login dialog; no login callback is attached,
                    // so the screen mode is not switched here.
                    if (!ConfigClass.isUserLogged(getActivity())) {
                        LoginDialog loginDialog = new LoginDialog(getActivity());
                        loginDialog.showDialog();
                    } else {
                        // When the dialog finishes while the fragment is showing, it refreshes the
                        // discount fields from output.basket in the result and shows a success or
                        // failure toast based on status. A JSON error skips the field update but
                        // still shows the toast.
                        DiscountCodeDialog discountCodeDialog = new DiscountCodeDialog(getActivity(), isDiscount, discountCode);
                        discountCodeDialog.doneCallBack = new DiscountCodeDialog.DoneCallBack() {
                            @Override
                            public void doneCallBack(JSONObject result, boolean status, String message) {
                                if (fragmentIsShowing) {
                                    try {
                                        isDiscount = result.getJSONObject("output").getJSONObject("basket").getBoolean("discount");
                                        discountCode = result.getJSONObject("output").getJSONObject("basket").getString("discountCode");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (status)
                                        SuperToastView.show(getActivity(), message, R.color.sync_complete_message, Toast.LENGTH_LONG, R.drawable.success);
                                    else
                                        SuperToastView.show(getActivity(), message, R.color.sync_fail_message, Toast.LENGTH_LONG, R.drawable.fail);
                                }
                            }
                        };
                        discountCodeDialog.showDialog();
                    }
                } else if (id == R.id.action_gift_code) {
                    if (!ConfigClass.isUserLogged(getActivity())) {
                        LoginDialog loginDialog = new LoginDialog(getActivity());
                        loginDialog.showDialog();
                    } else {
                        // The username and password are placed in one JSON object, which is
                        // encrypted through APIEncryption below.
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("username", ConfigClass.getUserName(getActivity()));
                            jo.put("password", ConfigClass.getPassword(getActivity()));

                            // the gift page receives the user's credentials encrypted in the "d" parameter
                            String enc = APIEncryption.encrypt(jo.toString(), "PLACEHOLDER_KEY1");
                            // URL-encoding in UTF-8 keeps the encrypted text as a single query
                            // value; a JSONException or UnsupportedEncodingException only prints a
                            // stack trace, and no page opens.
                            StaticMethods.showWebView(getActivity(), "https://store.example/gift?view=inapp&d=" + URLEncoder.encode(enc, "UTF-8") + "&storeId=" + ConfigClass.storeId, "کد هدیه");
                        } catch (
                                JSONException e
                                )

                        {
                            e.printStackTrace();
                        } catch (
                                UnsupportedEncodingException e
                                )

                        {
                            e.printStackTrace();
                        }
                    }
                } else if (id == R.id.action_share_fennodor) {
                    // Opens the system share chooser with the invite text, then logs a custom
                    // event through ConfigClass.sendCustomEv.
                    shareFennodor(getActivity());
                    ConfigClass.sendCustomEv(getActivity(), "shareFennodor");
                } else if (id == R.id.loginBtn) {
                    // Reached only with a network connection, like the other branches in this
                    // chain.
                    showLoginDialog();
                }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Set after super.onResume, so callbacks that arrive from here on may show toasts.
        fragmentIsShowing = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag here stops toasts from callbacks that arrive later; a request
        // referenced by the gjr field, if set, is cancelled.
        fragmentIsShowing = false;
        if (gjr != null)
            gjr.cancelRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Same cancel as in onPause, run again when the view hierarchy is torn down.
        if (gjr != null)
            gjr.cancelRequest();
    }

}
