/*
 * Shows books fetched from a server, page by page, in a RecyclerView, and lets the user change the
 * sort order. onCreateView builds the adapter over the shared `list` field and requests page 1.
 * readBooksFrom_Fennodor_Server_IntoList drops rows from the requested page onward, builds a
 * request from the category and sort index, and hands it to a GeneralJSONReader whose listener
 * appends the results through addBookArray. The `loading` flag links that method to the scroll
 * listener: each fetch sets it, new rows clear it, and scrolling near the end starts the next page
 * while the server's count exceeds the rows held. onPause cancels the reader and unregisters both
 * receivers; onResume registers them again and reloads a page left pending.
 */
package com.quarevex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AdapterForSortMenu;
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
import com.model.StaticStringClass;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store extends Fragment {
    /**
     * Page most recently requested, counted from 1; the network receiver and retryAction reload
     * this page.
     */
    public int PAGE = 0;
    /**
     * Chooses which request branch runs; the default branch parses it as an integer category id.
     */
    public String category = "0";
    public boolean reInternet = false;
    /**
     * Total reported in the last successful response's "count". It starts at 0, so the scroll
     * listener fetches nothing more until a first response arrives.
     */
    int countOfResult = 0;
    LayoutInflater layoutInflater = null;
    /**
     * Copied from catSortSelected at each request; it picks the endpoint in the default branch and
     * is part of the cache key.
     */
    int sortMode = 0;
    /**
     * Page of the last request; the scroll listener asks for last_page + 1.
     */
    int last_page = 0;
    boolean specialBooks = false;
    String method = "";
    String which = "";
    String whichId = "";
    /**
     * True from creation until onPause. It gates the first load, the error dialog and the
     * empty-result toast; onResume uses its false value, together with loading, to spot a fetch
     * that was cut off.
     */
    boolean fragmentIsShowing = true;
    /**
     * Index into R.array.sort_list, set from the popup; it starts equal to the argument sortMode.
     */
    int catSortSelected = 0;
    /**
     * Rows per request: 20 when ConfigClass.isTableSize holds (two columns), 15 otherwise. The
     * trim in the read method divides by the same size, so one layout must keep one size for page
     * offsets to line up.
     */
    static int RESULT_SIZE_LIST = 15;
    static int RESULT_SIZE_GRID = 20;
    /**
     * How close, in rows, the visible window may come to the end of the list before the next page
     * is requested.
     */
    static int THRESHOLD_SIZE_LIST = 5;
    static int THRESHOLD_SIZE_GRID = 10;


    private ListView mAdapterView;
    ExpandableListView ExpandList;

    private PopupWindow mpopup;
    private AdapterForStorFilterExpList ExpAdapter;
    AdapterRecycleTypeForStore adapterRecycleTypeForStore;
    private GeneralJSONReader gjr;
    RelativeLayout messageActionContainer;
    TextView messageViewAction,txt_filter,txt_selectedFilter;
    ImageView cancelActionImg, retryActionImg;
    private Activity activity;
    private FrameLayout frame;
    public static boolean categoryMode = false;


    /**
     * The empty bundle matters because onCreateView calls getArguments() without a null check;
     * with no "category", the category comes from MainActivity.cat and sortMode defaults to 0.
     */
    public static Store newInstance() {
        Store fragment = new Store();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    public static Store newInstance(String category, int sortMode) {
        Store fragment = new Store();
        Bundle args = new Bundle();
        args.putString("category", category);
        args.putInt("sortMode", sortMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Category is taken from MainActivity.cat, since this bundle has no "category" key.
     */
    public static Store newInstance(int sortMode) {
        Store fragment = new Store();
        Bundle args = new Bundle();
        args.putInt("sortMode", sortMode);
        fragment.setArguments(args);
        return fragment;
    }


    
    public Store() {
    }

    RecyclerView recyclerView;
    GridLayoutManager mLayoutManager;
    /**
     * Reads the arguments, builds the RecyclerView around the shared list, and starts the first
     * page only when the list is empty and the fragment is showing.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_store, container, false);
        layoutInflater = inflater;
        if (getArguments().getString("category") != null) {
            category = getArguments().getString("category");
        } else {
            category = ((MainActivity) getActivity()).cat;
        }


        sortMode = getArguments().getInt("sortMode", 0);
        // Seeding catSortSelected makes the popup highlight the argument's sort and makes the
        // first request use it, because each request copies catSortSelected into sortMode.
        catSortSelected = sortMode;

        cancelActionImg = (ImageView) v.findViewById(R.id.cancelActionImg);
        retryActionImg = (ImageView) v.findViewById(R.id.syncActionImg);
        messageActionContainer = (RelativeLayout) v.findViewById(R.id.messageActionContainer);
        messageViewAction = (TextView) v.findViewById(R.id.messageViewAction);
        // `activity` is set in onAttach, which runs before onCreateView.
        messageViewAction.setTypeface(MainActivity.font_app2(activity));

        // The adapter holds the same `list` instance that addBookArray and the trim step change;
        // both call notifyDataSetChanged afterwards.
        adapterRecycleTypeForStore = new AdapterRecycleTypeForStore(activity, list, (ConfigClass.isTableSize(getActivity())) ? R.layout.item_of_list_books_store_tablet : R.layout.item_of_list_books_store, true);


        frame = (FrameLayout) v.findViewById(R.id.frame);
        // Inflated with no parent and added to `frame` below, so its layout params come from the
        // frame.
        recyclerView = (RecyclerView) layoutInflater.inflate(R.layout.layout_of_recycle_view_helper, null);

        // Two columns pair with the 20-row page size and one column with 15 rows.
        int spanCount = (ConfigClass.isTableSize(getActivity())) ? 2 : 1;
        mLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, (int) getResources().getDimension(R.dimen.text_padding_in_ov), true, ConfigClass.isTableSize(getActivity())));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapterRecycleTypeForStore);
        // The listener reads mLayoutManager, so the layout manager must be set before scrolling
        // can reach it.
        recyclerView.addOnScrollListener(mListScrollListener);

        frame.addView(recyclerView);
        // list is a fragment field, emptied when the view goes (onDestroyView). Loading starts here
        // only for the first view; after a pause, onResume reads again.
        if(list.size()==0 && fragmentIsShowing) readBooksFrom_Fennodor_Server_IntoList(1, (ConfigClass.isTableSize(getActivity())) ? RESULT_SIZE_GRID : RESULT_SIZE_LIST, category);

        txt_selectedFilter = (TextView)v.findViewById(R.id.txt_selected_filter);
        txt_selectedFilter.setTypeface(MainActivity.font_app3(activity));
        txt_filter = (TextView)v.findViewById(R.id.txt_filter);
        txt_filter.setVisibility(View.VISIBLE);
        txt_filter.setTypeface(MainActivity.font_app3(activity));
        txt_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWithExpndLst(view);
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        // These selection indexes are static on the filter adapter, so they are shared by every
        // instance and reset here for the next view.
        AdapterForStorFilterExpList.SelectedGroup=-1;
        AdapterForStorFilterExpList.SelectedChild=-1;
        if(adapterRecycleTypeForStore!=null)
            adapterRecycleTypeForStore.glideClearMemory();
        // glideClearMemory empties list; the scroll listener takes that as its baseline.
        mListScrollListener.onScrolled(recyclerView, 0, 0);
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        // Cancelling leaves `loading` true, so the scroll listener starts no new page until rows
        // arrive.
        super.onLowMemory();
        if(gjr!=null)
            gjr.cancelRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onAttach(Activity activity) {
        // Kept for the adapter, the fonts and each request, all of which run before or without
        // getActivity being checked.
        this.activity=activity;
        super.onAttach(activity);
    }

    /**
     * Calls must alternate: onResume registers both receivers and onPause unregisters them. The
     * "INTERNET_FENNODOR" receiver is a global broadcast registered on the activity, while
     * "RETRY_LOADING" goes through LocalBroadcastManager.
     */
    public void manageReceiver(boolean shouldRegister) {
        if (shouldRegister) {
            getActivity().registerReceiver(broadcastReceiver, new IntentFilter("INTERNET_FENNODOR"));
            LocalBroadcastManager.getInstance(activity).registerReceiver(retryAction, new IntentFilter("RETRY_LOADING"));
        } else {
            getActivity().unregisterReceiver(broadcastReceiver);
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(retryAction);
        }

    }


    /**
     * When the network check passes, PAGE is read again; the trim step drops its rows first, so
     * the reload replaces rather than duplicates them.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MainActivity.isNetworkAvailable(getActivity(), false)) {
                reInternet = true;
                readBooksFrom_Fennodor_Server_IntoList(PAGE, (ConfigClass.isTableSize(getActivity())) ? RESULT_SIZE_GRID : RESULT_SIZE_LIST, category);
            } else {
                reInternet = false;
            }
        }
    };

    /**
     * A local "RETRY_LOADING" broadcast reloads the current page through retryAction.
     */
    BroadcastReceiver retryAction = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            retryAction();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }




    /**
     * Shows the sort options anchored to the tapped view, with the current choice highlighted. A
     * choice stores its index, empties the list and requests page 1, which then uses the new sort.
     */
    public void popupWithExpndLst(View view) {
        String[] listItems = getResources().getStringArray(R.array.sort_list);
        final ListPopupWindow lpw = new ListPopupWindow(getActivity());
        final AdapterForSortMenu adapterForOverFlowMenu
                = new AdapterForSortMenu(getActivity(), listItems, R.layout.adapter_list_sorting);

        lpw.setAdapter(adapterForOverFlowMenu);
        lpw.setAnchorView(view);
        lpw.setModal(true);
        adapterForOverFlowMenu.setSelected(catSortSelected);
        lpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                catSortSelected = position;
                adapterForOverFlowMenu.setSelected(catSortSelected);
                // The rows are emptied before page 1 is requested, so results in the old order
                // never stay above the new ones.
                adapterRecycleTypeForStore.glideClearMemory();
                readBooksFrom_Fennodor_Server_IntoList(1, (ConfigClass.isTableSize(getActivity())) ? RESULT_SIZE_GRID : RESULT_SIZE_LIST, category);
                lpw.dismiss();
            }
        });
        lpw.setWidth((int) getActivity().getResources().getDimension(R.dimen.widthOfOverFlow));
        lpw.show();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Each JSON object becomes a HoldBook appended to the list, and an object that throws
     * JSONException is skipped. For example, 20 objects with one malformed adds 19 rows. The
     * adapter is notified only when the size changed.
     */
    public void addBookArray(JSONArray results) {
        final int countBefore = list.size();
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
        if (list.size() != countBefore) {
            adapterRecycleTypeForStore.notifyDataSetChanged();
        }

        hideLocalLoading();
    }

    private void hideLocalLoading() {



        // Makes the list frame visible after data arrives or a load fails.
        if(!frame.isShown())
            frame.setVisibility(View.VISIBLE);


    }

    /**
     * Row k of page p sits at index (p - 1) * pageSize + k; the trim in the read method relies on
     * this layout.
     */
    private ArrayList<HoldBook> list = new ArrayList<HoldBook>();

    @Override
    public void onResume() {
        super.onResume();
        // A page that onPause cancelled, or the first page of a view made again, is read again.
        if (!fragmentIsShowing && loading)
            readBooksFrom_Fennodor_Server_IntoList(list.isEmpty() ? 1 : PAGE, (ConfigClass.isTableSize(getActivity())) ? RESULT_SIZE_GRID : RESULT_SIZE_LIST, category);
        fragmentIsShowing = true;
        manageReceiver(true);

    }

    @Override
    public void onPause() {

        // The reader is cancelled before fragmentIsShowing turns false. If no rows arrived,
        // loading stays true, and onResume then requests the page again.
        if(gjr!=null)
            gjr.cancelRequest();

        super.onPause();
        manageReceiver(false);
        fragmentIsShowing = false;
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }




    /**
     * Starts true, so the first growth of the list counts as page 1 arriving. It is set by each
     * request and cleared by the scroll listener when rows grow.
     */
    private boolean loading = true;


    // Loads the next page once the last items come near the visible area
    RecyclerView.OnScrollListener mListScrollListener = new RecyclerView.OnScrollListener() {
        // The counters below keep the listener's own page tracking between calls;
        // previousTotalItemCount is the baseline that growth is measured against.
        private int visibleThreshold;
        int totalItemCount = 0, visibleItemCount = 0, firstVisibleItem = 0;
        private int previousTotalItemCount = 0;
        private int currentPage = 0;
        private int startingPageIndex = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Must be read on each call because the listener object is created before the view and
            // its layout exist.
            visibleThreshold = (ConfigClass.isTableSize(getActivity())) ? THRESHOLD_SIZE_GRID : THRESHOLD_SIZE_LIST;
            totalItemCount = mLayoutManager.getItemCount();
            visibleItemCount = mLayoutManager.getChildCount();
            firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
            // A drop in item count means rows were dropped for a page read again, so the baseline
            // is reset. At zero, loading is set so that the next growth counts as the first page
            // arriving.
            if (totalItemCount < previousTotalItemCount) {
                this.currentPage = this.startingPageIndex;
                this.previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    loading = true;
                }
            }

            // Growth past the baseline means the requested page has landed. This clears loading,
            // which readBooksFrom_Fennodor_Server_IntoList set, and opens the next fetch.
            if (loading && (totalItemCount > previousTotalItemCount)){
                loading = false;
                previousTotalItemCount = totalItemCount;
                currentPage++;
            }
            // Example in list mode: 15 rows, 5 on screen, first visible at 6 gives 15 - 5 = 10 < 6
            // + 5 = 11. If countOfResult is above 15, page last_page + 1 is requested.
            if (!loading && (totalItemCount - visibleItemCount) < (firstVisibleItem + visibleThreshold) && (countOfResult) > (totalItemCount)) {
                readBooksFrom_Fennodor_Server_IntoList(last_page + 1, (ConfigClass.isTableSize(getActivity())) ? RESULT_SIZE_GRID : RESULT_SIZE_LIST, category);
                loading = true;
            }
        }

    };


    /**
     * Rows already held from the page requested on are dropped before the request, so a fresh sort
     * or a reload replaces them rather than appending; the scroll listener takes the shorter list
     * as its baseline. Sets loading so the scroll listener starts no second fetch. A null cat keeps
     * the current category.
     */
    public void readBooksFrom_Fennodor_Server_IntoList(int page, int numberOfResults, String cat) {
        // Set first, so the receivers, retryAction and onResume reload this page even if building
        // the request fails.
        PAGE = page;
        loading = true;
        // Example: page 2 at 15 rows per page with 30 rows held removes indexes 15 to 29 and keeps
        // 15. Page 1 clears every row.
        if (list.size() > (page - 1) * numberOfResults) {
            list.subList((page - 1) * numberOfResults, list.size()).clear();
            adapterRecycleTypeForStore.notifyDataSetChanged();
            // Called directly so the listener's baseline drops to the new size at once, without
            // waiting for a scroll event.
            mListScrollListener.onScrolled(recyclerView, 0, 0);
        }
        // The sort follows the last menu choice, which starts at the sortMode of the arguments.
        sortMode = catSortSelected;
        last_page = page;
        String url = "";
        String JSONKey = "books";
        String endpoint = "category.books";
        FIDIBOAPIRequest req = null;
        if (cat != null)
            category = cat;
        // The three fixed categories compared below each send only size, page and session;
        // sortMode does not change their endpoint.
        if (Library.CATEGORY_RECOMMENDED.equals(category)) {
            try {
                req = ConfigClass.getBasicFIDIBOAPIRequest(activity, StaticStringClass.RECOMMENDED_BOOKS, true);
                req.addParam("size", numberOfResults).addParam("page", page);
                req.addParam("session", ConfigClass.getSessionOrCachedSession(activity));
                url = ConfigClass.getURLFromRequest(req);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (Library.CATEGORY_TOP_SELLERS.equals(category)) {
            try {
                // An empty endpoint leaves only category, sort and page in the cache key for this
                // category.
                endpoint = "";
                req = ConfigClass.getBasicFIDIBOAPIRequest(activity, "books.bestseller", true);
                if (!endpoint.equals("TableOfContents"))
                    req.addParam("size", numberOfResults).addParam("page", page);
                else
                    req.addParam("size", numberOfResults).addParam("page", page).addParam("category_id", Integer.parseInt(endpoint));

                req.addParam("session", ConfigClass.getSessionOrCachedSession(activity));
                url = ConfigClass.getURLFromRequest(req);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (("").equals(category) || Library.CATEGORY_RECENT_BOOKS.equals(category)) {
            try {
                req = ConfigClass.getBasicFIDIBOAPIRequest(activity, "books.recent", true);
                req.addParam("size", numberOfResults).addParam("page", page);
                req.addParam("session", ConfigClass.getSessionOrCachedSession(activity));
                url = ConfigClass.getURLFromRequest(req);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                // The sort menu index picks the endpoint. Indexes 1 and 2 share one endpoint and
                // differ only by the time parameter. Any other index leaves endpoint at its initial
                // "category.books".
                switch (sortMode) {
                    case 0:
                        endpoint = "category.books";
                        break;
                    case 1:

                        endpoint = "books.bestseller";
                        break;
                    case 2:
                        endpoint = "books.bestseller";
                        break;
                    case 3:
                        endpoint = "books.recent";
                        break;
                    case 4:
                        endpoint = "books.lastpublish";
                        break;
                }
                req = ConfigClass.getBasicFIDIBOAPIRequest(activity, endpoint, true);
                // A non-numeric category makes parseInt throw NumberFormatException. The generic
                // catch below takes it, leaving req null and url empty.
                req.addParam("size", numberOfResults).addParam("page", page).addParam("category_id", Integer.parseInt(category));
                if (sortMode == 2) {
                    req.addParam("time", "all");
                }
                req.addParam("session", ConfigClass.getSessionOrCachedSession(activity));
                url = ConfigClass.getURLFromRequest(req);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Keys the reader's cache. Example: category "12", endpoint "books.recent", sort 3 and
        // page 2 give "cat12books.recent32".
        final String cache = "cat" + category + endpoint + sortMode + page;
        Log.d("storeCache", cache);


        // Each call replaces the gjr field, so onPause, onLowMemory and the retry dialog act on
        // the latest request only.
        gjr = new GeneralJSONReader(activity, url, JSONKey, cache, true);
        gjr.isEncrypted=true;
        gjr.theFENNODORRequest=req;
        // onError shows the retry dialog only while the fragment is showing. onSuccessJSONObject
        // reads everything from the "output" object.
        gjr.superInterfaceListener = new SuperInterfaceListener() {
            @Override
            public void onError() {
                if (fragmentIsShowing)
                    showRetryAlert();
            }

            @Override
            public void onSuccessJSONObject(JSONObject object) {
                try {
                    JSONObject result = object.getJSONObject("output");
                    String title = "";

                    // A title equal to the text "null" is treated as missing, so the section title
                    // is set to empty.
                    if (result.has("title") && !result.getString("title").equals("null")) {
                        title = result.getString("title");
                    }
                    ((MainActivity) getActivity()).titleOfSection.setText(title);
                    // Updating the total lets the scroll listener decide whether more pages
                    // remain.
                    countOfResult = result.getInt("count");

                    // An empty page adds no rows, so loading stays true and the scroll listener
                    // requests nothing more until the list changes.
                    if (result.getJSONArray("books").length() != 0) {
                        addBookArray(result.getJSONArray("books"));
                    } else {

                        if (fragmentIsShowing)
                            SuperToastView.show(activity, "موردی یافت نشد", R.color.offline_message, Toast.LENGTH_SHORT, R.drawable.fail);


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        gjr.forcedCacheForUrl = cache;
        // cacheMap is static on GeneralJSONReader; the check is against the key built above.
        if(GeneralJSONReader.cacheMap.containsKey(gjr.forcedCacheForUrl)){
            // For page 1 with a cached entry, the read runs 200 ms later on this thread's looper.
            // The list size is checked when the Runnable runs, not when it is posted.
            if(page==1) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The second argument is false only while the list holds no rows; the same
                        // choice is made in the two branches below.
                        if (list.size() == 0)
                            gjr.readDataFromWeb(false, false);
                        else
                            gjr.readDataFromWeb(false, true);
                    }
                },200);
            }
            else {
                if (list.size() == 0)
                    gjr.readDataFromWeb(false, false);
                else
                    gjr.readDataFromWeb(false, true);
            }
        }else {
            if (list.size() == 0)
                gjr.readDataFromWeb(false, false);
            else
                gjr.readDataFromWeb(false, true);
        }


    }



    /**
     * Makes the frame visible and shows an error dialog. Retry runs the reader in the gjr field
     * again with its URL and page unchanged and no trim; cancel only closes the dialog.
     */
    void showRetryAlert() {

        hideLocalLoading();

        final SuperMessageView superMessageView = new SuperMessageView(getActivity(), getResources().getString(R.string.errorInMoreLoading), true, R.color.messageview_gray);
        superMessageView.showDialog();
        superMessageView.handler = new SuperMessageView.Handler() {
            @Override
            public void onRetryClick() {


                // gjr is read at click time, so if another request started while the dialog was
                // open, that newer reader is the one rerun.
                gjr.readDataFromWeb(false, true);
                superMessageView.cancelDialog();

            }

            @Override
            public void onCancelClick() {
                superMessageView.cancelDialog();
            }
        };


    }

    /**
     * Reloads PAGE, replacing its rows.
     */
    protected void retryAction() {
        readBooksFrom_Fennodor_Server_IntoList(PAGE, (ConfigClass.isTableSize(getActivity())) ? RESULT_SIZE_GRID : RESULT_SIZE_LIST, category);

    }
}
