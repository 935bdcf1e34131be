package com.altezo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cancels a running download from its notification: the extra "reload_book" names the file, and
 * DownloadService stops that file's download at its next chunk.
 */
public class CancelDownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("cancel", false))
            DownloadService.book_to_cancel = intent.getStringExtra("reload_book");
    }
}
