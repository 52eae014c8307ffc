package tools;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.solarengine.SdkContext;

/**
 * One request for the record log: protocol, url, when it was made and how long it took (a negative
 * duration marks a failure).
 */
public final class RequestLog {

    private RequestLog() {
    }

    public static JSONObject build(String protocol, String url, long requestTime, long duration) {
        JSONObject log = new JSONObject();
        try {
            log.put("protocol", protocol);
            log.put("url", url);
            log.put("request_time", requestTime);
            log.put("duration", duration);
        } catch (JSONException e) {
            SdkContext.getInstance().getLogger().error(e);
        }
        return log;
    }
}
