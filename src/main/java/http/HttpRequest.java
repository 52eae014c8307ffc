package http;

import helper.HeaderProvider;

/**
 * A POST request for HttpClient, built with the fluent setters: the URL, the headers as the text
 * of a JSON object, the body, the timeout in ms and the time it was issued (elapsed realtime).
 */
public final class HttpRequest {

    private String url;
    private String header;
    private String body;
    private int timeout;
    private long requestTime;

    private HttpRequest() {
    }

    public static HttpRequest create() {
        return new HttpRequest();
    }

    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Takes the text of a JSON object, as HeaderProvider.getHeaders() gives it; each entry becomes
     * a request header.
     */
    public HttpRequest setHeader(String headers) {
        this.header = headers;
        return this;
    }

    /**
     * The SystemClock.elapsedRealtime() value at which the caller issued the request.
     */
    public HttpRequest setRequestTime(long elapsedRealtimeMs) {
        this.requestTime = elapsedRealtimeMs;
        return this;
    }

    /**
     * Connect and read timeout in ms; 0 or less lets the client use its default.
     */
    public HttpRequest setTimeout(int ms) {
        this.timeout = ms;
        return this;
    }

    public HttpRequest setBody(String body) {
        this.body = body;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getHeader() {
        return header;
    }

    public String getBody() {
        return body;
    }

    public int getTimeout() {
        return timeout;
    }

    public long getRequestTime() {
        return requestTime;
    }

    /**
     * The config timestamp HeaderProvider gives for this request's URL and request time.
     */
    public long getConfigTimestamp() {
        return HeaderProvider.getConfigTimestamp(url, requestTime);
    }
}
