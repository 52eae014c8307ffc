/*
 * Wraps the Activity being shown with the custom properties. Holding the Activity keeps it
 * reachable as long as the model is, and toString prints the activity's own toString.
 */
package model;

import android.app.Activity;
import org.json.JSONObject;

/**
 * A page view event: the activity shown.
 */
public final class AppViewScreenModel extends EventModel {

    private final Activity activity;

    public AppViewScreenModel(Activity activity, JSONObject customProperties) {
        super(customProperties);
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public String toString() {
        return "AppViewScreenModel{activity=" + activity
                + ", customProperties=" + getCustomProperties() + "}";
    }
}
