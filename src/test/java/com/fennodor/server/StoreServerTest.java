package com.fennodor.server;

import static com.soldaria.AccountRun.await;
import static com.soldaria.AccountRun.awaitServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.adapter.AdapterForStorFilterExpList;
import com.dorririx.ConfigClass;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.fennodor.requestsClasses.FIDIBOAPIResponse;
import com.model.HoldBook;
import com.model.StaticStringClass;
import com.security.DecryptionProcess;
import com.soldaria.AccountRun;
import com.soldaria.AccountRun.Reply;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's own request code against the server stand-in, one request per method group. */
@RunWith(RobolectricTestRunner.class)
public class StoreServerTest {

    @Rule
    public final AccountRun run = new AccountRun();
    private final Context ctx = run.ctx;

    private FIDIBOAPIRequest request(String method, Object... params) throws Exception {
        return run.request(method, params);
    }

    private JSONObject output(String method, Object... params) throws Exception {
        return run.send(method, params).getJSONObject("output");
    }

    @Test
    public void replyIsReadByGeneralJSONReaderAndAnErrorReplyReachesOnError() throws Exception {
        JSONObject book = output("book.get", "book_id", "104").getJSONArray("books").getJSONObject(0);
        HoldBook holdBook = new HoldBook(ctx, book);
        assertEquals("The Last Signal", holdBook.Name);
        assertEquals("Helen Marsh", holdBook.Author);
        assertFalse(holdBook.RTL);
        assertEquals("60000", holdBook.price);
        assertTrue(holdBook.isSample());

        Reply missing = run.call(request("book.get", "book_id", "999"));
        assertTrue(missing.error);
        assertEquals("book not found", missing.reader.last_fennodor_api_response.getError());
    }

    @Test
    public void expiredSessionIsRenewedAndTheSameRequestSucceeds() throws Exception {
        output("category.tree");
        run.server.expireSessions();

        // StoreApplication's renewal (a guest's user.login with the session), then the same URL again
        Reply toc = run.call(request("toc.get", "book_id", "101"));

        assertFalse(toc.error);
        JSONArray labels = toc.json.getJSONObject("output").getJSONArray("toc");
        assertEquals(4, labels.length());
        assertEquals("فصل یکم: خانه‌ی پدری", labels.getJSONObject(1).getString("label"));
        // the session itself is valid again: a request sent past GeneralJSONReader (no renewal) is answered
        URL again = new URL(ConfigClass.getURLFromRequest(request("book.get", "book_id", "104")));
        assertNull(new FIDIBOAPIResponse(new String(again.openStream().readAllBytes(), "UTF-8")).getError());
    }

    @Test
    public void catalogueTreeListsAndSearch() throws Exception {
        AdapterForStorFilterExpList.category_tree = null;
        AdapterForStorFilterExpList.readCategoryTree(ctx);
        // the built-in tree starts with " English Books"; the server's answer replaces it
        await(() -> AdapterForStorFilterExpList.category_tree.optJSONObject(0).optString("title").equals("English Books"));
        JSONArray english = AdapterForStorFilterExpList.category_tree.getJSONObject(0).getJSONArray("rows");
        assertEquals("-185", english.getJSONObject(0).getString("id"));
        assertEquals("Science Fiction", english.getJSONObject(1).getJSONArray("rows").getJSONObject(1).getString("title"));

        // Store's request for a negative "all" row: the whole subtree of literature
        JSONObject literature = output("category.books", "size", 10, "page", 1, "category_id", -348);
        assertEquals("ادبیات", literature.getString("title"));
        assertEquals(3, literature.getInt("count"));
        JSONObject free = output("category.books", "size", 10, "page", 1, "category_id", 379);
        assertEquals(3, free.getInt("count"));
        assertTrue(free.getJSONArray("books").getJSONObject(0).getBoolean("free"));

        JSONObject shelves = output("vitrin.get", "size", 5, "page", 0).getJSONObject("vitrin");
        JSONObject recent = shelves.getJSONArray("result").getJSONObject(1);
        assertEquals("108", recent.getJSONArray("books").getJSONObject(0).getString("book_id"));
        assertEquals("http://127.0.0.1:" + run.server.port() + "/cdn/banners/1.png", shelves.getJSONArray("result").getJSONObject(0).getString("image"));

        JSONObject found = output(StaticStringClass.SEARCH_BOOKS, "size", 10, "page", 1, "keyword", "باغ");
        assertEquals(1, found.getInt("count"));
        assertEquals(0, output(StaticStringClass.SEARCH_BOOKS, "size", 10, "page", 1, "keyword", "zzz").getJSONArray("books").length());
    }

