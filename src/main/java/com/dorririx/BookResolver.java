/*
 * Checks the stored decryption passwords of downloaded books and fetches a new password for one
 * book from the server. resolveAllPass goes through every stored non-sample record. It first
 * rewrites the password from the raps field when that field qualifies. Then, for each downloaded
 * EPUB, it decrypts the stored password and tests it by decrypting the book's first content
 * document, deleting the file when the test fails. isValidPass runs the same test for one book
 * without deleting anything. getNewPass reports its result only through the shared static
 * callback.
 */
package com.dorririx;

import android.content.Context;
import android.content.Intent;

import com.adapter.BooksSQLiteHelper;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.soldaria.MainActivity;
import com.model.BookPassword;
import com.model.HoldBook;
import com.model.StaticStringClass;
import com.security.DecryptionProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BookResolver {

    /**
     * Receives the outcome of getNewPass. The flag passed to onError is false when no network is
     * available, and true when the request failed or the server answered with a false result.
     */
    public interface Callback {
        void onSuccess();

        void onError(boolean isServerError);
    }

    /**
     * Shared by all callers and read only when a reply arrives, so assigning a new listener before
     * then sends that reply to the new listener.
     */
    public static Callback callback;


    /**
     * Runs all its work inline on the calling thread and opens every downloaded EPUB, so its cost
     * grows with the number of books. The two broadcasts bracket that work.
     */
    public static void resolveAllPass(final Context context) {


        context.sendBroadcast(new Intent("SHOW_LOADING_CIR"));

        BooksSQLiteHelper booksSQLiteHelper = new BooksSQLiteHelper(context);
        ArrayList<HoldBook> books = booksSQLiteHelper.getAllPass();

        for (HoldBook book : books) {
            if (!book.isItASample()) {

                if (book.raps != null && book.fdpp != null) {
                    // The password is rewritten only when raps occurs in fdpp past index 5 and is
                    // longer than two characters. For example, fdpp "abcdefXYZ" with raps "XYZ"
                    // gives index 6 and length 3, so it qualifies. raps is then cleared, so the
                    // rewrite is not repeated on later runs.
                    if (book.fdpp.indexOf(book.raps) > 5 && book.raps.length() > 2) {
                        booksSQLiteHelper.updatePass(book.BookId, HoldBook.resolveP(context, book.raps, true));
                        booksSQLiteHelper.updateRaps(book.BookId, "");
                    }
                }

                if (book.bookIsDownloaded()) {
                    BookPassword secretKey = new BookPassword(context);

                    // fdpp is taken from a fresh lookup by filename rather than from the loop's
                    // record, so the value reflects the database after the updates above.
                    String pass = secretKey.decriptPassword(booksSQLiteHelper.getBook(book.filename).fdpp);


                    if (book.isEPUB()) {
                        // Only EPUB files are tested. A failed test deletes the local file, but
                        // this method leaves the book's database record in place.
                        if (!isBookPassValid(context, book, pass)) {

                            //حذف کتب با پسورد اشتباه
                            File filePDF = new File(book.getJustFilePath());
                            if (filePDF.exists())
                                filePDF.delete();

                        }
                    }


                }


            }

        }
        context.sendBroadcast(new Intent("HIDE_LOADING"));

    }

    /**
     * Non-EPUB books count as valid without being opened. EPUBs are tested exactly as in
     * resolveAllPass, but nothing is deleted.
     */
    public static boolean isValidPass(Context context, HoldBook book) {


        BooksSQLiteHelper booksSQLiteHelper = new BooksSQLiteHelper(context);

        BookPassword secretKey = new BookPassword(context);
        String pass = secretKey.decriptPassword(booksSQLiteHelper.getBook(book.filename).fdpp);

        if (book.isEPUB())
            if (!isBookPassValid(context, book, pass)) {
                return false;
            }

        return true;
    }


    /**
     * Returns right after starting the request, and the result arrives later through callback.
     * Without a network it calls onError(false) at once and sends nothing.
     */
    public static void getNewPass(final Context context, final String bookId) {
        if (!MainActivity.isNetworkAvailable(context, false)) {
            if (callback != null)
                callback.onError(false);
            return;
        }


        String url = "";
        // If building the request throws, the exception is only printed, url stays empty, and the
        // reader is still started with it.
        try {
            FIDIBOAPIRequest req = ConfigClass.getBasicFIDIBOAPIRequest(context, StaticStringClass.GET_BOOK_PASS, true)
                    .addParam("session", ConfigClass.getSessionOrCachedSession(context))
                    .addParam("book_id", bookId);

            url = ConfigClass.getURLFromRequest(req);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final GeneralJSONReader generalJSONReader = new GeneralJSONReader(context, url, "nokey", "nocache", false);
        generalJSONReader.isEncrypted = true;
        generalJSONReader.superInterfaceListener = new SuperInterfaceListener() {
            @Override
            public void onSuccessJSONObject(JSONObject jsonObject) {

                try {
                    // A missing output, result or password field throws JSONException, which is
                    // printed, and then no callback method is called.
                    boolean result = jsonObject.getJSONObject("output").getBoolean("result");
                    String password = jsonObject.getJSONObject("output").getString("password");

                    if (result) {

                        BooksSQLiteHelper booksSQLiteHelper = new BooksSQLiteHelper(context);
                        // The server's password goes through resolveP with false, whereas the
                        // local rewrite in resolveAllPass passes true.
                        booksSQLiteHelper.updatePass(bookId, HoldBook.resolveP(context, password, false));
                        callback.onSuccess();

                    } else {
                        callback.onError(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                if (callback != null)
                    callback.onError(true);
            }
        };
        generalJSONReader.readDataFromWeb(false, true);


    }

    //bookcontents
    private static String getFileContent(ZipFile zFile, String extend) {

        try {
            // Returns the text of the first entry whose name contains extend anywhere, with '\n'
            // appended after each line. This means ".opf" also matches a name such as "x.opf.bak".
            // An empty string means there was no match or a read error.
            Enumeration<? extends ZipEntry> entries = zFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String zipName = entry.getName();

                if (zipName.contains(extend)) {
                    InputStream zipInput = zFile.getInputStream(entry);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(zipInput));
                    StringBuilder b = new StringBuilder();
                    String line = "";

                    while ((line = reader.readLine()) != null) {
                        b.append(line).append('\n');
                    }
                    return b.toString();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Uses the same substring match as getFileContent but returns the raw entry stream, which can
     * be read only while zFile stays open. null means there was no match or an I/O error.
     */
    private static InputStream getFileContentIn(ZipFile zFile, String extend) {

        try {
            Enumeration<? extends ZipEntry> entries = zFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String zipName = entry.getName();

                if (zipName.contains(extend)) {
                    InputStream zipInput = zFile.getInputStream(entry);
                    return zipInput;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Scans only the direct element children of the first manifest element and returns the href of
     * the first one whose media-type is exactly application/xhtml+xml, or an empty string if none
     * matches. Manifest order, not spine order, decides which document is tested.
     */
    private static String getFirstDocHref(String contents) {
        String hRef = "";
        XmlParserForSpine parser = new XmlParserForSpine();
        Document doc = parser.getDomElement(contents);
        NodeList manifestNL = doc.getElementsByTagName("manifest");
        Node manifest = manifestNL.item(0);
        NodeList manifestNodes = manifest.getChildNodes();
        for (int i = 0; i < manifestNodes.getLength(); i++) {
            if (manifestNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element el = (Element) manifestNodes.item(i);
                if ("application/xhtml+xml".equals(el.getAttribute("media-type"))) {
                    hRef = el.getAttribute("href");
                    break;
                }
            }
        }
        return hRef;
    }

    private static boolean isBookPassValid(Context context, HoldBook book, String pass) {
        ZipFile zipFile = null;
        boolean validPass = false;
        String bookDir = book.getJustFilePath();


        // pass is appended as it is, so a null pass adds the text "null" to the path given to the
        // decryptor.
        String path = HoldBook.PA(HoldBook.OOPP) + pass;
        try {
            File file = new File(bookDir);
            zipFile = new ZipFile(file);
            // کانتنت اپف را میگیریم
            String content = getFileContent(zipFile, ".opf");
            // برای کتبی که شناسه کتاب را داخل آپف میگذارند
            if (content.contains("ael_fidiboid>")) {
                // A book whose OPF contains this marker passes without any decryption, so
                // resolveAllPass never deletes it.
                validPass = true;
                return validPass;
            }

            String manifestHrefString = getFirstDocHref(content);

            InputStream inputStream = getFileContentIn(zipFile, manifestHrefString);

            DecryptionProcess decryptionProcess = new DecryptionProcess();
            // Any exception from opening the zip, parsing or decrypting is caught below and leaves
            // validPass false. resolveAllPass treats that the same as a wrong password, so even an
            // unreadable archive gets deleted.
            String docContent = decryptionProcess.DecryptionProcessEpub(context, inputStream, path);

            // Lower-casing and removing spaces let tags such as "</BODY>" or "</ body>" still
            // match the check below.
            docContent = docContent.toLowerCase().replace(" ", "");

            // پسورد درست است اگر سند اول کامل رمزگشایی شود
            if (docContent.contains("</body>") && docContent.contains("</html>")) {
                validPass = true;
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The zip is closed on every path, including the early return taken for the marker
            // case.
            if (zipFile != null)
                try {
                    zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        return validPass;
    }

}
