/*
 * Builds the _applicationClick event record, choosing _event_type from the event's source type.
 * process sets the name, gets the JSON from buildEventJson, stores it on the event, runs
 * EventPropertyHelper.finishEvent and logs it under TAG. The record merges the base properties
 * with the event's raw properties.
 */
package tracker.event;

import org.json.JSONException;
import org.json.JSONObject;
import util.JsonUtils;
import helper.CommonEventProperties;
import helper.EventPropertyHelper;
import sdk.solarengine.SdkContext;

/*NON-NLS*/
public class ApplicationClickEvent extends TrackEventBase {
    public static final TrackEventType EVENT_TYPE = TrackEventType.TRACK_EVENT_TYPE_APPLICATION_CLICK;
    public static final String TAG = "SolarEngineSDK.TrackerEventApplicationClick";

    @Override
    public TrackEventType getEventType() {
        return EVENT_TYPE;
    }

    @Override
    public TrackEvent process(TrackEvent event) {
        event.setEventName("_applicationClick");

        JSONObject json = buildEventJson(event);
        if (JsonUtils.isEmpty(json)) {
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
            // A source type of 1 yields _event_type 3; every other value, such as 2, yields 2.
            if (event.getSourceType() == 1) {
                json.put("_event_type", 3);
            } else {
                json.put("_event_type", 2);
            }
            CommonEventProperties.fillCommonProperties(json, event);
            // Put after fillCommonProperties, so this name overrides any _event_name it set.
            json.put("_event_name", "_applicationClick");

            JSONObject publicProp = EventPropertyHelper.getBaseProperties(event);
            JSONObject customProp = event.getRawProperties();
            JSONObject prop = EventPropertyHelper.mergeProperties(publicProp, customProp, false);

            // Empty merged properties become an empty string under properties, and putEventExtras
            // is not called.
            if (JsonUtils.isEmpty(prop)) {
                json.put("properties", "");
                return json;
            }
            EventPropertyHelper.putProperties(json, prop);
            EventPropertyHelper.putEventExtras(json, event);
        } catch (JSONException e) {
            SdkContext.getInstance().getLogger().error(e);
            return null;
        }
        return json;
    }
}
