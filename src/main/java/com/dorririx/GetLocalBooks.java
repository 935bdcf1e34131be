/*
 * Scans the main storage folder for EPUB and PDF files on a background thread and builds a
 * HoldBook for each, optionally keeping only names that contain "sample". doInBackground lists the
 * files with getListSampleOfFiles, then handles each file on its own single-thread executor and
 * waits at most 3 seconds before moving on. Each HoldBook comes from its cached JSON or, when that
 * has no name, from opening the book, and a JPEG cover is written once if missing. onPostExecute
 * passes the finished list to getBooksCompleteListener, which must be set before the task ends.
 */
package com.dorririx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.quarevex.Library;
import com.soldaria.MainActivity;
import com.soldaria.R;
import com.model.HoldBook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import nl.siegmann.epublib.domain.Book;

public class GetLocalBooks extends AsyncTask<Integer, HoldBook, Integer> {

    Context context;
    /**
     * When true, only files whose lower-cased names contain "sample" are kept.
     */
    boolean just_samples_files = false;
    /**
     * Filled by the worker threads under its own lock and handed to the listener when the task
     * ends.
     */
    public ArrayList<HoldBook> localBooks;

    public GetBooksCompleteListener getBooksCompleteListener;

    public GetLocalBooks(Context context, boolean just_sample_files) {

        this.just_samples_files = just_sample_files;
        this.context = context;
        localBooks = new ArrayList<HoldBook>();

    }


    /**
     * Returns the matching files of parentDir, descending into subfolders. The filter also applies
     * to folders, so only folders whose names end in .epub or .pdf are entered. Sorting is per
     * folder, and a folder's files go in at that folder's place. listFiles gives null for a
     * missing or unreadable folder, which yields an empty list.
     */
    public static List<File> getListSampleOfFiles(final Context context, File parentDir, final boolean just_samples) {
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".epub") || name.toLowerCase().endsWith(".pdf");
            }
        });
        if (files != null && files.length > 0) {

            // Ascending by the value HoldBook.getLastFileAccess returns for each path; equal
            // values keep their order, as Arrays.sort on objects is stable.
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    return Long.valueOf(HoldBook.getLastFileAccess(context, f1.getPath())).
                            compareTo(Long.valueOf(HoldBook.getLastFileAccess(context, f2.getPath())));
                }
            });

            if (files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        inFiles.addAll(getListSampleOfFiles(context, file, just_samples));
                    } else {
                        // Keeps the file unless just_samples is set and the name lacks "sample":
                        // with just_samples true, "Book_Sample.pdf" stays and "book.epub" is
                        // dropped; with it false, every file stays.
                        if ((just_samples && !file.getName().toLowerCase().contains("sample")) == false) {
                            // In any case, as the filter: "BOOK.EPUB" is kept too.
                            if (file.getName().toLowerCase().endsWith(".epub") || file.getName().toLowerCase().endsWith(".pdf")) {
                                inFiles.add(file);
                            }
                        }
                    }
                }
            }
        }

        return inFiles;
    }

    /**
     * cancel(true) interrupts the background thread; the loop stops at its next isCancelled check,
     * and AsyncTask then calls onCancelled instead of onPostExecute, so the listener is not
     * called.
     */
    public void cancelGetBooks() {
        this.cancel(true);
    }


    @Override
    protected Integer doInBackground(Integer... integers) {

        List<File> files = getListSampleOfFiles(context, new File(MainActivity.getMainStorageFolder()), just_samples_files);

        for (int i = 0; i < files.size() && !isCancelled(); i++) {
            // Repeats the sample test already made while listing, so every listed file passes it.
            if ((just_samples_files && !files.get(i).getName().toLowerCase().contains("sample")) == false) {

                final File item = files.get(i);

                // Only run is used: the executor's own thread runs this body, so isInterrupted
                // below reads that thread's flag.
                Runnable stuffToDo = new Thread() {
                    public void run() {

                        try {
                            Book book = null;

                            String fileName = item.getName();
                            HoldBook book_item = HoldBook.readJSONFromCache(item.getName(), context);
                            // A cached record with an empty Name makes the book be opened from its
                            // file; the current file name then overrides whatever the cache held.
                            if (book_item.Name.length() == 0) {
                                book = Library.initBook(item.getAbsolutePath());
                                book_item.filename = item.getName();
                            }

                            if (book_item.filename.equals(fileName) == false) {
                                book_item.filename = fileName;
                            }
                            book_item.drawable = context.getResources().getDrawable(R.drawable.ic_launcher);

                            // Write the cover as a JPEG file if it is not cached yet
                            File coverFile = new File(book_item.getLocalJPGCoverImage());
                            // For an EPUB the book is opened if not already, its cover decoded,
                            // resized by ConfigClass.processImage and written as JPEG at quality
                            // 90. A PDF gets a cover only if it was opened above and has one.
                            // IOException and OutOfMemoryError skip the cover, but the book is
                            // still listed.
                            if (coverFile.exists() == false) {
                                Bitmap result;
                                try {
                                    if (book == null && book_item.isEPUB()) {
                                        book = Library.initBook(item.getAbsolutePath());
                                    }
                                    if ((book != null ? book.getCoverImage() : null) != null) {
                                        result = BitmapFactory.decodeByteArray(book.getCoverImage().getData(), 0, (int) book.getCoverImage().getSize());
                                        book.getCoverImage().close();
                                        Bitmap bitmap_sized = ConfigClass.processImage(result);

                                        FileOutputStream out = null;

                                        try {
                                            out = new FileOutputStream(book_item.getLocalJPGCoverImage());
                                            bitmap_sized.compress(Bitmap.CompressFormat.JPEG, 90, out);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            try {
                                                if (out != null) {
                                                    out.close();
                                                }
                                            } catch (Throwable ignore) {

                                            }
                                        }
                                    }

                                } catch (IOException | OutOfMemoryError ignore) {
                                }
                            }

                            // localImageFile points at the cover only when the file exists,
                            // whether it was written now or earlier.
                            if (new File(book_item.getLocalJPGCoverImage()).exists())
                                book_item.localImageFile = book_item.getLocalJPGCoverImage();

                            // A file given up after its 3 seconds (shutdownNow interrupts this
                            // thread) adds nothing, so the list is filled by one thread at a time.
                            synchronized (localBooks) {
                                if (!Thread.currentThread().isInterrupted())
                                    localBooks.add(book_item);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };

                // A new executor per file, so a stuck file holds up only its own thread and the
                // next file starts fresh.
                ExecutorService executor = Executors.newSingleThreadExecutor();

                Future<?> future = executor.submit(stuffToDo);

                executor.shutdown(); // This does not cancel the already-scheduled task.

                try {
                    // Waits up to 3 seconds; a timeout, an exception thrown by the task or an
                    // interrupt of this thread all just move on to the next file.
                    future.get(3, TimeUnit.SECONDS);
                } catch (InterruptedException ie) {
                } catch (ExecutionException ee) {
                } catch (TimeoutException te) {
                }

                // Under the same lock, the task has either added its book already or will see the
                // interrupt before adding, so nothing is added after the wait gave up.
                synchronized (localBooks) {
                    if (!executor.isTerminated())
                        executor.shutdownNow(); // Stop the task if it hasn't finished in time.
                }

            }
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // Runs on the main thread with the books that were added in time.
        getBooksCompleteListener.getBooksIsComplete(localBooks);
    }

    /**
     * Receives the same localBooks list the task filled.
     */
    public interface GetBooksCompleteListener {
        void getBooksIsComplete(ArrayList<HoldBook> books);
    }
}
