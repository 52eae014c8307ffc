// This is a stand-in for the analytics server, written for tests and the example, not the real
// service. It listens on 127.0.0.1 only (or the loopback address in the system property
// stub.host): HTTP on an ephemeral port and the TCP envelope on port 80.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-process replacement for the analytics server: stores the signed events it receives, answers
 * attribution from the install events it stored, and serves the deferred deeplinks, settings and
 * remote-config params a test or the example registered for an app key.
 */
public final class StubServer {

    public static final String RECEIVER = "/datareceiver/receive/v1/api";
    public static final String ATTRIBUTION = "/receiver/api/sdk/attr/v2";
    public static final String DEEPLINK = "/receiver/api/sdk/deeplink";
    public static final String SETTINGS = "/rule/config/global/info";
    public static final String REMOTE_CONFIG = "/rule/config/get";
    public static final int TCP_PORT = 80;

    private static final String SIGN_KEY = "sdk-event-sign-v1";

    /** The loopback address it binds; another 127.x address lets two runs share the machine. */
    public static final String HOST = System.getProperty("stub.host", "127.0.0.1");

    private static StubServer instance;

    private final HttpServer http;
    private final ServerSocket tcp;
    private final ExecutorService pool;

    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, Integer> requestCounts = new HashMap<>();
    private final Map<String, JSONObject> settings = new HashMap<>();
    private final Map<String, JSONArray> params = new HashMap<>();
    private final Map<String, String> combinationIds = new HashMap<>();
    private final Map<String, JSONObject> deeplinks = new HashMap<>();
    private final Map<String, String> rawReplies = new HashMap<>();
    private final Map<String, Integer> httpStatuses = new HashMap<>();
    private int rejected;
    private int tcpRequests;
    private int paramsVersion;

