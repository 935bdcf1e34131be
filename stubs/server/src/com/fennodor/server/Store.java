// Stand-in for the store's API server (it can't be had): see the class comment below and README.md.
package com.fennodor.server;

import com.fennodor.requestsClasses.APIEncryption;
import com.model.HoldBook;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the store's API server stand-in: the catalogue read from stubs/server/data and all state
 * (users, sessions, baskets, credit, favourites, comments, ratings, reading stats, book requests)
 * kept in memory. call() runs one API method and computes its answer.
 */
final class Store {

    static final class ApiError extends Exception {
        ApiError(String message) {
            super(message);
        }
    }

    /** The answer of books.download: the file, its CRC32 and the encrypted book password. */
    static final class Download {
        final byte[] data;
        final long crc;
        final String password;

        Download(byte[] data, String password) {
            CRC32 crc32 = new CRC32();
            crc32.update(data);
            this.data = data;
            this.crc = crc32.getValue();
            this.password = password;
        }
    }

    private static final class User {
        int id;
        String email, password;
        long credit;
        JSONObject info = new JSONObject();
        final Set<Integer> bought = new LinkedHashSet<>(), got = new LinkedHashSet<>(), favorites = new LinkedHashSet<>();
        final Map<Integer, Integer> rates = new HashMap<>();
        final Map<Integer, int[]> stats = new LinkedHashMap<>();
    }

    private static final class Session {
        Integer user;
        long last;
        boolean expired;
        String currency;
    }

    private static final class Comment {
        int id, book, user;
        String text;
        long time;
    }

    static final long SESSION_TTL = 30 * 60 * 1000L;
    /** The same codes as HoldBook.getOriginalPass, which keeps them in a local variable. */
    private static final int[] PASS_CODES = {80, 76, 65, 67, 69, 72, 79, 76, 68, 69, 82, 95, 75, 69, 89, 50};
    /** Methods that open a session again: answered on an expired one too. */
    private static final List<String> OPENING = List.of("user.login", "user.register");

    private final File dir;
    private final double tomanPerDollar;
    private final Map<Integer, JSONObject> books = new LinkedHashMap<>(), authors = new HashMap<>(),
            publishers = new HashMap<>(), categories = new HashMap<>();
    private final Map<Integer, Integer> parents = new HashMap<>();
    private final JSONArray categoryTree, showcase, discounts;
    private final JSONObject credit;
    private final Map<String, byte[]> files = new HashMap<>();

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, List<int[]>> baskets = new HashMap<>();
    private final Map<String, String> basketCodes = new HashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<JSONObject> bookRequests = new ArrayList<>();
    private final Map<String, Integer> purchaseTokens = new HashMap<>();
    private int nextItem = 1, nextComment = 1;

    // the call being answered (calls run one at a time)
    private JSONObject params;
    private String sessionId, message, cdn;
    private Session session;
    private User user;

    Store(File dir) throws IOException, JSONException {
        this.dir = dir;
        JSONObject catalogue = new JSONObject(read("catalogue.json"));
        tomanPerDollar = catalogue.getDouble("toman_per_dollar");
        for (JSONObject b : objects(catalogue.getJSONArray("books")))
            books.put(b.getInt("id"), b);
        for (JSONObject a : objects(catalogue.getJSONArray("authors")))
            authors.put(a.getInt("id"), a);
        for (JSONObject a : objects(catalogue.getJSONArray("publishers")))
            publishers.put(a.getInt("id"), a);
        categoryTree = catalogue.getJSONArray("categories");
        indexCategories(categoryTree, 0);
        showcase = new JSONArray(read("showcase.json"));
        discounts = new JSONArray(read("discounts.json"));
        credit = new JSONObject(read("credit.json"));
        for (JSONObject d : objects(new JSONArray(read("users.json")))) {
            User u = new User();
            u.id = d.getInt("id");
            u.email = d.getString("email");
            u.password = d.getString("password");
            u.credit = d.optLong("credit");
            for (String k : new String[]{"name", "family", "mobile", "gender"})
                u.info.put(k, d.optString(k));
            addInts(u.bought, d.optJSONArray("bought"));
            addInts(u.favorites, d.optJSONArray("favorites"));
            JSONObject rates = d.optJSONObject("rates");
            for (String k : rates == null ? List.<String>of() : keys(rates))
                u.rates.put(Integer.valueOf(k), rates.getInt(k));
            for (JSONObject c : objects(d.optJSONArray("comments")))
                addComment(c.getInt("book_id"), u.id, c.getString("comment"), date(c.getString("date")));
            users.put(u.id, u);
        }
    }

