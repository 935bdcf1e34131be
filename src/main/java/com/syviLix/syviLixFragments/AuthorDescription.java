/*
 * Shows an author's description inside a view-pager page. newInstance stores the author id in the
 * arguments, and onCreateView reads it and starts a request for page 1 of that author's books with
 * size 1. The response's output.author.comment becomes the page text; an empty comment shows the
 * not-found label and hides the more icon instead. The more icon opens DialogMoreInViewPager with
 * the same text. The response handler writes into the view fields and authorDes, which
 * onCreateView assigns after the request has been started.
 */
package com.syviLix.syviLixFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviLix.DialogMoreInViewPager;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.dorririx.SuperInterfaceListener;
import com.model.StaticStringClass;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorDescription extends Fragment {
    String authorId;
    String authorDes;
    ImageView moreInViewPager;
    GeneralJSONReader gjr;
    TextView contentOfFragmentOV,notFindInfo;

    /**
     * The id travels in the fragment arguments under "id", the key onCreateView reads back.
     */
    public static AuthorDescription newInstance(String id) {
        AuthorDescription fragment = new AuthorDescription();
        Bundle b = new Bundle();
        b.putString("id", id);
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        authorId = getArguments().getString("id");
        View rootView = inflater.inflate(R.layout.content_of_view_pager, container, false);
        // The request is started before the view fields below are assigned, while the response
        // handler writes into those fields.
        getAuthorDes(authorId);
        contentOfFragmentOV =(TextView)rootView.findViewById(R.id.contentOfFragmentOV);
        notFindInfo=  (TextView)rootView.findViewById(R.id.notFindInfo);
        moreInViewPager=(ImageView)rootView.findViewById(R.id.moreInViewPager);
        moreInViewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // authorDes is null until a response has been parsed, so a tap before then passes
                // null to the dialog.
                DialogMoreInViewPager.show(getActivity(),authorDes);
            }
        });
        contentOfFragmentOV.setTypeface(MainActivity.font_app3(getActivity()));
        notFindInfo.setTypeface(MainActivity.font_app3(getActivity()));
        return rootView;
    }

    private void getAuthorDes(String author_id) {
        // If building the request throws, the exception is printed and url stays empty, yet the
        // reader below is still created and run with it.
        String url = "";

        Log.d("author", author_id);

        try {
            final FIDIBOAPIRequest req = ConfigClass
                    .getBasicFIDIBOAPIRequest(getActivity(), StaticStringClass.AUTHOR_BOOKS, true).addParam("session",
                            ConfigClass
                                    .getSessionOrCachedSession(getActivity()));
            // Only one book is asked for, since the author block comes back with the book list and
            // the books themselves are not shown.
            req.addParam("size", 1);
            req.addParam("page", 1);
            req.addParam("author_id", author_id);
            url = ConfigClass.getURLFromRequest(req);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        gjr = new GeneralJSONReader(getActivity(), url, "nokey", "nocache", true);
        gjr.isEncrypted = true;
        gjr.superInterfaceListener = new SuperInterfaceListener() {

            // Errors are ignored: the page keeps the layout's default text, and the more icon
            // stays visible.
            @Override
            public void onError() {

            }

            @Override
            public void onSuccessJSONObject(JSONObject result) {
                Log.d("author", "onSuccessJSONObject");
                try {
                    authorDes = result.getJSONObject("output").getJSONObject("author").getString("comment");
                    // An empty comment switches to the not-found label and hides the more icon, so
                    // no empty dialog can be opened.
                    if (authorDes.equals("")) {

                        notFindInfo.setVisibility(View.VISIBLE);
                        moreInViewPager.setVisibility(View.GONE);
                    } else {
                        contentOfFragmentOV.setText(authorDes);

                    }


                    Log.d("author", authorDes);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        gjr.readDataFromWeb(false, false);
    }


}
