package params;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.RemoteParam;
import report.ReportInfo;
import sdk.solarengine.SdkContext;
import sdk.solarengine.SolarEngine;
import util.JsonUtils;

/**
 * Reads the params of a remote-config reply, cleans id lists, and reports each fetch as the
 * custom event sdkRCRequestCost.
 */
public final class RemoteParamParser {

    private static final String REPORT_EVENT_NAME = "sdkRCRequestCost";

    private RemoteParamParser() {
    }

    /**
     * Reads data.params, an array of {key, value, type, receiveType, groupId}. A missing or
     * non-array params gives an empty list; entries that are not objects or have no key are
     * skipped. A missing or null value or groupId stays null.
     */
    public static List<RemoteParam> parse(JSONObject data) {
        List<RemoteParam> result = new ArrayList<>();
        if (JsonUtils.isNull(data)) {
            return result;
        }
        JSONArray params = data.optJSONArray("params");
        if (JsonUtils.isNull(params)) {
            return result;
        }
        for (int i = 0; i < params.length(); i++) {
            JSONObject item = params.optJSONObject(i);
            if (JsonUtils.isNull(item) || item.isNull("key")) {
                continue;
            }
            String key = item.optString("key");
            if (JsonUtils.isEmpty(key)) {
                continue;
            }
            RemoteParam param = new RemoteParam();
            param.key = key;
            param.value = item.isNull("value") ? null : item.optString("value");
            param.type = item.optInt("type");
            param.receiveType = item.optInt("receiveType");
            param.groupId = item.isNull("groupId") ? null : item.optString("groupId");
            result.add(param);
        }
        return result;
    }

    /**
     * Returns the ids that are neither null nor empty, in their order. A null list gives an empty
     * one.
     */
    public static List<String> filterIds(List<String> ids) {
        List<String> result = new ArrayList<>();
        if (JsonUtils.isNull(ids)) {
            return result;
        }
        for (String id : ids) {
            if (JsonUtils.isNotEmpty(id)) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * Tracks sdkRCRequestCost with the info's fields as preset properties, so they land in the
     * event's properties. Null fields are left out.
     */
    public static void reportRequest(ReportInfo info) {
        if (JsonUtils.isNull(info)) {
            return;
        }
        JSONObject props = new JSONObject();
        try {
            props.put("protocol", info.protocol);
            props.put("url", info.url);
            props.put("error_code", info.errorCode);
            props.put("error_message", info.errorMessage);
            props.put("connection_id", info.connectionId);
            props.put("retry_count", info.retryCount);
            props.put("wait_time", info.waitTime);
            props.put("request_duration", info.requestDuration);
            props.put("response_duration", info.responseDuration);
            props.put("total_duration", info.totalDuration);
            props.put("config_timestamp", info.configTimestamp);
            props.put("param_key", info.paramKey);
            // Last on purpose: a non-finite number here is the only value JSON refuses, and the
            // fields above are kept when it is.
            props.put("param_value", info.paramValue);
        } catch (JSONException e) {
            SdkContext.getInstance().getLogger().logException(e);
        }
        SolarEngine.getInstance().trackCustomEventWithPresets(REPORT_EVENT_NAME, null, props);
    }
}
