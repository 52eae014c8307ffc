package remoteconfig;

public class RetryValueTask implements Runnable {

    public final HttpValueCallback outer;

    public RetryValueTask(HttpValueCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Incremented before re-fetching, so the next onFailure sees the new count.
        outer.outer.retryCount += 1;
        outer.outer.retryFetch(outer.key, outer.value, outer.callback);
    }
}
