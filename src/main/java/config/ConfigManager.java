package config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import helper.LocalStore;
import model.RemoteParam;
import params.RemoteParamParser;
import sdk.solarengine.SdkContext;
import util.JsonUtils;

/**
 * Answers remote parameters as typed values: from a reply's params, or from the params that
 * event.EventManager stored ("remote_params"). The type of a param decides the value: 1 String,
 * 2 Integer, 3 Boolean, 4 JSONObject, 5 Double.
 */
public final class ConfigManager {

    private static final String TAG = "SolarEngineSDK.ConfigManager";
    private static final String KEY_REMOTE_PARAMS = "remote_params";
    private static final ConfigManager INSTANCE = new ConfigManager();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * The param's value read by its type. Null for a null param or value, an unknown type, or a
     * value that does not read as its type (a boolean must be "true" or "false", a double must be
     * finite).
     */
    public Object getParamValue(RemoteParam param) {
        if (JsonUtils.isNull(param) || JsonUtils.isNull(param.value)) {
            return null;
        }
        String value = param.value;
        try {
            switch (param.type) {
                case 1:
                    return value;
                case 2:
                    return Integer.valueOf(value.trim());
                case 3: {
                    String text = value.trim();
                    if ("true".equalsIgnoreCase(text)) {
                        return Boolean.TRUE;
                    }
                    if ("false".equalsIgnoreCase(text)) {
                        return Boolean.FALSE;
                    }
                    return null;
                }
                case 4:
                    return new JSONObject(value);
                case 5: {
                    double number = Double.parseDouble(value.trim());
                    return Double.isNaN(number) || Double.isInfinite(number) ? null : number;
                }
                default:
                    return null;
            }
        } catch (NumberFormatException | JSONException e) {
            SdkContext.getInstance().getLogger().logDebug(TAG, "bad value for " + param.key + ": " + e.getMessage());
            return null;
        }
    }

    public Object getParamValueOrDefault(RemoteParam param, Object defaultValue) {
        Object value = getParamValue(param);
        return JsonUtils.isNotNull(value) ? value : defaultValue;
    }

    /**
     * The stored value of the key, typed; null when the key is not stored or its value is bad.
     */
    public Object getCachedValue(String key) {
        if (JsonUtils.isEmpty(key)) {
            return null;
        }
        RemoteParam found = null;
        for (RemoteParam param : loadCachedParams()) {
            if (key.equals(param.key)) {
                found = param;
            }
        }
        return getParamValue(found);
    }

    public Object getCachedValueOrDefault(String key, Object defaultValue) {
        Object value = getCachedValue(key);
        return JsonUtils.isNotNull(value) ? value : defaultValue;
    }

    /**
     * Every stored key with its typed value. When nothing is stored, the default if it is a
     * JSONObject, otherwise an empty object.
     */
    public JSONObject getAllParams(Object defaultValue) {
        List<RemoteParam> params = loadCachedParams();
        if (params.isEmpty()) {
            return defaultValue instanceof JSONObject ? (JSONObject) defaultValue : new JSONObject();
        }
        return toJson(params);
    }

    /**
     * Every stored key with its typed value; keys whose value is bad are left out.
     */
    public JSONObject getAllCachedParams() {
        return toJson(loadCachedParams());
    }

    private JSONObject toJson(List<RemoteParam> params) {
        JSONObject result = new JSONObject();
        for (RemoteParam param : params) {
            try {
                result.put(param.key, getParamValue(param));
            } catch (JSONException e) {
                SdkContext.getInstance().getLogger().logException(e);
            }
        }
        return result;
    }

    /**
     * The stored params, read the way a reply's params are; empty when none are stored or the
     * stored text does not parse.
     */
    private List<RemoteParam> loadCachedParams() {
        String stored = LocalStore.getString(KEY_REMOTE_PARAMS, "");
        if (JsonUtils.isEmpty(stored)) {
            return new ArrayList<>();
        }
        try {
            JSONObject data = new JSONObject();
            data.put("params", new JSONArray(stored));
            return RemoteParamParser.parse(data);
        } catch (JSONException e) {
            SdkContext.getInstance().getLogger().logDebug(TAG, "stored params unreadable: " + e.getMessage());
            return new ArrayList<>();
        }
    }
}
