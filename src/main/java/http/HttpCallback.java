package http;

/**
 * Receives the outcome of an HttpClient request: onResponse for a 2xx reply, onFailure for any
 * other code or a transport error.
 */
public interface HttpCallback {

    void onResponse(HttpRequest request, HttpResponse response);

    void onFailure(HttpRequest request, HttpResponse response);
}
