package helper;

import org.json.JSONException;
import org.json.JSONObject;

import db.EventRecord;
import sdk.solarengine.SdkContext;
import tracker.event.TrackEvent;
import tracker.event.TrackEventType;

/**
 * The SDK's record logs: each call becomes an SDK_RECORD event (sesdk_recordLog) that
 * RecordLogService sends to the receiver. The record data (code, message, ...) become its
 * properties, where it was raised (tag, method) its custom properties.
 */
public final class EventLogger {

    private EventLogger() {
    }

    public static void logError(int code, String message, TrackEvent event, String tag, String method, int retryCount) {
        JSONObject data = new JSONObject();
        try {
            data.put("log_type", "error");
            data.put("code", code);
            data.put("message", message);
            data.put("retry_count", retryCount);
            if (event != null) {
                data.put("event_name", event.getEventName());
                data.put("event_id", event.getEventId());
            }
        } catch (JSONException e) {
            SdkContext.getInstance().getLogger().error(e);
        }
        record(data, tag, method);
    }

    public static void logEvent(int code, String message, EventRecord record, String tag, String method) {
        JSONObject data = new JSONObject();
        try {
            data.put("log_type", "event");
            data.put("code", code);
            data.put("message", message);
            if (record != null) {
                data.put("event_name", record.eventName);
                data.put("event_id", record.eventId);
            }
        } catch (JSONException e) {
            SdkContext.getInstance().getLogger().error(e);
        }
        record(data, tag, method);
    }

    /**
     * A request's protocol, url, time and duration, as tools.RequestLog builds them.
     */
    public static void logRequest(JSONObject requestLog) {
        JSONObject data = new JSONObject();
        try {
            data.put("log_type", "request");
            data.put("request", requestLog);
        } catch (JSONException e) {
            SdkContext.getInstance().getLogger().error(e);
        }
        record(data, "request", "logRequest()");
    }

    private static void record(JSONObject data, String tag, String method) {
        JSONObject info = new JSONObject();
        try {
            info.put("tag", tag);
            info.put("method", method);
        } catch (JSONException e) {
            SdkContext.getInstance().getLogger().error(e);
        }
        SdkContext.getInstance().getEventDispatcher().dispatch(
                new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_SDK_RECORD, "sesdk_recordLog", null, data, info));
    }

    /**
     * The identity fields a record carries at the top level.
     */
    public static void addRecordFields(JSONObject json) throws JSONException {
        CommonEventProperties.putIdentity(json);
    }

    public static JSONObject getRecordData(TrackEvent event) {
        return event.getRawProperties();
    }

    /**
     * The device and app properties with the record data over them.
     */
    public static JSONObject buildRecordProperties(JSONObject data) throws JSONException {
        return EventPropertyHelper.mergeProperties(PresetPropertiesCollector.collect(), data, false);
    }

    public static void attachRecordInfo(JSONObject json, TrackEvent event) throws JSONException {
        json.put("custom_properties", event.getCustomProperties());
    }
}