    @Test
    public void loginActsForTheUserInBasketAndProfile() throws Exception {
        assertFalse(run.login("reader@example.com", "wrong").getJSONObject("output").getBoolean("result"));
        JSONObject in = run.login("reader@example.com", "reader1234").getJSONObject("output");
        assertTrue(in.getBoolean("result"));
        assertEquals(1, in.getInt("user_id"));
        assertEquals(2, in.getJSONArray("fav_books").length());
        assertEquals("50000", in.getString("user_credit"));

        assertTrue(output(StaticStringClass.ADD_TO_BASKET, "book_id", "103").getBoolean("result"));
        JSONObject again = output(StaticStringClass.ADD_TO_BASKET, "book_id", "103");
        assertFalse(again.getBoolean("result"));
        assertTrue(again.getBoolean("exist"));
        assertFalse(output(StaticStringClass.ADD_TO_BASKET, "book_id", "101").getBoolean("result"));

        Reply discount = run.call(request(StaticStringClass.ADD_DISCOUNT_CODE, "code", "norooz"));
        assertTrue(discount.json.getJSONObject("output").getBoolean("result"));
        assertEquals("کد تخفیف اعمال شد", discount.json.getString("message"));
        JSONObject basket = output(StaticStringClass.GET_BASKET, "currency", "TOMAN").getJSONObject("basket");
        assertEquals(30000, basket.getInt("basketCost"));
        assertEquals(24000, basket.getInt("totalCost"));
        assertEquals(50000, basket.getInt("userCredit"));
        assertFalse(output(StaticStringClass.ADD_DISCOUNT_CODE, "code", "NOPE").getBoolean("result"));

        output(StaticStringClass.SET_PROFILE, "name", "سارا", "family", "کریمی", "mobile", "0912", "gender", "female");
        assertEquals("کریمی", output(StaticStringClass.GET_PROFILE).getJSONObject("userInfo").getString("family"));

        // a logged-in device's requests carry the saved username and password, which changed elsewhere
        ConfigClass.saveUserNameAndPasswordAndID(ctx, "reader@example.com", "reader1234", 1);
        run.server.changePassword("reader@example.com", "changed1");
        URL stale = new URL(ConfigClass.getURLFromRequest(request(StaticStringClass.GET_PROFILE)));
        assertEquals("invalid username or password", new FIDIBOAPIResponse(new String(stale.openStream().readAllBytes(), "UTF-8")).getError());
    }

    @Test
    public void bookPageCommentsRatingAndFavourite() throws Exception {
        run.login("ali@example.com", "ali12345");
        assertEquals("true", output("comment.add", "book_id", "101", "comment", "خوب").getString("result"));
        JSONObject comments = output("comment.get", "size", 3, "page", 1, "book_id", "101");
        assertEquals(3, comments.getInt("count"));
        JSONObject mine = comments.getJSONArray("comments").getJSONObject(0);
        assertEquals("خوب", mine.getString("comment"));
        assertEquals(1, mine.getInt("owner"));
        assertEquals("سارا احمدی", comments.getJSONArray("comments").getJSONObject(2).getString("hash_sender"));
        assertEquals(0, comments.getJSONArray("comments").getJSONObject(2).getInt("owner"));
        assertEquals("true", output("comment.edit", "comment_id", mine.getInt("id"), "comment", "عالی").getString("result"));
        assertEquals("false", output("comment.delete", "comment_id", 1).getString("result"));

        output("rate.set", "book_id", "101", "rate", 2);
        JSONObject book = output("book.get", "book_id", "101").getJSONArray("books").getJSONObject(0);
        assertEquals(2, book.getInt("my_rate"));
        assertEquals("3.5", book.getString("rate"));
        assertTrue(book.getBoolean("bought"));

        assertEquals(2, output("favorite.set", "book_id", "104", "fav", "true").getInt("count"));
        assertEquals("104", output(StaticStringClass.GET_FAVORITE, "page", 1, "size", 10).getJSONArray("books").getJSONObject(0).getString("book_id"));
        assertEquals(2, output(StaticStringClass.AUTHOR_BOOKS, "size", 1, "page", 1, "author_id", "4").getInt("count"));
        assertEquals(2, output("books.userwhobuy", "size", 5, "page", 1, "book_id", "103").getInt("count"));
    }

