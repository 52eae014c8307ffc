package event;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import helper.LocalStore;
import model.RemoteParam;
import sdk.solarengine.SdkContext;
import util.JsonUtils;

/**
 * Keeps the remote parameters the replies brought, stored as "remote_params": a JSON array of
 * {key, value, type, receiveType, groupId}, one entry per key.
 */
public final class EventManager {

    private static final String TAG = "SolarEngineSDK.EventManager";
    private static final String KEY_REMOTE_PARAMS = "remote_params";
    private static final EventManager INSTANCE = new EventManager();

    private EventManager() {
    }

    public static EventManager getInstance() {
        return INSTANCE;
    }

    /**
     * Merges the params into the stored ones by key: a key seen before keeps its place and takes
     * the new entry, a new key is appended, and within the list a later entry for a key wins.
     * Null entries and entries without a key are skipped. A stored value that no longer parses is
     * replaced by the params given.
     */
    public synchronized void saveParams(List<RemoteParam> params) {
        if (JsonUtils.isNull(params) || params.isEmpty()) {
            return;
        }
        Map<String, JSONObject> merged = new LinkedHashMap<>();
        String stored = LocalStore.getString(KEY_REMOTE_PARAMS, "");
        if (JsonUtils.isNotEmpty(stored)) {
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (JsonUtils.isNotNull(item) && JsonUtils.isNotEmpty(item.optString("key"))) {
                        merged.put(item.optString("key"), item);
                    }
                }
            } catch (JSONException e) {
                SdkContext.getInstance().getLogger().logDebug(TAG, "stored params unreadable: " + e.getMessage());
            }
        }
        try {
            for (RemoteParam param : params) {
                if (JsonUtils.isNull(param) || JsonUtils.isEmpty(param.key)) {
                    continue;
                }
                JSONObject item = new JSONObject();
                item.put("key", param.key);
                item.put("value", param.value);
                item.put("type", param.type);
                item.put("receiveType", param.receiveType);
                item.put("groupId", param.groupId);
                merged.put(param.key, item);
            }
        } catch (JSONException e) {
            SdkContext.getInstance().getLogger().logException(e);
            return;
        }
        JSONArray result = new JSONArray();
        for (JSONObject item : merged.values()) {
            result.put(item);
        }
        LocalStore.putString(KEY_REMOTE_PARAMS, result.toString());
    }
}
