/*
 * Writes the top-level fields shared by events into an event's JSON: identity fields first through
 * putIdentity, then the event name and optional ids, source and group lists. fillCommonProperties
 * calls putIdentity, so both paths give the same identity keys; optional values are written only
 * when non-empty, leaving their keys absent rather than empty.
 */
package helper;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.solarengine.SdkContext;
import sdk.solarengine.SdkSource;
import sdk.solarengine.UserIdentity;
import tracker.event.TrackEvent;
import util.JsonUtils;

/**
 * The top-level fields every event carries: who it is about (the fields ReportSender signs) and
 * what the app's setters stored.
 */
public final class CommonEventProperties {

    private CommonEventProperties() {
    }

    public static void fillCommonProperties(JSONObject json, TrackEvent event) throws JSONException {
        SdkContext sdk = SdkContext.getInstance();
        UserIdentity user = sdk.getUserIdentity();
        putIdentity(json);
        json.put("_event_name", event.getEventName());
        putIfNotEmpty(json, "_custom_user_id", sdk.getUserId());
        putIfNotEmpty(json, "_channel", user.getChannel());
        // The GAID is left out entirely when the privacy settings place the user in the GDPR area.
        if (!sdk.getPrivacySettings().isGdprArea()) {
            putIfNotEmpty(json, "_gaid", user.getGaid());
        }
        putIfNotEmpty(json, "_turl_id", user.getTurlId());
        SdkSource source = sdk.getSdkSource();
        // With no SDK source set, the _sdk_source key is omitted.
        if (source != null) {
            json.put("_sdk_source", source.toString());
        }
        // Group lists are copied as stored text; with nothing stored, the default empty string
        // means the key is not written.
        putIfNotEmpty(json, "_group_id_list", LocalStore.getString("group_id_list", ""));
        putIfNotEmpty(json, "_experiments_group_id_list", LocalStore.getString("experiments_group_id_list", ""));
    }

    /**
     * Who the event is about: the app key and the ids ReportSender signs.
     */
    public static void putIdentity(JSONObject json) throws JSONException {
        UserIdentity user = SdkContext.getInstance().getUserIdentity();
        json.put("_appkey", SdkContext.getInstance().getAppKey());
        json.put("_distinct_id", user.getDistinctId());
        json.put("_visitor_id", user.getVisitorId());
        json.put("_account_id", user.getAccountId());
        json.put("_session_id", user.getSessionId());
    }

    private static void putIfNotEmpty(JSONObject json, String key, String value) throws JSONException {
        if (JsonUtils.isNotEmpty(value)) {
            json.put(key, value);
        }
    }
}
