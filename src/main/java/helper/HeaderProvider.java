package helper;

import android.os.SystemClock;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.solarengine.SdkContext;
import tracker.event.TrackEvent;
import util.JsonUtils;

/**
 * Request headers and small helpers for building requests and replies.
 */
public final class HeaderProvider {

    private HeaderProvider() {
    }

    /**
     * The headers every request carries, as a JSON object.
     */
    public static JSONObject getHeaderJson() {
        JSONObject headers = new JSONObject();
        try {
            headers.put("Content-Type", "application/json");
            headers.put("appkey", SdkContext.getInstance().getAppKey());
            headers.put("sdk-version", "1.2.9.0");
            headers.put("platform", "android");
        } catch (JSONException e) {
            SdkContext.getInstance().getLogger().error(e);
        }
        return headers;
    }

    /**
     * The same headers as text, the form HttpRequest.setHeader takes.
     */
    public static String getHeaders() {
        return getHeaderJson().toString();
    }

    /**
     * The attribution object of an attribution reply's data, or null when it holds none.
     */
    public static JSONObject buildAttribution(JSONObject data) {
        JSONObject attribution = data == null ? null : data.optJSONObject("attribution");
        return JsonUtils.isEmpty(attribution) ? null : attribution;
    }

    /**
     * The wall-clock time (ms) at which a request to url was made at elapsedRealtime elapsedMs;
     * 0 when there is no url.
     */
    public static long getConfigTimestamp(String url, long elapsedMs) {
        if (JsonUtils.isEmpty(url)) {
            return 0;
        }
        return System.currentTimeMillis() - (SystemClock.elapsedRealtime() - elapsedMs);
    }

    public static String join(List<String> items, char separator) {
        return String.join(String.valueOf(separator), items);
    }

    /**
     * Each key mapped to null: the form of a profile unset.
     */
    public static JSONObject toJson(String... keys) {
        JSONObject json = new JSONObject();
        if (keys != null) {
            for (String key : keys) {
                try {
                    json.put(key, JSONObject.NULL);
                } catch (JSONException e) {
                    SdkContext.getInstance().getLogger().error(e);
                }
            }
        }
        return json;
    }

    /**
     * Sees each ad impression before it is dispatched, and logs it.
     */
    public static void onAdImpression(TrackEvent event) {
        SdkContext.getInstance().getLogger().log("SDK.AdImpression", "ad impression " + event.getEventId() + ": " + event.getRawProperties());
    }
}
