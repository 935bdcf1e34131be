/*
 * Builds a store front page from one server response. readVitrin requests "vitrin.get", or replays
 * a response already held in GeneralJSONReader.cacheMap. It then walks the returned "result" array
 * in order, adding a clickable banner image for each banner entry and a horizontal book shelf
 * (through setBookShelves and addBookArray) for every non-banner, non-audio entry into
 * shelvesLayout. Banner taps and "show all" taps go through onBannerClicked and onMoreBookClick to
 * navigation methods on the host, which is cast to MainActivity throughout. fragmentIsShowing, set
 * in onResume and cleared in onPause, decides whether shelves are built, whether help opens and
 * whether HIDE_LOADING is sent.
 */
package com.quarevex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welnonex.StoreHelpActivity;
import com.adapter.AdapterRecycleTypeForShelve;
import com.adapter.MyLinearLayoutManager;
import com.adapter.ResizableImageView;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.prireTra.SyviLix;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.dorririx.ConfigClass;
import com.dorririx.GeneralJSONReader;
import com.dorririx.SuperInterfaceListener;
import com.model.HoldBook;
import com.model.MusicService;
import com.model.StaticStringClass;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views, the running request and the shelf count are kept in fields because the network callback,
 * the retry button and the delayed help runnable all run after onCreateView has returned. The
 * MediaPlayerControl methods forward to the MusicService singleton.
 */
public class Vitrin extends Fragment implements MediaController.MediaPlayerControl, SeekBar.OnSeekBarChangeListener{


    /**
     * Counts only shelves added by setBookShelves; banners do not count. Both error paths in
     * readVitrin show the retry layout only while this is 0.
     */
    public int shelvesCount = 0;
    LinearLayout shelvesLayout;
    AdapterRecycleTypeForShelve adapterRecycleTypeForShelve;
    GeneralJSONReader gjr;
    /**
     * A response handled while this is false still adds banners but skips every shelf and sends no
     * HIDE_LOADING broadcast.
     */
    boolean fragmentIsShowing;

    /**
     * Set in onCreateView and used by setBookShelves and the banner loop, so readVitrin must not
     * run before onCreateView has stored it.
     */
    LayoutInflater layoutInflater = null;
    Activity activity;
    Button retryVitrin;
    RelativeLayout retryVitrinLayout;

