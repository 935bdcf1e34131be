/*
 * Shows a library dashboard with a horizontal strip of up to three books being read and a five-row
 * list of library categories with their book counts, where each row opens another fragment.
 * onCreateView loads the book lists from BooksSQLiteHelper into fields and then builds the
 * category list and the strip from them. onResume registers a download broadcast receiver and a
 * sync callback on MainActivity; both call updateUi, which reloads the lists, refreshes the counts
 * and toggles the empty-state text. fragmentIsShowing is true between onResume and onPause and
 * gates updateUi and the delayed help screen.
 */
package com.quarevex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnonex.ReadingBookHelpActivity;
import com.adapter.AdapterForGridInLibrary;
import com.adapter.AdapterRecycleTypeForTopReadingBooks;
import com.adapter.BooksSQLiteHelper;
import com.adapter.MyLinearLayoutManager;
import com.selbenor.LoginDialog;
import com.altezo.DownloadService;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.dorririx.PersianClass;
import com.model.HoldBook;

import java.util.ArrayList;
import java.util.List;

public class LibraryDashboard extends Fragment {

    //region -----------------------Var--------------------------//
    public static int size = 30;
    RecyclerView recyclerView;
    AdapterRecycleTypeForTopReadingBooks topReadingBooksAdapter;
    ListView listOfLibraryTypes;
    listOfLibraryTypesAdapter listOfLibraryTypesAdapter;
    GeneralJSONReader gjr;
    FIDIBOAPIRequest req;
    RelativeLayout ReadingBookLayout;
    TextView noBook;
    /**
     * Starts true so the category adapter built in onCreateView, before any onResume, takes the
     * wish-list count from ConfigClass.getFavCount rather than from the database.
     */
    boolean fragmentIsShowing = true;
    ArrayList<HoldBook> allMyBooks = new ArrayList<HoldBook>();
    /**
     * Cleared and refilled in place by getAllMyDownloadBooks, so this field keeps the same list
     * object across refreshes.
     */
    ArrayList<HoldBook> allMyDownloadBooks = new ArrayList<HoldBook>();
    ArrayList<HoldBook> allReadingBooks = new ArrayList<HoldBook>();
    ArrayList<HoldBook> allHasReadBooks = new ArrayList<HoldBook>();
    //endregion-----------------------Var--------------------------//

