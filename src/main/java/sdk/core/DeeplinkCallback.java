package sdk.core;

import org.json.JSONObject;

/**
 * Receives the outcome of a deep link: its data, or an error code.
 */
public interface DeeplinkCallback {

    void onSuccess(JSONObject data);

    void onFail(int errorCode);
}
