/*
 * Turns a tracked event into the JSON record for the _appClick event. process names the event,
 * gets the record from buildEventJson, stores it on the event, runs
 * EventPropertyHelper.finishEvent and logs it under TAG. buildEventJson writes the header fields,
 * then the common properties, then the base properties merged with the event's raw properties.
 */
package tracker.event;

import org.json.JSONException;
import org.json.JSONObject;
import util.JsonUtils;
import helper.CommonEventProperties;
import helper.EventPropertyHelper;
import sdk.solarengine.SdkContext;

/*NON-NLS*/
public final class AppClickEvent extends TrackEventBase {

    public static final TrackEventType EVENT_TYPE = TrackEventType.TRACK_EVENT_TYPE_AD_CLICK;
    public static final String TAG = "SolarEngineSDK.TrackerEventAppClick";

    @Override
    public TrackEventType getEventType() {
        return EVENT_TYPE;
    }

    @Override
    public TrackEvent process(TrackEvent event) {
        event.setEventName("_appClick");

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
            json.put("_event_type", 3);
            CommonEventProperties.fillCommonProperties(json, event);
            // Put after fillCommonProperties, so this name replaces any _event_name that call may
            // have written.
            json.put("_event_name", "_appClick");

            JSONObject publicProp = EventPropertyHelper.getBaseProperties(event);
            JSONObject customProp = event.getRawProperties();
            JSONObject prop = EventPropertyHelper.mergeProperties(publicProp, customProp, false);

            // With no merged properties the record carries an empty string under properties and no
            // event extras.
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
