/*
 * Builds the JSON record for an event whose name comes from the event itself rather than being
 * fixed in code. process keeps the event's own name, has buildEventJson compose the record, stores
 * it, runs EventPropertyHelper.finishEvent and logs it under TAG. buildEventJson merges base and
 * raw properties with the flag true and catches any Exception, returning null.
 */
package tracker.event;

import org.json.JSONObject;
import util.JsonUtils;
import helper.CommonEventProperties;
import helper.EventPropertyHelper;
import sdk.solarengine.SdkContext;

/*NON-NLS*/
public final class CustomEvent extends TrackEventBase {

    public static final TrackEventType EVENT_TYPE = TrackEventType.TRACK_EVENT_TYPE_CUSTOM_EVENT;
    public static final String TAG = "SolarEngineSDK.TrackerEventCustomEvent";

    @Override
    public TrackEventType getEventType() {
        return EVENT_TYPE;
    }

    @Override
    public TrackEvent process(TrackEvent event) {
        event.setEventName(event.getEventName());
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
            // common fields
            json.put("_type", "event");
            json.put("_ts", event.getTimestamp());
            json.put("_event_id", event.getEventId());
            // The name sdkRCRequestCost gets _event_type -1; every other name gets 4. A null name
            // throws here, and the catch below turns that into a null result.
            if(event.getEventName().equals("sdkRCRequestCost")){
                json.put("_event_type", -1);
            }else {
                json.put("_event_type", 4);
            }

            CommonEventProperties.fillCommonProperties(json, event);
            // Put after fillCommonProperties, so the event's own name overrides any _event_name
            // written there.
            json.put("_event_name", event.getEventName());

            // properties
            JSONObject publicProp = EventPropertyHelper.getBaseProperties(event);
            JSONObject customProp = event.getRawProperties();
            JSONObject prop = EventPropertyHelper.mergeProperties(publicProp, customProp, true);

            // Empty merged properties: properties is an empty string and the event extras are
            // skipped.
            if (JsonUtils.isEmpty(prop)) {
                json.put("properties", "");
                return json;
            }
            EventPropertyHelper.putProperties(json, prop);
            EventPropertyHelper.putEventExtras(json, event);
        } catch (Exception e) {
            SdkContext.getInstance().getLogger().error(e);
            return null;
        }
        return json;
    }
}
