package util;

import android.content.Context;
import java.util.Iterator;
import java.util.regex.Pattern;
import org.json.JSONObject;
import sdk.solarengine.SdkContext;

/**
 * The gates the entry class runs before acting on a call; each refusal is logged with its reason.
 */
public final class Validator {

    private static final String TAG = "SDK.Validator";

    private static final int MAX_KEY_LENGTH = 128;

    private static final Pattern KEY_PATTERN = Pattern.compile("[A-Za-z0-9_]+");

    private Validator() {
    }

    public static boolean checkInitialized(boolean enabled) {
        if (!enabled) {
            refuse("the SDK is not initialized; call initialize first");
        }
        return enabled;
    }

    /**
     * Also refuses while the SDK is stopped, which it is until init has run.
     */
    public static boolean checkTrackingAllowed(boolean enabled) {
        if (!checkInitialized(enabled)) {
            return false;
        }
        if (SdkContext.getInstance().getStatus().isStopped()) {
            return refuse("the SDK is stopped; the event is dropped");
        }
        return true;
    }

    public static boolean checkContext(Context context) {
        return context != null || refuse("context is null");
    }

    /**
     * A key is 1 to 128 letters, digits or underscores, and starts with neither a digit nor an
     * underscore, which preset keys use.
     */
    public static boolean checkKey(String key) {
        if (JsonUtils.isEmpty(key)) {
            return refuse("key is null or empty");
        }
        if (key.length() > MAX_KEY_LENGTH) {
            return refuse("key is longer than " + MAX_KEY_LENGTH + " characters: " + key);
        }
        if (!KEY_PATTERN.matcher(key).matches()) {
            return refuse("key may hold only letters, digits and underscores: " + key);
        }
        char first = key.charAt(0);
        if (first == '_') {
            return refuse("key must not start with an underscore, which preset keys use: " + key);
        }
        if (Character.isDigit(first)) {
            return refuse("key must not start with a digit: " + key);
        }
        return true;
    }

    public static boolean checkChannel(String channel) {
        return JsonUtils.isNotEmpty(channel) || refuse("channel is null or empty");
    }

    public static boolean checkModel(Object model) {
        return model != null || refuse("event model is null");
    }

    /**
     * Refuses null properties and properties holding any key that checkKey refuses.
     */
    public static boolean checkProperties(JSONObject properties) {
        if (properties == null) {
            return refuse("properties are null");
        }
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            if (!checkKey(keys.next())) {
                return false;
            }
        }
        return true;
    }

    private static boolean refuse(String reason) {
        SdkContext.getInstance().getLogger().logError(TAG, reason);
        return false;
    }
}
