/*
 * Gathers the SDK's null and empty checks and turns each preset event's arguments into its
 * properties JSON. Every builder hands alternating keys and values to build, which makes a fresh
 * JSONObject and fills it through putAll; the view and activity builders first read names and text
 * from the Android objects. Errors while filling are logged through SdkContext's logger rather
 * than thrown, so a builder always returns an object, though it may lack keys.
 */
package util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;
import org.json.JSONException;
import org.json.JSONObject;
import sdk.solarengine.SdkContext;

/**
 * Null and empty checks used across the SDK, and the builders of the preset events' properties.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isEmpty(JSONObject json) {
        return json == null || json.length() == 0;
    }

    /**
     * Null, an empty string and an empty JSONObject count as empty; any other object does not.
     */
    public static boolean isNullOrEmpty(Object object) {
        // A String or JSONObject is judged by its length; any other object, such as an Integer 0,
        // is empty only when null.
        if (object instanceof String) {
            return isEmpty((String) object);
        }
        if (object instanceof JSONObject) {
            return isEmpty((JSONObject) object);
        }
        return object == null;
    }

    /**
     * The int, double and boolean arguments are boxed into the key/value array; an ecpm of NaN
     * would leave out _ad_ecpm while the other seven keys stay.
     */
    public static JSONObject buildAdImpressionProperties(String adType, String channel, int mediationPlatform, String mediationNetwork, String campaignId, double ecpm, String currency, boolean returnedEcpm) {
        return build("_ad_type", adType, "_channel", channel, "_mediation_platform", mediationPlatform,
                "_mediation_network", mediationNetwork, "_campaign_id", campaignId, "_ad_ecpm", ecpm,
                "_currency_type", currency, "_returned_ecpm", returnedEcpm);
    }

    public static JSONObject buildAdClickProperties(String channel, String campaignId, int mediationPlatform, String mediationNetwork) {
        return build("_channel", channel, "_campaign_id", campaignId, "_mediation_platform", mediationPlatform,
                "_mediation_network", mediationNetwork);
    }

    public static JSONObject buildOrderProperties(String orderId, double revenue, String goodsType, String channel, String region) {
        return build("_order_id", orderId, "_revenue", revenue, "_goods_type", goodsType, "_channel", channel,
                "_region", region);
    }

    public static JSONObject buildPurchaseProperties(String transactionId, double revenue, String goodsName, String channel, String region, String currency, int goodsNumber, int inAppPurchase, String goodsId) {
        return build("_transaction_id", transactionId, "_revenue", revenue, "_goods_name", goodsName,
                "_channel", channel, "_region", region, "_currency", currency, "_goods_number", goodsNumber,
                "_in_app_purchase", inAppPurchase, "_goods_id", goodsId);
    }

    /**
     * The register and login times are stored as the strings given, neither parsed nor checked.
     */
    public static JSONObject buildRegisterProperties(String registerType, String registerTime) {
        return build("_register_type", registerType, "_register_time", registerTime);
    }

    public static JSONObject buildLoginProperties(String loginType, String loginTime) {
        return build("_login_type", loginType, "_login_time", loginTime);
    }

    public static JSONObject buildAttrProperties(String deepLinkUrl, String referUrl, String channel, String campaignGroupName, String campaignGroupId, String campaignName, String campaignId, String adsetName, String adsetId, String creativeName, String creativeId) {
        return build("_deep_link_url", deepLinkUrl, "_refer_url", referUrl, "_channel", channel,
                "_campaign_group_name", campaignGroupName, "_campaign_group_id", campaignGroupId,
                "_campaign_name", campaignName, "_campaign_id", campaignId, "_adset_name", adsetName,
                "_adset_id", adsetId, "_creative_name", creativeName, "_creative_id", creativeId);
    }

    public static JSONObject buildAbTestingProperties(String shuntId, String shuntName, int shuntGroupId) {
        return build("_shunt_id", shuntId, "_shunt_name", shuntName, "_shunt_group_id", shuntGroupId);
    }

    /**
     * The activity's class name and title; an empty object for a null activity.
     */
    public static JSONObject buildAppViewScreenProperties(Activity activity) {
        // An absent activity still yields an object, so callers never receive null.
        if (activity == null) {
            return new JSONObject();
        }
        CharSequence title = activity.getTitle();
        // A null title becomes "" so _page_title is always present; _page_name is the full class
        // name, nested classes included.
        return build("_page_name", activity.getClass().getName(), "_page_title", title == null ? "" : title.toString());
    }

    /**
     * The view's class name, its resource entry name ("" when it has none) and, for a TextView,
     * its text; an empty object for a null view.
     */
    public static JSONObject buildAppClickProperties(View view) {
        if (view == null) {
            return new JSONObject();
        }
        String elementId = "";
        // View.NO_ID marks a view without an id, which keeps _element_id as "" and skips the
        // resource lookup.
        if (view.getId() != View.NO_ID) {
            try {
                elementId = view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                // Ids made at run time (View.generateViewId) have no resource entry.
                elementId = "";
            }
        }
        JSONObject json = build("_element_type", view.getClass().getName(), "_element_id", elementId);
        // Button extends TextView, so a button carries its label too, such as "Buy" in
        // _element_content.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            putAll(json, "_element_content", text == null ? "" : text.toString());
        }
        return json;
    }

    /**
     * Keys sit at even positions and must be Strings; every caller here passes string literals
     * there.
     */
    private static JSONObject build(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        putAll(json, keysAndValues);
        return json;
    }

    /**
     * Puts alternating key/value pairs; a null value leaves its key out, and a value that JSON
     * refuses (a non-finite number) is logged and left out.
     */
    private static void putAll(JSONObject json, Object... keysAndValues) {
        // The test i + 1 < length stops at the last complete pair, so an odd trailing key is
        // skipped: build("a", 1, "b") gives {"a":1}.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            try {
                // Each pair is tried on its own, so one refused value loses only its key and the
                // loop goes on.
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            } catch (JSONException e) {
                SdkContext.getInstance().getLogger().error(e);
            }
        }
    }
}
