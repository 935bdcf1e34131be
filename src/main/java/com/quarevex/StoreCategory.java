/*
 * Shows the store's category tree and sends the user to the store for the chosen category. The
 * top-level expandable list gets its rows from an adapter. Every listener looks up the clicked
 * item by id in the adapter's static hash_categories map. A child that has children of its own
 * opens in a second expandable list, which takes the place of the first. Clicking that list's
 * header row, or any row with an empty id, switches back. Any other choice goes to the host
 * MainActivity's showStore, and only after a network check passes.
 */
package com.quarevex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.adapter.AdapterForCategoryList;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.dorririx.GeneralJSONReader;

public class StoreCategory extends Fragment {

    ExpandableListView list_categories;
    ExpandableListView listView_level3;

    private FIDIBOAPIRequest req;
    GeneralJSONReader gjr;
    private boolean activityIsValid;

    /**
     * Id of the last category picked, set just before showStore is called.
     */
    String categorySelected = "";

    public static StoreCategory newInstance() {
        StoreCategory fragment = new StoreCategory();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Both overloads cast the host activity, so the fragment must be attached to a MainActivity.
     * The two-argument form also passes the item's parent id.
     */
    private void showStore(String categoryId) {
        ((MainActivity) getActivity()).showStore(categoryId);
    }

    private void showStore(String categoryId, String parentId) {
        ((MainActivity) getActivity()).showStore(categoryId, parentId);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_store_category, container, false);

        list_categories = (ExpandableListView) v.findViewById(R.id.list_categories);
        // Group indicators are drawn between x 0 and 10 pixels of each row.
        list_categories.setIndicatorBounds(0, 10);

        listView_level3 = (ExpandableListView) v.findViewById(R.id.listView_level3);
        // This list exists only in layouts that define it. It stays hidden until a child with
        // children is clicked in the top-level list.
        if (listView_level3 != null) {
            listView_level3.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    AdapterForCategoryList.ListItem currentItem = AdapterForCategoryList.hash_categories.get((int)id);
                    // Id -1, or an item whose id is empty, marks the row that leads back: it hides
                    // this list and shows the top-level one again.
                    if (id==-1 || currentItem.id.length() == 0)
                    {
                        listView_level3.setVisibility(View.GONE);
                        list_categories.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        categorySelected = currentItem.id;

                        // A negative id is opened together with the item's parent_id, and zero or
                        // positive ids are opened alone. For example, id "-3" with parent "12"
                        // calls showStore("-3", "12"). An id that is not numeric makes parseInt
                        // throw NumberFormatException.
                        if (Integer.parseInt(categorySelected) < 0)
                        {
                            if(MainActivity.isNetworkAvailable(getActivity(), true)) {
                                showStore(categorySelected, currentItem.parent_id);
                            }
                        }
                        else
                        {
                            if(MainActivity.isNetworkAvailable(getActivity(), true)) {
                                showStore(categorySelected);
                            }
                        }
                    }
                    // Returning true consumes the click, so this list never expands or collapses a
                    // group by itself.
                    return true;
                }
            });
        }

        if (list_categories != null) {
            // Built from an empty string, whereas the second-level adapter is built from the
            // clicked item.
            final AdapterForCategoryList adapter = new AdapterForCategoryList(getActivity(), "");

            list_categories.setAdapter(adapter);

            list_categories.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                            int childPosition, long id) {

                    AdapterForCategoryList.ListItem item = AdapterForCategoryList.hash_categories.get((int)id);

                    if (item != null) {

                        // An item with children is drilled into: a new adapter built from that
                        // item fills listView_level3, which replaces this list on screen.
                        if (item.children.size() > 0)
                        {
                            AdapterForCategoryList adapterLevel3 = new AdapterForCategoryList(getActivity(), item);

                            listView_level3.setAdapter(adapterLevel3);
                            listView_level3.setVisibility(View.VISIBLE);
                            list_categories.setVisibility(View.GONE);
                        }
                        else
                        {
                            categorySelected = item.id;
                            // Same id-sign rule as the header clicks in the second list: negative
                            // ids also pass parent_id.
                            if (Integer.parseInt(categorySelected) < 0)
                            {
                                if(MainActivity.isNetworkAvailable(getActivity(), true)) {
                                    showStore(categorySelected, item.parent_id);
                                }
                            }
                            else
                            {
                                if(MainActivity.isNetworkAvailable(getActivity(), true)) {
                                    showStore(categorySelected);
                                }
                            }
                        }

                        Log.d("child", item.title);
                        // Returns false when the id has no entry in hash_categories, which leaves
                        // the click to the default handling.
                        return true;
                    } else
                        return false;
                }
            });

            list_categories.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    AdapterForCategoryList.ListItem item = AdapterForCategoryList.hash_categories.get((int)id);
                    // Only childless groups open the store. Groups with children, or ids missing
                    // from the map, return false so the list expands or collapses them as usual.
                    if (item != null && item.children.size() == 0)
                    {
                        categorySelected = item.id;

                        // Unlike child clicks, a group's id sign is never checked. A group whose
                        // color differs from COLOR_CATEGORY opens its parent category instead of itself.
                        if (item.color != AdapterForCategoryList.COLOR_CATEGORY)
                            categorySelected = item.parent_id;

                        if (MainActivity.isNetworkAvailable(getActivity(), true))

                        {
                            showStore(categorySelected);
                        }

                        Log.d("child", item.title);
                        return true;
                    } else{
                        return false;
                    }
                }
            });

            list_categories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
        }

        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
        activityIsValid = true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        activityIsValid = false;
        // Any request held in gjr is cancelled when the fragment leaves the foreground, and
        // onDestroy cancels it as well.
        if (gjr != null)
            gjr.cancelRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gjr != null)
            gjr.cancelRequest();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
