package server;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's local server, for the host and the tests.
 *
 * <p>{@code LocalServer.start(8765)} starts it, or returns a handle to the one already answering
 * on that port, even one started by a copy of this class in another class loader (the host's
 * plain loader versus Robolectric's sandbox loader). The test hooks therefore go over HTTP to
 * the running server's /_test/ paths, so they reach the same state from either side.
 */
public final class LocalServer {

    private static final Map<Integer, Server> RUNNING = new HashMap<>();

    private final int port;

    private LocalServer(int port) {
        this.port = port;
    }

    /** Starts the server on 127.0.0.1:port, or hands back the one already running there. */
    public static synchronized LocalServer start(int port) {
        if (RUNNING.containsKey(port) || ping(port)) {
            return new LocalServer(port);
        }
        try {
            RUNNING.put(port, new Server(port, () -> {
                synchronized (LocalServer.class) {
                    RUNNING.remove(port);
                }
            }));
        } catch (IOException e) {
            throw new IllegalStateException("The local server could not listen on port " + port, e);
        }
        return new LocalServer(port);
    }

    /** Stops the server on this port, whichever class loader started it. */
    public void stop() {
        Server own;
        synchronized (LocalServer.class) {
            own = RUNNING.get(port);
        }
        if (own != null) {
            own.stop();
        } else {
            call("stop");
        }
    }

    // ------------------------------------------------------------------ test hooks

    /** Sets the version_code that update_check reports (the app's own code is 11). */
    public void setVersionCode(int code) {
        call("version", "code", String.valueOf(code));
    }

    /** Logs a mobile number in as the login would (account created if new); returns its token. */
    public String tokenFor(String mobile) {
        return call("token", "mobile", mobile);
    }

    /** The account's remaining credits, or -1 when no such account exists. */
    public int credits(String mobile) {
        return Integer.parseInt(call("credits", "mobile", mobile));
    }

    /** The account's super coin balance, or -1 when no such account exists. */
    public int coins(String mobile) {
        return Integer.parseInt(call("coins", "mobile", mobile));
    }

    /** Sets the coin balance (account created if new); the change shows in refer_history. */
    public void setCoins(String mobile, int coins) {
        call("coins", "mobile", mobile, "set", String.valueOf(coins));
    }

    /**
     * Records an order for planId (a plan or a refer plan) with payment status "1" pending, "2"
     * paid, "3" cancelled or anything else for failed. A paid order activates its plan. Returns
     * the order id, or "" for an unknown plan.
     */
    public String createOrder(String mobile, int planId, String status) {
        return call("order", "mobile", mobile, "plan", String.valueOf(planId), "status", status);
    }

    // ------------------------------------------------------------------ plumbing

    private String call(String hook, String... keyValues) {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            query.append(i == 0 ? "?" : "&")
                    .append(URLEncoder.encode(keyValues[i], StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1] == null ? "" : keyValues[i + 1], StandardCharsets.UTF_8));
        }
        try {
            return get(port, "/_test/" + hook + query);
        } catch (IOException e) {
            throw new IllegalStateException("The local server on port " + port + " did not answer", e);
        }
    }

    private static boolean ping(int port) {
        try {
            return Server.PING_REPLY.equals(get(port, "/_test/ping"));
        } catch (IOException e) {
            return false;
        }
    }

    private static String get(int port, String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setConnectTimeout(2000);
        c.setReadTimeout(10000);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        } finally {
            c.disconnect();
        }
    }
}
