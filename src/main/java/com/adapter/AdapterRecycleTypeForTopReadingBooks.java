/*
 * Shows books as RecyclerView rows with name, author, a Glide-loaded cover and a sample marker.
 * Tapping a cover opens the book through AdapterForGridInLibrary.readBook. setData swaps in a new
 * list, sorts it newest first by lastModify and redraws. A list passed to the constructor is shown
 * in the order it was given, because only setData sorts.
 */
package com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.dorririx.ConfigClass;
import com.model.HoldBook;
import com.squareup.picasso.LruCache;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdapterRecycleTypeForTopReadingBooks
    extends RecyclerView.Adapter<AdapterRecycleTypeForTopReadingBooks.MyViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    List<HoldBook> data;
    /**
     * When true, onBindViewHolder forces title and author visible. It never hides them.
     */
    boolean fromVitrin;
    int layout;
    LruCache picassoLruCache;

    public AdapterRecycleTypeForTopReadingBooks(Context context, List<HoldBook> data, int layout, boolean fromVitrin) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.fromVitrin=fromVitrin;
        this.layout=layout;

        picassoLruCache=new LruCache(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(layout, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final HoldBook book_item = data.get(position);
        holder.title.setText(book_item.Name);
        holder.author.setText(book_item.Author);
        holder.title.setTypeface(MainActivity.font_app3(context));
        holder.author.setTypeface(MainActivity.font_app3(context));
        holder.thumbnailSample.setTypeface(MainActivity.font_app3(context));


        if(fromVitrin)
        {
            holder.title.setVisibility(View.VISIBLE);
            holder.author.setVisibility(View.VISIBLE);
        }

        // SOURCE caching keeps the original download on disk, so rebinding the same cover avoids a
        // new fetch.
        Glide.with(context).load(ConfigClass.CDN_WEBSITE + book_item.Image)
                .placeholder(R.drawable.placeholder)
                .crossFade()
                .priority(Priority.LOW)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.thumbnail);

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the store and shelf adapters, a tap here opens the book for reading
                // rather than passing it to ConfigClass.showSyviLix.
                AdapterForGridInLibrary.readBook(context,book_item);
            }
        });

        // Both branches are needed because a recycled row would otherwise keep the previous book's
        // marker state.
        if(book_item.isItASample())
        {
            holder.thumbnailSample.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.thumbnailSample.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the given reference without copying it, and the sort below reorders it in place, so
     * the caller's own list changes order too.
     */
    public void setData(List<HoldBook> pushData)
    {
        data=pushData;
        sortByLastModify();
        notifyDataSetChanged();
    }

    private void sortByLastModify()
    {
        // Comparing o2 against o1 gives descending order. For two books whose lastModify values
        // compare as A < B, the result is [B, A]. A null lastModify on o2 throws.
        Collections.sort(data, new Comparator<HoldBook>() {
            @Override
            public int compare(HoldBook o1, HoldBook o2) {
                return o2.lastModify.compareTo(o1.lastModify);
            }
        });

        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // Counts whichever list was set last, either the constructor's or setData's.
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView author;
        TextView thumbnailSample;
        ImageView thumbnail;

        MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.lbl_name);
            author = (TextView) itemView.findViewById(R.id.lbl_author);
            thumbnailSample=(TextView)itemView.findViewById(R.id.thumbnailSample);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        }
    }
}
