/*
 * Stores the library's book records in one SQLite table, myBooks, inside the database file bks.db,
 * and converts them to and from HoldBook objects. Writes arrive through addBook, updateBooks and
 * the single-column update methods, which match rows either by fileName or by bookId. Every read
 * passes through bookInit, which fills a HoldBook from the cursor's current row. Each public
 * method opens its own handle into the shared db field and closes it before returning, so the
 * field only ever holds the most recent call's handle. onCreate builds the full table for new
 * installs, and onUpgrade adds the four status columns to tables made at version 1.
 */
package com.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.model.HoldBook;

import java.io.File;
import java.util.ArrayList;

public class BooksSQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "bks.db";
    /**
     * Raising this number makes the framework call onUpgrade with the old and new values on the
     * next open; at 2, a database created at version 1 gets its status columns added there.
     */
    public static final int DATABASE_VERSION = 2;

    /*
     * TABLES
     */
    static String allBookTable = "myBooks";

    /*
     * COLUMNS NAME
     */
    /*Table AllBooks*/
    static String name = "name";
    static String author = "author";
    static String image = "image";
    static String publisher = "publisher";
    static String price = "price";
    static String bookId = "bookId";
    static String path = "path";
    static String fileName = "fileName";
    static String RTL = "RTL";
    static String format = "format";
    static String pk = "pk";
    static String raps = "raps";
    static String bought = "bought";
    static String sampleCrc = "sampleCrc";
    static String crc = "crc";
    static String lastModify = "lastModify";
    static String readPercentage = "readPercentage";
    static String favorites = "favorites";
    static String reading = "reading";
    static String hasRead = "hasRead";
    static String isDeliveredToServer = "isDeliveredToServer";

    /**
     * Assigned anew by each method from getWritableDatabase or getReadableDatabase and closed by
     * that same method before it returns, so no handle is carried from one call to the next.
     */
    SQLiteDatabase db;
    Context context;

    /**
     * Only records the context; the database file is opened on the first get...Database call,
     * which also runs onCreate or onUpgrade when needed.
     */
    public BooksSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;
    }

    /**
     * Removes bks.db from the app's database directory directly, without going through the helper;
     * true means the file existed before the delete call, and the outcome of File.delete does not
     * change the result.
     */
    public static boolean deleteDatabaseExisted(Context context) {
        File dbFile = context.getDatabasePath(DATABASE_NAME);
        boolean result = false;

        if (dbFile.exists()) {
            dbFile.delete();
            result = true;
        }

        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {


        // Runs only when bks.db has no table yet. ID is the only key, and fileName and bookId are
        // plain TEXT with no uniqueness, so lookups by either may match several rows. pk and raps
        // default to '0', which is the value rows from addBook hold until updatePass or updateRaps
        // writes them.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + allBookTable + "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + bookId + " TEXT," + fileName + " TEXT," + image + " TEXT," + price + " TEXT,"
                + name + " TEXT," + author + " TEXT," + publisher + " TEXT," + path
                + " TEXT," + lastModify + " TEXT," + pk + " TEXT NOT NULL DEFAULT '0'," + format
                + " TEXT," + RTL + " INTEGER," + favorites + " INTEGER,"+ reading + " INTEGER,"+ hasRead + " INTEGER,"
                + readPercentage + " INTEGER," + raps + " TEXT NOT NULL DEFAULT '0'," + sampleCrc
                + " TEXT," + crc + " TEXT,"+ isDeliveredToServer + " INTEGER," + bought + " INTEGER"
                + ");");

    }

    /**
     * Always inserts a new row, even when a row with the same fileName already exists, which then
     * leaves two rows; isInList reports whether such a row is present.
     */
    public boolean addBook(HoldBook book) {
        boolean result = true;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(name, book.Name);
            values.put(author, book.Author);
            values.put(image, book.Image);
            values.put(publisher, book.Publisher);
            values.put(price, book.price);
            values.put(bookId, book.BookId);
            values.put(path, book.Path);
            values.put(fileName, book.filename);
            // The boolean flags go into INTEGER columns as 1 or 0, and bookInit turns them back
            // into booleans by comparing with 1.
            values.put(RTL, book.RTL ? 1 : 0);
            values.put(favorites, book.favorite ? 1 : 0);
            values.put(reading, book.reading ? 1 : 0);
            values.put(hasRead, book.hasRead ? 1 : 0);
            values.put(isDeliveredToServer, book.isDeliveredToServer ? 1 : 0);
            values.put(bought, book.bought ? 1 : 0);
            values.put(format, book.format);
            values.put(lastModify, book.lastModify);
            values.put(readPercentage, book.readPercentage);
            // Both crc values are written as decimal text, so a crc of 123456 is stored as
            // "123456"; bookInit parses it back with getLong.
            values.put(crc, String.valueOf(book.crc));
            values.put(sampleCrc, String.valueOf(book.sample_crc));
            db.insert(allBookTable, null, values);

        } catch (Exception error) {
            // The result turns false only when an exception reaches this point; the row id
            // returned by insert is not inspected.
            result = false;
        } finally {
            db.close();
        }
        return result;

    }

    /**
     * Overwrites the descriptive and status columns of every row whose fileName equals
     * book.filename, bookId included. lastModify, crc, sampleCrc, pk and raps are not in the
     * values, so they keep what was stored. Returns false when no row matched, for example for a
     * book that was never added.
     */
    public boolean updateBooks(HoldBook book) {
        boolean result = true;

        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(name, book.Name);
        values.put(author, book.Author);
        values.put(image, book.Image);
        values.put(publisher, book.Publisher);
        values.put(price, book.price);
        values.put(bookId, book.BookId);
        values.put(path, book.Path);
        values.put(fileName, book.filename);
        values.put(RTL, book.RTL ? 1 : 0);
        values.put(favorites, book.favorite ? 1 : 0);
        values.put(reading, book.reading ? 1 : 0);
        values.put(hasRead, book.hasRead ? 1 : 0);
        values.put(isDeliveredToServer, book.isDeliveredToServer ? 1 : 0);
        values.put(bought, book.bought ? 1 : 0);
        values.put(format, book.format);
        values.put(readPercentage, book.readPercentage);

        int rowsEffected = db.update(allBookTable, values, fileName + " = ?",
                new String[]{book.filename});
        if (rowsEffected > 0) {
            db.close();
        } else {
            db.close();
            result = false;
        }
        return result;
    }


    /**
     * Uses the same exact file-name match as updateBooks; true means at least one row matched.
     */
    public Boolean isInList(String bookFileName) {
        Boolean result;
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + allBookTable + "  where " + BooksSQLiteHelper.fileName + " = ?",
                new String[]{bookFileName});

        // A cursor with zero rows gives false and any match gives true; the branch for a null
        // cursor also returns true.
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                result = false;
                cursor.close();
                db.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
                result = true;
            }
        } else {
            db.close();
            result = true;
        }
        return result;
    }

    /**
     * True only when some row with this bookId has reading equal to 1; a reading value of 0 or
     * NULL counts as not reading.
     */
    public Boolean isReadingBook(String bookId_) {
        Boolean result;
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + allBookTable + "  where " + BooksSQLiteHelper.bookId + " = ?"
                + " AND " + reading + " = 1", new String[]{String.valueOf(bookId_)});

        if (cursor != null) {
            if (cursor.getCount() == 0) {
                result = false;
                cursor.close();
                db.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
                result = true;
            }
        } else {
            db.close();
            result = true;
        }
        return result;
    }

    /**
     * Reads favorites from the first matching row only; when no row exists, isfavorit stays 0 and
     * the result is false.
     */
    public Boolean isFavorit(String bookId_) {
        Boolean result;
        int isfavorit = 0;
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT favorites FROM " + allBookTable + "  where " + BooksSQLiteHelper.bookId + " = ?",
                new String[]{String.valueOf(bookId_)});

        if (cursor != null) {
            if (cursor.moveToFirst())
                isfavorit = cursor.getInt(0);
            if (isfavorit == 1) {
                cursor.close();
                db.close();
                result = true;
            } else {
                cursor.close();
                db.close();
                result = false;
            }

        } else {
            cursor.close();
            db.close();
            result = false;
        }
        return result;
    }

    /**
     * True only when some row with this bookId has hasRead equal to 1; an unknown id gives false.
     */
    public Boolean isHasReadBook(String bookId_) {
        Boolean result;
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + allBookTable + "  where " + BooksSQLiteHelper.bookId + " = ?"
                + " AND " + hasRead + " = 1", new String[]{String.valueOf(bookId_)});

        if (cursor != null) {
            if (cursor.getCount() == 0) {
                result = false;
                cursor.close();
                db.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
                result = true;
            }
        } else {
            db.close();
            result = true;
        }
        return result;
    }

    /**
     * When no row matches, returns a fresh HoldBook with default fields, so the result is never
     * null. When several rows share the file name, each is written into the same object in turn
     * and the last row's values win.
     */
    public HoldBook getBook(String bookFileName) {
        HoldBook book = new HoldBook();
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + allBookTable + "  where " + BooksSQLiteHelper.fileName
                + " = ?", new String[]{bookFileName});

        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    book = bookInit(cursor, book);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return book;
    }


    /**
     * Deletes every row whose fileName equals the argument and returns false when none did.
     */
    public boolean deleteBook(String bookFileName) {

        boolean result = true;

        // Deleting through the handle from getReadableDatabase works because that call normally
        // returns the same writable connection as getWritableDatabase; the update methods below
        // rely on this too.
        db = this.getReadableDatabase();

        int rowsEffected = db.delete(allBookTable, BooksSQLiteHelper.fileName + " = ?",
                new String[]{bookFileName});
        if (rowsEffected > 0) {
            db.close();
        } else {
            db.close();
            result = false;
        }
        return result;
    }


    /**
     * Matches the file name exactly, so one call stamps only that book's rows.
     */
    public boolean updateTimeModify(String bookFileName, Long time) {
        boolean result;
        db = this.getReadableDatabase();
        ContentValues cv = new ContentValues();
        // The long is stored as its decimal text, so 1700000000000 becomes "1700000000000", and
        // getAllReadingBooks sorts on this text.
        cv.put(BooksSQLiteHelper.lastModify, String.valueOf(time));
        int rowsEffected = db.update(allBookTable, cv, BooksSQLiteHelper.fileName + " = ?",
                new String[]{bookFileName});

        if (rowsEffected > 0) {
            db.close();
            result = true;
        } else {
            db.close();
            result = false;
        }
        return result;
    }

    /**
     * Matched by bookId rather than fileName, so every row sharing that id changes; returns false
     * when the id is unknown.
     */
    public boolean updateFavorites(String bookId_, boolean isFav) {
        boolean result = true;
        db = this.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(BooksSQLiteHelper.favorites, isFav ? 1 : 0);
        // For a String id this gives back the same text; a null id becomes "null", so it matches
        // only rows whose bookId is that literal text.
        int rowsEffected = db.update(allBookTable, cv, BooksSQLiteHelper.bookId + " = ?",
                new String[]{String.valueOf(bookId_)});

        if (rowsEffected > 0) {
            db.close();

        } else {
            db.close();
            result = false;
        }
        return result;
    }

    /**
     * Writes both flags at once, so the caller must pass the current value of the flag it does not
     * mean to change; for example, (id, false, true) marks a book as finished and no longer in
     * progress.
     */
    public boolean updateReadBookStatus(String bookId_, boolean isReading, boolean isHasRead) {
        boolean result = true;
        db = this.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(BooksSQLiteHelper.reading, isReading ? 1 : 0);
        cv.put(BooksSQLiteHelper.hasRead, isHasRead ? 1 : 0);
        int rowsEffected = db.update(allBookTable, cv, BooksSQLiteHelper.bookId + " = ?",
                new String[]{String.valueOf(bookId_)});

        if (rowsEffected > 0) {
            db.close();

        } else {
            db.close();
            result = false;
        }
        return result;
    }

    /**
     * Setting false puts the book into the results of getAllUnDeliveredBooks, and setting true
     * takes it out.
     */
    public boolean updateDeliveryStatus(String bookId_, boolean isDelivered) {
        boolean result = true;
        db = this.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(BooksSQLiteHelper.isDeliveredToServer, isDelivered ? 1 : 0);
        int rowsEffected = db.update(allBookTable, cv, BooksSQLiteHelper.bookId + " = ?",
                new String[]{String.valueOf(bookId_)});

        if (rowsEffected > 0) {
            db.close();

        } else {
            db.close();
            result = false;
        }
        return result;
    }


    /**
     * Copies the cursor's current row into the given book and returns that same object, so the
     * caller must first move the cursor onto a row. Columns are looked up by name, so the column
     * order of SELECT * does not matter, but every column read here must exist in the table.
     */
    private HoldBook bookInit(Cursor cur, HoldBook book) {

        book.BookId = cur.getString(cur.getColumnIndex(bookId));
        book.Name = cur.getString(cur.getColumnIndex(name));
        book.filename = cur.getString(cur.getColumnIndex(fileName));
        book.Path = cur.getString(cur.getColumnIndex(path));
        book.Image = cur.getString(cur.getColumnIndex(image));
        book.Author = cur.getString(cur.getColumnIndex(author));
        book.Publisher = cur.getString(cur.getColumnIndex(publisher));
        book.price = cur.getString(cur.getColumnIndex(price));
        book.RTL = cur.getInt(cur.getColumnIndex(RTL)) == 1;
        book.favorite = cur.getInt(cur.getColumnIndex(favorites)) == 1;
        book.reading = cur.getInt(cur.getColumnIndex(reading)) == 1;
        book.hasRead = cur.getInt(cur.getColumnIndex(hasRead)) == 1;
        book.isDeliveredToServer = cur.getInt(cur.getColumnIndex(isDeliveredToServer)) == 1;
        book.bought = cur.getInt(cur.getColumnIndex(bought)) == 1;
        // lastModify, crc and sampleCrc are TEXT columns; getLong parses the stored digits back
        // into longs.
        book.lastModify = cur.getLong(cur.getColumnIndex(lastModify));
        book.format = cur.getString(cur.getColumnIndex(format));
        // The pk column is loaded into fdpp, which the widget later passes to BookPassword.
        book.fdpp = cur.getString(cur.getColumnIndex(pk));
        book.raps = cur.getString(cur.getColumnIndex(raps));
        book.crc = cur.getLong(cur.getColumnIndex(crc));
        book.sample_crc = cur.getLong(cur.getColumnIndex(sampleCrc));
        book.readPercentage = cur.getInt(cur.getColumnIndex(readPercentage));
        return book;
    }

    /**
     * Rows come back in whatever order SQLite yields them, since the query has no ORDER BY.
     */
    public ArrayList<HoldBook> getAllFavBooks() {
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + allBookTable + " WHERE " + favorites + " = 1", null);
        ArrayList<HoldBook> books = new ArrayList<HoldBook>();

        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    HoldBook book = new HoldBook();
                    book = bookInit(cursor, book);
                    books.add(book);
                }
            }
        }

        if (cursor != null) cursor.close();

        db.close();
        return books;

    }

    public ArrayList<HoldBook> getAllHasReadBooks() {
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + allBookTable + " WHERE " + hasRead + " = 1", null);
        ArrayList<HoldBook> books = new ArrayList<HoldBook>();

        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    HoldBook book = new HoldBook();
                    book = bookInit(cursor, book);
                    books.add(book);
                }
            }
        }

        if (cursor != null) cursor.close();

        db.close();
        return books;

    }

    public ArrayList<HoldBook> getAllReadingBooks() {

        db = this.getReadableDatabase();
        // lastModify has TEXT affinity, so the stamps compare as text; stamps with the same digit
        // count, such as 13-digit millisecond values, come out newest first.
        Cursor cursor = db.rawQuery("SELECT * FROM " + allBookTable + " WHERE " + reading + " = 1 " + "ORDER BY " + lastModify + " DESC", null);
        ArrayList<HoldBook> books = new ArrayList<HoldBook>();

        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    HoldBook book = new HoldBook();
                    book = bookInit(cursor, book);
                    books.add(book);
                }
            }
        }

        if (cursor != null) cursor.close();

        db.close();
        return books;

    }

    /**
     * Rows carried over from version 1 got isDeliveredToServer 1 in onUpgrade, so they appear here
     * only after updateDeliveryStatus sets them to 0. Rows from addBook appear as soon as they are
     * inserted with the flag false.
     */
    public ArrayList<HoldBook> getAllUnDeliveredBooks() {
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + allBookTable + " WHERE " + isDeliveredToServer + " = 0", null);
        ArrayList<HoldBook> books = new ArrayList<HoldBook>();
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    HoldBook book = new HoldBook();
                    book = bookInit(cursor, book);
                    books.add(book);
                }
            }
        }
        if (cursor != null) cursor.close();

        db.close();
        return books;
    }

    /**
     * Keeps every row not marked as favorite, plus favorites that are also bought. For example,
     * favorites=1 with bought=0 is excluded, while favorites=0 with bought=0 is included. A NULL
     * favorites value satisfies neither comparison, so such a row is left out as well.
     */
    public ArrayList<HoldBook> getAllBooks() {
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + allBookTable + " WHERE " + favorites + " = 0 OR ("
                + favorites + " = 1 AND " + bought + " = 1)", null);
        ArrayList<HoldBook> books = new ArrayList<HoldBook>();

        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    HoldBook book = new HoldBook();
                    book = bookInit(cursor, book);
                    books.add(book);
                }
            }
        }

        if (cursor != null) cursor.close();

        db.close();
        return books;

    }

    /**
     * Runs the same filter as getAllBooks, so both methods return the same rows.
     */
    public ArrayList<HoldBook> getAllDownloadBooks() {
        db = this.getReadableDatabase();

        String query = "SELECT * FROM " + allBookTable + " WHERE " + favorites + " = 0 OR ("
                + favorites + " = 1 AND " + bought + " = 1)";
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<HoldBook> books = new ArrayList<HoldBook>();

        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    HoldBook book = new HoldBook();
                    book = bookInit(cursor, book);
                    books.add(book);
                }
            }
        }

        if (cursor != null) cursor.close();

        db.close();
        return books;

    }

    /**
     * Returns every row without any filter, each fully loaded by bookInit, including the pk and
     * raps values.
     */
    public ArrayList<HoldBook> getAllPass() {
        db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + allBookTable, null);
        ArrayList<HoldBook> pass = new ArrayList<HoldBook>();

        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    HoldBook book = new HoldBook();
                    book = bookInit(cursor, book);
                    pass.add(book);
                }
            }
        }
        if (cursor != null) cursor.close();
        db.close();
        return pass;

    }

    /**
     * Replaces pk for all rows with this bookId; bookInit exposes the new value as fdpp.
     */
    public boolean updatePass(String bookId_, String p) {
        boolean result;
        db = this.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(BooksSQLiteHelper.pk, p);
        int rowsEffected = db.update(allBookTable, cv, BooksSQLiteHelper.bookId + " = ?",
                new String[]{String.valueOf(bookId_)});

        if (rowsEffected > 0) {
            db.close();
            result = true;
        } else {
            db.close();
            result = false;
        }
        return result;
    }

    /**
     * Replaces raps for all rows with this bookId and returns false when no row matched.
     */
    public boolean updateRaps(String bookId_, String r) {
        boolean result;
        db = this.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(BooksSQLiteHelper.raps, r);
        int rowsEffected = db.update(allBookTable, cv, BooksSQLiteHelper.bookId + " = ?",
                new String[]{String.valueOf(bookId_)});

        if (rowsEffected > 0) {
            db.close();
            result = true;
        } else {
            db.close();
            result = false;
        }
        return result;
    }

    /**
     * Stores the given text unchanged, whereas addBook converts a long; because bookInit reads
     * this column with getLong, it is read back as a number only when it holds decimal digits.
     */
    public boolean updateCrc(String bookId_, String crc) {
        boolean result;
        db = this.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(BooksSQLiteHelper.crc, crc);
        int rowsEffected = db.update(allBookTable, cv, BooksSQLiteHelper.bookId + " = ?",
                new String[]{String.valueOf(bookId_)});

        if (rowsEffected > 0) {
            db.close();
            result = true;
        } else {
            db.close();
            result = false;
        }
        return result;
    }


    /**
     * Any upgrade, whatever the two versions, runs the same four ALTERs, which expect a version 1
     * table without these columns; adding a column that already exists makes SQLite throw. Version
     * 1 rows get 0 for favorites, reading and hasRead, and 1 for isDeliveredToServer, so they
     * count as already delivered.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (newVersion > oldVersion) {
            db.execSQL("ALTER TABLE " + allBookTable + " ADD COLUMN " + favorites + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + allBookTable + " ADD COLUMN " + reading + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + allBookTable + " ADD COLUMN " + hasRead + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + allBookTable + " ADD COLUMN " + isDeliveredToServer + " INTEGER DEFAULT 1");
        }
    }


}
