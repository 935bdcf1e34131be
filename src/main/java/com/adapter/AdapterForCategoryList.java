package com.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.dorririx.SuperInterfaceListener;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.model.StaticStringClass;
import com.soldaria.MainActivity;
import com.soldaria.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The store's category tree for StoreCategory. The top level shows the categories as groups with
 * their sub-categories as children, from the tree of category.tree (the tree last received is
 * shown at once and kept in the preferences, where AdapterForStorFilterExpList keeps it too). The
 * third level is an adapter of one category: a back row (empty id, group id -1) and then its
 * sub-categories as groups. Every item is registered in hash_categories under its numeric id,
 * which is also its row id. A negative id is the "all" row of the category of the same positive
 * id (its parent), and has its own colour.
 */
public class AdapterForCategoryList extends BaseExpandableListAdapter {

    /** The colour of an ordinary category; StoreCategory tells the other rows by it. */
    public static final int COLOR_CATEGORY = 10066329;
    /** The colour of an "all" row. */
    public static final int COLOR_ALL = 0x1E88E5;

    public static HashMap<Integer, ListItem> hash_categories = new HashMap<Integer, ListItem>();

    private FragmentActivity activity;
    private LayoutInflater inflater;
    private ArrayList<ListItem> groups = new ArrayList<ListItem>();
    private String parentId = "";
    private boolean thirdLevel = false;
    private GeneralJSONReader gjr;

    /**
     * The tree under parentId ("" for the whole tree), refreshed from the server.
     */
    public AdapterForCategoryList(FragmentActivity activity, String parentId) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.parentId = parentId == null ? "" : parentId;
        JSONArray tree = AdapterForStorFilterExpList.category_tree;
        if (tree == null) {
            tree = cachedTree(activity);
        }
        if (tree != null) {
            setTree(tree);
        }
        readTreeFromServer();
    }

    /**
     * The third level: item's sub-categories after a back row.
     */
    public AdapterForCategoryList(FragmentActivity activity, ListItem item) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.thirdLevel = true;
        groups.add(new ListItem(activity.getString(R.string.jump_to_parent_category), "", item.id));
        groups.addAll(item.children);
    }

    private static JSONArray cachedTree(Context context) {
        SharedPreferences pref = context.getSharedPreferences("fennodor", Context.MODE_PRIVATE);
        try {
            String saved = pref.getString("category_tree", "");
            return saved.length() > 0 ? new JSONArray(saved) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private void setTree(JSONArray tree) {
        ArrayList<ListItem> top = new ArrayList<ListItem>();
        for (int i = 0; i < tree.length(); i++) {
            JSONObject o = tree.optJSONObject(i);
            if (o != null) {
                top.add(new ListItem(o, null));
            }
        }
        groups = top;
        if (parentId.length() > 0) {
            ListItem parent = hash_categories.get(Integer.parseInt(parentId));
            groups = parent == null ? new ArrayList<ListItem>() : new ArrayList<ListItem>(parent.children);
        }
    }

    private void readTreeFromServer() {
        try {
            FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(activity, StaticStringClass.CATEGORY_TREE, true);
            req.addParam("session", ConfigClass.getSessionOrCachedSession(activity));
            gjr = new GeneralJSONReader(activity, ConfigClass.getURLFromRequest(req), "tree", "category_tree", true);
            gjr.isEncrypted = true;
            gjr.theFENNODORRequest = req;
            gjr.superInterfaceListener = new SuperInterfaceListener() {
                @Override
                public void onSuccessJSONObject(JSONObject object) {
                    try {
                        JSONArray tree = object.getJSONObject("output").getJSONArray("tree");
                        AdapterForStorFilterExpList.category_tree = tree;
                        activity.getSharedPreferences("fennodor", Context.MODE_PRIVATE).edit()
                                .putString("category_tree", tree.toString()).apply();
                        setTree(tree);
                        notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError() {
                }
            };
            gjr.readDataFromWeb(false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // On the third level every row is a group that opens the store, so none expands.
        return thirdLevel ? 0 : groups.get(groupPosition).children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return rowId(groups.get(groupPosition));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return rowId(groups.get(groupPosition).children.get(childPosition));
    }

    private static long rowId(ListItem item) {
        return item.id.length() == 0 ? -1 : Integer.parseInt(item.id);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listrow_group, parent, false);
        }
        ListItem item = groups.get(groupPosition);
        TextView title = (TextView) convertView.findViewById(R.id.lbl_title);
        ImageView icon = (ImageView) convertView.findViewById(R.id.img_group);
        title.setText(item.title);
        title.setTypeface(MainActivity.font_app3(activity));
        setTitleColor(title, item);
        // The list's own group indicator marks the groups that expand; only the back row gets an arrow.
        icon.setVisibility(item.id.length() == 0 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listrow_details, parent, false);
        }
        ListItem item = groups.get(groupPosition).children.get(childPosition);
        TextView title = (TextView) convertView.findViewById(R.id.lbl_title);
        ImageView more = (ImageView) convertView.findViewById(R.id.img_b);
        title.setText(item.title);
        title.setTypeface(MainActivity.font_app3(activity));
        setTitleColor(title, item);
        // A sub-category with its own sub-categories opens the third level.
        more.setVisibility(item.children.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private void setTitleColor(TextView title, ListItem item) {
        if (item.color == COLOR_CATEGORY) {
            title.setTextColor(activity.getResources().getColor(R.color.dark_gray_v6));
        } else {
            title.setTextColor(0xFF000000 | item.color);
        }
    }

    public static class ListItem {
        public String title;
        public String id;
        public String parent_id;
        public final List<ListItem> children = new ArrayList<ListItem>();
        public int color = COLOR_CATEGORY;

        ListItem(String title, String id, String parent_id) {
            this.title = title;
            this.id = id;
            this.parent_id = parent_id;
        }

        /**
         * An item of the tree and, recursively, its "rows"; each is put in hash_categories.
         */
        ListItem(JSONObject o, ListItem parent) {
            title = o.optString("title");
            id = o.optString("id");
            parent_id = parent == null ? "" : parent.id;
            int iid = Integer.parseInt(id);
            if (iid < 0) {
                color = COLOR_ALL;
            }
            hash_categories.put(iid, this);
            JSONArray rows = o.optJSONArray("rows");
            if (rows != null) {
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.optJSONObject(i);
                    if (row != null) {
                        children.add(new ListItem(row, this));
                    }
                }
            }
        }
    }
}
