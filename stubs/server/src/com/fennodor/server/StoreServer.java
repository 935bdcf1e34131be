// Stand-in for the store's API server (it can't be had): see the class comment below and README.md.
package com.fennodor.server;

import com.fennodor.requestsClasses.APIEncryption;
import com.fennodor.requestsClasses.FIDIBOAPIRequest;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Stand-in for the store's API server, which can't be had: a small working replacement on a
 * loopback port. /api takes the app's encrypted requests (ConfigClass.getURLFromRequest), decrypts
 * them with the app's own APIEncryption and FIDIBOAPIRequest.EncryptionFirstKey, runs the method
 * (Store) and answers the way FIDIBOAPIResponse reads: 8 key characters, then the encrypted
 * {"output": {...}} or {"error": "..."}; books.download answers with the book's bytes and the
 * headers DownloadService reads. /cdn/ serves covers, banners and sounds; /update/ the app's new
 * version. The catalogue comes from stubs/server/data (or the folder in the property fennodor.server.data); all state is in memory.
 */
public class StoreServer {

    private static final char[] KEY_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!@#$%^&*".toCharArray();
    private static StoreServer shared;

    private final HttpServer http;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    final Store store;

    private StoreServer(int port) throws Exception {
        store = new Store(dataDir());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // a download's connection stays open while it is read and the app sends its other requests, so one thread is not enough
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "store-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/api", this::api);
        http.createContext("/cdn/", this::cdn);
        http.createContext("/update/", this::update);
        http.start();
    }

    /** Starts a server with fresh state on the port (0: any free port). */
    public static StoreServer start(int port) {
        try {
            return new StoreServer(port);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The one shared server: on the port of the setting fennodor.server, or, with the setting unset
     * (or its port taken), on a free port that the setting then names.
     */
    public static synchronized StoreServer ensureStarted() {
        if (shared == null) {
            String base = System.getProperty("fennodor.server");
            if (base != null) {
                try {
                    shared = new StoreServer(portOf(base));
                } catch (BindException e) {
                    base = null;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            if (base == null) {
                shared = start(0);
                System.setProperty("fennodor.server", "http://127.0.0.1:" + shared.port() + "/");
            }
        }
        return shared;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        synchronized (StoreServer.class) {
            if (shared == this)
                shared = null;
        }
    }

    /** Marks every session expired, as after a long pause; the app's session renewal makes one valid again. */
    public void expireSessions() {
        store.expireSessions();
    }

    /** Changes a user's password on the server, as if from another device. */
    public void changePassword(String email, String password) {
        store.changePassword(email, password);
    }

    /** Marks a book as just added to the store, as when a new book is published. */
    public void markAdded(int id) throws Exception {
        store.markAdded(id);
    }

    /** Runs the server on its own: port from the first argument, else from fennodor.server, else 8765. */
    public static void main(String[] args) throws InterruptedException {
        String base = System.getProperty("fennodor.server", "http://127.0.0.1:8765/");
        StoreServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : portOf(base));
        System.out.println("Store server stand-in on http://127.0.0.1:" + server.port() + "/");
        Thread.currentThread().join();
    }

    private static int portOf(String base) {
        int port = URI.create(base).getPort();
        return port < 0 ? 80 : port;
    }

    private static File dataDir() {
        String set = System.getProperty("fennodor.server.data");
        if (set != null)
            return new File(set);
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile())
            if (new File(d, "stubs/server/data/catalogue.json").exists())
                return new File(d, "stubs/server/data");
        throw new IllegalStateException("stubs/server/data not found; set fennodor.server.data");
    }

    private void api(HttpExchange ex) throws IOException {
        try {
            // AsyncHttpClient decodes the URL and encodes it again: a '+' stays a '+', and a '#' among
            // the key characters starts the fragment, so the data is all that follows "data=".
            URI uri = ex.getRequestURI();
            String raw = uri.getRawQuery() + (uri.getRawFragment() == null ? "" : "#" + uri.getRawFragment());
            String data = raw.startsWith("data=") ? URLDecoder.decode(raw.substring(5).replace("+", "%2B"), "UTF-8") : null;
            String json = data == null || data.length() <= 8 ? ""
                    : APIEncryption.decrypt(data.substring(8), FIDIBOAPIRequest.EncryptionFirstKey + data.substring(0, 8));
            JSONObject request = json.startsWith("{") ? new JSONObject(json) : null;
            Object out;
            try {
                if (request == null)
                    throw new Store.ApiError("invalid request");
                String host = ex.getRequestHeaders().getFirst("Host");
                out = store.call(request, "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/cdn/");
            } catch (Store.ApiError e) {
                if (request != null && request.optString("method").equals("books.download")) {
                    ex.getResponseHeaders().set("error", e.getMessage());
                    ex.sendResponseHeaders(400, -1);
                    return;
                }
                out = new JSONObject().put("error", e.getMessage());
            }
            if (out instanceof Store.Download)
                sendFile(ex, (Store.Download) out);
            else
                send(ex, 200, "text/plain; charset=utf-8", encrypt(out.toString()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** 8 random key characters, then the text encrypted with EncryptionFirstKey and those 8. */
    private String encrypt(String text) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 8; i++)
            key.append(KEY_CHARS[random.nextInt(KEY_CHARS.length)]);
        return key + APIEncryption.encrypt(text, FIDIBOAPIRequest.EncryptionFirstKey + key);
    }

    /** The book's bytes with crc and password headers; a Range request gets the rest from its offset. */
    private void sendFile(HttpExchange ex, Store.Download d) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("crc", String.valueOf(d.crc));
        h.set("password", d.password);
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0, status = 200;
        if (range != null && range.matches("bytes=\\d+-.*")) {
            from = (int) Math.min(d.data.length, Long.parseLong(range.substring(6, range.indexOf('-'))));
            h.set("Content-Range", "bytes " + from + "-" + (d.data.length - 1) + "/" + d.data.length);
            status = 206;
        }
        send(ex, status, "application/octet-stream", Arrays.copyOfRange(d.data, from, d.data.length));
    }

    private void cdn(HttpExchange ex) throws IOException {
        try {
            byte[] b = store.asset(ex.getRequestURI().getPath().substring("/cdn/".length()));
            if (b == null)
                ex.sendResponseHeaders(404, -1);
            else
                send(ex, 200, ex.getRequestURI().getPath().endsWith(".wav") ? "audio/wav" : "image/png", b);
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /**
     * The app's new version that an "update" push links to (/update/NAME.apk), for UpdateActivity: a
     * stand-in package of a real package's size (24 MB of zeros). A Range request (bytes=FROM-[TO], as
     * FileDownloader sends) gets that part. Each connection is sent at about 6 MB/s, as over a network,
     * so that a download takes long enough to show its progress and to be paused.
     */
    private void update(HttpExchange ex) throws IOException {
        try {
            byte[] apk = new byte[24 << 20];
            Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
            int from = 0, to = apk.length - 1;
            if (range.matches()) {
                from = (int) Math.min(apk.length - 1, Long.parseLong(range.group(1)));
                to = range.group(2).isEmpty() ? to : (int) Math.min(to, Long.parseLong(range.group(2)));
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
            }
            if (!ex.getRequestURI().getPath().endsWith(".apk")) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(range.matches() ? 206 : 200, to + 1 - from);
            for (int at = from; at <= to; at += 1 << 16) {
                ex.getResponseBody().write(apk, at, Math.min(1 << 16, to + 1 - at));
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