    @Test
    public void paymentTokenCreditsOnlyOnce() throws Exception {
        run.login("ali@example.com", "ali12345");
        assertEquals(3, output("bazaar.sku_list").getJSONArray("list").length());
        JSONObject first = output(StaticStringClass.BAZAR_SAVE_PAYMENT, "sku", "credit_20000", "purchase_token", "tok-1", "order_id", "o1");
        assertEquals("20000", first.getString("user_credit"));
        JSONObject again = output(StaticStringClass.BAZAR_SAVE_PAYMENT, "sku", "credit_20000", "purchase_token", "tok-1", "order_id", "o1");
        assertTrue(again.getBoolean("result"));
        assertEquals("20000", again.getString("user_credit"));
    }

    @Test
    public void readingStatusFromHoldBookReachesTheLibrarySync() throws Exception {
        run.login("reader@example.com", "reader1234");
        HoldBook.setBookStatusToServer(ctx, "104", true, false);
        awaitServer(() -> output(StaticStringClass.USER_BOOKS).getJSONArray("books").getJSONObject(1).getString("reading").equals("1"));
        assertEquals(1, output(StaticStringClass.GET_READ_BOOKS).getInt("count"));
        assertTrue(output(StaticStringClass.DELETE_BOOK, "book_id", "104").getBoolean("result"));
        assertEquals(1, output(StaticStringClass.BOOK_COUNT).getInt("count"));
    }

    private static List<String> chapters(byte[] epub, String password) throws Exception {
        List<String> docs = new ArrayList<>();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(epub));
        for (ZipEntry e; (e = zip.getNextEntry()) != null; )
            if (e.getName().endsWith(".xhtml"))
                docs.add(new DecryptionProcess().DecryptionProcessEpub(null, zip, HoldBook.PA(HoldBook.OOPP) + password));
        return docs;
    }

    @Test
    public void downloadIsTheSampleUntilBoughtAndDecryptsWithTheHeaderPassword() throws Exception {
        // as DownloadService reads it: body, crc and password headers, content-range on a resumed request
        HttpURLConnection sample = (HttpURLConnection) new URL(ConfigClass.getURLFromRequest(request(StaticStringClass.DOWNLOAD_BOOK, "book_id", "101"))).openConnection();
        byte[] sampleBytes = sample.getInputStream().readAllBytes();
        CRC32 crc = new CRC32();
        crc.update(sampleBytes);
        assertEquals(String.valueOf(crc.getValue()), sample.getHeaderField("crc"));
        String password = HoldBook.getOriginalPass(sample.getHeaderField("password"));
        List<String> docs = chapters(sampleBytes, password);
        assertEquals(2, docs.size());
        assertTrue(docs.get(1).contains("خانه‌ی پدری در انتهای کوچه‌ای باریک بود"));
        assertTrue(docs.get(1).replace(" ", "").contains("</body></html>"));

        run.login("reader@example.com", "reader1234");
        FIDIBOAPIRequest full = request(StaticStringClass.DOWNLOAD_BOOK, "book_id", "101");
        byte[] fullBytes = new URL(ConfigClass.getURLFromRequest(full)).openStream().readAllBytes();
        assertEquals(4, chapters(fullBytes, password).size());
        assertEquals(password, HoldBook.getOriginalPass(output(StaticStringClass.GET_BOOK_PASS, "book_id", "101").getString("password")));

        HttpURLConnection resumed = (HttpURLConnection) new URL(ConfigClass.getURLFromRequest(full)).openConnection();
        resumed.setRequestProperty("Range", "bytes=1000-");
        assertEquals(206, resumed.getResponseCode());
        assertEquals("bytes 1000-" + (fullBytes.length - 1) + "/" + fullBytes.length, resumed.getHeaderField("content-range"));
        assertEquals(fullBytes.length - 1000, resumed.getInputStream().readAllBytes().length);

        HttpURLConnection missing = (HttpURLConnection) new URL(ConfigClass.getURLFromRequest(request(StaticStringClass.DOWNLOAD_BOOK, "book_id", "999"))).openConnection();
        assertEquals("book not found", missing.getHeaderField("error"));
        assertNull(missing.getHeaderField("password"));
    }
}
