package tracker.event;

import org.json.JSONObject;

import helper.CommonEventProperties;
import helper.EventLogger;
import helper.EventPropertyHelper;
import sdk.solarengine.SdkContext;
import util.JsonUtils;

/**
 * The layout the preset handlers share (common fields, base properties merged with the raw ones,
 * then the extras), for the handlers that differ only by event name, event type number and
 * properties.
 */
public abstract class BasicEvent extends TrackEventBase {

    /** The _event_name written for this event. */
    protected abstract String eventName(TrackEvent event);

    /** The _event_type number written for this event. */
    protected abstract int eventTypeNumber();

    /** The properties merged over the base properties. */
    protected JSONObject rawProperties(TrackEvent event) throws Exception {
        return event.getRawProperties();
    }

    @Override
    public TrackEvent process(TrackEvent event) {
        JSONObject json = buildEventJson(event);
        if (JsonUtils.isEmpty(json)) {
            return null;
        }
        event.setEventJson(json);
        EventPropertyHelper.finishEvent(event);
        SdkContext.getInstance().getLogger().info(getClass().getSimpleName(), json.toString());
        return event;
    }

    public final JSONObject buildEventJson(TrackEvent event) {
        JSONObject json = new JSONObject();
        try {
            event.setEventName(eventName(event));
            json.put("_type", "event");
            json.put("_ts", event.getTimestamp());
            json.put("_event_id", event.getEventId());
            json.put("_event_type", eventTypeNumber());
            CommonEventProperties.fillCommonProperties(json, event);
            json.put("_event_name", event.getEventName());
            JSONObject prop = EventPropertyHelper.mergeProperties(EventPropertyHelper.getBaseProperties(event), rawProperties(event), false);
            if (JsonUtils.isEmpty(prop)) {
                json.put("properties", "");
                return json;
            }
            EventPropertyHelper.putProperties(json, prop);
            EventPropertyHelper.putEventExtras(json, event);
        } catch (Exception e) {
            EventLogger.logError(20001, e.toString(), event, getClass().getSimpleName(), "composeProperties()", 0);
            SdkContext.getInstance().getLogger().error(e);
            return null;
        }
        return json;
    }
}
