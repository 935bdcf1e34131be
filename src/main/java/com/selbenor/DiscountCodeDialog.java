/*
 * Collects a discount code from the user and sends an add or remove request for the current
 * session, then reports the server's answer through DoneCallBack. The public constructor builds a
 * second, themed instance held in `dialog`. Layout, views, show and dismiss all belong to that
 * inner instance, while the outer object only holds state and listens for cancel. The add button
 * (only when the field is non-empty) and the remove button both go through attemptDiscount. On
 * success it hides the progress bar, passes output.result and message to doneCallBack, and
 * dismisses. doneCallBack must be assigned before a response arrives; otherwise the success
 * handler's exception is caught and printed, and the dialog stays open.
 */
package com.selbenor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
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

import org.json.JSONObject;

public class DiscountCodeDialog extends Dialog implements
        android.content.DialogInterface.OnCancelListener {
    /**
     * Snapshot of the field text taken when a request is sent.
     */
    private String discountCodeValue;
    public DoneCallBack doneCallBack;
    TextView discountBtn,discountRemoveBtn;
    TextView errorText;
    EditText discountView;
    ProgressBar progressBar;
    /**
     * Inner themed dialog that is actually shown. Every view lookup and every show or dismiss goes
     * through it, not through this outer object.
     */
    DiscountCodeDialog dialog;
    /**
     * Controls whether the remove button is shown; set from the constructor argument before initUi
     * reads it.
     */
    boolean isDiscount=true;
    String discountCode="";
    Context context;
    /**
     * Reader for the most recent request, kept so onCancel can abort it. Each attempt replaces it,
     * so only the latest request can be cancelled.
     */
    GeneralJSONReader gjr;
    public DiscountCodeDialog(Context context, boolean isDiscount, String discount_code) {
        super(context);
        this.context=context;
        // Uses the private theme constructor, which builds no further dialog, so this does not
        // recurse.
        dialog = new DiscountCodeDialog(context,R.style.ProgressHUD);
        dialog.setTitle("");
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The outer object is the cancel listener, so a back press or an outside tap on the inner
        // dialog reaches onCancel and stops the pending request.
        dialog.setOnCancelListener(this);
        this.isDiscount=isDiscount;
        discountCode=discount_code;
        // Must run last, because it reads discountCode and isDiscount and needs `dialog` to exist.
        initUi(R.layout.layout_discount_code_dialog);
    }

    private DiscountCodeDialog(Context context, int theme) {
        super(context, theme);
    }

    private void initUi(int mainView) {
        // Inflates with the outer dialog's inflater but installs the view on the inner dialog,
        // which is the one whose views are looked up below.
        LayoutInflater inflater=getLayoutInflater();
        View discount_layout=inflater.inflate(mainView, null);
        dialog.setContentView(discount_layout);

        errorText=(TextView)dialog.findViewById(R.id.errorText);
        discountView = (EditText) dialog.findViewById(R.id.discountValue);
        discountBtn=(TextView)dialog.findViewById(R.id.btn_add_discount);
        discountRemoveBtn=(TextView)dialog.findViewById(R.id.btn_remove_discount);
        progressBar=(ProgressBar)dialog.findViewById(R.id.progressLoading);
        discountBtn.setTypeface(MainActivity.font_app3(context));
        discountRemoveBtn.setTypeface(MainActivity.font_app3(context));
        discountView.setTypeface(MainActivity.font_app3(context));

        // Hides the keyboard on every dismissal of the inner dialog: after a successful response,
        // after closeDialog, and after a cancel.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                InputMethodManager inputManager = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(discountView.getWindowToken(), 0);
            }
        });

        // Pre-fills the field with the code passed in, so a code already applied can be seen and
        // edited.
        discountView.setText(discountCode);
        if(isDiscount) {
            discountRemoveBtn.setVisibility(View.VISIBLE);
        }else{
            discountRemoveBtn.setVisibility(View.GONE);
        }

        discountRemoveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    attemptDiscount(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Add sends the typed text; an empty field sends nothing, but whitespace-only text is not
        // treated as empty and is still sent.
        discountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(!discountView.getText().toString().equals("")) {
                        attemptDiscount(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showProgress(boolean isProggress) {
        if (isProggress)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);
    }

    /**
     * remove true removes the current code and sends no code; false sends the typed code to the add
     * endpoint. Without a network nothing is sent.
     */
    private void attemptDiscount(boolean remove) throws Exception {
        // When this check fails nothing happens: no progress bar and no request.
        if (MainActivity.isNetworkAvailable(context, true)) {
                discountCodeValue = discountView.getText().toString();

            StaticMethods.hideKeyboard(context, discountView);
                showProgress(true);
                // Defaults to the remove endpoint and switches to the add endpoint only when
                // remove is false.
                String discountStr=StaticStringClass.REMOVE_DISCOUNT_CODE;
                if(!remove)
                    discountStr=StaticStringClass.ADD_DISCOUNT_CODE;
            final FIDIBOAPIRequest api_req = ConfigClass
                    .getBasicFIDIBOAPIRequest(context,
                            discountStr, false);
            api_req.addParam("session", ConfigClass
                    .getSessionOrCachedSession(context));
           // Only the add request carries the code; removal identifies the discount by session
           // alone.
           if(!remove) {
               api_req.addParam("code",discountCodeValue);
           }

            String url = ConfigClass.getURLFromRequest(api_req);
                gjr = new GeneralJSONReader(context, url,
                        "nokey", "nocache", false);
                gjr.isEncrypted = true;
                gjr.superInterfaceListener = new SuperInterfaceListener() {

                    @Override
                    public void onError() {
                        // On failure the toast is shown and the progress bar hidden, but the
                        // dialog stays open so the user can retry.
                        SuperToastView.show(context, "اشکال در ارسال اطلاعات", R.color.sync_fail_message, Toast.LENGTH_SHORT, R.drawable.fail);
                        showProgress(false);
                    }

                    @Override
                    public void onSuccessJSONObject(JSONObject result) {
                        try {
                            showProgress(false);
                            // Expects a response shaped like
                            // {"output":{"result":true},"message":"..."}. If either key is
                            // missing, the exception is caught after the progress bar is already
                            // hidden, the callback is skipped and the dialog stays open.
                            boolean res = result.getJSONObject("output").getBoolean("result");
                            String msg = result.getString("message");
                                doneCallBack.doneCallBack(result,res,msg);
                                dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                gjr.readDataFromWeb(false, false);
        }
    }

    /**
     * An empty string hides the error label; any other text shows it.
     */
    private void setErrorText(String msg){
        if (msg.equals("")){
            errorText.setText("");
            errorText.setVisibility(View.GONE);
        }else{
            errorText.setText(msg);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    public void showDialog() {
        if(dialog!=null) {
            // The width is 85% of the screen, truncated to an int; for example, 1080 px gives 918
            // px. The height wraps its content.
            int width=(int)(context.getResources().getDisplayMetrics().widthPixels*0.85);
            dialog.getWindow().setLayout(width,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.show();
        }
    }

    public void closeDialog() {
        if(dialog!=null) {
            dialog.dismiss();
        }
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        // gjr is still null if no request has been started, so a cancel before any attempt does
        // nothing.
        if (gjr != null) {
            gjr.cancelRequest();
        }
    }

    /**
     * Receives the full response, the boolean from output.result, and the top-level message.
     */
    public interface DoneCallBack{
        public void doneCallBack(JSONObject result, boolean res, String message);
    }
}
