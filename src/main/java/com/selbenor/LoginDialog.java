/*
 * Shows a login and sign-up form in a second, themed Dialog that the public constructor builds and
 * keeps in `dialog`. The outer object holds the state and handlers, while every view lookup, show
 * and dismiss goes through `dialog`. initUi inflates one of two layouts and rebinds the view
 * fields, so the shared click listener either switches mode by re-inflating or, on a second tap of
 * the current mode's button, calls attemptLogin. attemptLogin validates the input and sends an
 * encrypted request through GeneralJSONReader. On success its callback stores user data in
 * ConfigClass, broadcasts sign-in intents, notifies both UserIsLogin listeners and dismisses
 * `dialog`.
 */
package com.selbenor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.dorririx.SuperInterfaceListener;
import com.model.StaticMethods;
import com.model.StaticStringClass;
import com.parse.ParseInstallation;

import io.branch.referral.Branch;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginDialog extends Dialog {


    /**
     * Used for resources, fonts, broadcasts and system services in every method and callback
     * below.
     */
    Context context;

    //layout elements
    TextView registerBtn;
    TextView loginBtn;

    TextView errorText;

    EditText mEmailView;
    /**
     * The password view is looked up again on each initUi call, so it always refers to the field
     * in the layout currently shown.
     */
    EditTextClickable mPasswordView;
    CheckBox checkBox;
    ProgressBar progressBar;
    /**
     * Per-instance listener called after a successful login, before `loginInterface`.
     */
    public UserIsLogin userIsLogin;
    /**
     * Static, so one listener is shared by every LoginDialog; it is also called on each successful
     * login.
     */
    public static UserIsLogin loginInterface;

    /**
     * Only assigned when initUi runs with newUser true; attemptLogin(true) reads it, and that call
     * is only reached once the sign-up layout is shown.
     */
    EditTextClickable mPasswordVerView;


    /**
     * The dialog that is actually displayed; views are found on it and showDialog/closeDialog act
     * on it.
     */
    LoginDialog dialog;

    //user data
    String emailValue;
    /**
     * Captured from the fields when a request starts; the success callback saves these captured
     * values.
     */
    String passValue;

    /**
     * The current request, kept so setOnDismissListener can cancel it.
     */
    GeneralJSONReader gjr;

    enum Mode {
        login,
        register
    }

    /**
     * Which layout is on screen; it decides whether a button tap submits the form or switches
     * layouts.
     */
    Mode mode;

    public LoginDialog(Context context) {
        super(context);
        this.context = context;

        // Built through the private theme-only constructor, which does no setup of its own.
        dialog = new LoginDialog(context, R.style.ProgressHUD);
        dialog.setTitle("");


        dialog.setCancelable(true);
        mode = Mode.login;
        initUi(R.layout.layout_quick_login_dialog, false);
    }


    private LoginDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Inflates with this object's inflater but sets the content on `dialog`, then re-finds every
     * view so the fields match the new layout. The password-verification view and checkbox are
     * only looked up for sign-up, and the forgot-password view only for login. The eye icon and
     * terms link are null-checked because the layout may not contain them.
     */
    private void initUi(int layoutDialog, boolean newUser) {

        View layout = this.getLayoutInflater().inflate(layoutDialog, null);
        dialog.setContentView(layout);

        mPasswordView = (EditTextClickable) dialog.findViewById(R.id.passValue);
        mPasswordView.setTypeface(MainActivity.font_app3(context));

        ImageView eye = (ImageView) dialog.findViewById(R.id.eye);
        if (eye != null) {
            eye.setOnClickListener(new View.OnClickListener() {
                // The toggle state belongs to this listener, so it starts at false each time
                // initUi creates a new one.
                boolean isShowPass = false;

                @Override
                public void onClick(View v) {
                    if (isShowPass) {
                        mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        isShowPass = false;
                    } else {
                        isShowPass = true;
                        mPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }

                }
            });
        }

        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView userAcceptLink = (TextView) dialog.findViewById(R.id.userAcceptLink);
        errorText = (TextView) dialog.findViewById(R.id.errorText);

        mEmailView = (EditText) dialog.findViewById(R.id.emailValue);

        // The stored account is prefilled only when it is longer than two characters.
        if (ConfigClass.getUserGoogleAccount(context).length() > 2) {
            mEmailView.setText(ConfigClass.getUserGoogleAccount(context));
        }

        registerBtn = (TextView) dialog.findViewById(R.id.registerBtn);
        loginBtn = (TextView) dialog.findViewById(R.id.loginBtn);


        title.setTypeface(MainActivity.font_app3(context));
        if (userAcceptLink != null) {
            userAcceptLink.setTypeface(MainActivity.font_app3(context));

            userAcceptLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StaticMethods.showWebView(context, "http://bookstore.example/terms_of_use?view=inapp&storeId=" + ConfigClass.storeId, "شرایط استفاده");
                }
            });
        }


        errorText.setTypeface(MainActivity.font_app3(context));

        mEmailView.setTypeface(MainActivity.font_app3(context));
        // Moves the cursor to the end of any prefilled email.
        mEmailView.setSelection(mEmailView.getText().length());

        registerBtn.setTypeface(MainActivity.font_app3(context));
        loginBtn.setTypeface(MainActivity.font_app3(context));

        // Both buttons share one listener, which branches on the view id and the current mode.
        loginBtn.setOnClickListener(clickListener);
        registerBtn.setOnClickListener(clickListener);

        progressBar = (ProgressBar) dialog.findViewById(R.id.progressLoading);

        if (newUser) {


            mPasswordVerView = (EditTextClickable) dialog.findViewById(R.id.passValueVerification);
            mPasswordVerView.setTypeface(MainActivity.font_app3(context));

            TextView userAccept = (TextView) dialog.findViewById(R.id.userAccept);
            checkBox = (CheckBox) dialog.findViewById(R.id.checkBox);
            // The agreement starts checked; tapping anywhere in its area flips it.
            checkBox.setChecked(true);
            RelativeLayout userAcceptArea = (RelativeLayout) dialog.findViewById(R.id.userAcceptArea);

            userAccept.setTypeface(MainActivity.font_app3(context));
            userAcceptArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }

                }
            });

        } else {
            TextView forgetPassView = (TextView) dialog.findViewById(R.id.forgetPass);

            forgetPassView.setTypeface(MainActivity.font_app3(context));
            forgetPassView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.showWebSite(context, "http://bookstore.example/forgot_pass?storeId=" + ConfigClass.storeId);
                }
            });
        }


    }


    /**
     * Taps are ignored while the progress bar is visible, so a second request can't start while
     * one is running. Example: in login mode, tapping registerBtn sets mode to register and
     * inflates the sign-up layout; the next registerBtn tap calls attemptLogin(true). Exceptions
     * from attemptLogin are only printed.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!progressBar.isShown()) {
                try {

                    if (v.getId() == R.id.loginBtn) {
                        if (mode == Mode.login) {
                            attemptLogin(false);
                        } else {
                            mode = Mode.login;
                            initUi(R.layout.layout_quick_login_dialog, false);
                        }
                    } else {
                        if (mode == Mode.register) {
                            attemptLogin(true);
                        } else {
                            mode = Mode.register;
                            initUi(R.layout.layout_quick_signup_dialog, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    private void showProgress(boolean b) {
        if (b) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * An empty string hides the error view. A null argument throws, because equals is called on
     * it.
     */
    private void setErrorText(String s) {
        if (s.equals("")) {
            errorText.setText("");
            errorText.setVisibility(View.GONE);
        } else {
            errorText.setText(s);
            errorText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Validates the input and sends a login or register request.
     *
     * @param register true to register a new user, false to log in
     */
    private void attemptLogin(boolean register) throws Exception {


        // Returns without any message of its own when the network check fails.
        if (!MainActivity.isNetworkAvailable(context, true)) {
            return;
        }


        // Clears errors from the previous attempt before validating again.
        mEmailView.setError(null);
        mPasswordView.setError(null);
        setErrorText("");

        emailValue = mEmailView.getText().toString();
        passValue = mPasswordView.getText().toString();

        // For sign-up, the agreement is checked first and then the password match. Each failure
        // shows its message and returns before field validation.
        if (register) {

            if (!(checkBox.isChecked())) {
                setErrorText(context.getString(R.string.please_check_agreement));
                return;
            } else if (!(mPasswordVerView.getText().toString().equals(passValue))) {
                setErrorText(context.getString(R.string.password_mismatch));
                return;
            }
        }


        // Because of &&, emailValidation only runs once the password passes. For example, with
        // password "ab" and email "x", only the password error is shown.
        if (passValidation() && emailValidation()) {

            hideKeyboard();

            showProgress(true);

            String method = StaticStringClass.LOGIN_USER;
            if (register) {
                method = StaticStringClass.REGISTER_USER;
            }
            FIDIBOAPIRequest api_req = ConfigClass.getBasicFIDIBOAPIRequest(context, method, false);
            // The email text is sent as the username.
            api_req.addParam("username", emailValue).addParam("password", passValue).addParam("session", ConfigClass.getSessionOrCachedSession(context));
            String url = ConfigClass.getURLFromRequest(api_req);


            gjr = new GeneralJSONReader(context, url, "nokey", "nocache", false);

            gjr.isEncrypted = true;

            // Copied into a final local so the anonymous callback can read it.
            final boolean finalRegister = register;
            gjr.superInterfaceListener = new SuperInterfaceListener() {
                @Override
                public void onError() {
                    if (context != null) {
                        SuperToastView.show(context, "عدم اتصال به شبکه اینترنت", R.color.offline_message, Toast.LENGTH_SHORT, R.drawable.offline);
                    }
                    showProgress(false);
                }

                @Override
                public void onSuccessJSONObject(JSONObject jsonObject) {
                    String message;
                    try {

                        // The progress bar is hidden before parsing, so it is already gone if a
                        // JSON key is missing and the catch below runs.
                        showProgress(false);
                        final JSONObject output = jsonObject.getJSONObject("output");

                        if (jsonObject.getJSONObject("output").has("books")) {
                            jsonObject.getJSONObject("output").getJSONArray("books");
                        }
                        // Stores the favourites count, user info and credit whenever the response
                        // carries them, whatever the result flag says.
                        if (jsonObject.getJSONObject("output").has("fav_books")) {
                            ConfigClass.setFavCount(context, jsonObject.getJSONObject("output").getJSONArray("fav_books").length());
                        }
                        if (jsonObject.getJSONObject("output").has("userInfo")) {
                            ConfigClass.setUserInfo(context, jsonObject.getJSONObject("output").getJSONObject("userInfo"));
                        }

                        if (jsonObject.getJSONObject("output").has("user_credit")) {
                            ConfigClass.userCredit = jsonObject.getJSONObject("output").getString("user_credit");
                        }

                        // A missing "result" key throws a JSONException, which is caught below, so
                        // no error text is shown.
                        final boolean res_status = output.getBoolean("result");


                        // The reader's shared cache is cleared on every parsed response, whether
                        // it succeeds or fails.
                        GeneralJSONReader.cacheMap.clear();
                        // A failed sign-up shows the server's message and returns. A successful
                        // one broadcasts the sign-up intent and then falls through into the
                        // sign-in block below, so registering also logs the user in.
                        if (finalRegister) {


                            if (!res_status) {
                                message = jsonObject.getString("message");
                                setErrorText(message);
                                return; // Register is Failed
                            }
                            // Register is Success
                            Intent intent = new Intent("RECEIVER_SIGN_UP");
                            intent.putExtra("uId", output.getInt("user_id"));
                            context.sendBroadcast(intent);

                        }

                        if (res_status) {


                            // Stored in the static field first so the broadcast, save and Branch
                            // identity below all use the same id.
                            ConfigClass.user_id = output.getInt("user_id");


                            Intent intent = new Intent("RECEIVER_SIGN_IN");
                            intent.putExtra("uId", ConfigClass.user_id);
                            context.sendBroadcast(intent);
                            // Saves the values that were sent, not what the fields hold now.
                            ConfigClass.saveUserNameAndPasswordAndID(context, emailValue, passValue, ConfigClass.user_id);
                            Branch branch = Branch.getInstance();
                            branch.setIdentity(String.valueOf(ConfigClass.user_id));
                            if (context != null)
                                SuperToastView.show(context, context.getResources().getString(R.string.login_welcome), R.color.sync_complete_message, Toast.LENGTH_SHORT, R.drawable.ic_launcher);


                            ConfigClass.setShouldSync(context, true);

                            // The id is read back through getUserID, after
                            // saveUserNameAndPasswordAndID stored it. addAllUnique keeps repeated
                            // logins from adding the same id twice.
                            ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
                            parseInstallation.addAllUnique("userId", Arrays.asList(new Integer[]{ConfigClass.getUserID(context)}));
                            parseInstallation.saveInBackground();


                            // Both listeners are called when set, the instance listener first.
                            if (userIsLogin != null) {
                                userIsLogin.userIsLogin();
                            }

                            if (loginInterface != null) {
                                loginInterface.userIsLogin();
                            }


                            dialog.dismiss();
                            return; // Login is Success
                        }

                        // Reached only for a failed login, because a failed sign-up returns
                        // earlier.
                        setErrorText(context.getString(R.string.invalid_login));


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            gjr.readDataFromWeb(false, false);

        }
    }

    /**
     * Marks the password field and returns false when the password is empty or shorter than 4
     * characters. For example, "abc" fails and "abcd" passes.
     */
    private boolean passValidation() {
        boolean res = false;
        if (TextUtils.isEmpty(passValue)) {
            mPasswordView.setError(context.getString(R.string.error_field_required));
        } else if (passValue.length() < 4) {
            mPasswordView.setError(context.getString(R.string.error_invalid_password));
        } else {
            res = true;
        }
        return res;
    }

    /**
     * The only format check is the presence of "@", so "a@" passes.
     */
    private boolean emailValidation() {
        boolean res = false;
        if (TextUtils.isEmpty(emailValue)) {
            mEmailView.setError(context.getString(R.string.error_field_required));
        } else if (!emailValue.contains("@")) {
            mEmailView.setError(context.getString(R.string.error_invalid_email));
        } else {
            res = true;
        }
        return res;
    }


    /**
     * The request is cancelled and the keyboard hidden when a listener is registered on this outer
     * object, not when a dialog is dismissed.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        if (gjr != null) {
            gjr.cancelRequest();
        }
        hideKeyboard();
    }

    private void hideKeyboard() {

        // Posted through a Handler so the keyboard is hidden after the current UI work finishes;
        // the password view's window token identifies the window.
        Handler h = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mPasswordView.getWindowToken(), 0);
            }
        };

        h.post(r);
    }


    /**
     * The width is set before show to 85% of the screen width; for example, 1080 px gives 918 px.
     */
    public void showDialog() {
        if (dialog != null) {
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.show();
        }
    }

    public void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * Callback for a successful login; it is used by both the instance field and the static field.
     */
    public interface UserIsLogin {
        void userIsLogin();
    }
}
