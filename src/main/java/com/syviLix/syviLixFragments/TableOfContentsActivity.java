/*
 * Lists a book's table-of-contents titles, which arrive in the launching intent as the "tocTitel"
 * string list, along with book_id and an "RTL" flag. onCreate hands the list straight to
 * TocListAdapter, and the adapter inflates one right-to-left or left-to-right row per title
 * depending on RTL. The progress bar is shown and then hidden within the same onCreate call,
 * because the data is already in the intent. Both closing and resuming disable transition
 * animations.
 */
package com.syviLix.syviLixFragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaria.MainActivity;
import com.soldaria.R;
import com.dorririx.GeneralJSONReader;

import java.util.ArrayList;

public class TableOfContentsActivity extends Activity {
    ProgressBar progressbarLoading;
    ArrayList<String> tocTitle;
    TocListAdapter tocListAdapter;
    public static int row_num;
    ListView toc;
    LayoutInflater dialogLayout;
    GeneralJSONReader gjr;
    String book_id;
    boolean RTL = true, SHOW_DIALOG = false;
    TextView notFindInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar is hidden before super.onCreate.
        if (getActionBar() != null)
            getActionBar().hide();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_of_content_fragment);
        book_id = getIntent().getStringExtra("book_id");
        RTL = getIntent().getBooleanExtra("RTL", true);
        // The adapter needs this list to be non-null, because getCount calls size() on it.
        final ArrayList<String> tocTitelofbook=getIntent().getStringArrayListExtra("tocTitel");
        toc = (ListView) findViewById(R.id.listOfToc);
        ImageView close = (ImageView) findViewById(R.id.closePage);
        progressbarLoading = (ProgressBar) findViewById(R.id.progressLoading);
        // Tints the spinner by multiplying its drawable with a fixed ARGB colour.
        progressbarLoading.getIndeterminateDrawable().setColorFilter(0xFF02B5D1, PorterDuff.Mode.MULTIPLY);
        progressbarLoading.setVisibility(View.VISIBLE);

       // Rows are built from the titles passed in the intent; nothing is loaded here.
       tocListAdapter = new TocListAdapter(tocTitelofbook, R.color.black);
            toc.setAdapter(tocListAdapter);

        progressbarLoading.setVisibility(View.GONE);
        notFindInfo=(TextView)findViewById(R.id.notFindInfo);
        notFindInfo.setTypeface(MainActivity.font_app3(getApplicationContext()));
        ImageView moreInViewPager=(ImageView)findViewById(R.id.moreInViewPager);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Finishes with no exit animation, matching the zero transition used in onResume.
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        overridePendingTransition(0, 0);
    }

    /**
     * Adapter over the plain title list; the row position is used directly as the index and as the
     * item id.
     */
    class TocListAdapter extends BaseAdapter {
        ArrayList<String> tocList;
        int color;

        TocListAdapter(ArrayList<String> inputTocList, int color) {
            tocList = inputTocList;
            this.color = color;
        }

        @Override
        public int getCount() {
            return tocList.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem always returns null, so anything reading a row's data has to index tocList
            // by position.
            return null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // Each call inflates a fresh row and attaches it to the parent only for layout
            // parameters, ignoring convertView.
            LayoutInflater inflater = getLayoutInflater();
            // RTL (the sender's "RTL" extra) picks the right-to-left row layout.
            View row = inflater.inflate(RTL ? R.layout.item_of_list_toc_bo : R.layout.item_of_list_toc_bo_ltr, parent, false);
            TextView title = (TextView) row.findViewById(R.id.titleOfToc);
            title.setTypeface(MainActivity.font_app3(getApplicationContext()));
            title.setText(tocList.get(position));
            return row;
        }

    }


}
