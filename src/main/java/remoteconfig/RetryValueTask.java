/*
 * Counts one retry on the shared service, then queues a new typed fetch with the same key, default
 * and callback.
 */
package remoteconfig;

public class RetryValueTask implements Runnable {

    public final HttpValueCallback httpCallback;

    public RetryValueTask(HttpValueCallback httpCallback) {
        this.httpCallback = httpCallback;
    }

    @Override
    public void run() {
        httpCallback.service.retryCount += 1;
        httpCallback.service.retryFetch(httpCallback.key, httpCallback.value, httpCallback.callback);
    }
}
