/*
 * Keeps an event name with two separate JSONObjects: presetProperties, which the caller supplies,
 * and the custom properties held by EventModel.
 */
package model;

import org.json.JSONObject;

/**
 * A custom event: its name, the preset properties the caller supplies and custom properties.
 */
public final class CustomEventModel extends EventModel {

    private final String eventName;
    private final JSONObject presetProperties;

    /**
     * Both objects are stored by reference, not copied, so changes the caller makes later show in
     * the model and in toString.
     */
    public CustomEventModel(String eventName, JSONObject presetProperties, JSONObject customProperties) {
        super(customProperties);
        this.eventName = eventName;
        this.presetProperties = presetProperties;
    }

    public String getEventName() {
        return eventName;
    }

    public JSONObject getPresetProperties() {
        return presetProperties;
    }

    @Override
    public String toString() {
        return "CustomEventModel{eventName=" + eventName
                + ", presetProperties=" + presetProperties
                + ", customProperties=" + getCustomProperties() + "}";
    }
}
