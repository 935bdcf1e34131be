/*
 * Draws the home-screen widget that shows the cover of the last book being read and opens that
 * book when tapped. onReceive sends broadcasts that carry widget ids straight to onUpdate.
 * onUpdate gets the last book name from HoldBook, loads its cover from the main storage folder and
 * its record through BooksSQLiteHelper, then builds an intent for either the EPUB reader or the
 * PDF reader. When that name is empty, the widget is pushed without a cover or click action.
 */
package com.adapter;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.RemoteViews;

import com.soldaria.MainActivity;
import com.soldaria.R;
import com.dorririx.ConfigClass;
import com.model.BookPassword;
import com.model.HoldBook;

public class OnStudyWidgetProvider extends AppWidgetProvider {
    Context context;
    RemoteViews remoteViews;
    int[] allWidgetIds;
    ComponentName thisWidget;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);


    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast carrying EXTRA_APPWIDGET_IDS is treated as an update here, including ones
        // the app sends itself; all other broadcasts go through the default dispatch.
        if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
            int[] appWidgetIds = intent.getExtras().getIntArray(
                    AppWidgetManager.EXTRA_APPWIDGET_IDS);
            this.onUpdate(context, AppWidgetManager.getInstance(context),
                    appWidgetIds);
        } else {
            super.onReceive(context, intent);
        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        this.context = context;
        BookPassword bookPassword = new BookPassword(context);

        thisWidget = new ComponentName(context, OnStudyWidgetProvider.class);

        // The ids passed in are not used; every instance of this provider is looked up and redrawn
        // with the same book.
        allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_on_study_layout);
            String nameLastBookInStudy = HoldBook.getLastBookOnStudy(context);

            // The cover path is the storage folder, "/", the name and ".jpg", so the name "abc"
            // gives "abc.jpg" in that folder; decodeFile returns null when the file is missing.
            String imgBookOnStudy = MainActivity.getMainStorageFolder()
                    + "/" + nameLastBookInStudy + ".jpg";
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(imgBookOnStudy, options);
            if (!(nameLastBookInStudy.equals(""))) {
                remoteViews.setImageViewBitmap(R.id.wBookImage, bitmap);
            }

            /* OnClick PendingIntent */
            HoldBook book = getBook(context, nameLastBookInStudy);
            Intent intent;
            String bookPath = MainActivity.getMainStorageFolder()
                    + '/' + book.filename;
            // EPUB books open in the reading activity with the RTL flag. All other books go to the
            // PDF activity, which also receives the result of decriptPassword on fdpp and reads
            // the flag under the lowercase key "rtl".
            if (book.isEPUB()) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setComponent(new ComponentName(
                        ConfigClass.packageName,
                        "net.nightwhistler.pageturner.activity.ReadingActivity"));
                intent.putExtra("RTL", book.RTL);
                intent.setData(Uri.parse(bookPath));
                // The modify time is stamped each time the widget is drawn, not when it is tapped,
                // and only for a known last book: an empty name would pick an arbitrary one.
                if (!(nameLastBookInStudy.equals(""))) {
                    book.setTimeModify(context, book.filename);
                }
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setComponent(new ComponentName(
                        ConfigClass.packageName,
                        "com.artifex.mupdfdemo.MainPDFActivity"));
                intent.setData(Uri.parse(bookPath));
                intent.putExtra("pass",bookPassword.decriptPassword(book.fdpp));
                intent.putExtra("rtl", book.RTL);
            }
            // An existing PendingIntent with the same action, data and component is reused, since
            // extras play no part in that match; FLAG_UPDATE_CURRENT gives it this draw's extras.
            PendingIntent pendingIntent = PendingIntent
                    .getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (!(nameLastBookInStudy.equals(""))) {
                remoteViews.setOnClickPendingIntent(R.id.wBookImage,pendingIntent);
            }
            // Runs for every widget id even when the name is empty, so those widgets still get the
            // layout, just without a cover or click action.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }

    }

    /**
     * Creates a new helper on each call; its getBook closes the database handle itself before
     * returning.
     */
    private HoldBook getBook(Context context, String bookFileName) {
        BooksSQLiteHelper booksdb;
        booksdb = new BooksSQLiteHelper(context);
        return booksdb.getBook(bookFileName);
    }
}
