package helper;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

import sdk.solarengine.SdkContext;
import sdk.solarengine.SolarEngine;
import util.JsonUtils;

/**
 * Lets a web page track events: adds a JavaScript interface named AnalyticsBridge to a WebView
 * (or, through reflection, to another web view with the same addJavascriptInterface method) whose
 * track(json) sends a custom event.
 */
public final class JsBridge {

    private static final String INTERFACE_NAME = "AnalyticsBridge";

    private static final String TAG = "SDK.JsBridge";

    private JsBridge() {
    }

    /**
     * Enables JavaScript on the view and adds the interface. Call it on the view's thread.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public static void attach(WebView webView) {
        if (webView == null) {
            SdkContext.getInstance().getLogger().logError(TAG, "attach: webView is null");
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Bridge(), INTERFACE_NAME);
    }

    /**
     * Adds the interface through the object's addJavascriptInterface(Object, String); errors are
     * logged. JavaScript must be enabled on that view by the app.
     */
    public static void attachX5(Object webView) {
        if (webView == null) {
            SdkContext.getInstance().getLogger().logError(TAG, "attachX5: webView is null");
            return;
        }
        try {
            Method add = webView.getClass().getMethod("addJavascriptInterface", Object.class, String.class);
            add.invoke(webView, new Bridge(), INTERFACE_NAME);
        } catch (Exception e) {
            SdkContext.getInstance().getLogger().logError(TAG, "attachX5 failed: " + e);
            SdkContext.getInstance().getLogger().error(e);
        }
    }

    /**
     * The object the page sees. The page calls AnalyticsBridge.track(text) with
     * {"event_name": "...", "properties": {...}}.
     */
    public static final class Bridge {

        @JavascriptInterface
        public void track(String eventJson) {
            try {
                JSONObject event = new JSONObject(eventJson);
                String name = event.optString("event_name", "");
                if (JsonUtils.isEmpty(name)) {
                    SdkContext.getInstance().getLogger().logError(TAG, "event without event_name dropped: " + eventJson);
                    return;
                }
                SolarEngine.getInstance().trackCustomEvent(name, event.optJSONObject("properties"));
            } catch (JSONException | NullPointerException e) {
                SdkContext.getInstance().getLogger().logError(TAG, "bad event JSON dropped: " + eventJson + " (" + e + ")");
            }
        }
    }
}
