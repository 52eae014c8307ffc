/*
 * Builds the _appStart event record from the event's header fields, the common properties and the
 * base properties alone, without merging raw properties. process stores the JSON on the event,
 * runs EventPropertyHelper.finishEvent and logs it under TAG.
 */
package tracker.event;

import org.json.JSONException;
import org.json.JSONObject;
import util.JsonUtils;
import helper.CommonEventProperties;
import helper.EventLogger;
import helper.EventPropertyHelper;
import sdk.solarengine.SdkContext;

/*NON-NLS*/
public final class AppStartEvent extends TrackEventBase {

    public static final TrackEventType EVENT_TYPE = TrackEventType.TRACK_EVENT_TYPE_APPLICATION_START;
    public static final String TAG = "SolarEngineSDK.TrackerEventAppStart";

    @Override
    public TrackEventType getEventType() {
        return EVENT_TYPE;
    }

    @Override
    public TrackEvent process(TrackEvent event) {
        event.setEventName("_appStart");
        JSONObject json = buildEventJson(event);
        if (JsonUtils.isEmpty(json)){
            return null;
        }
        event.setEventJson(json);
        EventPropertyHelper.finishEvent(event);
        SdkContext.getInstance().getLogger()
                .info(TAG, event.getEventJson().toString());
        return event;
    }

    public final JSONObject buildEventJson(TrackEvent event) {
        JSONObject json = new JSONObject();
        try {
            json.put("_type", "event");
            json.put("_ts", event.getTimestamp());
            json.put("_event_id", event.getEventId());
            json.put("_event_type", 1);
            CommonEventProperties.fillCommonProperties(json, event);
            // Set after fillCommonProperties, so this name replaces any _event_name it wrote.
            json.put("_event_name", "_appStart");

            JSONObject prop = EventPropertyHelper.getBaseProperties(event);

            // Empty base properties produce an empty-string properties entry and no event extras.
            if (JsonUtils.isEmpty(prop)) {
                json.put("properties", "");
                return json;
            }

            EventPropertyHelper.putProperties(json, prop);

            EventPropertyHelper.putEventExtras(json,event);
        } catch (JSONException e) {
            // Only JSONException is handled: it is reported with code 20001 and the label
            // composeProperties(), logged, and the method returns null.
            EventLogger.logError(20001, e.toString(),
                    event, TAG,
                    "composeProperties()", 0);
            SdkContext.getInstance().getLogger().error(e);
            return null;
        }
        return json;
    }
}