    private StubServer() throws IOException {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getByName(HOST);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::serveHttp);
        http.setExecutor(pool);
        tcp = new ServerSocket();
        try {
            tcp.setReuseAddress(true);
            tcp.bind(new InetSocketAddress(loopback, TCP_PORT));
        } catch (IOException e) {
            tcp.close();
            http.stop(0);
            pool.shutdownNow();
            throw new IllegalStateException("stub server: cannot listen on " + HOST + ":" + TCP_PORT
                    + " for the TCP envelope (needs root or CAP_NET_BIND_SERVICE, and the port free): "
                    + e, e);
        }
        http.start();
        pool.execute(this::acceptTcp);
    }

    /** Starts the server, or returns the one already running. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("stub server: cannot start HTTP on " + HOST + ": " + e, e);
            }
        }
        return instance;
    }

    /** Stops listening; a later start() makes a fresh server. */
    public void stop() {
        synchronized (StubServer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        http.stop(0);
        try {
            tcp.close();
        } catch (IOException ignored) {
            // Closing is best effort; the accept loop ends either way.
        }
        pool.shutdownNow();
    }

    public String getHttpUrl() {
        return "http://" + HOST + ":" + http.getAddress().getPort();
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    public synchronized List<JSONObject> events(String eventName) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : events) {
            if (eventName.equals(e.optString("_event_name"))) {
                out.add(e);
            }
        }
        return out;
    }

    public synchronized int rejectedCount() {
        return rejected;
    }

    public synchronized int requestCount(String path) {
        return requestCounts.getOrDefault(path, 0);
    }

    public synchronized int tcpRequestCount() {
        return tcpRequests;
    }

    private synchronized void countTcp() {
        tcpRequests++;
    }

    /** Forgets events, counters, settings, params, deeplinks and forced replies. */
    public synchronized void clear() {
        events.clear();
        requestCounts.clear();
        settings.clear();
        params.clear();
        combinationIds.clear();
        deeplinks.clear();
        rawReplies.clear();
        httpStatuses.clear();
        rejected = 0;
        tcpRequests = 0;
        paramsVersion = 0;
    }

    public synchronized void registerDeeplink(String appKey, JSONObject link) {
        deeplinks.put(appKey, link);
    }

    public synchronized void setSettings(String appKey, JSONObject value) {
        settings.put(appKey, value);
    }

    public synchronized void setParams(String appKey, JSONArray value) {
        params.put(appKey, value);
        combinationIds.put(appKey, "c-" + (++paramsVersion));
    }

    /** Makes every request to the path get exactly this reply text, unprocessed, until clear(). */
    public synchronized void setRawReply(String path, String reply) {
        rawReplies.put(path, reply);
    }

    /** Makes HTTP replies to the path carry this status code (a failing server), until clear(). */
    public synchronized void setHttpStatus(String path, int code) {
        httpStatuses.put(path, code);
    }

    private synchronized int httpStatus(String path) {
        return httpStatuses.getOrDefault(path, 200);
    }

    /** Answers one request body for a path; shared by HTTP and TCP. */
    public synchronized String handle(String path, String body) {
        requestCounts.merge(path, 1, Integer::sum);
        if (rawReplies.containsKey(path)) {
            return rawReplies.get(path);
        }
        try {
            switch (path) {
                case RECEIVER:
                    return receive(new JSONArray(body));
                case ATTRIBUTION:
                    return attribution(new JSONObject(body));
                case DEEPLINK:
                    return deeplink(new JSONObject(body).optString("_appkey", ""));
                case SETTINGS:
                    JSONObject data = settings.get(new JSONObject(body).optString("_appkey", ""));
                    JSONObject reply = new JSONObject().put("status", 0);
                    return (data == null ? reply : reply.put("data", data)).toString();
                case REMOTE_CONFIG:
                    String appKey = new JSONObject(body).optString("_appkey", "");
                    JSONObject config = new JSONObject()
                            .put("_combination_id", combinationIds.getOrDefault(appKey, "c-0"))
                            .put("params", params.getOrDefault(appKey, new JSONArray()));
                    return new JSONObject().put("status", 0).put("data", config).toString();
                default:
                    return "{\"status\":404}";
            }
        } catch (JSONException e) {
            return "{\"status\":400}";
        }
    }

    private String receive(JSONArray batch) {
        boolean allValid = true;
        for (int i = 0; i < batch.length(); i++) {
            JSONObject event = batch.optJSONObject(i);
            if (event != null && signatureValid(event)) {
                events.add(event);
            } else {
                rejected++;
                allValid = false;
            }
        }
        return allValid ? "{\"status\":0}" : "{\"status\":1,\"msg\":\"bad _si\"}";
    }

    private String attribution(JSONObject request) throws JSONException {
        String appKey = request.optString("_appkey", "");
        String distinctId = request.optString("_distinct_id", "");
        for (JSONObject e : events) {
            if ("_appInstall".equals(e.optString("_event_name"))
                    && appKey.equals(e.optString("_appkey"))
                    && distinctId.equals(e.optString("_distinct_id"))) {
                JSONObject props = e.optJSONObject("properties");
                String channel = e.optString("_channel", "");
                if (channel.isEmpty() && props != null) {
                    channel = props.optString("_channel", "");
                }
                JSONObject attr = new JSONObject()
                        .put("_distinct_id", distinctId)
                        .put("install_time", e.optLong("_ts"))
                        .put("channel", channel.isEmpty() ? "organic" : channel);
                JSONObject data = new JSONObject().put("attribution", attr);
                return new JSONObject().put("status", 0).put("data", data).toString();
            }
        }
        return "{\"status\":100,\"msg\":\"not ready\"}";
    }

    private String deeplink(String appKey) throws JSONException {
        if (appKey.isEmpty()) {
            return "{\"status\":500}";
        }
        JSONObject link = deeplinks.get(appKey);
        if (link == null) {
            return "{\"status\":100}";
        }
        return new JSONObject().put("status", 0).put("sedp_status", "true").put("data", link).toString();
    }

    private static boolean signatureValid(JSONObject event) {
        JSONObject props = event.optJSONObject("properties");
        String si = props == null ? "" : props.optString("_si", "");
        if (si.isEmpty()) {
            return false;
        }
        String name = event.optString("_event_name");
        String[] keys;
        if ("sdkRCRequestCost".equals(name) && event.optInt("_event_type") == -1) {
            keys = new String[] {"YOUR_APPKEY_A", "YOUR_APPKEY_B"};
        } else if ("sesdk_recordLog".equals(name)) {
            keys = new String[] {"APP_KEY_PLACEHOLDER_1", "APP_KEY_PLACEHOLDER_2"};
        } else {
            keys = new String[] {event.optString("_appkey")};
        }
        for (String appKey : keys) {
            if (si.equals(hmacHex(signText(event, appKey)))) {
                return true;
            }
        }
        return false;
    }

    /** The text the contract signs: non-empty fields in key order, _ts always. */
    public static String signText(JSONObject event, String appKey) {
        StringBuilder sb = new StringBuilder();
        appendIfSet(sb, "_account_id", event.optString("_account_id"));
        appendIfSet(sb, "_appkey", appKey);
        appendIfSet(sb, "_distinct_id", event.optString("_distinct_id"));
        appendIfSet(sb, "_event_id", event.optString("_event_id"));
        appendIfSet(sb, "_event_name", event.optString("_event_name"));
        appendIfSet(sb, "_session_id", event.optString("_session_id"));
        sb.append("_ts=").append(event.optLong("_ts")).append('&');
        String visitorId = event.optString("_visitor_id");
        if (!visitorId.isEmpty()) {
            sb.append("_visitor_id=").append(visitorId);
        }
        return sb.toString();
    }

    private static void appendIfSet(StringBuilder sb, String key, String value) {
        if (!value.isEmpty()) {
            sb.append(key).append('=').append(value).append('&');
        }
    }

    /** Lowercase hex HMAC-SHA256 of the text under the contract's sign key. */
    public static String hmacHex(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serveHttp(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            byte[] reply = handle(path, body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(httpStatus(path), reply.length == 0 ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
        } finally {
            exchange.close();
        }
    }

    private void acceptTcp() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                pool.execute(() -> serveTcp(socket));
            } catch (IOException | java.util.concurrent.RejectedExecutionException e) {
                // Socket closed by stop(), or the pool is gone: the loop ends.
            }
        }
    }

    private void serveTcp(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10_000);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line = reader.readLine();
            if (line == null) {
                return;
            }
            countTcp();
            String reply;
            try {
                JSONObject envelope = new JSONObject(line);
                String path = URI.create(envelope.optString("URI", "")).getPath();
                reply = handle(path == null ? "" : path, envelope.optString("Data", ""));
            } catch (JSONException | IllegalArgumentException e) {
                reply = "{\"status\":400}";
            }
            OutputStream out = s.getOutputStream();
            out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            // The client went away or timed out; nothing to answer.
        }
    }

    /** Starts the server and prints its HTTP URL, for trying it by hand. */
    public static void main(String[] args) throws InterruptedException {
        StubServer server = start();
        System.out.println(server.getHttpUrl());
        System.out.println("TCP envelope on " + HOST + ":" + TCP_PORT + "; Ctrl-C to stop");
        Thread.currentThread().join();
    }
}
