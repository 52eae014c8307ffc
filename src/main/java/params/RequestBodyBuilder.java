package params;

import org.json.JSONException;
import org.json.JSONObject;

import helper.LocalStore;
import sdk.solarengine.SdkContext;
import sdk.solarengine.UserIdentity;
import util.JsonUtils;

/**
 * Builds the body of a remote-config request: who is asking, from which platform and SDK
 * version, and the combination id of the last reply when there was one.
 */
public final class RequestBodyBuilder {

    private static final String TAG = "SolarEngineSDK.RequestBodyBuilder";
    private static final String PLATFORM = "Android";
    private static final String SDK_VERSION = "1.2.9.0";

    private RequestBodyBuilder() {
    }

    /**
     * Never returns null. A null app key or id is left out.
     */
    public static JSONObject build() {
        JSONObject body = new JSONObject();
        SdkContext sdk = SdkContext.getInstance();
        try {
            body.put("_appkey", sdk.getAppKey());
            UserIdentity identity = sdk.getUserIdentity();
            if (JsonUtils.isNotNull(identity)) {
                body.put("_distinct_id", identity.getDistinctId());
                body.put("_visitor_id", identity.getVisitorId());
                body.put("_account_id", identity.getAccountId());
            }
            body.put("_platform", PLATFORM);
            body.put("_sdk_version", SDK_VERSION);
            String combinationId = LocalStore.getString("combination_id", "");
            if (JsonUtils.isNotEmpty(combinationId)) {
                body.put("_combination_id", combinationId);
            }
        } catch (JSONException e) {
            sdk.getLogger().logDebug(TAG, e.getMessage());
        }
        return body;
    }
}
