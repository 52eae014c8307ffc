package util;

import android.content.Context;
import java.util.Iterator;
import java.util.regex.Pattern;
import org.json.JSONObject;
import sdk.solarengine.SdkContext;

/**
 * The gates the entry class runs before acting on a call. They only answer: what a refused call
 * shows in the log is the entry class's own line before the check, if it has one.
 */
public final class Validator {

    /**
     * 1 to 128 letters, digits or underscores, starting with a letter: a leading underscore is
     * for preset keys.
     */
    private static final Pattern KEY_PATTERN = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,127}");

    private Validator() {
    }

    public static boolean checkInitialized(boolean enabled) {
        return enabled;
    }

    /**
     * Also refuses while the SDK is stopped, which it is until init has run.
     */
    public static boolean checkTrackingAllowed(boolean enabled) {
        return enabled && !SdkContext.getInstance().getStatus().isStopped();
    }

    public static boolean checkContext(Context context) {
        return context != null;
    }

    public static boolean checkKey(String key) {
        return key != null && KEY_PATTERN.matcher(key).matches();
    }

    public static boolean checkChannel(String channel) {
        return JsonUtils.isNotEmpty(channel);
    }

    public static boolean checkModel(Object model) {
        return model != null;
    }

    /**
     * Refuses null properties and properties holding any key that checkKey refuses.
     */
    public static boolean checkProperties(JSONObject properties) {
        if (properties == null) {
            return false;
        }
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            if (!checkKey(keys.next())) {
                return false;
            }
        }
        return true;
    }
}
