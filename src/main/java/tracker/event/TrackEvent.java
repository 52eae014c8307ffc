package tracker.event;

import java.util.UUID;

import org.json.JSONObject;

/**
 * One event as the app or the SDK raised it: its type and name, the preset (or profile) properties,
 * the caller's custom properties, a fresh id and the time it was made. Its handler sets the built
 * payload as the event JSON.
 */
public class TrackEvent {

    private final TrackEventType eventType;
    private String eventName;
    private final JSONObject rawProperties;
    private final JSONObject customProperties;
    private final int sourceType;
    private final String eventId = UUID.randomUUID().toString();
    private final long timestamp = System.currentTimeMillis();
    private JSONObject eventJson;

    public TrackEvent(TrackEventType eventType, String eventName, Object extra, JSONObject presetProperties, JSONObject customProperties) {
        this(eventType, eventName, extra, presetProperties, customProperties, 1);
    }

    /**
     * sourceType 1 is an app call; auto-track passes 0. Every caller passes null as extra, and
     * nothing reads it.
     */
    public TrackEvent(TrackEventType eventType, String eventName, Object extra, JSONObject presetProperties, JSONObject customProperties, int sourceType) {
        this.eventType = eventType;
        this.eventName = eventName;
        this.rawProperties = presetProperties;
        this.customProperties = customProperties;
        this.sourceType = sourceType;
    }

    /**
     * A profile event: the name is the operation and the properties are the profile's.
     */
    public TrackEvent(TrackEventType eventType, String eventName, JSONObject properties) {
        this(eventType, eventName, null, properties, null, 1);
    }

    public TrackEventType getEventType() {
        return eventType;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventId() {
        return eventId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public JSONObject getEventJson() {
        return eventJson;
    }

    public void setEventJson(JSONObject eventJson) {
        this.eventJson = eventJson;
    }

    public JSONObject getRawProperties() {
        return rawProperties;
    }

    public JSONObject getCustomProperties() {
        return customProperties;
    }

    public int getSourceType() {
        return sourceType;
    }
}
