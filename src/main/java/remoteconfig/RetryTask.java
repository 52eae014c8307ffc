/*
 * Counts one retry on the shared service, then queues a new fetch for the same key and callback.
 */
package remoteconfig;

public class RetryTask implements Runnable {

    public final HttpCallback httpCallback;

    public RetryTask(HttpCallback httpCallback) {
        this.httpCallback = httpCallback;
    }

    @Override
    public void run() {
        httpCallback.service.retryCount += 1;
        httpCallback.service.retryFetchWithCallback(httpCallback.key, httpCallback.callback);
    }
}
