/*
 * Shows the user's favourite books in a grid that loads more pages as the user scrolls.
 * onCreateView wires the adapter to the shared list, requests page 1 from the server, and shows
 * any books passed to newInstance. Each server page goes through addBookArray into the local
 * favourites database, and the grid is then refilled from that database by fetchBooksFromList. A
 * broadcast receiver, registered in onResume and unregistered in onPause, reloads from the
 * database when a download finishes. The search field filters the adapter on each keystroke.
 */
package com.quarevex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AdapterForGridInLibrary;
import com.adapter.BooksSQLiteHelper;
import com.adapter.GridSpacingItemDecoration;
import com.selbenor.SuperToastView;
import com.altezo.DownloadService;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.dorririx.SuperInterfaceListener;
import com.model.HoldBook;
import com.model.StaticStringClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Favorites extends Fragment {

	public boolean sync = false;
	public String category = "";

	private Activity activity;
	private FrameLayout frame;

	TextView libraryIsEmpty;
	private TextView selectBookBtn;

	/**
	 * Page size sent as "size" with each request; it is also the divisor for totalPage.
	 */
	public static int DEFAULT_RESULT_SIZE = 15;

	/**
	 * The books are stored on the field, not in the Bundle, so only instances made here start with
	 * them.
	 */
	public static Favorites newInstance(ArrayList<HoldBook> books) {
		Favorites fragment = new Favorites();
		fragment.books = books;
		Bundle b = new Bundle();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		// Kept for fonts, requests, toasts and navigation, before the fragment may be detached.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Backing list shared with the adapter; it is cleared and refilled, never replaced, so the
	 * adapter keeps seeing it.
	 */
	ArrayList<HoldBook> list;
	public RecyclerView mListView;
	AdapterForGridInLibrary adapterForGridInLibrary;
	GridLayoutManager mLayoutManager;

	/**
	 * Server-reported total, -1 until the first response, so the scroll listener requests no extra
	 * pages before then.
	 */
	int countOfSearchResult = -1;
	/**
	 * Last page requested; the scroll listener asks for last_page + 1.
	 */
	int last_page = 0;
	ArrayList<HoldBook> books = new ArrayList<HoldBook>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

				View v = inflater.inflate(R.layout.fragment_home, container,
				 false);
		frame = (FrameLayout) v.findViewById(R.id.frame);
		libraryIsEmpty = (TextView) v.findViewById(R.id.libraryIsEmpty);
		libraryIsEmpty.setTypeface(MainActivity.font_app3(activity));
		selectBookBtn = (TextView) v.findViewById(R.id.selectBookBtn);
		selectBookBtn.setTypeface(MainActivity.font_app3(activity));
		selectBookBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (fragmentIsShowing) {
					((MainActivity) activity).showStore();
				}
			}
		});

		list = new ArrayList<>();
		adapterForGridInLibrary = new AdapterForGridInLibrary(activity, list,
				AdapterForGridInLibrary.Type.allFavBooks);


		// Standard endless-scroll pattern: wait for the item count to grow after a request, then
		// load again when near the end.
		RecyclerView.OnScrollListener mListScrollListener = new RecyclerView.OnScrollListener() {
			//---------------------------for recycleView
			int totalItemCount = 0; //item count of the layout manager
			int visibleItemCount = 0; //these are visible item in screen
			int firstVisibleItem = 0; //this is first visible
			private int visibleThreshold;
			private int previousTotalItemCount = 0;
			private int currentPage = 0;
			private int startingPageIndex = 0;
			// Starts true so the first growth in item count, from page 1, is counted as a finished
			// load.
			private boolean loading = true;

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

				// Recomputed on each scroll because the grid and list thresholds come from Store.
				if (ConfigClass.isTableSize(getActivity())) {
					visibleThreshold = Store.THRESHOLD_SIZE_GRID;
				} else {
					visibleThreshold = Store.THRESHOLD_SIZE_LIST;
				}

				totalItemCount = mLayoutManager.getItemCount();
				visibleItemCount = mLayoutManager.getChildCount();
				firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

				// If the total item count is zero and the previous isn't,
				// assume the list is invalidated and should be reset back to
				// initial state
				if (totalItemCount < previousTotalItemCount) {
					// Item count dropped, for example after list.clear(), so the paging counters
					// restart.
					this.currentPage = this.startingPageIndex;
					this.previousTotalItemCount = totalItemCount;
					if (totalItemCount == 0) {
						this.loading = true;
					}
				}
				// If it’s still loading, we check to see if the dataset count
				// has
				// changed, if so we conclude it has finished loading and update
				// the current page
				// number and total item count.
				if (loading && (totalItemCount > previousTotalItemCount)) {
					// Count grew past the last known size, so the pending page arrived and another
					// load may start.
					loading = false;
					previousTotalItemCount = totalItemCount;
					currentPage++;
				}

				// If it isn’t currently loading, we check to see if we have
				// breached
				// the visibleThreshold and need to reload more data.
				// If we do need to reload some more data, we execute
				// fetchBooksFromServer to fetch the data.
				if (!loading
						&& (totalItemCount - visibleItemCount) < (firstVisibleItem + visibleThreshold)) {
					// Example with a threshold of 5: 30 items, 6 visible, first at 20 gives 24 <
					// 25, so the next page is fetched only if the server count exceeds 30.
					if (countOfSearchResult > totalItemCount) {
						fetchBooksFromServer(last_page + 1);
						loading = true;
					}
				}
			}
		};

		// Inflated without a parent, then added to frame.
		mListView = (RecyclerView) inflater.inflate(
				R.layout.layout_of_recycle_view_helper, null);


		// Preparing views
		int gridSize = 2;
		// Tablets get three columns; the spacing decoration uses the same count so gaps match.
		if (ConfigClass.isTableSize(getActivity())) {
			gridSize = 3;
		}
		mLayoutManager = new GridLayoutManager(getActivity(), gridSize);
		mListView.addItemDecoration(new GridSpacingItemDecoration(gridSize,
				(int) getResources().getDimension(R.dimen.text_padding_in_ov),
				true, true));
		mListView.setItemAnimator(new DefaultItemAnimator());
		mListView.setLayoutManager(mLayoutManager);
		mListView.setAdapter(adapterForGridInLibrary);
		// setting listener
		mListView.addOnScrollListener(mListScrollListener);
		//end of recycleView
		frame.addView(mListView);

		EditText searchPhrase = (EditText) v.findViewById(R.id.search_phrase);
		searchPhrase.setTypeface(MainActivity.font_app3(getActivity()));
		// Hint is a fixed prefix followed by the current section title from MainActivity.
		searchPhrase.setHint("جستجو در "
				+ ((MainActivity) getActivity()).titleOfSection.getText());
		searchPhrase.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Filters the adapter on every text change; the list itself is not modified.
				adapterForGridInLibrary.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Page 1 clears list synchronously, before the asynchronous request, so calling it first
		// keeps the passed-in books from being wiped.
		fetchBooksFromServer(1);
		fetchBooksFromList(books);
		return v;
	}

	ArrayList<HoldBook> getAllBooksFromDB() {
		// Opens a new helper on each call and returns all favourites stored locally.
		BooksSQLiteHelper booksSQLiteHelper = new BooksSQLiteHelper(getActivity());
		return booksSQLiteHelper.getAllFavBooks();
	}
	public void fetchBooksFromList(ArrayList<HoldBook> books) {
		// An empty argument leaves the current list untouched, but it is still sorted and the
		// empty-state views are still updated.
		if (books.size() > 0) {
			list.clear();

			for (int i = 0; i < books.size(); i++) {
				HoldBook h = books.get(i);
				// Sets the local cover file on each book before the adapter shows it.
				h.localImageFile = h.getLocalJPGCoverImage();
				list.add(h);
			}
		}
		sort(0);
		if (list.size() == 0) {
			libraryIsEmpty.setVisibility(View.VISIBLE);
			selectBookBtn.setVisibility(View.VISIBLE);
		} else {
			libraryIsEmpty.setVisibility(View.GONE);
			selectBookBtn.setVisibility(View.GONE);
		}
		if (!frame.isShown())
			frame.setVisibility(View.VISIBLE);
	}

	/**
	 * Fires on DownloadService.BOOK_DOWNLOADED_KEY.
	 */
	BroadcastReceiver bookIsDownloaded = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// getActivity() is null once detached, so the database reload is skipped then; sorting
			// still runs.
			if (getActivity() != null) {
				if (MainActivity.isNetworkAvailable(getActivity(), true)) {
					fetchBooksFromList(getAllBooksFromDB());
				}
			}
			refreshViews();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		refreshViews();
		// Registered here and unregistered in onPause, so it only receives while the fragment is
		// resumed.
		getActivity().registerReceiver(bookIsDownloaded,
				new IntentFilter(DownloadService.BOOK_DOWNLOADED_KEY));
		// Gates the store button and the network error toast, so they only act while visible.
		fragmentIsShowing = true;
	}

	private boolean fragmentIsShowing;

	private void refreshViews() {
		sort(0);
	}

	/**
	 * The most recent server request, cancelled on pause and view destruction so callbacks stop
	 * touching the views.
	 */
	GeneralJSONReader gjr;

	@Override
	public void onPause() {
		if (gjr != null) {
			gjr.cancelRequest();
		}
		super.onPause();
		getActivity().unregisterReceiver(bookIsDownloaded);
		fragmentIsShowing = false;
	}

	@Override
	public void onDestroyView() {
		if (adapterForGridInLibrary != null)
			adapterForGridInLibrary.glideClearMemory();
		if (gjr != null)
			gjr.cancelRequest();

		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}


	/**
	 * Integer division: 40 results / 15 per page gives 2, even though three pages hold them.
	 */
	private int totalPage = -1;
	public void fetchBooksFromServer(int page) {
		// Offline calls return without clearing or requesting anything.
		if (!MainActivity.isNetworkAvailable(getActivity(), false))
			return;

		if (page == 1) {
			list.clear();
		}
		last_page = page;
		final String JSONKey = "books";
		String cache = "books";

		try {
			// Request built from GET_FAVORITE with page, size and session, then turned into a URL
			// for the reader.
			FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(activity,
					StaticStringClass.GET_FAVORITE, true);

			req.addParam("page", page).addParam("size", DEFAULT_RESULT_SIZE).addParam(
					"session",
					ConfigClass.getSessionOrCachedSession(activity));
			String url = ConfigClass.getURLFromRequest(req);
			gjr = new GeneralJSONReader(activity, url, JSONKey, cache, true);
			// Marks the response as encrypted for the reader.
			gjr.isEncrypted = true;
			gjr.superInterfaceListener = new SuperInterfaceListener() {

				@Override
				public void onSuccessJSONObject(JSONObject jsonObject) {
					try {
						// Expects the shape {"output": {"count": n, "books": [...]}}; the count is
						// also saved through ConfigClass.
						countOfSearchResult = jsonObject.getJSONObject("output").getInt("count");
						ConfigClass.setFavCount(getActivity(), countOfSearchResult);
						totalPage = countOfSearchResult / DEFAULT_RESULT_SIZE;
						addBookArray(jsonObject.getJSONObject("output").getJSONArray(JSONKey));
						// A count below 1 shows the empty message and the store button.
						if (countOfSearchResult < 1) {
							libraryIsEmpty.setVisibility(View.VISIBLE);
							libraryIsEmpty.setText("\u0647\u0646\u0648\u0632 \u06a9\u062a\u0627\u0628\u06cc \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u06a9\u0631\u062f\u0647 \u0627\u06cc\u062f!");
							selectBookBtn.setVisibility(View.VISIBLE);
						} else {
							libraryIsEmpty.setVisibility(View.GONE);
							selectBookBtn.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError() {
					// Toast only when the network is up and the fragment is visible; the empty
					// state below always follows what list holds.
					if (MainActivity.isNetworkAvailable(activity, false) && fragmentIsShowing) {
						SuperToastView.show(
								activity,
								"\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0634\u0628\u06a9\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a. \u062f\u0648\u0628\u0627\u0631\u0647 \u0627\u0645\u062a\u062d\u0627\u0646 \u06a9\u0646\u06cc\u062f",
								R.color.offline_message, Toast.LENGTH_LONG, R.drawable.fail);
					}
					if (list.size() < 1) {
						libraryIsEmpty.setVisibility(View.VISIBLE);
						libraryIsEmpty.setText("\u0647\u0646\u0648\u0632 \u06a9\u062a\u0627\u0628\u06cc \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u06a9\u0631\u062f\u0647 \u0627\u06cc\u062f!");
						selectBookBtn.setVisibility(View.VISIBLE);
					} else {
						libraryIsEmpty.setVisibility(View.GONE);
						selectBookBtn.setVisibility(View.GONE);
					}
				}
			};
			gjr.readDataFromWeb(
					false, true);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addBookArray(JSONArray results) {
		// Each entry becomes a HoldBook written to the favourites database; a malformed entry is
		// skipped without stopping the loop.
		for (int i = 0; i < results.length(); i++) {
			try {
				JSONObject e = results.getJSONObject(i);
				HoldBook h = new HoldBook(activity, e);
				h.updateFavDB();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reloads every stored favourite from the database, not just this page, so the grid
		// reflects the whole table.
		fetchBooksFromList(getAllBooksFromDB());
	}

	public void sort(int mode) {
		// Only mode 0 sorts, by last-modified order, and notifies the adapter; any other mode does
		// nothing.
		switch (mode) {
			case 0:
				adapterForGridInLibrary.sortByLastModify();
				adapterForGridInLibrary.notifyDataSetChanged();
				break;

			default:
				break;
		}
	}

}
