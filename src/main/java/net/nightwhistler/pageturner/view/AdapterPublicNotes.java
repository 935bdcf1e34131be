/*
 * Builds one list row per highlight, showing its quoted text, note and shortened user name, and
 * passes row taps to the optional listener in itemClicked. The adapter keeps the caller's list,
 * and count, item lookup, binding and clicks all read that same list. While itemClicked is null,
 * taps do nothing.
 */
package net.nightwhistler.pageturner.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldaria.MainActivity;
import com.dorririx.GeneralJSONReader;
import com.melnotix.main.R;

import java.util.ArrayList;

import net.nightwhistler.pageturner.dto.HighLight;

public class AdapterPublicNotes extends ArrayAdapter<HighLight> {

	private Context context;
	private GeneralJSONReader gjr;
	public ArrayList<HighLight> list = new ArrayList<HighLight>();
	public HighlightItemClicked itemClicked;

	public AdapterPublicNotes(Context context, ArrayList<HighLight> list) {
		super(context, R.layout.public_notes_list_item, list);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HighLight getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it stays with the row slot rather than with the
		// highlight when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		// A recycled row is reused as is, so every field below is set on each bind to overwrite
		// old values.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.public_notes_list_item, null,
					false);
		}

		// The listener is set again on each bind so that a recycled row reports its current
		// position, not the one it first showed.
		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemClicked != null) {
					itemClicked.HighlighClicked(list.get(position));
				}

			}
		});

		TextView text = (TextView) rowView.findViewById(com.fennodor.reader.R.id.title);
		TextView textS = (TextView) rowView.findViewById(R.id.subtitle);
		
		TextView textUsername = (TextView) rowView
				.findViewById(R.id.username);
		
		text.setText("\"" + list.get(position).getDisplayText() + "\"");
		text.setTextColor(context.getResources().getColor(R.color.gray));
		text.setTypeface(MainActivity.font_menus(context));
		textUsername.setTypeface(MainActivity.font_menus(context));
		
		// Only the first characters of the user name are shown
		String userName = list.get(position).getUserName();
		// At most four characters are kept and "..." is always added, so "alexander" becomes
		// "alex..." and "bo" becomes "bo...".
		userName = userName.substring(0, Math.min(userName.length(), 4))+ "...";
		
		
		textUsername.setText(userName);
		textS.setText(list.get(position).getTextNote());
		textS.setTypeface(MainActivity.font_menus(context));

		return rowView;
	}

	public interface HighlightItemClicked {
		public void HighlighClicked(HighLight HighLightSelected);
	}
}
