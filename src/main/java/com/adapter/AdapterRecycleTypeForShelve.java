/*
 * Binds a list of HoldBook records to RecyclerView rows built from a caller-chosen layout. Each
 * row shows the name and author text and a cover loaded with Glide from ConfigClass.CDN_WEBSITE
 * followed by the record's Image path. Tapping a cover passes that record to
 * ConfigClass.showSyviLix. The adapter keeps the caller's list reference, so clearMemory empties
 * that same list and also drops Glide's memory cache.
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

import java.util.List;

public class AdapterRecycleTypeForShelve
        extends RecyclerView.Adapter<AdapterRecycleTypeForShelve.MyViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    List<HoldBook> data;
    /**
     * When true, onBindViewHolder forces title and author visible. When false, their visibility is
     * left to the layout or to an earlier bind.
     */
    boolean fromVitrin;
    int layout;

    public AdapterRecycleTypeForShelve(Context context, List<HoldBook> data, int layout, boolean fromVitrin) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.fromVitrin=fromVitrin;
        this.layout=layout;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(layout, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    /**
     * Empties the shared list before notifying, so the redraw sees zero rows. Glide's in-memory
     * images are dropped as well.
     */
    public void clearMemory(){
        if(data!=null)
            data.clear();

        Glide.get(context).clearMemory();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final HoldBook book_item = data.get(position);
        holder.title.setText(book_item.Name);
        holder.author.setText(book_item.Author);
        holder.title.setTypeface(MainActivity.font_app3(context));
        holder.author.setTypeface(MainActivity.font_app3(context));

        // There is no else branch, so rows are only ever made visible here and never hidden.
        if(fromVitrin)
        {
            holder.title.setVisibility(View.VISIBLE);
            holder.author.setVisibility(View.VISIBLE);
        }

        // RESULT disk caching stores the image after Glide's transformations, and LOW priority
        // lets other pending loads go first.
        Glide.with(context).load(ConfigClass.CDN_WEBSITE + book_item.Image)
                .placeholder(R.drawable.placeholder)
                .crossFade()
                .priority(Priority.LOW)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(holder.thumbnail);

        // The listener captures this bind's book_item. Rebinding the holder replaces it, so a
        // click always opens the record currently shown.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigClass.showSyviLix(context, book_item);
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView author;
        ImageView thumbnail;

        MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.lbl_name);
            author = (TextView) itemView.findViewById(R.id.lbl_author);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        }
    }
}
