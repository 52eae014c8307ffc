package util;

import android.os.SystemClock;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Measures timed events: the time since the start of each name, on the elapsed-realtime clock.
 */
public final class EventTimer {

    private static final ConcurrentHashMap<String, Long> START_TIMES = new ConcurrentHashMap<>();

    private EventTimer() {
    }

    /**
     * Starts the timer of the name; starting it again restarts it.
     */
    public static void start(String name) {
        if (JsonUtils.isNotEmpty(name)) {
            START_TIMES.put(name, SystemClock.elapsedRealtime());
        }
    }

    /**
     * Milliseconds since the name was started, removing its timer; 0 when it was never started.
     */
    public static long end(String name) {
        if (JsonUtils.isEmpty(name)) {
            return 0;
        }
        Long startTime = START_TIMES.remove(name);
        return startTime == null ? 0 : SystemClock.elapsedRealtime() - startTime;
    }
}
