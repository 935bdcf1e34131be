/*
 * Shows a server-chosen set of books in a RecyclerView and loads them one page at a time as the
 * user scrolls. The newInstance arguments choose the API method and one filter parameter (which =
 * whichId). onCreateView fetches page 1, and each response's books are appended to the list shared
 * with the adapter. After that, the scroll listener requests last_page + 1 for as long as the
 * server's count is larger than the number of rows held. The loading flag is shared by the fetch
 * and the scroll listener, so only one page is awaited at a time. Pausing cancels the pending
 * reader and unregisters the receivers; resuming registers them again and refetches an interrupted
 * page.
 */
package com.quarevex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AdapterForStorFilterExpList;
import com.adapter.AdapterRecycleTypeForStore;
import com.adapter.GridSpacingItemDecoration;
import com.selbenor.SuperMessageView;
import com.selbenor.SuperToastView;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.dorririx.SuperInterfaceListener;
import com.model.HoldBook;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreSpecialBooks extends Fragment {
    ExpandableListView ExpandList;
    private AdapterForStorFilterExpList ExpAdapter;
    public static boolean categoryMode = false;
    private FrameLayout frame;
    private GeneralJSONReader gjr;
    private ListView mAdapterView;
    private PopupWindow mpopup;
    private FIDIBOAPIRequest req;
    private Activity activity;
    LayoutInflater layoutInflater;
    /**
     * Page of the latest request. The network and retry broadcasts fetch this page again.
     */
    public int PAGE = 0;
    public String category = "0";
    public boolean reInternet = false;
    /**
     * Total count the server reports for the query. Paging stops once the list holds that many
     * rows.
     */
    int countOfResult = 0;
    AdapterRecycleTypeForStore adapterRecycleTypeForStore;
    RecyclerView recyclerView;
    GridLayoutManager mLayoutManager;
    static int RESULT_SIZE_LIST = 15;
    static int RESULT_SIZE_GRID = 20;
    static int THRESHOLD_SIZE_LIST = 5;
    static int THRESHOLD_SIZE_GRID = 10;
    ImageView cancelActionImg;
    ImageView retryActionImg;
    RelativeLayout messageActionContainer;
    TextView messageViewAction;
    TextView txt_selectedFilter;
    TextView txt_filter;
    int sortMode = 0;
    /**
     * The scroll listener asks for the page after this one.
     */
    int last_page = 0;
    boolean specialBooks = false;
    String method = "";
    String which = "";
    String whichId = "";
    /**
     * Starts true, so the first onResume does not fetch again right after onCreateView. onPause
     * clears it, and while it is false the error dialog and the empty-result toast are not shown.
     */
    boolean fragmentIsShowing = true;
    int catSortSelected = 0;

    public static StoreSpecialBooks newInstance() {
        StoreSpecialBooks fragment = new StoreSpecialBooks();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    public static StoreSpecialBooks newInstance(boolean specialBooks, String method, String which , String whichId) {
        StoreSpecialBooks fragment = new StoreSpecialBooks();
        Bundle b = new Bundle();
        b.putBoolean("specialBooks", specialBooks);
        b.putString("method", method);
        b.putString("which", which);
        b.putString("whichId", whichId);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * True from the start of a fetch until the scroll listener sees the row count grow. While it
     * is true, no further page is requested.
     */
    private boolean loading = true;
    /**
     * Rows given to the recycler adapter when it is created. Every change made here is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<HoldBook> list = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_store, container, false);
        layoutInflater = inflater;

        // Relies on getArguments being non-null, which both factories ensure. category comes from
        // the "category" argument, and otherwise from the host activity's cat field.
        if (getArguments().getString("category") != null)
            category = getArguments().getString("category");
        else
        {
            category = ((MainActivity) getActivity()).cat;
        }

        if (getArguments().getString("sortMode") != null)
            sortMode = getArguments().getInt("sortMode", 0);

        // method, which and whichId are read only when specialBooks is true. Otherwise they stay
        // empty strings, and the first fetch is sent with those values.
        if(getArguments().getBoolean("specialBooks")) {
            specialBooks = getArguments().getBoolean("specialBooks", false);
            which = getArguments().getString("which", "");
            method = getArguments().getString("method", "");
            whichId = getArguments().getString("whichId", "");
        }

        cancelActionImg = (ImageView) v.findViewById(R.id.cancelActionImg);
        retryActionImg = (ImageView) v.findViewById(R.id.syncActionImg);
        messageActionContainer = (RelativeLayout) v.findViewById(R.id.messageActionContainer);

        messageViewAction = (TextView) v.findViewById(R.id.messageViewAction);
        messageViewAction.setTypeface(MainActivity.font_app2(activity));

        // Uses the activity stored in onAttach. Tablets, as ConfigClass.isTableSize reports them,
        // get the tablet row layout here and two columns below; everything else gets one column.
        adapterRecycleTypeForStore = new AdapterRecycleTypeForStore(activity, list, ConfigClass.isTableSize(getActivity()) ? R.layout.item_of_list_books_store_tablet : R.layout.item_of_list_books_store, true);

        frame = (FrameLayout) v.findViewById(R.id.frame);
        // Inflated without a parent and then added to frame by hand.
        recyclerView = (RecyclerView) layoutInflater.inflate(R.layout.layout_of_recycle_view_helper, null);

        int spanCount = ConfigClass.isTableSize(getActivity()) ? 2 : 1;
        mLayoutManager = new GridLayoutManager(getActivity(), spanCount);

        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, (int)getResources().getDimension(R.dimen.text_padding_in_ov), true, ConfigClass.isTableSize(getActivity())));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapterRecycleTypeForStore);
        recyclerView.addOnScrollListener(mListScrollListener);

        frame.addView(recyclerView);

        // The list field is emptied when the view goes (onDestroyView). Only the first view fetches
        // page 1 here; after a pause, onResume fetches again.
        if (list.size() == 0 && fragmentIsShowing)
            fetchSpecialBookFromServer(1, method, which, whichId);

        txt_selectedFilter = (TextView) v.findViewById(R.id.txt_selected_filter);
        txt_selectedFilter.setTypeface(MainActivity.font_app3(activity));

        txt_filter = (TextView) v.findViewById(R.id.txt_filter);
        txt_filter.setVisibility(View.VISIBLE);

        txt_filter.setTypeface(MainActivity.font_app3(activity));

        return v;
    }

    @Override
    public void onDestroyView() {
        // Resets the filter adapter's static selection, so a later view starts with nothing
        // selected.
        AdapterForStorFilterExpList.SelectedGroup = -1;
        AdapterForStorFilterExpList.SelectedChild = -1;

        if (adapterRecycleTypeForStore != null)
            adapterRecycleTypeForStore.glideClearMemory();
        // glideClearMemory empties list; the scroll listener takes that as its baseline.
        mListScrollListener.onScrolled(recyclerView, 0, 0);

        super.onDestroyView();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // Drops the pending page request when memory runs low.
        if (gjr != null)
            gjr.cancelRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super, because onCreateView and the receivers use this field rather than
        // getActivity.
        this.activity = activity;
        super.onAttach(activity);
    }

    /**
     * Rows already held from the page requested on are dropped, and the scroll listener takes the
     * shorter list as its baseline, so page 1 starts a new result set and a reload replaces its
     * page; later pages append. PAGE and last_page both record the page requested. The query
     * carries size, page, the which=id filter and the session.
     */
    public void fetchSpecialBookFromServer(final int page, final String method, final String which, final String id) {
        PAGE = page;
        this.loading = true;

        // Worked example: with a page size of 20 and 50 rows held, a request for page 2 keeps rows
        // 0 to 19 and removes the other 30, while a request for page 4 removes nothing.
        if (list.size() > (page - 1) * Library.DEFAULT_RESULT_SIZE) {
            list.subList((page - 1) * Library.DEFAULT_RESULT_SIZE, list.size()).clear();
            adapterRecycleTypeForStore.notifyDataSetChanged();
            mListScrollListener.onScrolled(recyclerView, 0, 0);
        }

        last_page = page;
        FIDIBOAPIRequest request =null;
        String url = "";
        try {
            // If any step here throws, the trace is printed and the reader below is still created
            // with url and request as far as they were set.
            request = ConfigClass.getBasicFIDIBOAPIRequest(getActivity(), method, true);
            request.addParam("size", Library.DEFAULT_RESULT_SIZE)
                    .addParam("page", page)
                    .addParam(which, id)
            ;
            request.addParam("session", ConfigClass.getSessionOrCachedSession(getActivity()));
            url = ConfigClass.getURLFromRequest(request);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        gjr = new GeneralJSONReader(getActivity(), url, "nokey", "nocache", true);
        gjr.isEncrypted = true;
        gjr.theFENNODORRequest = request;
        gjr.superInterfaceListener = new SuperInterfaceListener() {
            @Override
            public void onError() {
                // hide loading view and show message
                if (fragmentIsShowing)
                    showRetryAlert();
            }

            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {
                try {
                    // count is the total for the whole query, not the size of this page.
                    countOfResult = jsonObject.getJSONObject("output").getInt("count");
                    // An empty page does not grow the list, so loading stays true and no further
                    // page is requested. The toast appears only while the fragment is showing;
                    // otherwise the empty array goes on to addBookArray.
                    if (jsonObject.getJSONObject("output").getJSONArray("books").length() == 0 && fragmentIsShowing) {
                        SuperToastView.show(getActivity(), "موردی یافت نشد", R.color.offline_message, Toast.LENGTH_LONG, R.drawable.fail);
                    } else {
                        addBookArray(jsonObject.getJSONObject("output").getJSONArray("books"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // The reader's second flag is false only when no rows are held, that is, for page 1 or for
        // a reload that cleared every row.
        if (list.size() == 0)
            gjr.readDataFromWeb(false,false);
        else
            gjr.readDataFromWeb(false,true);
    }

    /**
     * Calls must come in pairs, register in onResume and unregister in onPause.
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    public void manageReceiver(boolean register) {
        if (register) {
            getActivity().registerReceiver(broadcastReceiver, new IntentFilter("INTERNET_FENNODOR"));
            LocalBroadcastManager.getInstance(activity).registerReceiver(retryAction, new IntentFilter("RETRY_LOADING"));
        } else {
            getActivity().unregisterReceiver(broadcastReceiver);
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(retryAction);
        }
    }

    /**
     * Handles the INTERNET_FENNODOR broadcast. When the network check passes, it refetches PAGE,
     * which replaces that page's rows.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MainActivity.isNetworkAvailable(getActivity(), false)) {
                reInternet = true;
                fetchSpecialBookFromServer(PAGE, method, which, whichId);
            } else {
                reInternet = false;
            }
        }
    };

    /**
     * Handles the local RETRY_LOADING broadcast by requesting the current page again.
     */
    BroadcastReceiver retryAction = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            retryAction();
        }
    };

    RecyclerView.OnScrollListener mListScrollListener = new RecyclerView.OnScrollListener()
    {
        int totalItemCount = 0;
        int visibleItemCount = 0;
        int firstVisibleItem = 0;
        // Row count at the last completed load. A count lower than this means a new result set has
        // started.
        private int previousTotalItemCount = 0;
        private int visibleThreshold;
        private int currentPage = 0;
        private int startingPageIndex = 0;

        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            // Tablets start fetching the next page 10 rows before the end, phones 5 rows before
            // it.
            visibleThreshold = ConfigClass.isTableSize(getActivity()) ? THRESHOLD_SIZE_GRID : THRESHOLD_SIZE_LIST;
            totalItemCount = mLayoutManager.getItemCount();
            visibleItemCount = mLayoutManager.getChildCount();
            firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

            // The list has shrunk, after a reload or onDestroyView, so the baseline is reset. An
            // empty list also sets loading, so the coming page 1 is what gets awaited.
            if (totalItemCount < previousTotalItemCount) {
                this.currentPage = this.startingPageIndex;
                this.previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    loading = true;
                }
            }
            // if it's still loading, we check to see if the dataset count has
            // changed, if so we conclude it has finished loading and update the current page
            // number and total item count.
            if (loading && (totalItemCount > previousTotalItemCount)) {
                loading = false;
                previousTotalItemCount = totalItemCount;
                currentPage++;
            }
            // If it isn't currently loading, we check to see if we have breached
            // the visibleThreshold and need to reload more data.
            // If we do need to reload some more data, we fetch the next page from the server.
            if (!loading && (totalItemCount - visibleItemCount) < (firstVisibleItem + visibleThreshold) && countOfResult > totalItemCount) {
                // Worked example: a tablet holds 40 rows, 4 are visible and the first visible is
                // 27. Since 40 - 4 = 36 is less than 27 + 10 = 37, page last_page + 1 is fetched
                // when the server count exceeds 40.
                fetchSpecialBookFromServer(last_page + 1, method, which, whichId);
                loading = true;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Each JSON element becomes a HoldBook with its local cover path filled in. An element that
     * fails to parse is skipped and the rest still load. The adapter is notified only when at
     * least one row was added, and the frame is shown in every case.
     */
    public void addBookArray(JSONArray jsonArray)
    {
        int countBefore = list.size();
        for (int i=0; i<jsonArray.length(); i++)
        {
            JSONObject e = null;
            try {
                e = jsonArray.getJSONObject(i);
                HoldBook h = new HoldBook(activity, e);
                h.localImageFile = h.getLocalJPGCoverImage();
                list.add(h);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
        if (list.size() != countBefore)
            adapterRecycleTypeForStore.notifyDataSetChanged();

        hideLocalLoading();
    }

    private void hideLocalLoading() {

        // Makes the frame visible if it is hidden. Called after data arrives and before the retry
        // dialog opens.
        if (!frame.isShown()) {
            frame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page that onPause cancelled, or the first page of a view made again, is fetched again.
        if (!fragmentIsShowing && loading)
            fetchSpecialBookFromServer(list.isEmpty() ? 1 : PAGE, method, which, whichId);
        fragmentIsShowing = true;
        manageReceiver(true);
    }

    @Override
    public void onPause() {
        // Cancelling here leaves loading true, and onResume uses that to refetch the interrupted
        // page.
        if (gjr != null)
            gjr.cancelRequest();
        super.onPause();
        manageReceiver(false);
        fragmentIsShowing = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    void showRetryAlert() {
        hideLocalLoading();
        // Retry sends the same reader again, with the url and request it already holds, instead of
        // starting a new fetch, and then closes the dialog.
        final SuperMessageView superMessageView = new SuperMessageView(getActivity(), getResources().getString(R.string.errorInMoreLoading), true,R.color.messageview_gray);
        superMessageView.showDialog();
        superMessageView.handler = new SuperMessageView.Handler() {
            @Override
            public void onRetryClick() {
                gjr.readDataFromWeb(false,true);
                superMessageView.cancelDialog();
            }
            @Override
            public void onCancelClick() {
                superMessageView.cancelDialog();
            }
        };
    }

    /**
     * Fetches PAGE again, replacing its rows.
     */
    protected void retryAction() {
        fetchSpecialBookFromServer(PAGE, method, which, whichId);
    }

}
