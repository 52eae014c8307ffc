/*
 * Each test inits the SDK against the stub, opens activities through Robolectric controllers kept
 * in open, and drives clicks or SolarEngine switches. Results are read from the events the stub
 * received; settle first sends a marker event and waits for it, and assertCounts then compares
 * running totals since the test began. The @After step closes anything still open before switching
 * auto-track back on, so a leftover activity is never stopped under another test's settings.
 */
package sdktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import autotrack.AutoTrackManager;
import sdk.solarengine.SdkContext;
import sdk.solarengine.SdkSource;
import sdk.solarengine.SolarEngine;

/**
 * Auto-track (lifecycle and clicks), the JS bridge, the GDPR area and the SDK source, with real
 * activities under Robolectric. AutoTrackManager and SdkContext outlive a test, so every activity
 * a test opens is stopped and every switch is turned back on afterwards.
 */
public class AutoTrackTest extends SdkTestBase {

    /**
     * An activity with a clickable button (carrying the app's own accessibility delegate) and a
     * clickable plain view, built in code.
     */
    public static class ShopActivity extends Activity {
        Button buy;
        View note;
        /**
         * Counted by the app's own delegate, to show that click tracking keeps that delegate in
         * the chain.
         */
        int appDelegateClicks;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            buy = new Button(this);
            buy.setText("Buy");
            buy.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void sendAccessibilityEvent(View host, int eventType) {
                    if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                        appDelegateClicks++;
                    }
                    // Passing the event on keeps the default delegate behaviour for this view.
                    super.sendAccessibilityEvent(host, eventType);
                }
            });
            note = new View(this);
            // An empty listener makes this plain view clickable, like the button.
            note.setOnClickListener(v -> { });
            root.addView(buy);
            root.addView(note);
            setContentView(root);
        }
    }

    /**
     * A subclass gives a second activity class with the same layout, so page names and ignore
     * lists can tell the two apart.
     */
    public static class OtherActivity extends ShopActivity {
    }

    /** A web view of another kind: only addJavascriptInterface(Object, String) in common. */
    public static class OtherWebView {
        /**
         * Filled by the SDK's addJavascriptInterface call, for the test to read back.
         */
        Object bridge;
        String name;

        public void addJavascriptInterface(Object bridge, String name) {
            this.bridge = bridge;
            this.name = name;
        }
    }

    private final SolarEngine se = SolarEngine.getInstance();
    /**
     * Controllers opened and not yet closed; close removes them.
     */
    private final List<ActivityController<?>> open = new ArrayList<>();
    /**
     * Raised on each settle so every marker event has a new name.
     */
    private int markers;

    @After
    public void restoreSingletons() {
        // Iterates a copy because close removes from open.
        for (ActivityController<?> controller : new ArrayList<>(open)) {
            close(controller);
        }
        AutoTrackManager manager = AutoTrackManager.getInstance();
        manager.enableAutoTrack();
        manager.enableAppViewScreen();
        manager.enableAppClick();
        // Both test activities are restored, whichever one a test ignored.
        manager.restoreActivities(Arrays.asList(ShopActivity.class, OtherActivity.class));
        manager.restoreViewType(TextView.class);
        // The GDPR area is switched off again so later tests see _gaid.
        SdkContext.getInstance().getPrivacySettings().setGdprArea(false);
        SdkContext.getInstance().setSdkSource(null);
    }

    private <T extends Activity> ActivityController<T> openActivity(Class<T> type) {
        // setup runs the activity through create, start and resume, which raises the lifecycle
        // events.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        open.add(controller);
        return controller;
    }

    private void close(ActivityController<?> controller) {
        // Pause, then stop; the stop of the last started activity is what sends _appEnd.
        controller.pause().stop();
        open.remove(controller);
    }

    private void openAndClose(Class<? extends Activity> type) {
        close(openActivity(type));
    }

    /** Events are sent in the order they were stored: once a marker arrives, all before it have. */
    private void settle() {
        String marker = "marker" + (++markers);
        se.trackCustomEvent(marker, null);
        awaitOne(marker);
    }

    private void assertCounts(int starts, int screens, int ends) {
        settle();
        // The counts are totals for the whole test, not since the last call.
        assertEquals("_appStart", starts, events("_appStart").size());
        assertEquals("_appViewScreen", screens, events("_appViewScreen").size());
        assertEquals("_appEnd", ends, events("_appEnd").size());
    }

    @Test
    public void lifecycleSendsStartViewScreenPerActivityAndEndInBackground() throws Exception {
        init(stubConfig());
        ActivityController<ShopActivity> shop = openActivity(ShopActivity.class);
        awaitOne("_appStart");
        JSONObject screen = awaitOne("_appViewScreen");
        // Lifecycle screens carry _event_type 2, while _appEnd below carries 1.
        assertEquals(2, screen.getInt("_event_type"));
        assertEquals(ShopActivity.class.getName(), screen.getJSONObject("properties").getString("_page_name"));

        // A second activity over the first is another screen, not another start; the app goes
        // to the background only when the last one stops.
        ActivityController<OtherActivity> other = openActivity(OtherActivity.class);
        close(shop);
        // Shop was closed while other stayed open: 1 start, one screen per activity, no end yet.
        assertCounts(1, 2, 0);
        assertEquals(OtherActivity.class.getName(),
                await("_appViewScreen", 2).get(1).getJSONObject("properties").getString("_page_name"));
        close(other);
        assertEquals(1, awaitOne("_appEnd").getInt("_event_type"));
    }

    @Test
    public void autoTrackSwitchesAndIgnoredActivities() {
        // Init after an activity started: its stop was never counted, so it sends no _appEnd and
        // the next activity still counts as coming to the foreground.
        ActivityController<ShopActivity> early = openActivity(ShopActivity.class);
        init(stubConfig());
        close(early);
        se.disableAutoTrack();
        openAndClose(ShopActivity.class);
        // While auto-track is disabled nothing is sent, and the early activity's stop added no
        // _appEnd either.
        assertCounts(0, 0, 0);
        se.enableAutoTrack();

        // An ignored activity still starts and ends the app, but sends no screen.
        se.ignoreAutoTrackActivities(Arrays.asList(ShopActivity.class, OtherActivity.class));
        openAndClose(OtherActivity.class);
        se.restoreAutoTrackActivity(OtherActivity.class);
        se.ignoreAutoTrackActivity(ShopActivity.class);
        openAndClose(ShopActivity.class);
        // Both runs were of ignored activities: 2 starts, 0 screens, 2 ends.
        assertCounts(2, 0, 2);
        se.restoreAutoTrackActivities(Arrays.asList(ShopActivity.class));
        openAndClose(ShopActivity.class);
        openAndClose(OtherActivity.class);
        // With both restored, each of the two runs adds a start, a screen and an end: 4, 2, 4.
        assertCounts(4, 2, 4);

        se.disableAutoTrackApViewScreen();
        openAndClose(ShopActivity.class);
        // With screens off, one more start and end are sent and screens stay at 2.
        assertCounts(5, 2, 5);
        se.enableAutoTrackApViewScreen();
        openAndClose(ShopActivity.class);
        // Screens on again: 6 starts, 3 screens, 6 ends.
        assertCounts(6, 3, 6);
    }

    @Test
    public void clickSendsApplicationClickWithTheViewsIdAndProperties() throws Exception {
        init(stubConfig());
        ShopActivity shop = openActivity(ShopActivity.class).get();
        Button buy = shop.buy;
        // The id set here is sent as _element_id in place of a resource name.
        se.setViewId(buy, "buy-btn");
        se.setViewProperties(buy, new JSONObject().put("sku", "a1"));
        buy.performClick();
        JSONObject click = awaitOne("_applicationClick");
        assertEquals(2, click.getInt("_event_type"));
        JSONObject properties = click.getJSONObject("properties");
        assertEquals("buy-btn", properties.getString("_element_id"));
        assertEquals(Button.class.getName(), properties.getString("_element_type"));
        assertEquals("Buy", properties.getString("_element_content"));
        // Properties set on the view arrive under custom_properties, not properties.
        assertEquals("a1", click.getJSONObject("custom_properties").getString("sku"));
        // The app's own delegate still sees the click.
        assertEquals(1, shop.appDelegateClicks);
    }

    @Test
    public void ignoredViewsTypesActivitiesAndClickSwitches() {
        init(stubConfig());
        ShopActivity shop = openActivity(ShopActivity.class).get();
        se.setViewId(shop.buy, "buy");
        se.setViewId(shop.note, "note");
        // Every run clicks both views; only the clicks that get through are counted at the end.
        Runnable clickBoth = () -> {
            shop.buy.performClick();
            shop.note.performClick();
        };
        se.ignoreView(shop.buy);
        // Button ignored: only note is sent.
        clickBoth.run();
        se.restoreView(shop.buy);
        // Button is a TextView: a type covers its subclasses.
        se.ignoreViewType(TextView.class);
        clickBoth.run();
        se.restoreViewType(TextView.class);
        // Click tracking off, then all auto-track off, then the activity ignored: these three runs
        // send nothing.
        se.disableAutoTrackAppClick();
        clickBoth.run();
        se.enableAutoTrackAppClick();
        se.disableAutoTrack();
        clickBoth.run();
        se.enableAutoTrack();
        se.ignoreAutoTrackActivity(ShopActivity.class);
        clickBoth.run();
        se.restoreAutoTrackActivity(ShopActivity.class);
        // With everything restored, both views are sent.
        clickBoth.run();

        settle();
        List<String> ids = new ArrayList<>();
        for (JSONObject click : events("_applicationClick")) {
            ids.add(click.optJSONObject("properties").optString("_element_id"));
        }
        // Sorted because the assertion is on which clicks arrived, not their order: note, note,
        // buy, note becomes buy, note, note, note.
        ids.sort(null);
        assertEquals(Arrays.asList("buy", "note", "note", "note"), ids);
    }

    /** Calls the bridge's track(json) as a page's script would: only through an annotated method. */
    private static void pageTracks(Object bridge, String json) throws Exception {
        // getMethod finds only public methods, so the bridge must expose track(String) publicly.
        Method track = bridge.getClass().getMethod("track", String.class);
        assertTrue(track.isAnnotationPresent(JavascriptInterface.class));
        track.invoke(bridge, json);
    }

    @Test
    public void jsBridgeLetsAPageTrackEventsOnAWebViewAndAnotherKind() throws Exception {
        init(stubConfig());
        WebView webView = new WebView(app);
        se.setJsBridge(webView);
        // Setting the bridge also turns on JavaScript in the web view's settings.
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The shadow returns the object registered under AnalyticsBridge, which a page's script
        // would call.
        pageTracks(shadowOf(webView).getJavascriptInterface("AnalyticsBridge"),
                "{\"event_name\":\"web_buy\",\"properties\":{\"sku\":\"w1\"}}");
        assertEquals("w1", awaitOne("web_buy").getJSONObject("custom_properties").getString("sku"));

        OtherWebView other = new OtherWebView();
        // setJsBridgeX5 takes any object, finds its addJavascriptInterface(Object, String) and
        // calls it with the same bridge name.
        se.setJsBridgeX5(other);
        assertEquals("AnalyticsBridge", other.name);
        pageTracks(other.bridge, "{\"event_name\":\"x5_buy\"}");
        awaitOne("x5_buy");
        // An object without the method is logged, not thrown into the app.
        se.setJsBridgeX5(new Object());
    }

    @Test
    public void gdprAreaLeavesGaidOutOfLaterEvents() {
        init(stubConfig());
        se.setGaid("gaid-7");
        se.trackCustomEvent("before", null);
        assertEquals("gaid-7", awaitOne("before").optString("_gaid"));
        // Once the GDPR area is set, later events leave out _gaid entirely rather than sending it
        // empty.
        se.setGdprArea(true);
        se.trackCustomEvent("after", null);
        assertFalse(awaitOne("after").has("_gaid"));
    }

    @Test
    public void sdkSourceGoesWithLaterEvents() {
        init(stubConfig());
        // The source name goes with each later event as _sdk_source until @After clears it.
        se.setSeSdkSource(new SdkSource("unity-plugin"));
        se.trackCustomEvent("sourced", null);
        assertEquals("unity-plugin", awaitOne("sourced").optString("_sdk_source"));
    }
}
