/*
 * Builds the _appEnd event record from a tracked event's timestamp, id, common properties and base
 * properties, without merging the event's raw properties. Two entry points share buildEventJson:
 * process stores the JSON, runs EventPropertyHelper.finishEvent and logs it, while track stores
 * and logs the JSON but skips finishEvent.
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
public class AppEndEvent extends TrackEventBase {

    public static final TrackEventType EVENT_TYPE = TrackEventType.TRACK_EVENT_TYPE_APPLICATION_QUIT;

    public static final String TAG = "SolarEngineSDK.TrackerEventAppEnd";

    @Override
    public TrackEventType getEventType() {
        return EVENT_TYPE;
    }

    @Override
    public TrackEvent track(TrackEvent event) {
        event.setEventName("_appEnd");

        JSONObject json = buildEventJson(event);

        if (JsonUtils.isEmpty(json)) {
            return null;
        }

        event.setEventJson(json);

        SdkContext.getInstance().getLogger()
                .info(TAG, event.getEventJson().toString());
        return event;
    }
    
    @Override
    public TrackEvent process(TrackEvent event) {
        event.setEventName("_appEnd");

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
            json.put("_event_type", 1);
            CommonEventProperties.fillCommonProperties(json, event);
            // Written after fillCommonProperties, so it replaces any _event_name that call set.
            json.put("_event_name", "_appEnd");

            JSONObject prop = EventPropertyHelper.getBaseProperties(event);

            // An empty base property set yields an empty string under properties and skips
            // putEventExtras.
            if (JsonUtils.isEmpty(prop)) {
                json.put("properties", "");
                return json;
            }
            EventPropertyHelper.putProperties(json, prop);
            EventPropertyHelper.putEventExtras(json,event);
        } catch (JSONException e) {
            // JSON failures are reported through EventLogger with code 20001 and the label
            // composeProperties(), then logged, and the caller gets null.
            EventLogger.logError(20001, e.toString(),
                    event, TAG,
                    "composeProperties()", 0);
            SdkContext.getInstance().getLogger().error(e);
            return null;
        }
        return json;
    }
}