    // ---- state changes the tests of other parts use ----

    synchronized void expireSessions() {
        for (Session s : sessions.values())
            s.expired = true;
    }

    /** Changes a user's password, as if from another device; sessions bound to the user drop it. */
    synchronized void changePassword(String email, String password) {
        User u = find(email);
        u.password = password;
        for (Session s : sessions.values())
            if (Integer.valueOf(u.id).equals(s.user))
                s.user = null;
    }

    /** Marks a book as just added to the store, so that books.recent lists it first. */
    synchronized void markAdded(int id) throws JSONException {
        books.get(id).put("added", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date()));
    }

    // ---- the protocol ----

    /**
     * Runs one request. Returns the reply object ({"error": "", "message": ..., "output": {...}}) or,
     * for books.download, a Download. Throws ApiError for an error reply.
     */
    synchronized Object call(JSONObject request, String cdnBase) throws ApiError, JSONException {
        params = request;
        cdn = cdnBase;
        message = "";
        String method = params.optString("method");
        sessionId = params.optString("session");
        if (sessionId.isEmpty())
            throw new ApiError("session not specified");
        session = sessions.get(sessionId);
        long now = System.currentTimeMillis();
        if (session == null)
            sessions.put(sessionId, session = new Session());
        else if (!OPENING.contains(method) && (session.expired || now - session.last > SESSION_TTL)) {
            session.expired = true;
            throw new ApiError("session expired");
        }
        session.expired = false;
        session.last = now;
        user = session.user == null ? null : users.get(session.user);
        String name = params.optString("username");
        if (!method.equals("user.login") && !method.equals("user.register") && name.length() > 0) {
            User u = find(name);
            if (u == null || !u.password.equals(params.optString("password")))
                throw new ApiError("invalid username or password");
            bind(u);
        }
        Object out = run(method);
        if (out instanceof Download)
            return out;
        return new JSONObject().put("error", "").put("message", message).put("output", out);
    }

    private Object run(String method) throws ApiError, JSONException {
        JSONObject out = new JSONObject();
        switch (method) {
            case "vitrin.get":
                return new JSONObject().put("vitrin", new JSONObject().put("result", vitrin()));
            case "books.recent":
            case "books.bestseller":
            case "books.recommended":
            case "books.lastpublish":
            case "books.search":
            case "books.userwhobuy":
            case "category.books":
            case "publisher.books":
                return page(title(method), select(method, params));
            case "author.books":
                JSONObject author = authors.get(params.optInt("author_id"));
                if (author == null)
                    throw new ApiError("author not found");
                return page(title(method), select(method, params)).put("author", author);
            case "category.tree":
                return out.put("tree", tree(categoryTree));
            case "book.get":
                return out.put("books", new JSONArray().put(bookJson(bookId())));
            case "toc.get":
                return out.put("toc", toc(bookId()));
            case "book.request":
                String bookName = params.optString("book_name").trim();
                if (bookName.length() > 0)
                    bookRequests.add(new JSONObject().put("book_name", bookName).put("author_name", params.optString("author_name"))
                            .put("publisher_name", params.optString("publisher_name")).put("user_id", user == null ? 0 : user.id));
                return out.put("result", bookName.length() > 0);
            case "user.register":
                return register();
            case "user.login":
                User u = find(params.optString("username"));
                if (u == null || !u.password.equals(params.optString("password"))) {
                    message = "ایمیل یا رمز عبور اشتباه است";
                    return out.put("result", false);
                }
                bind(u);
                return login();
            case "profile.get":
                need();
                return out.put("status", true).put("userInfo", userInfo());
            case "profile.set":
                for (String k : new String[]{"name", "family", "mobile", "gender"})
                    if (params.has(k))
                        need().info.put(k, params.optString(k).trim());
                message = "اطلاعات شما ذخیره شد";
                return out.put("status", true).put("userInfo", userInfo());
            case "basket.get":
                session.currency = params.optString("currency");
                return basket(out, !params.optBoolean("no_item"));
            case "basket.add":
                return basketAdd(out);
            case "basket.remove":
                int item = params.optInt("item_id");
                boolean removed = basketItems().removeIf(it -> it[0] == item);
                return removed ? basket(out, true) : out.put("result", false);
            case "basket.set_discount":
                need();
                String code = null;
                for (JSONObject d : objects(discounts))
                    if (d.getString("code").equalsIgnoreCase(params.optString("code").trim()))
                        code = d.getString("code");
                if (code != null)
                    basketCodes.put(owner(), code);
                message = code != null ? "کد تخفیف اعمال شد" : "کد تخفیف معتبر نیست";
                return basket(out, true).put("result", code != null);
            case "basket.remove_discount":
                need();
                basketCodes.remove(owner());
                message = "کد تخفیف حذف شد";
                return basket(out, true);
            case "favorite.get":
                List<Integer> fav = new ArrayList<>(need().favorites);
                Collections.reverse(fav);
                return page("", fav);
            case "favorite.set":
                int favBook = bookId();
                if (params.optString("fav").equals("true"))
                    need().favorites.add(favBook);
                else
                    need().favorites.remove(favBook);
                return out.put("result", true).put("count", user.favorites.size());
            case "comment.get":
                return comments(bookId());
            case "comment.add":
                String text = params.optString("comment").trim();
                need();
                if (text.isEmpty())
                    return out.put("result", false);
                return out.put("result", true).put("comment_id", addComment(bookId(), user.id, text, System.currentTimeMillis()).id);
            case "comment.edit":
            case "comment.delete":
                Comment c = null;
                for (Comment each : comments)
                    if (each.id == params.optInt("comment_id") && each.user == need().id)
                        c = each;
                if (c != null && method.equals("comment.delete"))
                    comments.remove(c);
                else if (c != null && params.optString("comment").trim().length() > 0)
                    c.text = params.optString("comment").trim();
                else
                    c = null;
                return out.put("result", c != null);
            case "rate.set":
                int rate = params.optInt("rate"), rated = bookId();
                if (rate < 1 || rate > 5)
                    return out.put("result", false);
                need().rates.put(rated, rate);
                double[] r = rating(rated);
                return out.put("result", true).put("rate", r[0]).put("rate_count", (int) r[1]);
            case "credit.list":
            case "bazaar.sku_list":
                JSONArray list = new JSONArray();
                for (JSONObject k : objects(credit.getJSONArray("packages")))
                    list.put(method.equals("credit.list")
                            ? new JSONObject().put("id", k.getInt("id")).put("title", k.getString("title")).put("pay_amount", k.getString("pay_amount"))
                            : new JSONObject().put("title", k.getString("title")).put("name", k.getString("sku")));
                return out.put("list", list);
            case "iap.get_key":
                return out.put("key", credit.getString("iap_key"));
            case "bazaar.save_payment":
                return savePayment(out);
            case "userbookstat.set":
                need().stats.put(bookId(), new int[]{params.optInt("reading"), params.optInt("had_read")});
                return out.put("result", true);
            case "user.books":
                return page("", library()).put("result", true);
            case "book.password":
                int id = bookId();
                boolean owns = owns(id);
                return out.put("result", owns).put("password", owns ? password(id) : "");
            case "books.download":
                return download(bookId());
            default:
                throw new ApiError("unknown method " + method);
        }
    }

    // ---- users and sessions ----

    private User find(String email) {
        for (User u : users.values())
            if (u.email.equalsIgnoreCase(email.trim()))
                return u;
        return null;
    }

    /** Binds the session to the user; a guest basket of this session joins the user's basket. */
    private void bind(User u) {
        session.user = u.id;
        user = u;
        List<int[]> guest = baskets.remove("s" + sessionId);
        for (int[] it : guest == null ? List.<int[]>of() : guest)
            if (!u.bought.contains(it[1]) && basketItems().stream().noneMatch(x -> x[1] == it[1]))
                basketItems().add(it);
    }

    private User need() throws ApiError {
        if (user == null)
            throw new ApiError("user not logged in");
        return user;
    }

    private JSONObject register() throws ApiError, JSONException {
        String email = params.optString("username").trim(), pass = params.optString("password");
        if (!email.contains("@") || pass.length() < 4)
            message = "ایمیل یا رمز عبور معتبر نیست";
        else if (find(email) != null)
            message = "این ایمیل قبلا ثبت شده است";
        if (message.length() > 0)
            return new JSONObject().put("result", false).put("message", message);
        User u = new User();
        u.id = Collections.max(users.keySet()) + 1;
        u.email = email;
        u.password = pass;
        for (String k : new String[]{"name", "family", "mobile", "gender"})
            u.info.put(k, "");
        users.put(u.id, u);
        bind(u);
        message = "ثبت نام انجام شد";
        return login();
    }

    private JSONObject login() throws ApiError, JSONException {
        JSONArray fav = new JSONArray();
        for (int id : user.favorites)
            fav.put(bookJson(id));
        return page("", library()).put("result", true).put("user_id", user.id).put("userInfo", userInfo())
                .put("user_credit", String.valueOf(user.credit)).put("fav_books", fav);
    }

    private JSONObject userInfo() throws JSONException {
        return new JSONObject(user.info.toString()).put("email", user.email);
    }

    /** The user's books: bought and free ones taken. */
    private List<Integer> library() throws ApiError {
        Set<Integer> all = new LinkedHashSet<>(need().bought);
        all.addAll(user.got);
        return new ArrayList<>(all);
    }

    private boolean owns(int id) {
        return books.get(id).optBoolean("free") || user != null && user.bought.contains(id);
    }

    // ---- books and lists ----

    private int bookId() throws ApiError {
        int id = params.optInt("book_id");
        if (!books.containsKey(id))
            throw new ApiError("book not found");
        return id;
    }

    private JSONObject bookJson(int id) throws JSONException {
        JSONObject b = books.get(id);
        JSONObject author = authors.get(b.optInt("author_id")), publisher = publishers.get(b.optInt("publisher_id"));
        int[] stat = user == null ? null : user.stats.get(id);
        double[] r = rating(id);
        String sid = String.valueOf(id);
        return new JSONObject().put("id", sid).put("book_id", sid).put("book_title", b.getString("title"))
                .put("author", author.getString("title")).put("author_id", author.getString("id"))
                .put("publisher_title", publisher.getString("title")).put("publisher_id", publisher.getString("id"))
                .put("translator", b.optString("translator")).put("translator_id", b.optString("translator_id"))
                .put("category_id", b.getString("category_id")).put("description", b.getString("description"))
                .put("comment", b.optString("comment")).put("keywords", b.optString("keywords"))
                .put("price", String.valueOf(b.getLong("price"))).put("price2", b.getDouble("price2"))
                .put("paper_price", String.valueOf(b.optLong("paper_price"))).put("free", b.optBoolean("free"))
                .put("bought", user != null && user.bought.contains(id))
                .put("favorite", String.valueOf(user != null && user.favorites.contains(id)))
                .put("reading", stat == null ? "0" : String.valueOf(stat[0])).put("had_read", stat == null ? "0" : String.valueOf(stat[1]))
                .put("rtl", b.getInt("rtl")).put("format", b.getString("format")).put("type", "book")
                .put("path", "books/" + id + "." + b.getString("format")).put("book_image", "covers/" + id + ".png")
                .put("rate", String.format(Locale.US, "%.1f", r[0])).put("rate_count", (int) r[1])
                .put("my_rate", user == null ? 0 : user.rates.getOrDefault(id, 0)).put("basket_size", basketItems().size())
                .put("last_update", b.getString("added")).put("gift_email", "null");
    }

    /** Average and count of the users' ratings of a book. */
    private double[] rating(int id) {
        double sum = 0, n = 0;
        for (User u : users.values())
            if (u.rates.containsKey(id)) {
                sum += u.rates.get(id);
                n++;
            }
        return new double[]{n == 0 ? 0 : sum / n, n};
    }

    private int buyers(int id) {
        int n = 0;
        for (User u : users.values())
            n += u.bought.contains(id) ? 1 : 0;
        return n;
    }

    /** The books a list method answers with, in its order. */
    private List<Integer> select(String method, JSONObject q) throws JSONException {
        List<Integer> ids = new ArrayList<>(books.keySet());
        int category = Math.abs(q.optInt("category_id"));
        if (category != 0)
            ids.removeIf(id -> !inCategory(id, category));
        Comparator<Integer> newest = Comparator.comparing(id -> books.get(id).optString("added"));
        switch (method) {
            case "books.bestseller":
                boolean all = "all".equals(q.optString("time"));
                ids.sort(Comparator.comparing((Integer id) -> all ? books.get(id).optInt("sales") + buyers(id)
                        : books.get(id).optInt("sales_month")).reversed());
                break;
            case "books.lastpublish":
                ids.sort(Comparator.comparing((Integer id) -> books.get(id).optString("published")).thenComparing(newest).reversed());
                break;
            case "books.recommended":
                Set<String> liked = new HashSet<>();
                for (int id : user == null ? Set.<Integer>of() : union(user.bought, user.favorites))
                    liked.addAll(List.of("c" + books.get(id).optInt("category_id"), "a" + books.get(id).optInt("author_id")));
                ids.removeIf(this::owns);
                ids.sort(Comparator.comparing((Integer id) -> (liked.contains("c" + books.get(id).optInt("category_id"))
                        || liked.contains("a" + books.get(id).optInt("author_id")) ? 10 : 0) + rating(id)[0]).reversed());
                break;
            case "books.custom":
                List<Integer> order = new ArrayList<>();
                addInts(order, q.optJSONArray("books"));
                order.retainAll(ids);
                return order;
            case "books.search":
                String keyword = normal(q.optString("keyword"));
                ids.removeIf(id -> keyword.isEmpty() || !normal(searchText(id)).contains(keyword));
                break;
            case "books.userwhobuy":
                int of = q.optInt("book_id");
                Map<Integer, Integer> also = new HashMap<>();
                for (User u : users.values())
                    if (u.bought.contains(of))
                        for (int id : u.bought)
                            also.merge(id, 1, Integer::sum);
                also.remove(of);
                ids.retainAll(also.keySet());
                ids.sort(Comparator.comparing((Integer id) -> also.get(id)).reversed());
                break;
            case "author.books":
            case "publisher.books":
                String key = method.startsWith("author") ? "author_id" : "publisher_id";
                ids.removeIf(id -> books.get(id).optInt(key) != q.optInt(key));
                ids.sort(newest.reversed());
                break;
            default: // books.recent, category.books
                ids.sort(newest.reversed());
        }
        return ids;
    }

    private static Set<Integer> union(Set<Integer> a, Set<Integer> b) {
        Set<Integer> all = new LinkedHashSet<>(a);
        all.addAll(b);
        return all;
    }

    private String searchText(int id) {
        JSONObject b = books.get(id);
        return b.optString("title") + " " + authors.get(b.optInt("author_id")).optString("title") + " "
                + publishers.get(b.optInt("publisher_id")).optString("title") + " " + b.optString("translator") + " "
                + b.optString("keywords");
    }

    /** Lower case, with the Arabic forms of yeh and kaf read as the Persian ones. */
    private static String normal(String s) {
        return s.trim().toLowerCase(Locale.ROOT).replace('\u064a', '\u06cc').replace('\u0643', '\u06a9');
    }

    private String title(String method) {
        int category = Math.abs(params.optInt("category_id"));
        if (categories.containsKey(category))
            return categories.get(category).optString("title");
        switch (method) {
            case "author.books":
                return "آثار " + authors.get(params.optInt("author_id")).optString("title");
            case "publisher.books":
                JSONObject pub = publishers.get(params.optInt("publisher_id"));
                return pub == null ? "" : "آثار " + pub.optString("title");
            case "books.recent":
                return "تازه‌ترین‌ها";
            case "books.bestseller":
                return "پرفروش‌ترین‌ها";
            case "books.recommended":
                return "پیشنهاد ما";
            case "books.lastpublish":
                return "تازه‌های نشر";
            case "books.search":
                return "نتایج جستجو";
            default:
                return "";
        }
    }

    /** One page of books: page counts from 1 (0 is read as 1); without a size, all of them. */
    private JSONObject page(String title, List<Integer> ids) throws JSONException {
        int size = params.optInt("size") > 0 ? params.optInt("size") : Math.max(1, ids.size()), from = (Math.max(1, params.optInt("page", 1)) - 1) * size;
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(ids.size(), from + size); i++)
            list.put(bookJson(ids.get(i)));
        return new JSONObject().put("title", title).put("count", ids.size()).put("books", list);
    }

    private void indexCategories(JSONArray nodes, int parent) throws JSONException {
        for (JSONObject c : objects(nodes)) {
            categories.put(c.getInt("id"), c);
            parents.put(c.getInt("id"), parent);
            indexCategories(c.optJSONArray("rows"), c.getInt("id"));
        }
    }

    /** A book is in a category, in any of its sub-categories, or in the free-books category. */
    private boolean inCategory(int id, int category) {
        if (categories.containsKey(category) && categories.get(category).optBoolean("free"))
            return books.get(id).optBoolean("free");
        for (Integer c = books.get(id).optInt("category_id"); c != null && c != 0; c = parents.get(c))
            if (c == category)
                return true;
        return false;
    }

    /** The tree as the app reads it: a group with children starts with an "all" row of its negated id. */
    private JSONArray tree(JSONArray nodes) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : objects(nodes)) {
            JSONArray rows = new JSONArray();
            if (c.optJSONArray("rows") != null && c.getJSONArray("rows").length() > 0) {
                rows.put(new JSONObject().put("id", "-" + c.getInt("id")).put("title", "همه").put("rows", new JSONArray()));
                for (JSONObject row : objects(tree(c.getJSONArray("rows"))))
                    rows.put(row);
            }
            out.put(new JSONObject().put("id", c.getString("id")).put("title", c.getString("title")).put("rows", rows));
        }
        return out;
    }

    private JSONArray vitrin() throws JSONException {
        JSONArray result = new JSONArray();
        int size = params.optInt("size", 5) > 0 ? params.optInt("size", 5) : 5;
        for (JSONObject e : objects(showcase)) {
            String type = e.getString("type");
            JSONObject o = new JSONObject().put("type", type).put("title", e.optString("title"));
            if (type.equals("banner"))
                o.put("image", cdn + e.getString("image")).put("view", e.getString("view")).put("target", e.getString("target"));
            else if (type.equals("audio"))
                o.put("sound", cdn + e.getString("sound"));
            else {
                JSONObject q = new JSONObject().put("books", e.optJSONArray("books"));
                if (e.getString("source").equals("category.books"))
                    q.put("category_id", e.getInt("category_id"));
                JSONArray shelf = new JSONArray();
                for (int id : select(e.getString("source"), q))
                    if (shelf.length() < size)
                        shelf.put(bookJson(id));
                o.put("target", e.getString("target")).put("category_id", e.getString("category_id")).put("books", shelf);
            }
            result.put(o);
        }
        return result;
    }

    private JSONArray toc(int id) throws JSONException {
        JSONArray toc = new JSONArray();
        if (books.get(id).getString("format").equals("epub"))
            for (String label : BookFiles.toc(file(id, false)))
                toc.put(new JSONObject().put("label", label));
        return toc;
    }

    // ---- basket and credit ----

    private String owner() {
        return user != null ? "u" + user.id : "s" + sessionId;
    }

    private List<int[]> basketItems() {
        return baskets.computeIfAbsent(owner(), k -> new ArrayList<>());
    }

    private JSONObject basketAdd(JSONObject out) throws ApiError, JSONException {
        int id = bookId();
        boolean exist = basketItems().stream().anyMatch(it -> it[1] == id);
        if (books.get(id).optBoolean("free"))
            message = "این کتاب رایگان است";
        else if (user != null && user.bought.contains(id))
            message = "این کتاب را قبلا خریده‌اید";
        else if (exist)
            message = "این کتاب در سبد خرید شما هست";
        else {
            basketItems().add(new int[]{nextItem++, id});
            message = "«" + books.get(id).getString("title") + "» به سبد خرید اضافه شد";
        }
        return out.put("result", message.endsWith("اضافه شد")).put("exist", exist).put("item_count", basketItems().size());
    }

    /** The basket's items and totals, in Toman or, when the session's last basket.get asked for currency DOLLAR, in dollars. */
    private JSONObject basket(JSONObject out, boolean withItems) throws JSONException {
        boolean dollar = "DOLLAR".equalsIgnoreCase(session.currency);
        JSONArray items = new JSONArray();
        double cost = 0;
        for (int[] it : basketItems()) {
            items.put(bookJson(it[1]).put("id", String.valueOf(it[0])));
            cost += dollar ? books.get(it[1]).getDouble("price2") : books.get(it[1]).getLong("price");
        }
        String code = basketCodes.get(owner());
        int percent = 0;
        for (JSONObject d : objects(discounts))
            if (d.getString("code").equals(code))
                percent = d.getInt("percent");
        double total = cost - cost * percent / 100, userCredit = user == null ? 0 : user.credit / (dollar ? tomanPerDollar : 1);
        JSONObject basket = new JSONObject().put("discount", code != null).put("discountCode", code == null ? "" : code)
                .put("discountCaption", code == null ? "کد تخفیف دارید؟" : "کد تخفیف " + code + " (" + percent + "٪)")
                .put("basketCost", amount(cost, dollar)).put("totalCost", amount(total, dollar)).put("userCredit", amount(userCredit, dollar));
        if (withItems)
            out.put("items", items);
        return out.put("result", true).put("item_count", basketItems().size()).put("basket", basket);
    }

    private static Object amount(double value, boolean dollar) {
        return dollar ? (Object) (Math.round(value * 100) / 100.0) : (Object) Math.round(value);
    }

    /** Credits the package of the sku for a purchase token not seen before; a token seen again for the same user changes nothing. */
    private JSONObject savePayment(JSONObject out) throws ApiError, JSONException {
        need();
        JSONObject pack = null;
        for (JSONObject k : objects(credit.getJSONArray("packages")))
            if (k.getString("sku").equals(params.optString("sku")))
                pack = k;
        String token = params.optString("purchase_token");
        Integer seen = purchaseTokens.get(token);
        if (pack == null || token.isEmpty() || seen != null && seen != user.id)
            return out.put("result", false).put("user_credit", String.valueOf(user.credit));
        if (seen == null) {
            purchaseTokens.put(token, user.id);
            user.credit += pack.getLong("credit");
        }
        return out.put("result", true).put("user_credit", String.valueOf(user.credit));
    }

    // ---- comments ----

    private Comment addComment(int book, int userId, String text, long time) {
        Comment c = new Comment();
        c.id = nextComment++;
        c.book = book;
        c.user = userId;
        c.text = text;
        c.time = time;
        comments.add(c);
        return c;
    }

    private JSONObject comments(int book) throws JSONException {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments)
            if (c.book == book)
                list.add(0, c);
        int size = params.optInt("size", 10) > 0 ? params.optInt("size", 10) : 10, from = (Math.max(1, params.optInt("page", 1)) - 1) * size;
        JSONArray out = new JSONArray();
        for (Comment c : list.subList(Math.min(from, list.size()), Math.min(list.size(), from + size))) {
            User u = users.get(c.user);
            String sender = (u.info.optString("name") + " " + u.info.optString("family")).trim();
            out.put(new JSONObject().put("id", c.id).put("comment", c.text).put("date", jalali(c.time))
                    .put("hash_sender", sender.isEmpty() ? u.email.substring(0, u.email.indexOf('@')) : sender)
                    .put("owner", user != null && user.id == c.user ? 1 : 0));
        }
        return new JSONObject().put("count", list.size()).put("comments", out);
    }

    /** A date as the Persian (Jalali) calendar's year/month/day. */
    static String jalali(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int gy = c.get(Calendar.YEAR), gm = c.get(Calendar.MONTH) + 1, gd = c.get(Calendar.DAY_OF_MONTH);
        int[] monthDays = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + monthDays[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30, jd = 1 + (days < 186 ? days % 31 : (days - 186) % 30);
        return String.format(Locale.US, "%d/%02d/%02d", jy, jm, jd);
    }

    // ---- files ----

    /** The book password, encrypted the way HoldBook.getOriginalPass reads it. */
    private String password(int id) throws JSONException {
        return APIEncryption.encrypt(books.get(id).getString("password"), HoldBook.PA(PASS_CODES));
    }

    /** The full book for its owner (a free book joins the user's library), else its sample. */
    private Download download(int id) throws JSONException {
        boolean full = owns(id);
        if (full && user != null) {
            if (!user.bought.contains(id))
                user.got.add(id);
        }
        return new Download(file(id, !full), password(id));
    }

    /** A book's file, made from its chapter text; the sample holds the first third of the chapters (at least one). */
    private byte[] file(int id, boolean sample) throws JSONException {
        String key = id + (sample ? "s" : "f");
        if (!files.containsKey(key)) {
            JSONObject b = books.get(id);
            List<BookFiles.Chapter> chapters;
            try {
                chapters = BookFiles.chapters(read("books/" + id + ".txt"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            if (sample)
                chapters = chapters.subList(0, Math.max(1, chapters.size() / 3));
            String author = authors.get(b.getInt("author_id")).getString("title");
            files.put(key, b.getString("format").equals("pdf") ? BookFiles.pdf(b.getString("title"), chapters)
                    : BookFiles.epub(String.valueOf(id), b.getString("title"), author, b.getInt("rtl") == 1, chapters, b.getString("password"),
                    asset("covers/" + id + ".png")));
        }
        return files.get(key);
    }

    /** A file under /cdn/: covers/ID.png, the showcase's banners and sounds; null if there is none. */
    synchronized byte[] asset(String path) throws JSONException {
        if (!files.containsKey(path)) {
            String color = null;
            if (path.matches("covers/\\d+\\.png") && books.containsKey(Integer.valueOf(path.replaceAll("\\D", ""))))
                color = books.get(Integer.valueOf(path.replaceAll("\\D", ""))).getString("color");
            for (JSONObject e : objects(showcase))
                if (path.equals(e.optString("image")))
                    color = e.getString("color");
                else if (path.equals(e.optString("sound")))
                    files.put(path, BookFiles.wav());
            if (color != null)
                files.put(path, path.startsWith("covers/") ? BookFiles.png(120, 180, Integer.parseInt(color.substring(1), 16))
                        : BookFiles.png(360, 120, Integer.parseInt(color.substring(1), 16)));
        }
        return files.get(path);
    }

    // ---- small helpers ----

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++)
            list.add(array.getJSONObject(i));
        return list;
    }

    private static void addInts(java.util.Collection<Integer> to, JSONArray array) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++)
            to.add(array.getInt(i));
    }

    private static List<String> keys(JSONObject o) {
        List<String> keys = new ArrayList<>();
        o.keys().forEachRemaining(keys::add);
        return keys;
    }

    private static long date(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
