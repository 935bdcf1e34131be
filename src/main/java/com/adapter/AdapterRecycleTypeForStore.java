/*
 * Binds HoldBook records to store-style RecyclerView rows that show title, author, an optional
 * translator, publisher, price, paper price, rating and a Glide-loaded cover. Both prices pass
 * through PersianClass.PersianNumbersPrice before they are shown, and a free book gets a fixed
 * label in place of its price. Tapping the row's content area passes the record to
 * ConfigClass.showSyviLix. glideClearMemory empties the caller's list and Glide's memory cache.
 */
package com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.dorririx.ConfigClass;
import com.dorririx.PersianClass;
import com.model.HoldBook;

import java.util.ArrayList;

public class AdapterRecycleTypeForStore  extends RecyclerView.Adapter<AdapterRecycleTypeForStore.MyViewHolder> {
    ArrayList<HoldBook> data;
    int layout;
    /**
     * When true, onBindViewHolder forces the publisher line visible. Otherwise its visibility
     * comes from the layout.
     */
    boolean fromStore;
    private Context context;

    public AdapterRecycleTypeForStore(Context c, ArrayList<HoldBook> items, int layout, boolean fromStore) {
        this.context=c;
        this.data=items;
        this.fromStore=fromStore;
        this.layout = layout;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        MyViewHolder mvh = new MyViewHolder(view);
        return mvh;
    }

    /**
     * Because the stored list is the caller's own object, clearing it empties the caller's list
     * too. The redraw is requested before Glide's memory is dropped.
     */
    public  void glideClearMemory()
    {
        if(data != null) data.clear();
        notifyDataSetChanged();
        Glide.get(context).clearMemory();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final HoldBook book_item = data.get(position);
        holder.title.setTypeface(MainActivity.font_app3(context));
        holder.author.setTypeface(MainActivity.font_app3(context));
        holder.translator.setTypeface(MainActivity.font_app3(context));
        holder.publisher.setTypeface(MainActivity.font_app3(context));
        holder.price.setTypeface(MainActivity.font_app3(context));
        holder.offPrice.setTypeface(MainActivity.font_app3(context));

        holder.title.setText(book_item.Name);
        holder.author.setText(book_item.Author);
        // The translator text is set even for a row that will hide it. Both visibility branches
        // are needed because recycled rows keep their previous state.
        holder.translator.setText(String.format("%s:%s",context.getString(R.string.translator),book_item.translator));
        if(book_item.has_no_translator()) holder.translator.setVisibility(View.GONE);
        else holder.translator.setVisibility(View.VISIBLE);
        holder.publisher.setText(book_item.Publisher);
        holder.price.setText(PersianClass.PersianNumbersPrice(book_item.price));
        holder.offPrice.setText(PersianClass.PersianNumbersPrice(book_item.paper_price));

        // The check is a string comparison with "0", so only that exact text hides the paper-price
        // area. paper_price must be non-null for equals to be called.
        if(book_item.paper_price.equals("0")) holder.paper_price_area.setVisibility(View.GONE);
        else holder.paper_price_area.setVisibility(View.VISIBLE);

        // This overrides the price set above. A recycled row still gets its real price back,
        // because that setText runs on every bind before this check.
        if(book_item.free) holder.price.setText("رایگان");

        if(fromStore)holder.publisher.setVisibility(View.VISIBLE);

        // rate is narrowed to float because RatingBar takes a float rating.
        holder.ratingBar.setRating((float) book_item.rate);

        {
            // SOURCE caches the original download on disk, and dontTransform skips Glide's
            // resizing transformations for this cover.
            Glide.with(context).load(ConfigClass.CDN_WEBSITE+book_item.Image)
                    .placeholder(R.drawable.placeholder)
                    .crossFade()
                    .dontTransform()
                    .priority(Priority.LOW)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.thumbnail);

            // The click target here is the whole content area, not only the cover image.
            holder.contentArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfigClass.showSyviLix(context, book_item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView author;
        TextView translator;
        TextView publisher;
        TextView price;
        TextView offPrice;
        ImageView thumbnail;
        RelativeLayout paper_price_area;
        RelativeLayout contentArea;
        RatingBar ratingBar;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.lbl_title);
            author = (TextView)itemView.findViewById(R.id.lbl_author);
            translator = (TextView)itemView.findViewById(R.id.lbl_translator);
            publisher = (TextView)itemView.findViewById(R.id.lbl_publisher);
            price = (TextView)itemView.findViewById(R.id.price);
            offPrice = (TextView)itemView.findViewById(R.id.paper_price);
            thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
            paper_price_area = (RelativeLayout)itemView.findViewById(R.id.paper_price_area);
            contentArea = (RelativeLayout)itemView.findViewById(R.id.contentArea);
            ratingBar = (RatingBar)itemView.findViewById(R.id.rateBar);
        }
    }
}
