// Local stand-in for the app's web API: a small HTTP server on 127.0.0.1 (free port) that answers
// the app's POST calls in the {success, userMessage, developerMessage, data} envelope and the
// events service's GETs under events/, on state seeded from localserver/seed.json; it also stands in
// for the outside chart service that draws the profile's QR codes (GET chart?cht=qr&chs=WxH&chl=TEXT).
// Point the app at it with the system property localserver.url = url().
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

public final class LocalServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final Api api;
    private final java.util.concurrent.atomic.AtomicInteger active = new java.util.concurrent.atomic.AtomicInteger();
    private volatile long lastDone = System.currentTimeMillis();

    private LocalServer(HttpServer http, Api api) {
        this.http = http;
        this.api = api;
    }

    /** Seeds a fresh state from localserver/seed.json and starts serving on a free port of 127.0.0.1. */
    public static LocalServer start() {
        try (InputStream in = LocalServer.class.getClassLoader().getResourceAsStream("localserver/seed.json")) {
            if (in == null) throw new IllegalStateException("localserver/seed.json is not on the class path");
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            LocalServer server = new LocalServer(http, new Api(new Store(seed)));
            http.createContext("/", server::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "localserver");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The base URL, e.g. http://127.0.0.1:PORT/ (the value for localserver.url). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** True when no call is being answered and none ended in the last [ms] milliseconds. */
    public boolean quiet(long ms) {
        return active.get() == 0 && System.currentTimeMillis() - lastDone >= ms;
    }

    public void stop() {
        http.stop(0);
    }

    /** Ends every signed-in session: the next call with the old token answers 401. Client tokens stay valid for AuthenticateToken. */
    public void expireTokens() {
        synchronized (api) {
            api.expireTokens();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        LocalServer server = start();
        System.out.println(server.url());
        new CountDownLatch(1).await();
    }

    private void handle(HttpExchange ex) throws IOException {
        active.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String[] parts = path.split("/");
            synchronized (api) {
                if (parts[0].equals("files") && ex.getRequestMethod().equals("GET")) {
                    file(ex, path.substring(path.indexOf('/') + 1));
                } else if (path.equals("chart") && ex.getRequestMethod().equals("GET")) {
                    send(ex, Api.chart(java.util.Objects.toString(ex.getRequestURI().getRawQuery(), ""))); // the chart service's QR
                } else if (parts[0].equalsIgnoreCase("events")) {
                    events(ex, Arrays.copyOfRange(parts, 1, parts.length));
                } else {
                    call(ex, parts);
                }
            }
        } catch (RuntimeException e) {
            reply(ex, 500, envelope(false, "The server could not handle the request.", String.valueOf(e), null));
        } finally {
            ex.close();
            lastDone = System.currentTimeMillis();
            active.decrementAndGet();
        }
    }

    private void call(HttpExchange ex, String[] parts) throws IOException {
        Api.Handler handler = api.handler(parts[0]);
        if (handler == null || !ex.getRequestMethod().equals("POST")) {
            reply(ex, 404, envelope(false, "Unknown call.", parts[0], null));
            return;
        }
        Api.Call c = new Api.Call();
        c.args = Arrays.copyOfRange(parts, 1, parts.length);
        c.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        c.headers = ex.getRequestHeaders();
        if (!api.isPublic(parts[0])) {
            c.user = api.userFor(ex.getRequestHeaders().getFirst("authenticationToken"), ex.getRequestHeaders().getFirst("clientToken"));
            if (c.user == null) {
                reply(ex, 401, envelope(false, "Your session has ended. Please sign in again.", "missing or expired token", null));
                return;
            }
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement json = body.isBlank() ? new JsonObject() : JsonParser.parseString(body);
        c.body = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        try {
            JsonElement data = handler.handle(c);
            reply(ex, 200, envelope(true, c.message, "", data));
        } catch (Api.Fail f) {
            reply(ex, 200, envelope(false, f.getMessage(), f.getMessage(), null));
        }
    }

    /** A smart-cloud file or an uploaded picture (GET files/KEY), as the links the calls give. */
    private void file(HttpExchange ex, String key) throws IOException {
        send(ex, api.file(key));
    }

    /** The bytes as the answer, or 404 when there are none. */
    private static void send(HttpExchange ex, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        if (bytes != null) try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The events service: GETs answering a bare array or object; the two totals need Basic auth. */
    private void events(HttpExchange ex, String[] parts) throws IOException {
        String name = parts.length > 0 ? parts[0] : "";
        Store s = api.s;
        String today = Api.now();
        if (name.equalsIgnoreCase("GetEventsCategories")) {
            reply(ex, 200, Store.array(s.all("eventCategories"), Store.byNum("ID")));
        } else if (name.equalsIgnoreCase("GetUpcomingEvents") || name.equalsIgnoreCase("GetPastEvents")) {
            boolean upcoming = name.equalsIgnoreCase("GetUpcomingEvents");
            List<JsonObject> events = s.where("adminEvents", e -> Store.str(e, "EndDate").compareTo(today) >= 0 == upcoming);
            reply(ex, 200, Store.array(events, Comparator.comparing(e -> Store.str(e, "StartDate")), "Registered", "CheckedIn"));
        } else if ((name.equalsIgnoreCase("GetTotalCheckedIn") || name.equalsIgnoreCase("GetTotalRegistered")) && parts.length == 2) {
            if (basicAuthUser(ex.getRequestHeaders().getFirst("Authorization")) == null) {
                reply(ex, 401, new JsonObject());
                return;
            }
            JsonObject event = s.find("adminEvents", "EventID", Long.parseLong(parts[1]));
            JsonObject total = new JsonObject();
            total.addProperty("Total", Store.num(event, name.equalsIgnoreCase("GetTotalCheckedIn") ? "CheckedIn" : "Registered"));
            total.addProperty("resultMsg", event == null ? "Event not found" : "OK");
            reply(ex, event == null ? 404 : 200, total);
        } else if (name.equalsIgnoreCase("TicketQR") && parts.length == 2) {
            // A ticket's QR code as a PNG image; the code holds the value after TicketQR/.
            byte[] png = Api.qr(parts[1], 240, 240);
            if (png == null) {
                reply(ex, 400, new JsonObject());
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
        } else {
            reply(ex, 404, new JsonObject());
        }
    }

    private JsonObject basicAuthUser(String header) {
        if (header == null || !header.startsWith("Basic ")) return null;
        String[] pair = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        return pair.length == 2 ? api.credentials(pair[0], pair[1]) : null;
    }

    private static JsonObject envelope(boolean success, String userMessage, String developerMessage, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("userMessage", userMessage);
        o.addProperty("developerMessage", developerMessage);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private static void reply(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
