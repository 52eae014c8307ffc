/*
 * Builds the deferred deep link request from the shared SdkContext: a JSON body naming the app
 * key, the user's distinct and visitor ids and the platform, paired with the header string from
 * HeaderProvider.
 */
package util;

import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import helper.HeaderProvider;
import sdk.solarengine.SdkContext;
import sdk.solarengine.UserIdentity;

/**
 * The deferred deep link request: body (who asks) and headers. Null without an app key.
 */
public final class DeeplinkRequestBuilder {

    private DeeplinkRequestBuilder() {
    }

    public static Pair<JSONObject, String> build() {
        String appKey = SdkContext.getInstance().getAppKey();
        // The key is checked before the user identity is read, so a missing key gives null and no
        // request.
        if (JsonUtils.isEmpty(appKey)) {
            return null;
        }
        UserIdentity user = SdkContext.getInstance().getUserIdentity();
        JSONObject body = new JSONObject();
        try {
            body.put("_appkey", appKey);
            body.put("_distinct_id", user.getDistinctId());
            body.put("_visitor_id", user.getVisitorId());
            body.put("_platform", "android");
        } catch (JSONException e) {
            SdkContext.getInstance().getLogger().error(e);
        }
        return new Pair<>(body, HeaderProvider.getHeaders());
    }
}
