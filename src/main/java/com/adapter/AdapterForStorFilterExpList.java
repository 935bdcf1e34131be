/*
 * Builds a two-level expandable category filter list from a JSON category tree, where each
 * top-level entry becomes a group and its direct "rows" become that group's child rows. The tree
 * lives in a static field shared by every instance. It is first filled from a built-in literal,
 * then from a copy cached in shared preferences, and a web request started by the same method may
 * replace it and re-cache it. Building a ListItem also registers it, and every descendant, in a
 * static id map, which getCategoryTitle later reads. Selection highlighting comes from the static
 * SelectedGroup and SelectedChild positions.
 */
package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.dorririx.SuperInterfaceListener;
import com.model.StaticStringClass;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group and child rows are ListItem objects. Their string ids are parsed as signed decimal
 * integers when the list asks for row ids.
 */
public class AdapterForStorFilterExpList extends BaseExpandableListAdapter {

	private Activity activity;
	private String    parent_category_id;
	/**
	 * Holds only the top-level ListItems. Each one carries its own nested children.
	 */
	private ArrayList<ListItem> list = new ArrayList<ListItem>();
	private LayoutInflater inflater;
	private View convertView;
	/**
	 * Static and overwritten by every constructor call, so the anonymous callback in
	 * readCategoryTree reads preferences through the most recently stored context.
	 */
	static Context context;
	/**
	 * Shared tree that every adapter instance builds from. It is null only until the first
	 * readCategoryTree call assigns it.
	 */
	public static JSONArray category_tree;
	private static GeneralJSONReader gjr_categories;
	/**
	 * Maps each parsed category id to its ListItem, across every level of the tree. A later item
	 * with the same id replaces the earlier entry, and nothing here ever clears the map.
	 */
	public static HashMap<Integer,ListItem> hash_categories = new HashMap<Integer,ListItem>();
	/**
	 * Both default to -1, so no child is highlighted until both are set to a real group and child
	 * position.
	 */
	public static int SelectedGroup = -1;
	public static int SelectedChild= -1;
	
