package helper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.service.RecordLogService;
import app.service.ReportSender;
import db.EventDatabase;
import db.EventRecord;
import model.PresetEventType;
import sdk.solarengine.PresetEventPropertiesStore;
import sdk.solarengine.SdkContext;
import tracker.event.TrackEvent;
import tracker.event.TrackEventType;

/**
 * Builds the properties and custom properties of an event, and finishes a built event: stores it
 * for the report queue and starts a flush.
 */
public final class EventPropertyHelper {

    private EventPropertyHelper() {
    }

    /**
     * The device and app properties. Each handler merges the event's own preset (or profile)
     * properties over them itself, by the rule of its kind (see mergeProperties).
     */
    public static JSONObject getBaseProperties(TrackEvent event) throws JSONException {
        return PresetPropertiesCollector.collect();
    }

    /**
     * A copy of a with b's entries added. b's values replace a's, except for a custom event
     * (isCustom), whose properties cannot replace those already there.
     */
    public static JSONObject mergeProperties(JSONObject a, JSONObject b, boolean isCustom) throws JSONException {
        JSONObject merged = new JSONObject();
        copy(a, merged, false);
        copy(b, merged, isCustom);
        return merged;
    }

    private static void copy(JSONObject from, JSONObject to, boolean keepExisting) throws JSONException {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!keepExisting || !to.has(key)) {
                to.put(key, from.get(key));
            }
        }
    }

    public static void putProperties(JSONObject json, JSONObject properties) throws JSONException {
        json.put("properties", properties);
    }

    /**
     * custom_properties: the super properties, then the app's properties for the install, start
     * and end events, then the caller's custom properties, each over the one before.
     */
    public static void putEventExtras(JSONObject json, TrackEvent event) throws JSONException {
        JSONObject extras = SdkContext.getInstance().getSuperProperties(null).getAll();
        PresetEventType presetType = presetTypeOf(event.getEventType());
        if (presetType != null) {
            extras = mergeProperties(extras, PresetEventPropertiesStore.getInstance().get(presetType), false);
        }
        json.put("custom_properties", mergeProperties(extras, event.getCustomProperties(), false));
    }

    private static PresetEventType presetTypeOf(TrackEventType type) {
        switch (type) {
            case TRACK_EVENT_TYPE_APPLICATION_INSTALL:
                return PresetEventType.APP_INSTALL;
            case TRACK_EVENT_TYPE_APPLICATION_START:
                return PresetEventType.APP_START;
            case TRACK_EVENT_TYPE_APPLICATION_QUIT:
                return PresetEventType.APP_END;
            default:
                return null;
        }
    }

    /**
     * An SDK record goes to RecordLogService; any other event is stored for the report queue,
     * which is flushed when the report policy allows.
     */
    public static void finishEvent(TrackEvent event) {
        if (event.getEventType() == TrackEventType.TRACK_EVENT_TYPE_SDK_RECORD) {
            RecordLogService.getInstance().track(event);
            return;
        }
        EventDatabase.getInstance().insert(new EventRecord(event.getEventJson().toString(), event.getEventName(),
                0, System.currentTimeMillis(), event.getEventId(), event.getEventType().getValue(), EventRecord.KIND_EVENT));
        if (ReportPolicy.canReport()) {
            ReportSender.getInstance().setActive(false);
        }
    }
}
