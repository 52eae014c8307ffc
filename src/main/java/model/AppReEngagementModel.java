package model;

import org.json.JSONObject;

/**
 * A re-engagement event, which carries only custom properties.
 */
public final class AppReEngagementModel extends EventModel {

    public AppReEngagementModel(JSONObject customProperties) {
        super(customProperties);
    }

    @Override
    public String toString() {
        return "AppReEngagementModel{customProperties=" + getCustomProperties() + "}";
    }
}
