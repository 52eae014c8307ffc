/*
 * Keeps super properties as one JSON text in LocalStore under super_properties; every read parses
 * it afresh and every write rewrites the whole text. The typed putters all go through one
 * synchronized read-modify-write, so concurrent writers on this instance do not lose each other's
 * keys.
 */
package sdk.solarengine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import helper.LocalStore;

/**
 * Properties the app sets once and the SDK adds to the custom properties of every later event.
 * They are stored as one JSON object.
 */
public final class SuperProperties {

    private static final String KEY = "super_properties";

    /**
     * Stored text that does not parse as an object yields an empty object, so a corrupt entry
     * reads as no properties.
     */
    public synchronized JSONObject getAll() {
        try {
            return new JSONObject(LocalStore.getString(KEY, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private synchronized void put(String key, Object value) {
        JSONObject all = getAll();
        try {
            // JSONObject.put rejects NaN and infinite doubles; in that case the error is logged
            // and the stored text is left unchanged.
            all.put(key, value);
        } catch (JSONException e) {
            SdkContext.getInstance().getLogger().error(e);
            return;
        }
        LocalStore.putString(KEY, all.toString());
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putDouble(String key, double value) {
        put(key, value);
    }

    public void putFloat(String key, float value) {
        put(key, (double) value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public void putJsonArray(String key, JSONArray value) {
        put(key, value);
    }

    public void putJsonObject(String key, JSONObject value) {
        put(key, value);
    }

    public synchronized void remove(String key) {
        JSONObject all = getAll();
        all.remove(key);
        LocalStore.putString(KEY, all.toString());
    }

    public synchronized void clear() {
        LocalStore.putString(KEY, "{}");
    }
}
