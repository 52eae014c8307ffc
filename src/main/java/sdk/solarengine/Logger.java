/*
 * Writes SDK messages to android.util.Log at three levels: log, debug and logDebug go to debug,
 * info and logInfo go to info, and logError, error and logException go to error.
 */
package sdk.solarengine;

import android.util.Log;

/**
 * The SDK's log, over android.util.Log. The callers use several names for the same levels.
 */
public final class Logger {

    private static final String TAG = "AnalyticsSDK";

    public void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public void logException(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
