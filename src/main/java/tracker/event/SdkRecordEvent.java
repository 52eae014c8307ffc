/*
 * Builds the sesdk_recordLog record from data gathered by EventLogger, in place of the common and
 * base properties the other event builders use. buildEventJson writes the header, adds
 * EventLogger's record fields, turns the event's record data into properties, then attaches record
 * info. process stores the result, names the event, runs EventPropertyHelper.finishEvent and logs
 * it.
 */
package tracker.event;

import org.json.JSONException;
import org.json.JSONObject;
import util.JsonUtils;
import helper.EventLogger;
import helper.EventPropertyHelper;
import sdk.solarengine.SdkContext;

/*NON-NLS*/
public final class SdkRecordEvent extends TrackEventBase {
    public static final TrackEventType EVENT_TYPE = TrackEventType.TRACK_EVENT_TYPE_SDK_RECORD;
    public static final String TAG = "SolarEngineSDK.TrackerEventSDKRecord";

    @Override
    public TrackEventType getEventType() {
        return EVENT_TYPE;
    }

    @Override
    public TrackEvent process(TrackEvent event) {
        JSONObject json = buildEventJson(event);
        if (JsonUtils.isEmpty(json)) {
            return null;
        }
        event.setEventJson(json);
        // The name is set only after a non-empty record exists, so an empty build returns null
        // with the event's name unchanged.
        event.setEventName("sesdk_recordLog");
        EventPropertyHelper.finishEvent(event);
        SdkContext.getInstance().getLogger()
                .info(TAG, event.getEventJson().toString());
        return event;
    }

    public final JSONObject buildEventJson(TrackEvent event) {
        JSONObject json = new JSONObject();
        try {
            // common fields
            json.put("_type", "event");
            json.put("_ts", event.getTimestamp());
            json.put("_event_id", event.getEventId());
            json.put("_event_type", -1); // sesdk_recordLog 的 event_type 是 -1
            json.put("_event_name", "sesdk_recordLog");
            EventLogger.addRecordFields(json);
            JSONObject data = EventLogger.getRecordData(event);
            JSONObject properties = EventLogger.buildRecordProperties(data);
            // When the record properties are empty, properties is an empty string and
            // attachRecordInfo is not called.
            if (JsonUtils.isEmpty(properties)) {
                json.put("properties", "");
                return json;
            }
            EventPropertyHelper.putProperties(json, properties);
            EventLogger.attachRecordInfo(json, event);
        } catch (JSONException e) {
            SdkContext.getInstance().getLogger().error(e);
            return null;
        }
        return json;
    }

}
