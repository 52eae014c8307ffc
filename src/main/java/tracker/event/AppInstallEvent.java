/*
 * Builds the _appInstall event record from the event's header fields, common properties and base
 * properties, with raw properties not merged. It also sets the LocalStore flag is_track_appinstall
 * to true. process builds the JSON, stores it, sets the flag, then runs
 * EventPropertyHelper.finishEvent and logs the record.
 */
package tracker.event;

import org.json.JSONException;
import org.json.JSONObject;
import util.JsonUtils;
import helper.CommonEventProperties;
import helper.EventLogger;
import helper.EventPropertyHelper;
import helper.LocalStore;
import sdk.solarengine.SdkContext;

/*NON-NLS*/
public class AppInstallEvent extends TrackEventBase {

    public static final TrackEventType EVENT_TYPE = TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL;
    public static final String TAG = "SolarEngineSDK.TrackerEventAppInstall";


    @Override
    public TrackEventType getEventType() {
        return EVENT_TYPE;
    }

    @Override
    public TrackEvent process(TrackEvent event) {
        event.setEventName("_appInstall");

        JSONObject json = buildEventJson(event);

        if (JsonUtils.isEmpty(json)) {
            return null;
        }

        event.setEventJson(json);

        // The flag is written only after a non-empty record has been built, so an empty build
        // leaves it as it was; once true it is not rewritten.
        boolean isTrackAppInstall = LocalStore.getBoolean("is_track_appinstall", false);

        if (!isTrackAppInstall) {
            LocalStore.putBoolean("is_track_appinstall", true);
        }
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
            // Put after fillCommonProperties, so it overrides any _event_name that call set.
            json.put("_event_name", "_appInstall");
            JSONObject prop = EventPropertyHelper.getBaseProperties(event);
            // Empty base properties give an empty-string properties entry and no event extras.
            if (JsonUtils.isEmpty(prop)) {
                json.put("properties", "");
                return json;
            }
            EventPropertyHelper.putProperties(json, prop);
            EventPropertyHelper.putEventExtras(json,event);
        } catch (JSONException e) {
            // JSON failures are reported with code 20001 and the label composeProperties(),
            // logged, and returned as null.
            EventLogger.logError(20001, e.toString(),
                    event, TAG,
                    "composeProperties()", 0);
            SdkContext.getInstance().getLogger().error(e);
            return null;
        }
        return json;
    }
}
