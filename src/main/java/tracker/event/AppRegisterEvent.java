/*
 * Produces the _appReg event record. process sets the event name and calls buildEventJson; when
 * the JSON is not empty it attaches it, runs EventPropertyHelper.finishEvent and logs it under
 * TAG. buildEventJson writes the header with the fixed _event_type 3, fills the common properties
 * and sets the name. It then adds the merged base and raw properties and the event extras.
 */
package tracker.event;

import org.json.JSONObject;
import util.JsonUtils;
import helper.CommonEventProperties;
import helper.EventLogger;
import helper.EventPropertyHelper;
import sdk.solarengine.SdkContext;

/*NON-NLS*/
public final class AppRegisterEvent extends TrackEventBase {

    public static final TrackEventType EVENT_TYPE = TrackEventType.TRACK_EVENT_TYPE_APPLICATION_REGISTER;
    public static final String TAG = "SolarEngineSDK.TrackerEventAppRegister";

    @Override
    public TrackEventType getEventType() {
        return EVENT_TYPE;
    }

    @Override
    public TrackEvent process(TrackEvent event) {
        event.setEventName("_appReg");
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

    /**
     * Merges base and raw properties with the flag false. Catches any Exception, not only
     * JSONException, reports it with code 20001 and returns null.
     */
    public final JSONObject buildEventJson(TrackEvent event) {
        JSONObject json = new JSONObject();
        try {
            // common fields
            json.put("_type", "event");
            json.put("_ts", event.getTimestamp());
            json.put("_event_id", event.getEventId());
            json.put("_event_type", 3);
            CommonEventProperties.fillCommonProperties(json, event);
            // Comes after fillCommonProperties, so it overrides any _event_name that call wrote.
            json.put("_event_name", "_appReg");
            JSONObject publicProp = EventPropertyHelper.getBaseProperties(event);
            JSONObject customProp = event.getRawProperties();
            JSONObject prop = EventPropertyHelper.mergeProperties(publicProp, customProp, false);
            // If the merged properties are empty, properties is an empty string and the event
            // extras are left out.
            if (JsonUtils.isEmpty(prop)) {
                json.put("properties", "");
                return json;
            }
            EventPropertyHelper.putProperties(json, prop);
            EventPropertyHelper.putEventExtras(json,event);
        } catch (Exception e) {
            EventLogger.logError(20001, e.toString(),
                    event, TAG, "composeProperties()", 0);
            SdkContext.getInstance().getLogger().error(e);
            return null;
        }
        return json;
    }

}
