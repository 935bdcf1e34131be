/*
 * Collects a book title, author and publisher and sends them to the server as a "book.request"
 * call, with toasts reporting the outcome. newInstance stores two flags in the arguments, and
 * onCreateView reads them back, binds and styles the views, and picks the heading text. The send
 * button calls sendRequestForBookFromServer only when the title is non-empty. That method builds
 * the request, wraps it in a GeneralJSONReader and handles the reply in a listener.
 * fragmentIsShowing is set in onResume and cleared in onPause, and it gates every toast, while the
 * lifecycle methods cancel outstanding readers.
 */
package com.prireTra;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbenor.SuperToastView;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.dorririx.SuperInterfaceListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BookRequestFragmentDialog extends DialogFragment {

    TextView sendRequestForBook;
    TextView notFoundBookTitle, notFoundDetail;
    EditText bookTitle, bookAuthor, bookPublisher;
    GeneralJSONReader gjr;
    ArrayList<GeneralJSONReader> readers = new ArrayList<>();

    /**
     * True only between onResume and onPause; replies can arrive after the fragment is paused, so
     * every toast checks this first.
     */
    private boolean fragmentIsShowing;
    private FIDIBOAPIRequest req;
    private boolean isBookRequest;
    /**
     * Read from the arguments in onCreateView. When true, the dialog's title bar is removed, its
     * width is set in onResume, and it dismisses itself after a successful send.
     */
    boolean showWithDialog = false;
    LinearLayout layoutOfBookRequest;

    /**
     * The flags go into the arguments Bundle so they are still there if the system recreates the
     * fragment; onCreateView reads them back under the same keys.
     */
    public static BookRequestFragmentDialog newInstance(boolean shouldShowWithDialog, boolean isBookRequest) {
        BookRequestFragmentDialog frag = new BookRequestFragmentDialog();

        Bundle b = new Bundle();
        b.putBoolean("showWithDialog", shouldShowWithDialog);
        b.putBoolean("isBookRequest", isBookRequest);
        frag.setArguments(b);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_book_request, container, false);

        // getArguments() returns null unless the arguments were set, so the fragment has to be
        // created through newInstance.
        showWithDialog = getArguments().getBoolean("showWithDialog");
        isBookRequest = getArguments().getBoolean("isBookRequest");

        layoutOfBookRequest = (LinearLayout) v.findViewById(R.id.layoutOfBookRequest);
        sendRequestForBook = (TextView) v.findViewById(R.id.sendRequestForBook);
        bookTitle = (EditText) v.findViewById(R.id.bookTitle);
        bookAuthor = (EditText) v.findViewById(R.id.bookAuthor);
        bookPublisher = (EditText) v.findViewById(R.id.bookPublisher);
        notFoundBookTitle = (TextView) v.findViewById(R.id.notFoundBookTitle);
        notFoundDetail = (TextView) v.findViewById(R.id.notFoundDetail);

        sendRequestForBook.setTypeface(MainActivity.font_app3(getActivity()));
        notFoundBookTitle.setTypeface(MainActivity.font_app3(getActivity()));
        notFoundDetail.setTypeface(MainActivity.font_app3(getActivity()));
        bookTitle.setTypeface(MainActivity.font_app3(getActivity()));
        bookAuthor.setTypeface(MainActivity.font_app3(getActivity()));
        bookPublisher.setTypeface(MainActivity.font_app3(getActivity()));

        sendRequestForBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the title is required; an empty author or publisher is still sent as a
                // parameter.
                if (bookTitle.getText().length() != 0) {
                    sendRequestForBookFromServer();
                } else {
                    if (fragmentIsShowing)
                        SuperToastView.show(getActivity(), "لطفا نام کتاب را وارد کنید", R.color.sync_fail_message, Toast.LENGTH_SHORT, R.drawable.sync_fail);
                }
            }
        });

        // Embedded with isBookRequest false shows the not-found heading; in dialog mode the
        // book-request heading is used whatever isBookRequest is.
        if (!showWithDialog) {
            if (isBookRequest) {
                notFoundBookTitle.setText(getString(R.string.book_request));
            } else {
                notFoundBookTitle.setText(getString(R.string.notFoundBook));
            }
        }
        else{
            notFoundBookTitle.setText(getString(R.string.book_request));
            // requestFeature has to run before the dialog's content is set, so it is done during
            // view creation rather than in onResume.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (showWithDialog) {
            // For example, a screen 1080 pixels wide gives 1080 × 0.7 = 756 pixels, with the cast
            // truncating any fraction; the height wraps the content.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);
            getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        fragmentIsShowing = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        fragmentIsShowing = false;

        // The latest request is cancelled on pause and on destroy, and every request on view
        // teardown, so cancelRequest can be called more than once on the same reader.
        if (gjr != null)
            gjr.cancelRequest();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        for (GeneralJSONReader reader : readers)
            reader.cancelRequest();
    }

    private void sendRequestForBookFromServer() {
        // The offline check comes first, so no reader is created or added to readers when there is
        // no network.
        if (!MainActivity.isNetworkAvailable(getActivity(), false)) {
            if (fragmentIsShowing)
                SuperToastView.show(getActivity(), getActivity().getResources().getString(R.string.no_internet), R.color.offline_message, Toast.LENGTH_SHORT, R.drawable.offline);
            return;
        }

        String url = "";
        try {
            req = ConfigClass.getBasicFIDIBOAPIRequest(getActivity(), "book.request", true);
            req.addParam("book_name", bookTitle.getText());
            req.addParam("author_name", bookAuthor.getText());
            req.addParam("publisher_name", bookPublisher.getText());
            req.addParam("session", ConfigClass.getSessionOrCachedSession(getActivity()));
            url = ConfigClass.getURLFromRequest(req);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each send makes a new reader and replaces gjr; readers keeps them all for view teardown.
        gjr = new GeneralJSONReader(getActivity(), url, "nokey", "nocache", true);
        // All reader settings, including the listener below, are made before readDataFromWeb is
        // called at the end of the method.
        gjr.isEncrypted = true;
        readers.add(gjr);
        gjr.theFENNODORRequest = req;

        gjr.superInterfaceListener = new SuperInterfaceListener() {
            @Override
            public void onError() {
                if (fragmentIsShowing)
                    SuperToastView.show(getActivity(), getResources().getString(R.string.book_request_error), R.color.sync_fail_message, Toast.LENGTH_LONG, R.drawable.fail);
            }

            @Override
            public void onSuccessJSONObject(JSONObject jo) {
                try {
                    // A reply without output.result throws JSONException, which is only logged. A
                    // false result likewise shows nothing and leaves the dialog open.
                    boolean result = jo.getJSONObject("output").getBoolean("result");
                    if (result) {
                        if (fragmentIsShowing) {
                            SuperToastView.show(getActivity(), "درخواست کتاب با موفقیت ارسال شد", R.color.sync_complete_message, Toast.LENGTH_SHORT, R.drawable.success);
                            // The custom event is sent only together with the success toast, so a
                            // success that arrives while paused records no event.
                            ConfigClass.sendCustomEv(getActivity(),"bookRequest");
                        }

                        // The keyboard is hidden through the title field's window token whether or
                        // not the fragment is showing.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(bookTitle.getWindowToken(), 0);

                        // In embedded mode the fragment stays in place and the fields keep their
                        // text.
                        if (showWithDialog)
                            getDialog().dismiss();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        gjr.readDataFromWeb(false, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Repeats the onPause cancel for the latest reader in case destruction follows without a
        // matching pause.
        if (gjr != null)
            gjr.cancelRequest();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
