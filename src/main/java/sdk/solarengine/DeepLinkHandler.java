package sdk.solarengine;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a deep link the app opened to the DeepLinkCallback: its query parameters, and the uri
 * itself under "uri".
 */
public final class DeepLinkHandler {

    /** The uri carries no query parameters. */
    public static final int ERROR_NO_PARAMS = 1103;

    private static final DeepLinkHandler INSTANCE = new DeepLinkHandler();

    public static DeepLinkHandler getInstance() {
        return INSTANCE;
    }

    public void handle(Uri uri) {
        DeepLinkCallback callback = SdkContext.getInstance().getDeepLinkCallback();
        if (callback == null) {
            return;
        }
        if (uri.isOpaque() || uri.getQueryParameterNames().isEmpty()) {
            callback.onFail(ERROR_NO_PARAMS);
            return;
        }
        JSONObject data = new JSONObject();
        try {
            for (String name : uri.getQueryParameterNames()) {
                data.put(name, uri.getQueryParameter(name));
            }
            data.put("uri", uri.toString());
        } catch (JSONException e) {
            SdkContext.getInstance().getLogger().error(e);
        }
        callback.onSuccess(data);
    }
}
