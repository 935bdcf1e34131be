/*
 * Shows a book description in a view-pager page, with no network call. newInstance puts the text
 * into the fragment arguments, and onCreateView reads it back, shows it, and wires the more icon
 * to open DialogMoreInViewPager with the same text. The description is kept in a field so the
 * click listener can reach it after onCreateView returns.
 */
package com.syviLix.syviLixFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviLix.DialogMoreInViewPager;
import com.soldaria.MainActivity;
import com.soldaria.R;

public class BookDetails extends Fragment {

    String description;
    ImageView moreInViewPager;

    /**
     * The text is kept in the arguments under "description" rather than a field, so the value
     * comes from the arguments whenever the fragment is recreated.
     */
    public static BookDetails newInstance(String description) {
        BookDetails fragment = new BookDetails();
        Bundle b = new Bundle();
        b.putString("description", description);
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

         description=getArguments().getString("description");

        View rootView = inflater.inflate(R.layout.content_of_view_pager, container, false);
        TextView contentOfFragmentOV =(TextView)rootView.findViewById(R.id.contentOfFragmentOV);
        moreInViewPager=(ImageView)rootView.findViewById(R.id.moreInViewPager);

        moreInViewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BookDetails.this is needed to reach the fragment's activity from inside the
                // anonymous listener.
                DialogMoreInViewPager.show(BookDetails.this.getActivity(),description);
            }
        });
        contentOfFragmentOV.setText(description);
        contentOfFragmentOV.setTypeface(MainActivity.font_app3(getActivity()));

        return rootView;
    }


}
