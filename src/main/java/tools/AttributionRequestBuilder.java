/*
 * Builds the attribution request from the current app key, the stored user ids and the first
 * attribution request time, and pairs it with the common headers.
 */
package tools;

import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import helper.HeaderProvider;
import helper.LocalStore;
import sdk.solarengine.SdkContext;
import sdk.solarengine.UserIdentity;
import util.JsonUtils;

/**
 * The attribution request: body (which install) and headers. The body is null without an app key.
 */
public final class AttributionRequestBuilder {

    private AttributionRequestBuilder() {
    }

    public static Pair<JSONObject, String> build() {
        String appKey = SdkContext.getInstance().getAppKey();
        JSONObject body = null;
        // Without an app key the body stays null but the headers are still returned, so callers
        // must check the first element.
        if (JsonUtils.isNotEmpty(appKey)) {
            UserIdentity user = SdkContext.getInstance().getUserIdentity();
            body = new JSONObject();
            try {
                body.put("_appkey", appKey);
                body.put("_distinct_id", user.getDistinctId());
                body.put("_visitor_id", user.getVisitorId());
                body.put("_account_id", user.getAccountId());
                body.put("first_request_attr_time", LocalStore.getLong("first_request_attr_time", 0));
            } catch (JSONException e) {
                // A put failure is only logged, leaving a body that holds the fields added before
                // it.
                SdkContext.getInstance().getLogger().error(e);
            }
        }
        return new Pair<>(body, HeaderProvider.getHeaders());
    }
}