    //region -----------------------Life Cycle--------------------------//
    BroadcastReceiver bookIsDownloaded = new BroadcastReceiver() {
        // Registered in onResume and unregistered in onPause, so it only runs while the fragment
        // is resumed; it refreshes only when the fragment is attached and MainActivity reports a
        // network.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null) {
                if (MainActivity.isNetworkAvailable(getActivity(), true))
                    updateUi();
            }
        }
    };

    public LibraryDashboard() {
    }

    /**
     * The flag goes straight into the field; the Bundle attached as arguments holds nothing.
     */
    public static LibraryDashboard newInstance(boolean backFromPayment) {
        LibraryDashboard fragment = new LibraryDashboard();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        fragment.backFromPayment = backFromPayment;

        return fragment;
    }

    boolean backFromPayment = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_library_dashboard, container, false);
        ReadingBookLayout = (RelativeLayout) v.findViewById(R.id.relativeLayout);
        recyclerView = (RecyclerView) v.findViewById(R.id.rowOfTopBookInDashLibrary);
        listOfLibraryTypes = (ListView) v.findViewById(R.id.listOfLibraryTypes);
        noBook = (TextView) v.findViewById(R.id.noBook);
        noBook.setTypeface(MainActivity.font_app3(getActivity()));
        // Must run before createRowsTypeLib, whose adapter reads the list sizes in its field
        // initializers, and before createTopBooks, which slices allReadingBooks.
        initBooks();
        createRowsTypeLib();
        createTopBooks();
        return v;
    }

    //region -----------------------createViews--------------------------//
    private void initBooks() {
        allHasReadBooks = getHasReadBooks();
        // allMyBooks has to be reloaded before the next line, because the download list is
        // filtered from it; swapping them would filter the previous load.
        allMyBooks = getAllMyBooks();
        allReadingBooks = getReadingBooks();
        allMyDownloadBooks = getAllMyDownloadBooks();
    }

    private void createTopBooks() {
        // Receives a subList view of at most three items, not a copy.
        topReadingBooksAdapter = new AdapterRecycleTypeForTopReadingBooks(getActivity(), getTopReadingBooks(), R.layout.adapter_layout_card_grid_store_multishelf, false);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));
        recyclerView.setAdapter(topReadingBooksAdapter);
    }

    public void setFragment(final Fragment fragment) {
        // The Handler binds to the calling thread's looper, which is the UI thread in the click
        // handler. Posting defers the transaction until the current click callback has returned.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container, fragment);
                // The back stack entry lets Back return to this dashboard instead of leaving the
                // section.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void createRowsTypeLib() {
        listOfLibraryTypesAdapter = new listOfLibraryTypesAdapter();
        listOfLibraryTypes.setAdapter(listOfLibraryTypesAdapter);
        listOfLibraryTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match the order of titles in listOfLibraryTypesAdapter: 0 reading, 1
                // downloaded, 2 read, 3 wish list, 4 all books. Reordering one requires reordering
                // the other.
                switch (position) {

                    case 0:
                        setFragment(Library.newInstance(allReadingBooks, AdapterForGridInLibrary.Type.allReadingBooks));
                        ((MainActivity) getActivity()).titleOfSection.setText("کتاب های در حال مطالعه");
                        ((MainActivity) getActivity()).currentViewMode = MainActivity.PageMode.readingBooks;
                        break;
                    case 1:
                        setFragment(Library.newInstance(allMyDownloadBooks, AdapterForGridInLibrary.Type.allMyDownloadBooks));
                        ((MainActivity) getActivity()).titleOfSection.setText(getString(R.string.allMyDownlaodBooks));
                        ((MainActivity) getActivity()).currentViewMode = MainActivity.PageMode.downloadBppks;
                        break;
                    case 2:
                        setFragment(Library.newInstance(allHasReadBooks, AdapterForGridInLibrary.Type.allHasReadBooks));
                        ((MainActivity) getActivity()).titleOfSection.setText("کتاب های خوانده شده");
                        ((MainActivity) getActivity()).currentViewMode = MainActivity.PageMode.readBooks;
                        break;
                    case 3:
                        // The wish list needs a logged-in user. Otherwise the login dialog is
                        // shown and its callback opens the same favorites screen once login
                        // succeeds.
                        if (!ConfigClass.isUserLogged(getActivity())) {
                            LoginDialog loginDialog = new LoginDialog(getActivity());
                            loginDialog.showDialog();
                            loginDialog.userIsLogin = new LoginDialog.UserIsLogin() {
                                @Override
                                public void userIsLogin() {
                                    setFragment(Favorites.newInstance(getAllFavBooks()));
                                    ((MainActivity) getActivity()).titleOfSection.setText(getString(R.string.wishBooks));
                                    ((MainActivity) getActivity()).currentViewMode = MainActivity.PageMode.wishListBooks;
                                }
                            };
                        } else {
                            setFragment(Favorites.newInstance(getAllFavBooks()));
                            ((MainActivity) getActivity()).titleOfSection.setText(getString(R.string.wishBooks));
                            ((MainActivity) getActivity()).currentViewMode = MainActivity.PageMode.wishListBooks;
                        }
                        break;
                    case 4:
                        setFragment(Library.newInstance(allMyBooks, AdapterForGridInLibrary.Type.allMyBooks));
                        ((MainActivity) getActivity()).titleOfSection.setText(getString(R.string.allMyBooks));
                        ((MainActivity) getActivity()).currentViewMode = MainActivity.PageMode.allBooks;
                        break;
                }
            }
        });
    }

    //endregion
    @Override
    public void onResume() {
        super.onResume();
        fragmentIsShowing = true;
        //register receiver
        getActivity().registerReceiver(bookIsDownloaded, new IntentFilter(DownloadService.BOOK_DOWNLOADED_KEY));
        //register interface
        ((MainActivity) getActivity()).synBooksInterface = new MainActivity.SyncBooksInterface() {
            @Override
            public void synBooksDone() {
                updateUi();
            }

            @Override
            public void syncBooksFailed() {
            }
        };
        // Refreshes on every resume, because the books may have changed on the screens opened from
        // here.
        updateUi();
        showHelp();
    }


    public void showHelp() {
        // The help overlay is only considered while the activity's mode is the library page.
        if (((MainActivity) getActivity()).currentViewMode == MainActivity.PageMode.library) {
            android.os.Handler handler = new android.os.Handler();
            // The 500 ms delay lets layout place ReadingBookLayout before its position is read.
            // The flag check drops the help if the fragment was paused in the meantime.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!fragmentIsShowing) return;
                    // Returns true once help has been shown. The first call stores the flag and
                    // returns false, so the overlay appears only once per activity preferences.
                    if (isFirstTimeHelp_readingBook()) return;
                    int[] location = new int[2];
                    ReadingBookLayout.getLocationInWindow(location);
                    float helpHeight;
                    // The (int) cast truncates the dimension before scaling. For example, 120.7px
                    // becomes 120 and then 180.0 for a logged-in user. Logged-out users get the
                    // notification image size instead.
                    if (ConfigClass.isUserLogged(getActivity()))
                        helpHeight = (int) getResources().getDimension(R.dimen.card_size_height_library) * 1.5f;
                    else helpHeight = getResources().getDimension(R.dimen.notif_image_size);
                    Intent i_readingBook = new Intent(getActivity(), ReadingBookHelpActivity.class);
                    i_readingBook.putExtra("x", location[0]);
                    // getLocationInWindow includes the status bar area, so its height is
                    // subtracted from y before handing it to the help activity.
                    i_readingBook.putExtra("y", location[1] - ConfigClass.getStatusBarHeight(getActivity()));
                    i_readingBook.putExtra("h", helpHeight);
                    // Started on the activity, so the result arrives at MainActivity with
                    // REQUEST_HELP rather than at this fragment.
                    getActivity().startActivityForResult(i_readingBook, MainActivity.REQUEST_HELP);


                }
            }, 500);
        }


    }

    public int ConvertDpToPixel(int dp) {
        // Scales by the logical density and rounds. For example, 10 dp at density 2.0 gives 20 px.
        return Math.round(dp * (getActivity().getResources().getDisplayMetrics().density));
    }

    public int ConvertDpToPx(int dp) {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        // Uses the physical horizontal dpi over DENSITY_DEFAULT (160) instead of the density
        // bucket. For example, xdpi 320 turns 10 dp into 20 px, which can differ from
        // ConvertDpToPixel on the same screen.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    //endregion

    //region -----------------------Update UI--------------------------//

    /**
     * this method update list of top 3 lastest book that reading
     * & updata list of library items
     */
    private void updateUi() {
        // Skips the work while paused. The sync callback set in onResume stays on the activity
        // after onPause and can still call in.
        if (fragmentIsShowing) {
            initBooks();
            // Null check covers a call arriving before createRowsTypeLib has built the adapter.
            if (listOfLibraryTypesAdapter != null)
                listOfLibraryTypesAdapter.updateCounts();
            topReadingBooksAdapter.setData(getTopReadingBooks());
            // With no books being read, the strip is hidden and the noBook text is shown in its
            // place.
            if (topReadingBooksAdapter.getItemCount() == 0) {
                noBook.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                noBook.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentIsShowing = false;
        // Unregisters the receiver registered in onResume. Skipping this would leak it and let it
        // fire on a paused fragment.
        getActivity().unregisterReceiver(bookIsDownloaded);
        if (gjr != null) gjr.cancelRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (gjr != null) gjr.cancelRequest();

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    //endregion


    //region -----------------------Get Data--------------------------//

    /**
     * get top reading book
     */
    List<HoldBook> getTopReadingBooks() {
        // Takes at most three items. For example, size 2 gives subList(0, 2) and size 5 gives
        // subList(0, 3). The result is a view backed by the current allReadingBooks object.
        return allReadingBooks.subList(0, allReadingBooks.size() < 4 ? allReadingBooks.size() : 3);
    }

    /**
     * get list of all reading book from dataBase
     */
    ArrayList<HoldBook> getReadingBooks() {
        // Each getter builds a new helper and reads a new list, so every call reflects the
        // database at that moment.
        BooksSQLiteHelper db = new BooksSQLiteHelper(getActivity());
        return db.getAllReadingBooks();
    }

    ArrayList<HoldBook> getHasReadBooks() {
        BooksSQLiteHelper db = new BooksSQLiteHelper(getActivity());
        return db.getAllHasReadBooks();
    }

    ArrayList<HoldBook> getAllMyBooks() {
        BooksSQLiteHelper db = new BooksSQLiteHelper(getActivity());
        return db.getAllBooks();
    }

    ArrayList<HoldBook> getAllMyDownloadBooks() {
        // Clearing first stops duplicates on repeated refreshes. Only books whose
        // bookIsDownloaded() is true are kept, from whatever allMyBooks holds at the time.
        allMyDownloadBooks.clear();
        for (HoldBook book : allMyBooks) {
            if (book.bookIsDownloaded()) {
                allMyDownloadBooks.add(book);
            }
        }
        return allMyDownloadBooks;
    }

    ArrayList<HoldBook> getAllFavBooks() {
        BooksSQLiteHelper db = new BooksSQLiteHelper(getActivity());
        return db.getAllFavBooks();
    }

    private boolean isFirstTimeHelp_readingBook() {
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        // Defaults to false when the key is absent, which means help has not run yet.
        boolean ranBefore_readingbook = preferences.getBoolean("ranBefore_readingbook", false);
        if (!ranBefore_readingbook) {
            // first time
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("ranBefore_readingbook", true);
            editor.apply();
        }
        // Returns the value read before the write, so the write only affects later calls.
        return ranBefore_readingbook;
    }
    //endregion

    //region -----------------------------------List Library Adapter-----------
    class listOfLibraryTypesAdapter extends BaseAdapter {
        /**
         * Five fixed titles whose order defines row positions. The initializers run when the
         * adapter is constructed and read the fragment's lists at that moment.
         */
        String[] titles = new String[]{"در حال مطالعه", getString(R.string.allMyDownlaodBooks), "خوانده شده", getString(R.string.wishBooks), getString(R.string.allMyBooks)};
        /**
         * Counts follow the same order as titles. The wish-list count comes from
         * ConfigClass.getFavCount while showing and otherwise from a full database read.
         */
        int[] values = new int[]{allReadingBooks.size(), allMyDownloadBooks.size(), allHasReadBooks.size(), fragmentIsShowing ? ConfigClass.getFavCount(getActivity()) : getAllFavBooks().size(), allMyBooks.size()};
        TextView title, value;

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler relies on position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View row = inflater.inflate(R.layout.item_of_list_library_types, parent, false);
            title = (TextView) row.findViewById(R.id.title);
            value = (TextView) row.findViewById(R.id.value);
            title.setTypeface(MainActivity.font_app3(getActivity()));
            value.setTypeface(MainActivity.font_app3(getActivity()));
            title.setText(titles[position]);
            // The count is converted by PersianClass.FarsiNumbers and then placed into the format
            // string before its unit text.
            value.setText(String.format("%s کتاب ", PersianClass.FarsiNumbers(String.valueOf(values[position]))));
            return row;
        }

        void updateCounts() {
            // Must build the same five counts in the same order as the initializer above, and
            // notifyDataSetChanged redraws the rows with them.
            values = new int[]{allReadingBooks.size(), allMyDownloadBooks.size(), allHasReadBooks.size(), fragmentIsShowing ? ConfigClass.getFavCount(getActivity()) : getAllFavBooks().size(), allMyBooks.size()};
            notifyDataSetChanged();
        }
    }

    //endregion


}
