/*
 * Shows a grid of books as a fragment. The list comes either from the one given to a factory
 * method or, for the all-books and downloaded-books types, from the local book database. The
 * search box's text goes to the adapter's filter, and sort(0) orders the grid by last
 * modification. Empty-state views appear when nothing is listed. Reloads happen on resume, on a
 * download broadcast and on MainActivity's sync callbacks, but only while activityIsValid is true,
 * that is, between onResume and onPause. listCollection.list is the adapter's backing list, so
 * reloads change its contents in place rather than replacing it.
 */
package com.quarevex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.adapter.AdapterForGridInLibrary;
import com.adapter.BooksSQLiteHelper;
import com.adapter.GridSpacingItemDecoration;
import com.altezo.DownloadService;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.model.HoldBook;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.epub.EpubReader;

public class Library extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    public AdapterForGridInLibrary.Type theListType;
    public String category = "";
    public GeneralJSONReader gjr;
    public static String CATEGORY_RECENT_BOOKS = "9000000";
    public static String CATEGORY_TOP_SELLERS = "10000000";
    public static String CATEGORY_RECOMMENDED = "11000000";
    public static String CATEGORY_FREE_BOOKS = "379";
    public static int DEFAULT_RESULT_SIZE = 15;
    public static boolean getLocation = false;
    public static String oldCacheKey = "";
    GridLayoutManager mLayoutManager;
    private FrameLayout frame;
    public RecyclerView mListView;
    ArrayList<HoldBook> books = new ArrayList<>();
    /**
     * Read only in onCreateView: when true, the given list is not shown at view creation.
     */
    boolean withSync = false;
    public ListAndAdapter listCollection;
    public static final String KEY_PERCENT = "percent:";
    public static final String KEY_LAST_ACCESSED = "access3:";
    /**
     * Set in onAttach, before onCreateView uses it for the adapter and the fonts.
     */
    private Activity activity;
    ImageView searchActionBtn;
    EditText searchPhrase;
    /**
     * True from onResume until onPause; it stops the click handler and refreshViews from acting
     * while the fragment is paused.
     */
    private boolean activityIsValid;
    private TextView selectBookBtn;
    TextView libraryIsEmpty;

    /**
     * The list is kept in a field, so it is set only when this factory creates the instance; the
     * type also goes into the arguments, from which a recreated instance reads it.
     */
    public static Library newInstance(ArrayList<HoldBook> books, AdapterForGridInLibrary.Type theListType) {
        Library fragment = new Library();
        fragment.books = books;
        fragment.theListType = theListType;
        Bundle b = new Bundle();
        b.putSerializable("theListType", theListType);
        fragment.setArguments(b);
        return fragment;
    }

    public static Library newInstance(boolean withSync, AdapterForGridInLibrary.Type theListType) {
        Library fragment = new Library();
        fragment.books = null;
        fragment.withSync = withSync;
        fragment.theListType = theListType;
        Bundle b = new Bundle();
        b.putSerializable("theListType", theListType);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Throws IOException for a null name. The stream is closed in the finally block even when
     * readEpub fails, and the content is read as UTF-8.
     */
    public static Book initBook(String fileName) throws IOException {
        if (fileName == null) {
            throw new IOException("No file-name specified.");
        }
        EpubReader epubReader = new EpubReader();
        InputStream is = new FileInputStream(fileName);
        Book newBook;
        try {
            newBook = epubReader.readEpub(is, "UTF-8");
        } finally {
            is.close();
        }
        return newBook;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).showBackActionBtn();
        // Reads the type back from the arguments, so an instance recreated by the framework gets
        // it even though the field was set only by the factory.
        theListType = (AdapterForGridInLibrary.Type) getArguments().getSerializable("theListType");
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        listCollection = new ListAndAdapter();
        frame = (FrameLayout) v.findViewById(R.id.frame);
        searchActionBtn = (ImageView) v.findViewById(R.id.searchActionBtn);
        libraryIsEmpty = (TextView) v.findViewById(R.id.libraryIsEmpty);
        libraryIsEmpty.setTypeface(MainActivity.font_app3(activity));
        selectBookBtn = (TextView) v.findViewById(R.id.selectBookBtn);
        selectBookBtn.setTypeface(MainActivity.font_app3(activity));
        selectBookBtn.setPaintFlags(selectBookBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        selectBookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing for the favourites list or when paused. Reading, finished and
                // downloaded lists open a fresh all-books instance loaded with every database
                // book.
                if (activityIsValid) {
                    if (theListType == AdapterForGridInLibrary.Type.allMyBooks) {
                        ((MainActivity) activity).showStore();
                    } else if (theListType == AdapterForGridInLibrary.Type.allReadingBooks ||
                            theListType == AdapterForGridInLibrary.Type.allHasReadBooks||
                            theListType == AdapterForGridInLibrary.Type.allMyDownloadBooks) {
                        ConfigClass.replaceFragment(getActivity(),
                                Library.newInstance(getAllBooksFromDB(false), AdapterForGridInLibrary.Type.allMyBooks));
                        ((MainActivity) getActivity()).titleOfSection.setText(getString(R.string.allMyBooks));
                        ((MainActivity) getActivity()).currentViewMode = MainActivity.PageMode.allBooks;
                    }
                }
            }
        });
        // Uses three columns when ConfigClass reports a tablet-sized screen, otherwise two; the
        // spacing decoration needs the same count.
        int spanCount = ConfigClass.isTableSize(getActivity()) ? 3 : 2;
        mLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        // Inflated with no parent, then attached by hand to the frame below.
        mListView = (RecyclerView) inflater.inflate(R.layout.layout_of_recycle_view_helper, null);
        mListView.addItemDecoration(new GridSpacingItemDecoration(spanCount,
                (int) getResources().getDimension(R.dimen.text_padding_in_ov), true, true));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setLayoutManager(mLayoutManager);
        // The adapter keeps this list instance, which is why fetchBooksFromList clears and refills
        // it instead of assigning a new one.
        listCollection.list = new ArrayList<HoldBook>();
        listCollection.adapterForGridInLibrary = new AdapterForGridInLibrary(activity, listCollection.list, theListType);
        mListView.setAdapter(listCollection.adapterForGridInLibrary);
        frame.addView(mListView);

        searchPhrase = (EditText) v.findViewById(R.id.search_phrase);
        // Each list type gets its own search hint; a null or other type keeps the layout's hint.
        if (theListType != null) {
            switch (theListType) {
                case allFavBooks:
                    searchPhrase.setHint("جستجو در بعدا می‌خوانم");
                    break;
                case allHasReadBooks:
                    searchPhrase.setHint("جستجو در خوانده شده");
                    break;
                case allMyBooks:
                    searchPhrase.setHint("جستجو در همه کتاب‌های من");
                    break;
                case allReadingBooks:
                    searchPhrase.setHint("جستجو در کتاب‌های در حال مطالعه");
                    break;
                case allMyDownloadBooks:
                    searchPhrase.setHint("جستجو در کتاب‌های دانلود شده");
                    break;
                default:
                    break;
            }
        }
        searchPhrase.setTypeface(MainActivity.font_app3(getActivity()));
        searchPhrase.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit filters the adapter with the whole current text, so clearing the box
                // passes an empty sequence to the filter.
                listCollection.adapterForGridInLibrary.getFilter().filter(s);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The boolean factory leaves books null, so those instances show nothing here and are
        // filled when onResume calls refreshViews.
        if (!withSync && books != null) {
            fetchBooksFromList(books);
        }
        return v;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach so the field is ready before any later lifecycle step runs.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        activityIsValid = true;
        // Registered here and unregistered in onPause, so broadcasts only arrive while the
        // fragment is resumed.
        getActivity().registerReceiver(bookIsDownloaded, new IntentFilter(DownloadService.BOOK_DOWNLOADED_KEY));
        refreshViews();
        ((MainActivity) getActivity()).synBooksInterface = new MainActivity.SyncBooksInterface() {
            @Override
            public void synBooksDone() {
                Library.this.refreshViews();
            }

            @Override
            public void syncBooksFailed() {
                Library.this.refreshViews();
            }
        };
    }

    /**
     * Reads every book, then, when isDownloaded is true, copies them, clears the same list and
     * adds back only the books reporting as downloaded. For example, 5 books with 2 downloaded
     * return a list of 2.
     */
    public ArrayList<HoldBook> getAllBooksFromDB(boolean isDownloaded) {
        BooksSQLiteHelper booksSQLiteHelper = new BooksSQLiteHelper(getActivity());
        ArrayList<HoldBook> books = booksSQLiteHelper.getAllBooks();
        if (isDownloaded) {
            ArrayList<HoldBook> allBooks = new ArrayList<>(books);
            books.clear();
            for (HoldBook book : allBooks) {
                if (book.bookIsDownloaded()) {
                    books.add(book);
                }
            }
        }
        return books;
    }

    BroadcastReceiver bookIsDownloaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes only when attached and when MainActivity's network check passes for this
            // call.
            if (getActivity() != null && MainActivity.isNetworkAvailable(getActivity(), true))
                refreshViews();
        }
    };

    private void refreshViews() {
        if (activityIsValid) {
            // Only these two types reload from the database, and only the downloaded type filters.
            // Any other type just re-sorts what it already shows.
            if (theListType == AdapterForGridInLibrary.Type.allMyBooks ||
                    theListType == AdapterForGridInLibrary.Type.allMyDownloadBooks) {
                fetchBooksFromList(getAllBooksFromDB(theListType == AdapterForGridInLibrary.Type.allMyDownloadBooks));
            }
            sort(0);
        }
    }

    @Override
    public void onPause() {
        activityIsValid = false;
        // Pairs with the registration in onResume; the receiver must be registered before this
        // runs.
        getActivity().unregisterReceiver(bookIsDownloaded);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Asks the adapter to clear its image memory and cancels any pending request from gjr
        // before the views go.
        if (listCollection.adapterForGridInLibrary != null) {
            listCollection.adapterForGridInLibrary.glideClearMemory();
        }
        if (gjr != null)
            gjr.cancelRequest();
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Keeps the shown list and its adapter together; onCreateView creates both.
     */
    public class ListAndAdapter {
        public ArrayList<HoldBook> list;
        AdapterForGridInLibrary adapterForGridInLibrary;
    }

    /**
     * An empty input leaves the current contents in place, so the empty-state check then reflects
     * whatever was already listed. Each book's local cover file is set before it is added, so the
     * adapter can load covers from it.
     */
    public void fetchBooksFromList(ArrayList<HoldBook> books) {
        if (books.size() > 0) {
            listCollection.list.clear();
            for (int i = 0; i < books.size(); i++) {
                HoldBook h = books.get(i);
                h.localImageFile = h.getLocalJPGCoverImage();
                listCollection.list.add(h);
            }
        }
        sort(0);
        if (listCollection.list.size() == 0) {
            libraryIsEmpty.setVisibility(View.VISIBLE);
            selectBookBtn.setVisibility(View.VISIBLE);
        } else {
            libraryIsEmpty.setVisibility(View.GONE);
            selectBookBtn.setVisibility(View.GONE);
        }
        // Makes sure the frame holding the grid is visible once data has been set.
        if (!frame.isShown()) {
            frame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only mode 0 does anything: it sorts by last modification and then redraws the whole grid,
     * since positions may all have moved.
     */
    public void sort(int mode) {
        switch (mode) {
            case 0:
                listCollection.adapterForGridInLibrary.sortByLastModify();
                listCollection.adapterForGridInLibrary.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

}
