package remoteconfig;

public class RetryTask implements Runnable {

    public final HttpCallback outer;

    public RetryTask(HttpCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Incremented before re-fetching, so the next onFailure sees the new count.
        outer.outer.retryCount += 1;
        outer.outer.retryFetchWithCallback(outer.key, outer.callback);
    }
}