    /**
     * Attaches an empty argument Bundle; the fragment reads no arguments.
     */
    public static Vitrin newInstance() {
        Vitrin fragment = new Vitrin();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    public Vitrin(){ // Required empty public constructor

    }

    /**
     * Stored before super so the casts to MainActivity in click handlers and help code have a host
     * to use.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    /**
     * Cancels the request held in gjr, if one was created, when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(gjr != null)
            gjr.cancelRequest();
    }

    /**
     * Only records visibility. It is called with true from onResume and with false from onPause.
     */
    public void manageReceiver(boolean state){
        fragmentIsShowing = state;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { // Inflate the layout for this fragment
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View v = inflater.inflate(R.layout.fragment_vitrin, container, false);

        layoutInflater = inflater;

        retryVitrin = (Button)v.findViewById(R.id.retry);
        TextView vitrinError = (TextView)v.findViewById(R.id.errorText);
        vitrinError.setTypeface(MainActivity.font_app2(activity));
        retryVitrin.setTypeface(MainActivity.font_app2(activity));

        // Both layouts must be looked up before readVitrin, because its callbacks add to
        // shelvesLayout and may show retryVitrinLayout.
        retryVitrinLayout = (RelativeLayout)v.findViewById(R.id.retryVitrinLayout);
        shelvesLayout = (LinearLayout)v.findViewById(R.id.container);
        readVitrin();
        showHelp();

        // Retry reissues the whole request. Banners already added stay in shelvesLayout, so
        // entries from the new response are appended after them.
        retryVitrin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readVitrin();
                if(retryVitrinLayout != null)
                    retryVitrinLayout.setVisibility(View.GONE);
            }
        });
        return v;
    }
    @Override
    public void onResume() {
        super.onResume();
        manageReceiver(true);
    }
    @Override
    public void onPause() {
        // The request is cancelled before the visibility flag is cleared, so a callback arriving
        // after pause does not build shelves.
        if(gjr != null)
            gjr.cancelRequest();
        super.onPause();
        manageReceiver(false);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Maps a shelf target to a store category: popular opens top sellers, recent opens recent
     * books, a custom target does nothing, and any other target opens the shelf's own category_id.
     * Both branches of the free-books test call showStore with the same argument.
     */
    private void onMoreBookClick(String target, String category){
        if (target.equals(StaticStringClass.POPULAR_BOOK)) {

            ((MainActivity) activity).showStore(Library.CATEGORY_TOP_SELLERS);

        } else if (target.equals(StaticStringClass.RECENT_BOOKS)) {
            ((MainActivity) activity).showStore(Library.CATEGORY_RECENT_BOOKS);

        } else if (target.equals(StaticStringClass.CUSTOM_BOOK)) {

        } else {
            if(category.equals(Library.CATEGORY_FREE_BOOKS))
                ((MainActivity) activity).showStore(category);
            else
                ((MainActivity) activity).showStore(category);
        }
    }

    /**
     * Dispatches on the banner's "view" value. An unknown value, or the empty string left when the
     * banner has no "view" key, matches no case and does nothing.
     */
    private void onBannerClicked(String target, String title, String viewTarget){

        switch (viewTarget){

            case "book":
                ConfigClass.replaceFragment(getActivity(), SyviLix.newInstance(target, false));
                break;
            case "author":
                ((MainActivity) getActivity()).titleOfSection.setText(String.format("آثار %s", title));
                // The banner target is passed as the value for "author_id" with the "author.books"
                // request name.
                ConfigClass.replaceFragment(getActivity(), StoreSpecialBooks.newInstance(true, "author.books", "author_id", target));
                break;
            case "publisher":
                ((MainActivity) getActivity()).titleOfSection.setText(String.format("آثار %s", title));
                ConfigClass.replaceFragment(getActivity(), StoreSpecialBooks.newInstance(true, "publisher.books", "publisher_id", target));
                break;
            case "category":
                ((MainActivity)getActivity()).showStore(target);
                break;
            case "proCredit":
                ((MainActivity) getActivity()).showIncreaseCash();
                break;

            case "library":
                ((MainActivity) getActivity()).showDashboardLibrary(false);
                break;

            // target is parsed as a URI and opened by any app that handles ACTION_VIEW for it, in
            // a new task.
            case "url":
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
                break;
        }
    }
    /**
     * Replaced on each setBookShelves call; addBookArray always appends to whichever list this
     * field currently holds.
     */
    ArrayList<HoldBook> list = new ArrayList<>();
    private void setBookShelves(final String category, final String titleOfShelve, final String target,
                                            JSONArray books, boolean drawLine){

        // A new list per shelf, because each shelf's adapter keeps the list it was built with
        // while addBookArray fills through this field.
        list = new ArrayList<>();

        // Inflated with no parent; it is attached to shelvesLayout only when the fragment is
        // showing.
        final View inflated = layoutInflater.inflate(R.layout.layout_twowayview, null, false);
        RecyclerView recyclerView = (RecyclerView)inflated.findViewById(R.id.hList);

        // When the fragment is not showing, the whole shelf is skipped: nothing is inflated into
        // shelvesLayout and its books are never read.
        if(fragmentIsShowing) {
            adapterRecycleTypeForShelve =
                    new AdapterRecycleTypeForShelve(getActivity(), list, R.layout.adapter_layout_card_grid_vitrin, true);

            recyclerView.setAdapter(adapterRecycleTypeForShelve);
            recyclerView.setLayoutManager(new MyLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));

            TextView lbl_shelf = (TextView) inflated.findViewById(R.id.lbl_shelf);
            lbl_shelf.setTypeface(MainActivity.font_app2(activity));
            lbl_shelf.setText(titleOfShelve);

            TextView btn_show_more = (TextView) inflated.findViewById(R.id.btn_show_more);
            btn_show_more.setTypeface(MainActivity.font_app3(getActivity()));
            RelativeLayout allBook = (RelativeLayout) inflated.findViewById(R.id.div);

            LinearLayout allBooksClickable = (LinearLayout) inflated.findViewById(R.id.allBooksClickable);
            // Custom shelves hide the "show all" row with INVISIBLE, which keeps its space. Other
            // shelves put the click listener on the div layout, not on allBooksClickable.
            if (target.equals(StaticStringClass.CUSTOM_BOOK)) {
                allBooksClickable.setVisibility(View.INVISIBLE);
            } else {

                allBook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        // Store.categoryMode, the host's cat and the section title are all set
                        // before onMoreBookClick switches the page, so the store opens with them
                        // in place.
                        Store.categoryMode = true;

                        ((MainActivity) activity).cat = category;
                        ((MainActivity) getActivity()).titleOfSection.setText(titleOfShelve);
                        onMoreBookClick(target, category);

                    }
                });
            }

            // The shelf is attached and counted before its books are added; addBookArray fills the
            // same list the adapter was given.
            shelvesLayout.addView(inflated);
            shelvesCount++;
            addBookArray(books);

            // Draws a 1-pixel-high divider with 50-pixel side margins under the shelf. readVitrin
            // always passes true.
            if (drawLine) {
                FrameLayout line = new FrameLayout(getActivity());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
                lp.setMargins(50, 1, 50, 1);
                line.setLayoutParams(lp);
                line.setBackgroundColor(getResources().getColor(R.color.very_light_gray_v6));
                shelvesLayout.addView(line);
            }
        }

    }


    /**
     * Each call replaces gjr with a new reader, so onPause and onDestroy cancel only the most
     * recent request.
     */
    public void readVitrin(){

        try {

            String JSONKey = "result";
            String cache = "vitrin_books";

            FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(activity, "vitrin.get", true);

            // Requests the first page, with a size of 5.
            int numberOfResults = 5;
            int page = 0;

            req.addParam("size", numberOfResults).addParam("page", page);
            req.addParam("session", ConfigClass.getSessionOrCachedSession(activity));
            String url = ConfigClass.getURLFromRequest(req);

            gjr = new GeneralJSONReader(activity, url, JSONKey, cache, true);
            // Set before readDataFromWeb is called, so it applies to this read.
            gjr.isEncrypted = true;
            gjr.superInterfaceListener = new SuperInterfaceListener() {
                @Override
                public void onSuccessJSONObject(JSONObject object) {

                    try {
                        // The entries sit at output.vitrin.result. A missing key throws here and
                        // goes to the catch below before any view is added.
                        final JSONArray category_list = object.getJSONObject("output").getJSONObject("vitrin").getJSONArray("result");

                        int bannerCount = 0;

                        for (int j = 0; j < category_list.length(); j++) {

                            String type = category_list.getJSONObject(j).getString("type");

                            // An "audio" entry passes this test but not the inner one, so it adds
                            // no view and is not treated as a shelf.
                            if(type.equals("banner") || type.equals("audio")) {

                                if(type.equals("banner")) {

                                    bannerCount++;
                                    // The banner is inflated and added at the end of this branch,
                                    // before its image loads, so it keeps its place among the
                                    // shelves whatever order images arrive in.
                                    final View inflated = layoutInflater.inflate(R.layout.banner_in_vitrin, null, false);
                                    final String image = category_list.getJSONObject(j).getString("image");
                                    final ResizableImageView imageView = (ResizableImageView) inflated.findViewById(R.id.banner);
                                    // A final copy of the loop index for the click listener. The
                                    // listener reads target, title and view from category_list
                                    // only when tapped, and leaves a missing key as an empty
                                    // string.
                                    final int bannerIndex = j;
                                    // Loads with memory caching off in both directions, network
                                    // caching off and low priority. The click listener is attached
                                    // only after a successful load; on error the image is hidden
                                    // while its inflated container stays in the layout.
                                    Picasso.with(getActivity())
                                            .load(image)
                                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                            .networkPolicy(NetworkPolicy.NO_CACHE)
                                            .priority(Picasso.Priority.LOW)
                                            .into(imageView, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    imageView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            MainActivity.sendScreenToGoogleAnalytics(getActivity(), "Banner");

                                                            String target = "";
                                                            String title = "";
                                                            String viewTarget = "";

                                                            try {
                                                                if(category_list.getJSONObject(bannerIndex).has("target"))
                                                                    target = category_list.getJSONObject(bannerIndex).getString("target");

                                                                if(category_list.getJSONObject(bannerIndex).has("title"))
                                                                    title = category_list.getJSONObject(bannerIndex).getString("title");

                                                                if(category_list.getJSONObject(bannerIndex).has("view"))
                                                                    viewTarget = category_list.getJSONObject(bannerIndex).getString("view");

                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }

                                                            onBannerClicked(target, title, viewTarget);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError() {
                                                    imageView.setVisibility(View.GONE);
                                                }
                                            });

                                    shelvesLayout.addView(inflated);


                                }
                            }else{

                                // Non-banner entries must have category_id, title, target and
                                // books. A missing key throws, which ends the loop; shelves and
                                // banners from earlier entries remain.
                                String category = category_list.getJSONObject(j).getString("category_id");
                                String titleOfShelve = category_list.getJSONObject(j).getString("title");
                                String target = category_list.getJSONObject(j).getString("target");
                                JSONArray books = category_list.getJSONObject(j).getJSONArray("books");
                                setBookShelves(category, titleOfShelve, target, books, true);
                            }
                        } //for

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Shelves and banners added before the failing entry stay in shelvesLayout. The
                        // retry layout is shown only while shelvesCount is 0.
                        if (shelvesCount == 0 && retryVitrinLayout != null) {
                            retryVitrinLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // The loading indicator is hidden only when the fragment is showing, and this
                    // runs after both a successful parse and a caught exception.
                    if(fragmentIsShowing)
                        getActivity().sendBroadcast(new Intent("HIDE_LOADING"));
                }

                @Override
                public void onError() {
                    // On a failed read the retry layout appears only if no shelf has been added
                    // yet, for example after a failed first load.
                    if(shelvesCount == 0 && retryVitrinLayout != null){
                        retryVitrinLayout.setVisibility(View.VISIBLE);
                    }
                }
            };

            // The cache lookup uses this fixed key, so every instance of this fragment reuses the
            // same stored response.
            gjr.forcedCacheForUrl = "Vitrin_books_in_shelf";
            if(GeneralJSONReader.cacheMap.containsKey(gjr.forcedCacheForUrl)){
                // For a cached response the circular loading broadcast is sent and the listener is
                // called on a later pass of this thread's message queue instead of immediately, so
                // readVitrin returns first.
                getActivity().sendBroadcast(new Intent("SHOW_LOADING_CIR"));
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        gjr.superInterfaceListener.onSuccessJSONObject(GeneralJSONReader.cacheMap.get(gjr.forcedCacheForUrl));
                    }
                });
            }else{
                // Without a cached entry the data is read through GeneralJSONReader, which reports
                // back through superInterfaceListener.
                gjr.readDataFromWeb(false, false);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only in store page mode, and after a 1000 ms delay, the help screen is opened around the
     * basket button once. isFirstTimeHelp is evaluated before fragmentIsShowing, so the "shown"
     * flag is stored even if the fragment is not visible then.
     */
    private void showHelp() {

        if (((MainActivity) getActivity()).currentViewMode == MainActivity.PageMode.store) { // helping

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delay can outlive the fragment; without this check getActivity() could
                    // be null below.
                    if (!isAdded()) return;
                    if (!isFirstTimeHelp() && fragmentIsShowing) {

                        int[] location = new int[2];
                        ((MainActivity) activity).basketBtnActionBar.getLocationInWindow(location);
                        // Get the x, y location of this button widget.

                        float view_w = ((MainActivity) activity).basketBtnActionBar.getWidth();
                        float view_h = ((MainActivity)activity).basketBtnActionBar.getHeight();

                        Intent i = new Intent(getActivity(), StoreHelpActivity.class);
                        // The extras give the button's centre and half its width. With the button
                        // at window (900, 60), 100×100 and a 50-pixel status bar: x = 950, y = 60
                        // + 50 − 50 = 60, r = 50.
                        i.putExtra("x", location[0] + view_w / 2);
                        i.putExtra("y", (location[1] + view_h / 2) - ConfigClass.getStatusBarHeight(getActivity()));
                        i.putExtra("r", view_w / 2);
                        // REQUEST_HELP identifies this help screen in the activity's
                        // onActivityResult.
                        getActivity().startActivityForResult(i, MainActivity.REQUEST_HELP);

                    }
                }
            }, 1000);
        }
    }

    /**
     * Every playback query returns 0 or false when no MusicService instance exists, and every
     * command is skipped.
     */
    @Override
    public int getBufferPercentage() {
        return MusicService.getInstance() != null ? MusicService.getInstance().getBufferPercentage() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return MusicService.getInstance() != null ? MusicService.getInstance().getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return MusicService.getInstance() != null ? MusicService.getInstance().getMusicDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return MusicService.getInstance() != null && MusicService.getInstance().isPlaying();
    }

    @Override
    public void pause() {
        if (MusicService.getInstance() != null)
            MusicService.getInstance().pauseMusic();
    }

    @Override
    public void seekTo(int position) {
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().seekMusicTo(position);
        }
    }

    @Override
    public void start() {
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().startMusic();
        }
    }

    /**
     * Pausing and seeking both ways are always reported as allowed.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * Returns 0 as the audio session id.
     */
    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromTouch) {
        if (isFromTouch) // only seek on user changes; playback updates the progress itself
            seekTo(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Sets the shared stop flag, so a running updateSoundView loop exits after its current
     * one-second sleep.
     */
    BroadcastReceiver closeSound = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            soundStoped = true;
            Log.d("closeSound", "closeSound");
        }
    };

    /**
     * Puts the seek bar back at the start and shows the play image with the button unchecked.
     */
    BroadcastReceiver completeSound = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            seekBar.setProgress(0);
            playPauseButton.setChecked(false);
            playPauseButton.setBackgroundResource(R.drawable.img_btn_play);

        }
    };

    /**
     * Static, so it is shared by every instance; true ends the polling loop in updateSoundView.
     */
    public static boolean soundStoped = false;
    SeekBar seekBar;
    ToggleButton playPauseButton;
    int currentPosition;
    private FrameLayout frame;

    /**
     * Polls the player once a second on a background thread, updates the seek bar from there, then
     * posts the play/pause button state to the UI thread. The loop ends when soundStoped becomes
     * true or when the sleep or position read throws.
     */
    private void updateSoundView(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                while(!soundStoped) {
                    try {
                        Thread.sleep(1000);
                        currentPosition = getCurrentPosition();
                    } catch (InterruptedException itx){
                        Log.d("PLAY_SOUND_FROM_SERVER", itx.getMessage() + "");
                        break;
                    } catch (Exception x){
                        Log.d("PLAY_SOUND_FROM_SERVER", x.getMessage() + "");
                        break;
                    }
                    // The duration becomes the seek bar maximum, so progress and seeking are in
                    // the same units as getCurrentPosition.
                    int total = getDuration();

                    Log.d("PLAY_SOUND_FROM_SERVER", "" + currentPosition);

                    seekBar.setMax(total);
                    seekBar.setProgress(currentPosition);
                    seekBar.setSecondaryProgress(getBufferPercentage());

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The button switches to pause only while playing and not stopped;
                            // each switch happens only on a state change, so repeated ticks do not
                            // reset the drawable.
                            if (isPlaying() && !soundStoped) {
                                if (!playPauseButton.isChecked()) {
                                    playPauseButton.setChecked(true);
                                    playPauseButton.setBackgroundResource(R.drawable.img_btn_pause_pressed);
                                }
                                seekBar.setVisibility(View.VISIBLE);
                            } else {
                                if (playPauseButton.isChecked()) {
                                    playPauseButton.setChecked(false);
                                    playPauseButton.setBackgroundResource(R.drawable.img_btn_play);
                                }
                            }
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Appends one HoldBook per element of results to the current list. A malformed element is
     * logged and skipped while the rest are still added; an empty array adds nothing.
     */
    public void addBookArray(JSONArray results) {
        for (int i =0; i < results.length();i++){
            try {
                JSONObject e = results.getJSONObject(i);
                HoldBook h = new HoldBook(activity,e);
                list.add(h);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns the stored value read before writing, so the first call returns false and stores
     * true, and every later call returns true. The flag lives in the host activity's own
     * preferences, and commit writes it synchronously.
     */
    private boolean isFirstTimeHelp() {
        boolean ranBefore = getActivity().getPreferences(Context.MODE_PRIVATE)
                .getBoolean("RanBefore", false);
        if (!ranBefore) {
            // first time
            SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
            editor.putBoolean("RanBefore", true);
            editor.commit();
        }
        return ranBefore;
    }
}
