package com.adapter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altezo.DownloadService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorririx.BookResolver;
import com.dorririx.ConfigClass;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.model.BookPassword;
import com.model.HoldBook;
import com.model.StaticStringClass;
import com.selbenor.SuperDialog;
import com.selbenor.SuperToastView;
import com.soldaria.MainActivity;
import com.soldaria.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The grid of the library screens (Library, Favorites): cover, title, author and the sample
 * badge of each book. The list given to the constructor stays the caller's: the caller refills it
 * and then calls sortByLastModify and notifyDataSetChanged. The search box narrows what is shown
 * through getFilter (title, author and publisher). A tap opens the book in its reader, or
 * downloads it when it isn't on the device; a wish-list book that isn't on the device opens its
 * book page.
 */
public class AdapterForGridInLibrary extends RecyclerView.Adapter<AdapterForGridInLibrary.MyViewHolder>
        implements Filterable {

    public enum Type {allReadingBooks, allMyDownloadBooks, allHasReadBooks, allMyBooks, allFavBooks}

    /** Request code of a reader started from the library; MainActivity handles it on return. */
    public static final int READ_BOOK_REQUEST = 110;

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<HoldBook> allBooks;
    private List<HoldBook> shownBooks;
    private CharSequence constraint = "";
    private Type type;
    private Filter filter;

    public AdapterForGridInLibrary(Activity activity, ArrayList<HoldBook> books, Type type) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.allBooks = books;
        this.shownBooks = new ArrayList<HoldBook>(books);
        this.type = type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.adapter_layout_lib_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final HoldBook book = shownBooks.get(position);
        holder.title.setText(book.Name);
        holder.author.setText(book.Author);
        holder.title.setTypeface(MainActivity.font_app3(activity));
        holder.author.setTypeface(MainActivity.font_app3(activity));
        holder.thumbnailSample.setTypeface(MainActivity.font_app3(activity));
        // Set in both branches: a recycled holder keeps the badge of the last book otherwise.
        holder.thumbnailSample.setVisibility(book.isItASample() ? View.VISIBLE : View.GONE);

        // The cover saved beside the book file when there is one, else the store's.
        if (book.localImageFile != null && new File(book.localImageFile).exists()) {
            Glide.with(activity).load(new File(book.localImageFile))
                    .placeholder(R.drawable.placeholder)
                    .into(holder.thumbnail);
        } else {
            Glide.with(activity).load(ConfigClass.CDN_WEBSITE + book.Image)
                    .placeholder(R.drawable.placeholder)
                    .priority(Priority.LOW)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.thumbnail);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == Type.allFavBooks && !book.bookIsDownloaded()) {
                    ConfigClass.showSyviLix(activity, book);
                } else {
                    readBook(activity, book);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return shownBooks.size();
    }

    /**
     * Newest use first (lastModify, in seconds), then the current filter applied again, so the
     * caller's refilled list is what the grid shows after its notifyDataSetChanged.
     */
    public void sortByLastModify() {
        Collections.sort(allBooks, new Comparator<HoldBook>() {
            @Override
            public int compare(HoldBook o1, HoldBook o2) {
                long l1 = o1.lastModify == null ? 0 : o1.lastModify;
                long l2 = o2.lastModify == null ? 0 : o2.lastModify;
                return l2 < l1 ? -1 : (l2 == l1 ? 0 : 1);
            }
        });
        shownBooks = matching(allBooks, constraint);
    }

    /**
     * Empties the caller's list and the grid, then drops Glide's memory cache.
     */
    public void glideClearMemory() {
        allBooks.clear();
        shownBooks = new ArrayList<HoldBook>();
        notifyDataSetChanged();
        Glide.get(activity).clearMemory();
    }

    /** The books whose title, author or publisher hold the phrase, ignoring case; all for an empty phrase. */
    static List<HoldBook> matching(List<HoldBook> books, CharSequence phrase) {
        String p = phrase == null ? "" : phrase.toString().trim().toLowerCase();
        ArrayList<HoldBook> result = new ArrayList<HoldBook>();
        for (HoldBook book : books) {
            if (p.length() == 0 || book.sarchableText().toLowerCase().contains(p)) {
                result.add(book);
            }
        }
        return result;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence phrase) {
                    List<HoldBook> found = matching(new ArrayList<HoldBook>(allBooks), phrase);
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence phrase, FilterResults results) {
                    constraint = phrase == null ? "" : phrase;
                    shownBooks = (List<HoldBook>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    /**
     * Opens a book of the library: an EPUB in ReadingActivity, a PDF in MainPDFActivity, both with
     * the file path as data and result code 110 when started from an activity. An EPUB whose
     * password doesn't open it gets a new one from the server first (book.password, twice at
     * most). A book that isn't on the device is downloaded.
     */
    public static void readBook(Context context, HoldBook book) {
        readBook(context, book, 0);
    }

    private static void readBook(final Context context, final HoldBook book, final int passRetries) {
        MainActivity.checkMainFolderExists();
        final File file = new File(book.getJustFilePath());
        if (!file.exists()) {
            downloadBook(context, book);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(file.getPath()));
        intent.putExtra("bookId", book.BookId);
        intent.putExtra("isSample", book.isItASample());
        if (book.isEPUB()) {
            if (!book.isItASample() && !BookResolver.isValidPass(context, book)) {
                if (passRetries >= 2) {
                    return;
                }
                BookResolver.callback = new BookResolver.Callback() {
                    @Override
                    public void onSuccess() {
                        readBook(context, book, passRetries + 1);
                    }

                    @Override
                    public void onError(boolean isServerError) {
                        if (!isServerError) {
                            final SuperDialog superDialog = new SuperDialog(context, true, "",
                                    context.getString(R.string.networkForeBookPass), context.getString(R.string.Ok),
                                    R.color.green_v6, "", R.color.white);
                            superDialog.buttonHandler = new SuperDialog.ButtonHandler() {
                                @Override
                                public void onOneClick() {
                                    superDialog.cancelDialog();
                                }

                                @Override
                                public void onTwoClick() {
                                }
                            };
                            superDialog.showDialog();
                        } else if (file.exists()) {
                            // A password the server can't give means the file is bad: it is
                            // removed, so the next tap downloads it again.
                            file.delete();
                            SuperToastView.show(context, context.getString(R.string.errorInOpenBook),
                                    R.color.sync_fail_message, Toast.LENGTH_SHORT, R.drawable.fail);
                        }
                    }
                };
                BookResolver.getNewPass(context, book.BookId);
                return;
            }
            intent.setComponent(new ComponentName(ConfigClass.packageName,
                    "net.nightwhistler.pageturner.activity.ReadingActivity"));
            intent.putExtra("RTL", book.RTL);
        } else {
            intent.setComponent(new ComponentName(ConfigClass.packageName,
                    "com.artifex.mupdfdemo.MainPDFActivity"));
            BookPassword bookPassword = new BookPassword(context);
            BooksSQLiteHelper booksSQLiteHelper = new BooksSQLiteHelper(context);
            intent.putExtra("pass", bookPassword.decriptPassword(booksSQLiteHelper.getBook(book.filename).fdpp));
            intent.putExtra("rtl", book.RTL);
        }
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, READ_BOOK_REQUEST);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        HoldBook.setLastBookOnStudy(context, book.filename);
        book.setTimeModify(context, book.filename);
    }

    /**
     * Starts DownloadService for the book's file (books.download) with the extras the book page
     * gives it; the library refreshes on its bookIsDownloaded broadcast.
     */
    private static void downloadBook(Context context, HoldBook book) {
        if (DownloadService.waitingListContains(book.filename)) {
            SuperToastView.show(context, context.getString(R.string.download_in_progress),
                    R.color.sync_complete_message, Toast.LENGTH_SHORT, R.drawable.success);
            return;
        }
        if (!MainActivity.isNetworkAvailable(context, true)) {
            return;
        }
        try {
            FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(context, StaticStringClass.DOWNLOAD_BOOK, true);
            req.addParam("session", ConfigClass.getSessionOrCachedSession(context))
                    .addParam("book_id", book.BookId);
            String url = ConfigClass.getURLFromRequest(req);

            Intent service = new Intent(context, DownloadService.class);
            service.putExtra(DownloadService.TEMP_PATH, MainActivity.getMainStorageFolderTemp() + "/" + book.filename);
            service.putExtra(DownloadService.FINAL_PATH, book.getJustFilePath());
            service.putExtra(DownloadService.URL, url);
            service.putExtra(DownloadService.NAME, book.Name);
            service.putExtra(DownloadService.IMAGE, book.Image);
            Bitmap icon = notificationIcon(context, book);
            if (icon != null) {
                service.putExtra(DownloadService.ICON, icon);
            }
            service.putExtra(DownloadService.ID, book.BookId);
            service.putExtra("fileName", book.filename);
            DownloadService.waiting_list.add(book.filename);
            context.startService(service);
            SuperToastView.show(context, context.getString(R.string.download_started),
                    R.color.sync_complete_message, Toast.LENGTH_SHORT, R.drawable.success);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The saved cover scaled into the notification's image size, or null without one. */
    private static Bitmap notificationIcon(Context context, HoldBook book) {
        Bitmap cover = BitmapFactory.decodeFile(book.getLocalJPGCoverImage());
        if (cover == null || cover.getWidth() == 0 || cover.getHeight() == 0) {
            return null;
        }
        int size = context.getResources().getDimensionPixelSize(R.dimen.notif_image_size);
        float scale = Math.min((float) size / cover.getWidth(), (float) size / cover.getHeight());
        return Bitmap.createScaledBitmap(cover, Math.max(1, Math.round(cover.getWidth() * scale)),
                Math.max(1, Math.round(cover.getHeight() * scale)), true);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;
        TextView author;
        TextView thumbnailSample;

        MyViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            title = (TextView) itemView.findViewById(R.id.lbl_name);
            author = (TextView) itemView.findViewById(R.id.lbl_author);
            thumbnailSample = (TextView) itemView.findViewById(R.id.thumbnailSample);
        }
    }
}
