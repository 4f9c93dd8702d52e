package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP side: one JDK HttpServer on 127.0.0.1:port. Routes
 * GET /update_check, GET /privacy /help /refer_earn, GET /logos/NAME,
 * POST /api/ENDPOINT, GET /api/file/TOKEN, GET /api/<folders>/NAME[?size=N] (images),
 * and the test hooks under /_test/ that LocalServer calls.
 */
final class Server {

    static final String PING_REPLY = "lorbeza-local-server";
    private static final String JSON = "application/json; charset=utf-8";

    private final String baseUrl;
    private final State state = new State();
    private final Images images = new Images();
    private final Api api;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Runnable onStop;

    Server(int port, Runnable onStop) throws IOException {
        this.onStop = onStop;
        this.baseUrl = "http://127.0.0.1:" + port + "/";
        this.api = new Api(state, baseUrl);
        images.assignColours(state.catalogueImages());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server-" + port);
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    void stop() {
        http.stop(0);
        pool.shutdownNow();
        onStop.run();
    }

    // ------------------------------------------------------------------ routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            if (path.startsWith("/api/")) {
                api(ex, path.substring(5), p);
            } else if (path.equals("/update_check")) {
                JsonObject reply;
                synchronized (state) {
                    reply = api.updateCheck();
                }
                send(ex, 200, JSON, api.encrypt(reply.toString()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/logos/")) {
                byte[] logo;
                synchronized (state) {
                    logo = state.logos.get(path.substring(7));
                }
                image(ex, logo, p);
            } else if (path.equals("/privacy") || path.equals("/help") || path.equals("/refer_earn")) {
                String html;
                synchronized (state) {
                    html = Pages.page(path.substring(1), state, p);
                }
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/_test/")) {
                hook(ex, path.substring(7), p);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String name, Map<String, String> p) throws Exception {
        if (name.contains("/")) {
            if (name.startsWith("file/")) {
                byte[] data;
                synchronized (state) {
                    State.Upload u = state.uploadsByToken.get(name.substring(5));
                    data = u == null ? null : u.png;
                }
                image(ex, data, p);
            } else {
                catalogueImage(ex, name.substring(name.lastIndexOf('/') + 1), p);
            }
            return;
        }
        JsonObject reply;
        boolean plain = name.equals("guest_home") || name.equals("create_password");
        synchronized (state) {
            reply = endpoint(name, p);
        }
        if (reply == null) {
            reply = Api.error(404, "Unknown request: " + name);
        }
        String body = reply.toString();
        if (!plain) body = api.encrypt(body);
        send(ex, 200, JSON, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs one endpoint under the state lock; null for an unknown name. */
    private JsonObject endpoint(String name, Map<String, String> p) {
        switch (name) {
            case "login": return api.login(p);
            case "guest_home": return api.guestHome();
            default: break;
        }
        switch (name) {
            case "home": case "business_types": case "save_business": case "get_images":
            case "store_photo": case "store_custom_image": case "his_order": case "plans":
            case "checkout": case "refer_history": case "refer_plans": case "redeem":
            case "create_password":
                break;
            default:
                return null;
        }
        State.Account a = api.auth(p);
        if (a == null) return Api.expired();
        switch (name) {
            case "home": return api.home(a, p);
            case "business_types": return api.businessTypes();
            case "save_business": return api.saveBusiness(a, p);
            case "get_images": return api.getImages(a, p);
            case "store_photo": return api.store(a, p, false);
            case "store_custom_image": return api.store(a, p, true);
            case "his_order": return api.hisOrder(a);
            case "plans": return api.plans(a);
            case "checkout": return api.checkout(a, p);
            case "refer_history": return api.referHistory(a);
            case "refer_plans": return api.referPlans(a);
            case "redeem": return api.redeem(a, p);
            default: return api.createPassword(a, p);
        }
    }

    /** Catalogue placeholders and saved posters by file name; ?size=N gives an N-pixel thumbnail. */
    private void catalogueImage(HttpExchange ex, String name, Map<String, String> p) throws Exception {
        byte[] saved;
        boolean known;
        synchronized (state) {
            State.Upload u = state.uploads.get(name);
            saved = u == null ? null : u.png;
            known = state.catalogueImages().contains(name);
        }
        if (saved != null) {
            image(ex, saved, p);
        } else if (known) {
            int size = Api.number(p, "size");
            byte[] png = images.placeholder(name, size > 0 ? Math.min(size, 2048) : Images.DEFAULT_SIZE);
            send(ex, 200, "image/png", png);
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "No such image".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void image(HttpExchange ex, byte[] data, Map<String, String> p) throws Exception {
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", "No such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int size = Api.number(p, "size");
        if (size > 0) data = Images.thumbnail(data, Math.min(size, 2048));
        send(ex, 200, Images.contentType(data), data);
    }

    // ------------------------------------------------------------------ test hooks

    private void hook(HttpExchange ex, String name, Map<String, String> p) throws IOException {
        String out;
        synchronized (state) {
            out = hookCall(name, p);
        }
        send(ex, 200, "text/plain; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
        if (name.equals("stop")) {
            new Thread(this::stop, "local-server-stop").start();
        }
    }

    private String hookCall(String name, Map<String, String> p) {
        String mobile = Api.text(p, "mobile");
        switch (name) {
            case "ping":
            case "stop":
                return PING_REPLY;
            case "version":
                state.versionCode = Api.number(p, "code");
                return String.valueOf(state.versionCode);
            case "token": {
                State.Account a = state.account(mobile);
                return state.newToken(a);
            }
            case "credits": {
                State.Account a = state.byMobile.get(mobile);
                return String.valueOf(a == null ? -1 : a.remaining);
            }
            case "coins": {
                State.Account a = state.byMobile.get(mobile);
                if (p.containsKey("set")) {
                    if (a == null) a = state.account(mobile);
                    int target = Math.max(0, Api.number(p, "set"));
                    int diff = target - a.coins;
                    if (diff > 0) Api.addCoinEntry(a, "Bonus", diff, 0, "Super coins credited");
                    if (diff < 0) Api.addCoinEntry(a, "-", 0, -diff, "Super coins adjusted");
                    a.coins = target;
                }
                return String.valueOf(a == null ? -1 : a.coins);
            }
            case "order": {
                State.Account a = state.account(mobile);
                State.Plan pl = state.plan(Api.number(p, "plan"));
                if (pl == null) pl = state.referPlan(Api.number(p, "plan"));
                if (pl == null) return "";
                String status = Api.text(p, "status");
                return api.newOrder(a, pl, status.isEmpty() ? "1" : status).id;
            }
            default:
                return "";
        }
    }

    // ------------------------------------------------------------------ plumbing

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
