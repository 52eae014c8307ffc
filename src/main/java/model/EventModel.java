package model;

import org.json.JSONObject;

/**
 * Base of the event models that the entry class tracks: each model carries the caller's custom
 * properties next to the fields of its event.
 */
public abstract class EventModel {

    private final JSONObject customProperties;

    protected EventModel(JSONObject customProperties) {
        this.customProperties = customProperties;
    }

    public JSONObject getCustomProperties() {
        return customProperties;
    }
}
