/*
 * Reads the attribution cached under attribution_cache back as a JSON object, or null.
 */
package helper;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

/**
 * The attribution AttributionService cached, or null.
 */
public final class AttributionStore {

    private AttributionStore() {
    }

    public static JSONObject getAttribution() {
        String cached = LocalStore.getString("attribution_cache", "");
        if (JsonUtils.isEmpty(cached)) {
            return null;
        }
        try {
            return new JSONObject(cached);
        } catch (JSONException e) {
            // Stored text that no longer parses counts as no attribution rather than an error.
            return null;
        }
    }
}
