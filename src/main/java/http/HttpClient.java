package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.solarengine.SdkContext;
import util.JsonUtils;

/**
 * Posts an HttpRequest over HttpURLConnection and reports the outcome to an HttpCallback: a 2xx
 * reply goes to onResponse, any other code or a transport error to onFailure. execute runs on the
 * caller's thread, enqueue on a worker thread.
 */
public final class HttpClient {

    private static final String TAG = "SolarEngineSDK.HttpClient";

    /** Used when the request's timeout is 0 or less. */
    private static final int DEFAULT_TIMEOUT_MS = 60 * 1000;

    /** Code of the response handed to onFailure when the request timed out. */
    private static final int CODE_TIMEOUT = -4;

    /** Code of the response handed to onFailure for any other transport error. */
    private static final int CODE_ERROR = -1;

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "SE_HTTP");
            thread.setDaemon(true);
            return thread;
        }
    });

    private HttpClient() {
    }

    private static final class Holder {
        static final HttpClient INSTANCE = new HttpClient();
    }

    public static HttpClient getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Sends the request on the caller's thread and calls back on it. An exception thrown by the
     * callback reaches the caller.
     */
    public void execute(HttpRequest request, HttpCallback callback) {
        HttpResponse response = perform(request);
        if (callback == null) {
            return;
        }
        if (isSuccessful(response.getCode())) {
            callback.onResponse(request, response);
        } else {
            callback.onFailure(request, response);
        }
    }

    /**
     * Sends the request on a worker thread and calls back there. An exception thrown by the
     * callback is logged.
     */
    public void enqueue(final HttpRequest request, final HttpCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    execute(request, callback);
                } catch (Throwable t) {
                    SdkContext.getInstance().getLogger().logException(t);
                }
            }
        });
    }

    private static boolean isSuccessful(int code) {
        return code >= 200 && code < 300;
    }

    /**
     * The network part: never throws, turns every error into a response.
     */
    private HttpResponse perform(HttpRequest request) {
        HttpURLConnection connection = null;
        try {
            int timeout = request.getTimeout() > 0 ? request.getTimeout() : DEFAULT_TIMEOUT_MS;
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            applyHeaders(connection, request.getHeader());

            String body = request.getBody();
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
                out.flush();
            } finally {
                out.close();
            }

            int code = connection.getResponseCode();
            if (isSuccessful(code)) {
                return new HttpResponse(code, new HttpBody(readText(connection.getInputStream())), null);
            }
            InputStream error = connection.getErrorStream();
            HttpBody errorBody = error == null ? null : new HttpBody(readText(error));
            return new HttpResponse(code, errorBody, "http code " + code);
        } catch (SocketTimeoutException e) {
            return new HttpResponse(CODE_TIMEOUT, null, e.toString());
        } catch (Exception e) {
            return new HttpResponse(CODE_ERROR, null, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sets each entry of the JSON object text as a request header. Text that is not a JSON object
     * is logged and ignored.
     */
    private static void applyHeaders(HttpURLConnection connection, String headers) {
        if (JsonUtils.isEmpty(headers)) {
            return;
        }
        try {
            JSONObject headerJson = new JSONObject(headers);
            Iterator<String> keys = headerJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                connection.setRequestProperty(key, headerJson.optString(key));
            }
        } catch (JSONException e) {
            SdkContext.getInstance().getLogger().logDebug(TAG, "headers ignored: " + e.getMessage());
        }
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
