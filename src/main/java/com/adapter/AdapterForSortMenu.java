/*
 * Supplies an array of strings to a list-style view, inflating the caller's layout for each row
 * and setting each row's title text and typeface. The row whose index equals the selected position
 * gets the green_v6 color and every other row gets gray_v6. Callers move that highlight with
 * setSelected, which redraws the rows.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldaria.MainActivity;
import com.soldaria.R;

//this is adapter for sort menu
public class AdapterForSortMenu  extends BaseAdapter{
	private Context context;
	public String[] list;
	int layout;
	/**
	 * Index of the highlighted row. It starts at 0, so the first row is highlighted until
	 * setSelected is called.
	 */
	int pos=0;
	
	public AdapterForSortMenu(Context c,String[] source,int layout)
	{
		this.context=c;
		list=source;
		this.layout=layout;
	}

	public void setSelected(int position)
	{
		// getView reads pos on each bind, so the redraw below is what moves the highlight. Without
		// it the old row stays colored.
		pos=position;
        notifyDataSetChanged();
	}

    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public Object getItem(int position) {
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item=convertView;

        // A recycled row is reused as is, so the text, typeface and color below must all be set
        // again on every call.
        if(item==null)
        {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            item = mInflater.inflate(layout, null);
        }

        TextView title=(TextView)item.findViewById(R.id.lbl_title);
        title.setTypeface(MainActivity.font_app2(context));
        title.setText(list[position]);

        // Both branches set a color because a recycled row keeps whatever color it had for its
        // previous position.
        if (position==pos)
        {
            title.setTextColor(context.getResources().getColor(R.color.green_v6));
        }
        else
        {
            title.setTextColor(context.getResources().getColor(R.color.gray_v6));
        }

        return item;
    }


    }
