package sdk.core;

import org.json.JSONObject;

/**
 * Receives the install attribution once the server has it, or an error code when polling gives up.
 */
public interface AttributionCallback {

    void onSuccess(JSONObject attribution);

    void onFail(int errorCode);
}