	/**
	 * Loads the shared tree on first use only. If it is still null after loading, the adapter
	 * stays empty and reports zero groups. Otherwise each top-level JSON object becomes a group,
	 * and an entry whose fields fail to parse is logged and skipped.
	 */
	public AdapterForStorFilterExpList(Activity act,String parentCategoryId){
		activity = act;
		context = act;
		inflater = activity.getLayoutInflater();
		parent_category_id = parentCategoryId;
		if(category_tree==null) {
			readCategoryTree(act);
			if(category_tree==null) return;
		}
		
		// The empty-string check keeps Integer.parseInt from throwing on a blank parent id; for
		// example, "" yields -1.
		int parent_category_id_int = parent_category_id.length()>0 ? Integer.parseInt(parent_category_id):-1;
		
		list.clear();
		
		for(int i=0;i<category_tree.length();i++) {
			try {
				// A null parent marks this as a top-level item, giving it an empty parent_id. The
				// ListItem constructor also recurses into "rows" and fills hash_categories.
				ListItem item = new ListItem(category_tree.getJSONObject(i),null);
				list.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * Sets the tree in three steps, each overriding the one before. The built-in literal goes in
	 * first, then the cached string if the preference key exists, then the server's tree whenever
	 * the success callback runs. Every exception is caught and logged, so callers only see
	 * whichever tree category_tree holds when this returns.
	 */
	public static void readCategoryTree(Context context) {
		try {
			// Built-in tree, replaced by the cached one and then by the server's answer
			category_tree = new JSONArray("[{\"id\":\"185\",\"title\":\" English Books\",\"rows\":[{\"id\":\"-185\",\"title\":\"همه\",\"rows\":[]},{\"id\":\"187\",\"title\":\"Fiction\",\"rows\":[{\"id\":\"-187\",\"title\":\"همه\",\"rows\":[]},{\"id\":\"219\",\"title\":\"Action & Adventure\",\"rows\":[]},{\"id\":\"237\",\"title\":\"Biographical\",\"rows\":[]},{\"id\":\"248\",\"title\":\"Children's literature\",\"rows\":[]},{\"id\":\"200\",\"title\":\"Christian \",\"rows\":[]},{\"id\":\"199\",\"title\":\"Classics\",\"rows\":[]},{\"id\":\"242\",\"title\":\"Comedy\",\"rows\":[]},{\"id\":\"240\",\"title\":\"Drama\",\"rows\":[]},{\"id\":\"234\",\"title\":\"Dystopia and uchronia\",\"rows\":[]},{\"id\":\"198\",\"title\":\"Erotica \",\"rows\":[]},{\"id\":\"238\",\"title\":\"Erotica\",\"rows\":[]},{\"id\":\"247\",\"title\":\"Espionage\",\"rows\":[]},{\"id\":\"221\",\"title\":\"Fairy Tales\",\"rows\":[]},{\"id\":\"194\",\"title\":\"Fantasy \",\"rows\":[]},{\"id\":\"222\",\"title\":\"Folk Tales & Mythology\",\"rows\":[]},{\"id\":\"233\",\"title\":\"Ghost\",\"rows\":[]},{\"id\":\"241\",\"title\":\"Gothic\",\"rows\":[]},{\"id\":\"197\",\"title\":\"Historical \",\"rows\":[]},{\"id\":\"231\",\"title\":\"Horror\",\"rows\":[]},{\"id\":\"227\",\"title\":\"Humorous\",\"rows\":[]},{\"id\":\"191\",\"title\":\"Juvenile & Young Adult \",\"rows\":[]},{\"id\":\"193\",\"title\":\"Literary \",\"rows\":[]},{\"id\":\"245\",\"title\":\"Medical\",\"rows\":[]},{\"id\":\"251\",\"title\":\"Modern - <1799\",\"rows\":[]},{\"id\":\"192\",\"title\":\"Mystery & Detective \",\"rows\":[]},{\"id\":\"220\",\"title\":\"Occult & Supernatural\",\"rows\":[]},{\"id\":\"202\",\"title\":\"Poetry \",\"rows\":[]},{\"id\":\"189\",\"title\":\"Romance\",\"rows\":[]},{\"id\":\"195\",\"title\":\"Science Fiction \",\"rows\":[]},{\"id\":\"201\",\"title\":\"Short Stories \",\"rows\":[]},{\"id\":\"239\",\"title\":\"Suspense\",\"rows\":[]},{\"id\":\"225\",\"title\":\"Thrillers\",\"rows\":[]},{\"id\":\"249\",\"title\":\"Time travel\",\"rows\":[]},{\"id\":\"244\",\"title\":\"Tragedy\",\"rows\":[]},{\"id\":\"236\",\"title\":\"Travel writing\",\"rows\":[]},{\"id\":\"218\",\"title\":\"War & Military\",\"rows\":[]},{\"id\":\"203\",\"title\":\"Westerns\",\"rows\":[]}]},{\"id\":\"366\",\"title\":\"Free Books\",\"rows\":[]},{\"id\":\"188\",\"title\":\"Non-Fiction\",\"rows\":[{\"id\":\"-188\",\"title\":\"همه\",\"rows\":[]},{\"id\":\"213\",\"title\":\"Arts \",\"rows\":[]},{\"id\":\"209\",\"title\":\"Biography & autobiography \",\"rows\":[]},{\"id\":\"190\",\"title\":\"Business & economics \",\"rows\":[]},{\"id\":\"212\",\"title\":\"Computers \",\"rows\":[]},{\"id\":\"216\",\"title\":\"Cooking \",\"rows\":[]},{\"id\":\"214\",\"title\":\"Education and Study aids\",\"rows\":[]},{\"id\":\"215\",\"title\":\"Esotericism, Occult \",\"rows\":[]},{\"id\":\"250\",\"title\":\"Free Enterprise\",\"rows\":[]},{\"id\":\"207\",\"title\":\"Health & fitness \",\"rows\":[]},{\"id\":\"205\",\"title\":\"History\",\"rows\":[]},{\"id\":\"208\",\"title\":\"Human Science \",\"rows\":[]},{\"id\":\"246\",\"title\":\"Humor\",\"rows\":[]},{\"id\":\"228\",\"title\":\"Language arts & disciplines\",\"rows\":[]},{\"id\":\"223\",\"title\":\"Literary essay\",\"rows\":[]},{\"id\":\"210\",\"title\":\"Nature, recreation and sports\",\"rows\":[]},{\"id\":\"243\",\"title\":\"Personal Memoirs\",\"rows\":[]},{\"id\":\"226\",\"title\":\"Philosophy\",\"rows\":[]},{\"id\":\"229\",\"title\":\"Political science\",\"rows\":[]},{\"id\":\"232\",\"title\":\"Psychology\",\"rows\":[]},{\"id\":\"206\",\"title\":\"Religion\",\"rows\":[]},{\"id\":\"211\",\"title\":\"Science and Technics \",\"rows\":[]},{\"id\":\"204\",\"title\":\"Social science \",\"rows\":[]},{\"id\":\"224\",\"title\":\"Travel\",\"rows\":[]}]}]},{\"id\":\"379\",\"title\":\" کتاب های رایگان\",\"rows\":[]},{\"id\":\"375\",\"title\":\" کمتر از ۱۰۰۰ تومان\",\"rows\":[]},{\"id\":\"376\",\"title\":\" کمتر از ۲۰۰۰ تومان\",\"rows\":[]},{\"id\":\"381\",\"title\":\" مجلات\",\"rows\":[{\"id\":\"382\",\"title\":\"بخارا\",\"rows\":[]}]},{\"id\":\"300\",\"title\":\"آموزش\",\"rows\":[{\"id\":\"-300\",\"title\":\"همه\",\"rows\":[]},{\"id\":\"301\",\"title\":\"آشپزی\",\"rows\":[]},{\"id\":\"302\",\"title\":\"زبان آموزی\",\"rows\":[]},{\"id\":\"377\",\"title\":\"نگهداری حیوانات\",\"rows\":[]}]},{\"id\":\"348\",\"title\":\"ادبیات\",\"rows\":[{\"id\":\"-348\",\"title\":\"همه\",\"rows\":[]},{\"id\":\"317\",\"title\":\"داستانی\",\"rows\":[{\"id\":\"-317\",\"title\":\"همه\",\"rows\":[]},{\"id\":\"318\",\"title\":\"ایرانی\",\"rows\":[]},{\"id\":\"319\",\"title\":\"خارجی\",\"rows\":[]},{\"id\":\"320\",\"title\":\"داستان کوتاه\",\"rows\":[]},{\"id\":\"305\",\"title\":\"داستان‌نویسی\",\"rows\":[]},{\"id\":\"373\",\"title\":\"فانتزی\",\"rows\":[]}]},{\"id\":\"332\",\"title\":\"شعر\",\"rows\":[{\"id\":\"-332\",\"title\":\"همه\",\"rows\":[]},{\"id\":\"333\",\"title\":\"شعر جهان\",\"rows\":[]},{\"id\":\"334\",\"title\":\"شعر کلاسیک ایران\",\"rows\":[]},{\"id\":\"335\",\"title\":\"شعر معاصر ایران\",\"rows\":[]}]},{\"id\":\"357\",\"title\":\"متون کهن\",\"rows\":[]},{\"id\":\"347\",\"title\":\"نقد ادبی\",\"rows\":[]},{\"id\":\"370\",\"title\":\"نمایشی\",\"rows\":[{\"id\":\"-370\",\"title\":\"همه\",\"rows\":[]},{\"id\":\"321\",\"title\":\"فیلمنامه\",\"rows\":[]},{\"id\":\"359\",\"title\":\"فیلمنامه‌ نویسی\",\"rows\":[]},{\"id\":\"322\",\"title\":\"نمایشنامه\",\"rows\":[]}]}]},{\"id\":\"306\",\"title\":\"اسطوره\",\"rows\":[]},{\"id\":\"308\",\"title\":\"اقتصاد\",\"rows\":[]},{\"id\":\"309\",\"title\":\"ایران شناسی\",\"rows\":[]},{\"id\":\"310\",\"title\":\"تاریخ\",\"rows\":[{\"id\":\"-310\",\"title\":\"همه\",\"rows\":[]},{\"id\":\"360\",\"title\":\"تاریخ ادبیات\",\"rows\":[]},{\"id\":\"311\",\"title\":\"جهان\",\"rows\":[]},{\"id\":\"313\",\"title\":\"کهن\",\"rows\":[]},{\"id\":\"312\",\"title\":\"معاصر\",\"rows\":[]}]},{\"id\":\"314\",\"title\":\"حقوق\",\"rows\":[]},{\"id\":\"315\",\"title\":\"خاطرات و سفرنامه‌ها\",\"rows\":[]},{\"id\":\"316\",\"title\":\"خانواده\",\"rows\":[]},{\"id\":\"324\",\"title\":\"دین\",\"rows\":[{\"id\":\"378\",\"title\":\"علوم قرآنی\",\"rows\":[]}]},{\"id\":\"325\",\"title\":\"روانشناسی\",\"rows\":[{\"id\":\"-325\",\"title\":\"همه\",\"rows\":[]},{\"id\":\"328\",\"title\":\"تربیتی\",\"rows\":[]},{\"id\":\"327\",\"title\":\"مدیریت\",\"rows\":[]},{\"id\":\"326\",\"title\":\"موفقیت\",\"rows\":[]}]},{\"id\":\"368\",\"title\":\"زبان‌شناسی\",\"rows\":[]},{\"id\":\"329\",\"title\":\"زنان و فمینیسم\",\"rows\":[]},{\"id\":\"353\",\"title\":\"زندگی‌نامه\",\"rows\":[{\"id\":\"-353\",\"title\":\"همه\",\"rows\":[]},{\"id\":\"363\",\"title\":\"دانشمندان\",\"rows\":[]},{\"id\":\"362\",\"title\":\"مردان سیاست\",\"rows\":[]},{\"id\":\"361\",\"title\":\"نویسنده ها\",\"rows\":[]},{\"id\":\"380\",\"title\":\"ورزشکاران\",\"rows\":[]},{\"id\":\"364\",\"title\":\"هنرمندان\",\"rows\":[]}]},{\"id\":\"369\",\"title\":\"سبک زندگی\",\"rows\":[]},{\"id\":\"330\",\"title\":\"سلامت\",\"rows\":[]},{\"id\":\"336\",\"title\":\"عرفان\",\"rows\":[]},{\"id\":\"337\",\"title\":\"علم\",\"rows\":[]},{\"id\":\"338\",\"title\":\"علوم اجتماعی\",\"rows\":[]},{\"id\":\"354\",\"title\":\"علوم سیاسی\",\"rows\":[]},{\"id\":\"339\",\"title\":\"فرهنگ مردم و طنز\",\"rows\":[]},{\"id\":\"340\",\"title\":\"فلسفه\",\"rows\":[]},{\"id\":\"341\",\"title\":\"کودک و نوجوان\",\"rows\":[]},{\"id\":\"342\",\"title\":\"گردشگری\",\"rows\":[]},{\"id\":\"343\",\"title\":\"مدیریت\",\"rows\":[]},{\"id\":\"345\",\"title\":\"مرجع\",\"rows\":[]},{\"id\":\"349\",\"title\":\"مصاحبه‌ها\",\"rows\":[{\"id\":\"-349\",\"title\":\"همه\",\"rows\":[]},{\"id\":\"350\",\"title\":\"شخصیت ادبی\",\"rows\":[]},{\"id\":\"351\",\"title\":\"شخصیت سیاسی\",\"rows\":[]}]},{\"id\":\"355\",\"title\":\"هنر\",\"rows\":[{\"id\":\"-355\",\"title\":\"همه\",\"rows\":[]},{\"id\":\"356\",\"title\":\"تاریخ هنر\",\"rows\":[]},{\"id\":\"331\",\"title\":\"سینما و نمایش\",\"rows\":[]},{\"id\":\"344\",\"title\":\"معماری\",\"rows\":[]},{\"id\":\"346\",\"title\":\"موسیقی\",\"rows\":[]},{\"id\":\"304\",\"title\":\"هنر کاربردی\",\"rows\":[]}]}]");
			
			SharedPreferences pref = context.getSharedPreferences("fennodor", Context.MODE_PRIVATE);
			if(pref.contains("category_tree")==true) {
				String sct = pref.getString("category_tree", "");
				// A cached value that is not valid JSON throws here. That skips the web request
				// below, but the built-in tree stays assigned.
				category_tree = new JSONArray(sct);
			}
			FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(context, StaticStringClass.CATEGORY_TREE, true);
			// The session value is sent as a request parameter so the category tree request is
			// tied to the current or cached session.
			req.addParam("session", ConfigClass.getSessionOrCachedSession(context));
			String url = ConfigClass.getURLFromRequest(req);
			gjr_categories = new GeneralJSONReader(context, url, "tree", "category_tree",false);
			gjr_categories.isEncrypted=true;
			gjr_categories.theFENNODORRequest=req;
			// Replaces the tree only when the response's "error" string is empty. The current tree
			// is written back to preferences either way, so a failed request just re-saves the
			// existing tree. A missing "error" or "output" key throws JSONException, which is
			// logged, and then nothing is saved.
			gjr_categories.superInterfaceListener = new SuperInterfaceListener(){
				@Override
				public void onSuccessJSONObject(JSONObject object) {
					try {
						if (object.getString("error").length() == 0) {
							JSONObject jo_output = object.getJSONObject("output");
							category_tree = jo_output.getJSONArray("tree");
						}
						SharedPreferences pref = context.getSharedPreferences("fennodor", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("category_tree", category_tree.toString());
						editor.apply();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onError() {
				}
			};
			gjr_categories.readDataFromWeb(false, false);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Throws IndexOutOfBoundsException for positions outside the list. Callers are expected to
		// stay within getGroupCount and getChildrenCount.
		return list.get(groupPosition).children.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids may be negative. For example, "-187" gives -187 and "219" gives 219. A
		// non-numeric id throws NumberFormatException.
		return Integer.parseInt(list.get(groupPosition).children.get(childPosition).id);
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ListItem child = (ListItem) getChild(groupPosition, childPosition);
		String children = child.title;
 
		// A fresh view is inflated on every call and the recycled convertView is ignored. Because
		// of this, the highlight state set below never leaks from a reused row into a row that
		// should look plain.
		convertView = inflater.inflate(R.layout.layout_of_store_filter_listrow_child, null);
		convertView.setClickable(false);
		TextView lbl_title = (TextView) convertView.findViewById(R.id.lbl_title);
		lbl_title.setText(children);
		lbl_title.setTypeface(MainActivity.font_app3(activity));
		ImageView img_b = (ImageView) convertView.findViewById(R.id.img_b);
		// The highlight needs both positions to match. For example, with SelectedGroup 2 and
		// SelectedChild 0, only child 0 of group 2 gets the colored title and the visible marker
		// image.
		if (SelectedChild == childPosition && SelectedGroup == groupPosition) {
			lbl_title.setTextColor(context.getResources().getColor(R.color.book_loading_book));
			img_b.setVisibility(View.VISIBLE);
		}
		return convertView;
		
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// An empty id maps to -1 instead of letting parseInt throw. Top-level ids come from JSON,
		// so a group id of "300" yields 300.
		return list.get(groupPosition).id.length() == 0 ? -1:Integer.parseInt(list.get(groupPosition).id);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,  View convertView, ViewGroup parent) {
		// Like the child rows, group rows are inflated anew on every call, so the indicator
		// visibility set below is always set from scratch.
		convertView = inflater.inflate(R.layout.layout_of_store_filter_listrow_group, null);
		ListItem group = (ListItem) getGroup(groupPosition);
		TextView titel = (TextView) convertView.findViewById(R.id.lbl_filter_title);
		titel.setText(group.title);
		titel.setTypeface(MainActivity.font_app3(activity));
		ImageView img_g = (ImageView) convertView.findViewById(R.id.img_filter_group);
		// The indicator only appears for groups with child rows, and it flips between up and down
		// with the expanded state. INVISIBLE rather than GONE keeps the title in the same position
		// for groups without children.
		if (group.children.size() != 0) {
			img_g.setVisibility(View.VISIBLE);
			if (isExpanded) img_g.setImageResource(R.drawable.drillup);
			else img_g.setImageResource(R.drawable.drilldown);
		}
		else img_g.setVisibility(View.INVISIBLE);
		return convertView;

	}

	@Override
	public boolean hasStableIds() {
		// Returning false tells the list view not to rely on row ids to keep expansion or
		// selection across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Looks up the title among every registered item, not only the two levels shown. It returns an
	 * empty string for unknown ids. The argument must be a decimal integer string, or parseInt
	 * throws before the lookup; for example, "318" returns that item's title once the tree has
	 * been built.
	 */
	public static CharSequence getCategoryTitle(String category) {
		return hash_categories.containsKey(Integer.parseInt(category)) ? hash_categories.get(Integer.parseInt(category)).title:"";
	}
	
	/**
	 * Tree node for one category. parent and parent_id link back up, and children holds the direct
	 * sub-rows.
	 */
	public static class ListItem {
		public  String title;
		public  String id;
		public  String parent_id;
		public  final List<ListItem> children = new ArrayList<ListItem>();
		ListItem parent;
		
		/**
		 * Builds a standalone item. Unlike the JSON constructor, it leaves parent null, adds no
		 * children and does not register the item in hash_categories.
		 */
		public ListItem (String _title, String _id, String _parent_id){
			title = _title;
			id = _id;
			parent_id = _parent_id;
		}
		
		/**
		 * Recursively builds the item's whole subtree. Each node is put into hash_categories
		 * before its rows are read. So if "rows" is missing or malformed, the node stays
		 * registered with no children, and the JSONException is logged.
		 */
		public ListItem(JSONObject o,ListItem parent){
			try {
				title = o.getString("title");
				id = o.getString("id");
				
				this.parent = parent;
				// Top-level items get an empty parent_id. Deeper items copy the parent's string
				// id, for example "187" for the children of the item with id "187".
				parent_id = parent==null ? "":parent.id;
				
				// An id that is not an integer throws NumberFormatException, which this catch
				// block does not handle, so it propagates out of the constructor.
				int iid = Integer.parseInt(id);
				
				hash_categories.put(iid, this);
				
				JSONArray row_array = o.getJSONArray("rows");
				int row_count = row_array.length();
				
				if(row_count>0) {
		            for(int q=0; q< row_count; q++) {
		            	JSONObject c = row_array.getJSONObject(q);
		            	// Passing this as the parent links each child back to its owner and
		            	// registers it in the shared map, however deep the nesting goes.
		            	children.add(new ListItem(c,this));
		            }	
	            }
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
