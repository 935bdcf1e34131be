/*
 * Runs a paged book search screen and a request form for books the catalogue lacks. Typed text
 * goes through performSearch and readBooksFrom_Fennodor_Server_IntoList, which build a signed API
 * request and hand it to a GeneralJSONReader; its callback appends parsed HoldBook items to the
 * list that the RecyclerView adapter shares. The scroll listener asks for the next page using
 * last_page and last_query until countOfSearchResult is reached. The fragmentIsShowing flag, true
 * only between onResume and onPause, gates every toast, and pending requests are cancelled in
 * onPause and onDestroyView.
 */
package com.quarevex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnonex.SearchHelpActivity;
import com.adapter.AdapterRecycleTypeForStore;
import com.adapter.GridSpacingItemDecoration;
import com.selbenor.SuperToastView;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.dorririx.SuperInterfaceListener;
import com.model.HoldBook;
import com.model.StaticStringClass;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends Fragment{
    AdapterRecycleTypeForStore adapterRecycleTypeForStore;
    GridLayoutManager mLayoutManager;
    RecyclerView recyclerView;
    private Activity activity;
    private EditText search_phrase;
    ImageView searchActionBtn,searchResetBtn;
    /**
     * Total hit count from the latest successful response's output.count; the scroll listener
     * stops paging once the list holds this many rows.
     */
    int countOfSearchResult=0;
    GeneralJSONReader gjr;
    FrameLayout place_for_search_results;
    LinearLayout layoutOfBookRequest;
    FrameLayout bookRequestFrame;
    TextView sendRequestForBook,notFoundBookTitle, notFoundDetail;
    EditText  bookTitle, bookAuthor, bookPublisher;
    /**
     * Set in onResume and cleared in onPause; asynchronous callbacks read it so toasts appear only
     * while the screen is in the foreground.
     */
    private boolean fragmentIsShowing;
    private FIDIBOAPIRequest req;
    /**
     * The same list object is passed to the adapter, so every clear or add here must be followed
     * by notifyDataSetChanged for the rows to refresh.
     */
    ArrayList<HoldBook> list=new ArrayList<HoldBook>();
    /**
     * Page and keyword of the most recent request; the scroll listener asks for last_page + 1 with
     * the same keyword.
     */
    int last_page=0;
    String last_query="";
    /**
     * isBookRequest is kept in the arguments Bundle too, so a copy the framework recreates from its
     * arguments keeps it.
     */
    public static Search newInstance(boolean isBookRequest) {
        Search fragment = new Search();
        Bundle b = new Bundle();
        b.putBoolean("isBookRequest", isBookRequest);
        fragment.setArguments(b);
        fragment.isBookRequest=isBookRequest;
        return fragment;
    }
    private boolean isBookRequest;
    @Override
    public void onAttach(Activity activity) {
            this.activity = activity;

        super.onAttach(activity);
    }

    /**
     * Empties the results and the search box, restores the search button and opens the soft
     * keyboard on the input, ready for a new query.
     */
    private void searchReset() {
        list.clear();
        adapterRecycleTypeForStore.notifyDataSetChanged();
        search_phrase.setText("");
        search_phrase.setHint(getResources().getString(R.string.search_hint));
        changeSearchBtn(false);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(search_phrase, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_search, container, false);
        // Read back from the arguments rather than trusting the field, because a recreated
        // fragment only has its arguments.
        isBookRequest = getArguments().getBoolean("isBookRequest");

        searchActionBtn = (ImageView) v.findViewById(R.id.searchActionBtn);
        searchResetBtn = (ImageView) v.findViewById(R.id.searchResetBtn);
        searchActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performSearch(search_phrase.getText().toString());
            }
        });
        searchResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchReset();
                changeSearchBtn(false);
            }
        });
        // The click listeners above read search_phrase, which is assigned here; this works because
        // listeners fire only after onCreateView returns.
        search_phrase = (EditText) v.findViewById(R.id.search_phrase);
        search_phrase.setTypeface(MainActivity.font_app3(getActivity()));
        search_phrase.setHint(getResources().getString(R.string.search_hint));
        changeSearchBtn(false);

        // The keyboard's search key clears the old results and searches only when text is present;
        // returning true for IME_ACTION_SEARCH consumes the key so the default action does not run
        // as well.
        search_phrase.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    list.clear();
                    adapterRecycleTypeForStore.notifyDataSetChanged();
                    if(search_phrase.length()>0) {
                        performSearch(search_phrase.getText().toString());
                // Puts the scroll listener back into waiting mode, so it does not ask for another
                // page until the new first page raises the item count.
                loading=true;
                    }

                    handled = true;
                }
                return handled;
            }
        });
        // Only emptying the field changes the buttons: both callbacks switch back to the search
        // icon when the text becomes empty, and a non-empty edit leaves them as they were.
        search_phrase.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (search_phrase.length() == 0) {
                    changeSearchBtn(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (search_phrase.getText().toString().equals("")) {
                    changeSearchBtn(false);
                }
            }
        });

        place_for_search_results = (FrameLayout) v.findViewById(R.id.place_for_search_results);
        bookRequestFrame = (FrameLayout) v.findViewById(R.id.bookRequestFrame);
        // Inflated with no parent and then added to place_for_search_results, with a one-span
        // GridLayoutManager, so results appear as a single column.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.layout_of_recycle_view_helper, null);
        adapterRecycleTypeForStore = new AdapterRecycleTypeForStore(activity, list, R.layout.item_of_list_books_store, false);
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, (int) getResources().getDimension(R.dimen.text_padding_in_ov), true, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapterRecycleTypeForStore);
        recyclerView.addOnScrollListener(mListScrollListener);
        place_for_search_results.addView(recyclerView);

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

        // Only the title is required; author and publisher are sent even when empty.
        sendRequestForBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bookTitle.getText().length() != 0)
                    sendRequestForBookFromServer();
                else if (fragmentIsShowing) {
                    SuperToastView.show(getActivity(), "لطفا نام کتاب را وارد کنید",R.color.sync_fail_message,Toast.LENGTH_SHORT, R.drawable.sync_fail);
                }
            }
        });
        // The book request flag opens the screen with the request form already showing and the
        // request title set.
        if(isBookRequest){
            notFoundBookTitle.setText(getString(R.string.book_request));
            bookRequestFrame.setVisibility(View.VISIBLE);
        }else{
            bookRequestFrame.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Sends the request form to the book.request endpoint when a network is available and reports
     * the server's output.result as a toast. A parse failure is only printed, and a false result
     * shows nothing.
     */
    private void sendRequestForBookFromServer() {
        if (!MainActivity.isNetworkAvailable(getActivity(), false)) {
            if(fragmentIsShowing) {
                SuperToastView.show(getActivity(), getActivity().getResources().getString(R.string.no_internet),
                        R.color.offline_message, Toast.LENGTH_SHORT, R.drawable.offline);
            }
        } else {
            String url = "";
            try {
                req = ConfigClass.getBasicFIDIBOAPIRequest(getActivity(), "book.request", true);
                req.addParam("book_name", bookTitle.getText());
                req.addParam("author_name", bookAuthor.getText());
                req.addParam("publisher_name", bookPublisher.getText());
                req.addParam("session", ConfigClass.getSessionOrCachedSession(getActivity()));
                url = ConfigClass.getURLFromRequest(req);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reuses the gjr field, so onPause and onDestroyView can cancel this request the same
            // way as a search.
            gjr = new GeneralJSONReader(getActivity(), url, "nokey", "nocache", true);
            gjr.isEncrypted = true;
            gjr.theFENNODORRequest = req;
            gjr.superInterfaceListener = new SuperInterfaceListener() {
                @Override
                public void onError() {
                    if(fragmentIsShowing) {
                        SuperToastView.show(getActivity(),getResources().getString(R.string.book_request_error),
                                R.color.sync_fail_message,Toast.LENGTH_LONG, R.drawable.fail);
                    }
                }

                @Override
                public void onSuccessJSONObject(JSONObject object) {
                    try {
                        boolean result = object.getJSONObject("output").getBoolean("result");
                        if (result) {
                            if(fragmentIsShowing) {
                                SuperToastView.show(getActivity(), "درخواست کتاب با موفقیت ارسال شد",
                                        R.color.sync_complete_message, Toast.LENGTH_SHORT, R.drawable.success);
                                ConfigClass.sendCustomEv(getActivity(), "bookRequest");
                            }
                            // The keyboard is hidden after any true result, even when the toast
                            // was skipped because the screen is paused.
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(bookTitle.getWindowToken(), 0);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            gjr.readDataFromWeb(false, false);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        fragmentIsShowing=true;
        // The help screen is checked on each resume, but isFirstTimeHelp_search lets it start only
        // once per install.
        showHelp();
    }
    /**
     * Opens SearchHelpActivity centred on the activity's bookRequest view, but only while the
     * activity is in search mode. For example, a view at (100, 300) that is 80 wide and 40 high
     * with a 24 px status bar gives x = 140, y = 296 and r = 80.
     */
    private void showHelp() {
        if (((MainActivity) getActivity()).currentViewMode==MainActivity.PageMode.search) {
            Handler handler = new Handler();
            // Posted to the main thread's queue instead of running inline, so the view is measured
            // after the current lifecycle callback has finished.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (fragmentIsShowing && !isFirstTimeHelp_search()) {
                        int[] location = new int[2];
                        ((MainActivity) activity).bookRequest.getLocationInWindow(location);
                        float view_w=((MainActivity) activity).bookRequest.getWidth();
                        float view_h=((MainActivity) activity).bookRequest.getHeight();
                        Intent i_Search = new Intent(getActivity(), SearchHelpActivity.class);
                        i_Search.putExtra("x",location[0]+view_w/2f);
                        i_Search.putExtra("y",location[1]+view_h/2f-ConfigClass.getStatusBarHeight(getActivity()));
                        i_Search.putExtra("r",view_w);
                        startActivity(i_Search);
                    }
                }

            });

        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {


        super.setUserVisibleHint(isVisibleToUser);
    }
    /**
     * Cancelling before the flag is cleared stops an open request from delivering results to a
     * screen that is no longer visible.
     */
    @Override
    public void onPause() {
        if(gjr!=null)
            gjr.cancelRequest();
        super.onPause();
        fragmentIsShowing=false;
    }
    /**
     * True shows the reset icon in place of the search icon. False shows the search icon and
     * removes the reset icon from the layout with GONE.
     */
    private void changeSearchBtn(boolean searchComplete) {
        if (searchComplete) {
            searchActionBtn.setVisibility(View.INVISIBLE);
            searchResetBtn.setVisibility(View.VISIBLE);
        } else {
            searchActionBtn.setVisibility(View.VISIBLE);
            searchResetBtn.setVisibility(View.GONE);
        }
    }
    /**
     * Always starts again from page 1 with a cleared list, so any earlier paging state in
     * last_page is replaced.
     */
    protected void performSearch(String the_search_phrase) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_phrase.getWindowToken(), 0);
        list.clear();
        adapterRecycleTypeForStore.notifyDataSetChanged();
        readBooksFrom_Fennodor_Server_IntoList(1, the_search_phrase, Library.DEFAULT_RESULT_SIZE);
    }

    /**
     * Parses each JSON entry into a HoldBook with its local cover file and skips entries that
     * throw JSONException. The adapter is notified only if at least one row was added, but the
     * reset button appears even for an empty array.
     */
    public void addBookArray(JSONArray results) {
        changeSearchBtn(true);
        int countBefore = list.size();
        for (int i = 0; i < results.length(); i++) {
            try {
                JSONObject e = results.getJSONObject(i);
                HoldBook h = new HoldBook(activity, e);
                h.localImageFile = h.getLocalJPGCoverImage();
                list.add(h);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (list.size() != countBefore)
            adapterRecycleTypeForStore.notifyDataSetChanged();
    }


    /**
     * An empty query does nothing. With no network a toast is shown only while the screen is
     * visible; when offline and hidden, the request is still attempted. Page 1 clears the list
     * before the request.
     */
    public void readBooksFrom_Fennodor_Server_IntoList(int page, String query, int numberOfResults) {

        if (!query.equals("")) {

            if (!MainActivity.isNetworkAvailable(getActivity(), false) && fragmentIsShowing) {
                SuperToastView.show(getActivity(), getActivity().getResources().getString(R.string.no_internet),
                        R.color.offline_message, Toast.LENGTH_SHORT, R.drawable.offline);
            } else {
                if (page == 1) {
                    list.clear();
                }

                last_page = page;
                last_query = query;
                FIDIBOAPIRequest req = null;
                String url = "";
                try {
                    req = ConfigClass.getBasicFIDIBOAPIRequest(getActivity(), StaticStringClass.SEARCH_BOOKS, true);
                    req.addParam("size", numberOfResults).addParam("page", last_page).addParam("keyword", last_query);
                    req.addParam("session", ConfigClass.getSessionOrCachedSession(getActivity()));
                    url = ConfigClass.getURLFromRequest(req);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The JSON key and cache name are passed to GeneralJSONReader. The success handler
                // reads output.books itself rather than relying on them.
                final String JSONKey = "books";
                final String cache = "bookshome";

                gjr = new GeneralJSONReader(getActivity(), url, JSONKey, cache, true);
                gjr.isEncrypted = true;
                gjr.theFENNODORRequest = req;
                gjr.superInterfaceListener = new SuperInterfaceListener() {
                    @Override
                    public void onError() {
                        if(fragmentIsShowing) {
                            SuperToastView.show(getActivity(), getResources().getString(R.string.search_error),
                                    R.color.sync_fail_message, Toast.LENGTH_LONG, R.drawable.fail);
                        }
                        if (list.size() == 0 && fragmentIsShowing) {
                            SuperToastView.show(getActivity(), "اشکال در شبکه اینترنت. دوباره امتحان کنید", R.color.offline_message, Toast.LENGTH_LONG, R.drawable.fail);
                        }
                    }

                    @Override
                    public void onSuccessJSONObject(JSONObject object) {
                        try {
                            // This count must be stored before the rows are added, because the
                            // scroll listener compares it with the item count to decide whether
                            // more pages exist.
                            countOfSearchResult = object.getJSONObject("output").getInt("count");

                            // Zero books while the screen is visible opens the not-found request
                            // form, but only when ConfigClass.storeId is "1". Otherwise the result
                            // area is shown again and the books are appended.
                            if (object.getJSONObject("output").getJSONArray("books").length() == 0 && fragmentIsShowing) {
                                if (ConfigClass.storeId.equals("1")) {
                                    showBookRequest(true);
                                }
                            } else {
                                place_for_search_results.setVisibility(View.VISIBLE);
                                bookRequestFrame.setVisibility(View.GONE);
                                addBookArray(object.getJSONObject("output").getJSONArray("books"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };

                // Page 1 always reaches this point with an empty list, so the second flag is true
                // only for later pages, when rows are already shown.
                if (list.size() == 0) {
                    gjr.readDataFromWeb(false, false);
                } else {
                    gjr.readDataFromWeb(false, true);
                }
            }
        }
}
    /**
     * Starts true so nothing is fetched from scrolling until the first page has raised the item
     * count.
     */
    private boolean loading=true;
    /**
     * Infinite scroll: it tracks the item count to tell when a page has landed and requests the
     * next page when the user nears the end.
     */
    RecyclerView.OnScrollListener mListScrollListener = new RecyclerView.OnScrollListener() {
        int totalItemCount = 0;
        int visibleItemCount = 0;
        int firstVisibleItem = 0;
        private int previousTotalItemCount = 0;
        private int currentPage = 0;
        private int startingPageIndex = 0;
        // Number of rows left below the visible ones that triggers the next fetch.
        private int visibleThreshold = 6;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            totalItemCount = mLayoutManager.getItemCount();
            visibleItemCount = mLayoutManager.getChildCount();
            firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
            // If the item count dropped, assume the list is invalidated
            // and should be reset back to initial state
            if (totalItemCount < previousTotalItemCount) {
                // A shrinking count means a new search cleared the list; paging state goes back to
                // the start, and an empty list waits for its first page.
                currentPage = startingPageIndex;
                previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    loading = true;
                }
            }
            // If it’s still loading, we check to see if the dataset count has
            // changed, if so we conclude it has finished loading and update the current page
            // number and total item count.
            if (loading && (totalItemCount > previousTotalItemCount)) {
                loading = false;
                previousTotalItemCount = totalItemCount;
                currentPage++;
            }

            // If it isn’t currently loading, we check to see if we have breached
            // the visibleThreshold and need to reload more data.
            // If we do, the next page is requested from the server.
            if (!loading && (totalItemCount - visibleItemCount) < (firstVisibleItem + visibleThreshold) &&
                    countOfSearchResult>totalItemCount) {
                readBooksFrom_Fennodor_Server_IntoList(last_page+1,last_query, Library.DEFAULT_RESULT_SIZE);
                // Set right after the call so further scroll events in the meantime do not request
                // the same page twice.
                loading = true;
            }
        }
    };

    /**
     * Switches the screen from results to the request form. The flag picks the not-found title
     * when a search came back empty, or the plain request title otherwise.
     */
    public void showBookRequest(boolean isNotFound) {
        bookRequestFrame.setVisibility(View.VISIBLE);
        place_for_search_results.setVisibility(View.GONE);
        if (isNotFound) {
            notFoundBookTitle.setText(getString(R.string.notFoundBook));

        } else {
            notFoundBookTitle.setText(getString(R.string.book_request));
        }
    }
    /**
     * Returns whether search help has already been shown, and the first call records that it has.
     * This means help is offered only when the stored flag was still false.
     */
    private boolean isFirstTimeHelp_search() {
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean("ranBefore_forSearch", false);
        if (!ranBefore) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("ranBefore_forSearch", true);
            editor.apply();
        }
        return ranBefore;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    /**
     * Cancels any open request before the views go away, so callbacks do not touch destroyed
     * views, then has the adapter clear its image memory.
     */
    @Override
    public void onDestroyView() {
        if (gjr != null)
            gjr.cancelRequest();
        if (adapterRecycleTypeForStore != null)
            adapterRecycleTypeForStore.glideClearMemory();
        super.onDestroyView();
    }
}
