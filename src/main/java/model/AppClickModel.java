/*
 * Wraps the clicked View with the custom properties. The model keeps a strong reference to the
 * view, so the view stays reachable for as long as the model does.
 */
package model;

import android.view.View;
import org.json.JSONObject;

/**
 * A click event: the view clicked.
 */
public final class AppClickModel extends EventModel {

    private final View view;

    public AppClickModel(View view, JSONObject customProperties) {
        super(customProperties);
        this.view = view;
    }

    public View getView() {
        return view;
    }

    @Override
    public String toString() {
        return "AppClickModel{view=" + view
                + ", customProperties=" + getCustomProperties() + "}";
    }
}
