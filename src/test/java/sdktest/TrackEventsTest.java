/*
 * Calls the SolarEngine singleton's track, profile, identity, super-property and preset-property
 * methods after init with the stub config. It then waits at the stub for the events each call
 * should produce, filtered to this test's app key, and checks their event type, properties and
 * custom properties. Where calls are alike, a table pairs each call with its event name and
 * expected fields. One loop sends every row first and a second loop awaits and checks each name,
 * so each wait also covers the sends still in flight. Tests share only the singleton, and its
 * preset-event properties are emptied after each test.
 */
package sdktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import event.UserDeleteType;
import model.AdClickEventModel;
import model.AdImpEventModel;
import model.AppClickModel;
import model.AppReEngagementModel;
import model.AppViewScreenModel;
import model.AttrEventModel;
import model.CustomEventModel;
import model.EventModel;
import model.LoginEventModel;
import model.OrderEventModel;
import model.PresetEventType;
import model.PurchaseEventModel;
import model.RegisterEventModel;
import sdk.solarengine.SdkContext;
import sdk.solarengine.SolarEngine;
import tracker.event.TrackEvent;
import tracker.event.TrackEventType;

/** The entry class's track, profile, identity and property calls, as each arrives at the stub. */
public class TrackEventsTest extends SdkTestBase {

    /**
     * Resolved when the test instance is built, before setUpSdk resets this same process-wide
     * instance, so the reset still applies to it.
     */
    private final SolarEngine se = SolarEngine.getInstance();

    /** The preset-event properties live in a process-wide store: leave them empty for later tests. */
    @After
    public void clearPresetEventProperties() {
        // Every type gets an empty object, not just the three set in
        // presetEventPropertiesReachInstallStartAndEndOnly, so no earlier value can reach a later
        // test's install, start or end events.
        for (PresetEventType type : PresetEventType.values()) {
            se.setPresetEventProperties(type, new JSONObject());
        }
    }

    @Test
    public void presetEventsArriveInModelFormThroughTrackEventModelAndInValueForm() throws Exception {
        init(stubConfig());
        // create() runs onCreate, which the view-screen model needs. The title becomes the
        // expected _page_title, and the activity's class name becomes _page_name.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        activity.setTitle("Shop");
        Button button = new Button(activity);
        // The expected _element_id is the entry name "button1" of this platform id, and the
        // button's text becomes _element_content.
        button.setId(android.R.id.button1);
        button.setText("Buy");
        // The "form" custom property tags which path produced each event. m goes into the model
        // objects and v into the value calls, so the check can tell them apart after sorting.
        JSONObject m = json("form", "model");
        JSONObject v = json("form", "value");

        // name, properties its builder makes, the model (sent through its own method and through
        // trackEventModel), that direct call, the value form (null where there is none)
        Object[][] rows = {
            {"_appImp", json("_ad_type", "banner", "_channel", "ch", "_mediation_platform", 1, "_mediation_network", "net",
                    "_campaign_id", "c1", "_ad_ecpm", 2.5, "_currency_type", "USD", "_returned_ecpm", true),
                new AdImpEventModel("banner", "ch", 1, "net", "c1", 2.5, "USD", true, m),
                (Consumer<EventModel>) e -> se.trackAdImpressionModel((AdImpEventModel) e),
                (Runnable) () -> se.trackAdImpression("banner", "ch", 1, "net", "c1", 2.5, "USD", true, v)},
            {"_appClick", json("_channel", "ch", "_campaign_id", "c2", "_mediation_platform", 2, "_mediation_network", "net"),
                new AdClickEventModel("ch", "c2", 2, "net", m),
                (Consumer<EventModel>) e -> se.trackAdClickModel((AdClickEventModel) e),
                (Runnable) () -> se.trackAdClickValues("ch", "c2", 2, "net", v)},
            {"_appOrder", json("_order_id", "o1", "_revenue", 9.99, "_goods_type", "coins", "_channel", "store", "_region", "eu"),
                new OrderEventModel("o1", 9.99, "coins", "store", "eu", m),
                (Consumer<EventModel>) e -> se.trackOrderModel((OrderEventModel) e),
                (Runnable) () -> se.trackApplicationOrder("o1", 9.99, "coins", "store", "eu", v)},
            {"_appPur", json("_transaction_id", "t1", "_revenue", 4.5, "_goods_name", "gem", "_channel", "gp", "_region", "us",
                    "_currency", "EUR", "_goods_number", 3, "_in_app_purchase", 1, "_goods_id", "g9"),
                new PurchaseEventModel("t1", 4.5, "gem", "gp", "us", "EUR", 3, 1, "g9", m),
                (Consumer<EventModel>) e -> se.trackPurchaseModel((PurchaseEventModel) e),
                (Runnable) () -> se.trackApplicationPurchase("t1", 4.5, "gem", "gp", "us", "EUR", 3, 1, "g9", v)},
            {"_appReg", json("_register_type", "mail", "_register_time", "r-time"),
                new RegisterEventModel("mail", "r-time", m),
                (Consumer<EventModel>) e -> se.trackAppRegisterModel((RegisterEventModel) e),
                (Runnable) () -> se.trackAppRegister("mail", "r-time", v)},
            {"_appLogin", json("_login_type", "phone", "_login_time", "l-time"),
                new LoginEventModel("phone", "l-time", m),
                (Consumer<EventModel>) e -> se.trackAppLoginModel((LoginEventModel) e),
                (Runnable) () -> se.trackAppLogin("phone", "l-time", v)},
            {"_appViewScreen", json("_page_name", "android.app.Activity", "_page_title", "Shop"),
                new AppViewScreenModel(activity, m),
                (Consumer<EventModel>) e -> se.trackAppViewScreenModel((AppViewScreenModel) e),
                (Runnable) () -> se.trackAppViewScreen(activity, v)},
            {"_applicationClick", json("_element_type", "android.widget.Button", "_element_id", "button1", "_element_content", "Buy"),
                new AppClickModel(button, m),
                (Consumer<EventModel>) e -> se.trackAppClickModel((AppClickModel) e),
                (Runnable) () -> se.trackAppClick(button, v)},
            {"_appReEngagement", json(),
                new AppReEngagementModel(m),
                (Consumer<EventModel>) e -> se.trackAppReEngagement((AppReEngagementModel) e), null},
            {"_appAttr", json("_deep_link_url", "dl", "_refer_url", "ru", "_channel", "ch", "_campaign_group_name", "cgn",
                    "_campaign_group_id", "cgi", "_campaign_name", "cn", "_campaign_id", "ci", "_adset_name", "an",
                    "_adset_id", "ai", "_creative_name", "crn", "_creative_id", "cri"),
                new AttrEventModel("dl", "ru", "ch", "cgn", "cgi", "cn", "ci", "an", "ai", "crn", "cri", m),
                (Consumer<EventModel>) e -> se.trackAttrModel((AttrEventModel) e),
                (Runnable) () -> se.trackAttrValues("dl", "ru", "ch", "cgn", "cgi", "cn", "ci", "an", "ai", "crn", "cri", v)},
            {"_abTestingShunt", json("_shunt_id", "s1", "_shunt_name", "blue", "_shunt_group_id", 5), null, null,
                (Runnable) () -> se.trackAbTestingShunt("s1", "blue", 5)},
        };
        // Sends everything before any wait. Column 2 is the model and 3 its own method, column 4
        // the value call, and column 1 the properties the stub must show.
        for (Object[] row : rows) {
            // Rows without a model skip both model sends, as for _abTestingShunt. Rows without a
            // value call skip that send, as for _appReEngagement.
            if (row[2] != null) {
                ((Consumer<EventModel>) row[3]).accept((EventModel) row[2]);
                // The same model instance goes out a second time through the generic method. That
                // is why each model row expects two events, both tagged "model".
                se.trackEventModel((EventModel) row[2]);
            }
            if (row[4] != null) {
                ((Runnable) row[4]).run();
            }
        }

        for (Object[] row : rows) {
            String name = (String) row[0];
            // For example, _appImp has a model and a value call, giving 2 + 1 = 3 events.
            // _appReEngagement gives 2 and _abTestingShunt gives 1.
            int count = (row[2] == null ? 0 : 2) + (row[4] == null ? 0 : 1);
            List<JSONObject> sent = await(name, count);
            // await returns once at least count events exist, so this exact check catches an extra
            // send that had already arrived.
            assertEquals(name, count, sent.size());
            List<String> forms = new ArrayList<>();
            for (JSONObject event : sent) {
                // Every row, the shunt included, is expected with event type 3.
                assertEquals(name, 3, event.getInt("_event_type"));
                JSONObject props = event.getJSONObject("properties");
                assertEquals(name, "Android", props.getString("_platform"));
                // Only the listed keys are checked, so any other properties the SDK adds pass.
                assertHas(name, (JSONObject) row[1], props);
                // optString gives "" when "form" is absent. The shunt call passes no custom
                // properties, so its single entry is "" and joins to "".
                forms.add(event.getJSONObject("custom_properties").optString("form"));
            }
            // Arrival order at the stub is not fixed, so the tags are sorted. "model" sorts before
            // "value", which gives the fixed strings compared below.
            Collections.sort(forms);
            assertEquals(name, row[2] == null ? "" : row[4] == null ? "model,model" : "model,model,value", String.join(",", forms));
        }
    }

    @Test
    public void customEventsKeepTheCallersNameAndTheirPresetsCannotReplaceDeviceProperties() throws Exception {
        init(stubConfig());
        // The second argument holds presets and the third custom properties. The "_platform"
        // preset tests that a caller's preset cannot overwrite the device's own value.
        CustomEventModel model = new CustomEventModel("cm", json("tier", "gold", "_platform", "spoof"), json("sku", "b2"));
        se.trackCustomEventModel(model);
        // Sent twice, which is why "cm" is awaited as exactly two events below.
        se.trackEventModel(model);
        // Here the custom properties come before the presets, the reverse of the model
        // constructor. So "silver" is expected among the properties and "c3" among the custom
        // properties.
        se.trackCustomEventWithPresets("cp", json("sku", "c3"), json("tier", "silver", "_platform", "spoof"));
        // A raw custom-type TrackEvent with no presets. Its expected tier is null, which matches
        // optString's null default when the key is absent.
        se.trackEventObject(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_CUSTOM_EVENT, "obj", null, null, json("sku", "d4")));

        String[][] expected = {{"cm", "gold", "b2"}, {"cp", "silver", "c3"}, {"obj", null, "d4"}};
        assertEquals(2, await("cm", 2).size());
        for (String[] e : expected) {
            JSONObject event = awaitOne(e[0]);
            // Custom events of all three entry points carry event type 4, unlike the 3 of preset
            // events.
            assertEquals(4, event.getInt("_event_type"));
            JSONObject props = event.getJSONObject("properties");
            assertEquals(e[0], e[1], props.optString("tier", null));
            assertEquals(e[0], "Android", props.getString("_platform"));
            assertEquals(e[2], event.getJSONObject("custom_properties").getString("sku"));
        }
    }

    @Test
    public void timerEventsCarryTheDurationSinceEventStart() throws Exception {
        init(stubConfig());
        // A null and an empty name must not throw, nor disturb the real timer "t" started next.
        se.eventStart(null);
        se.eventStart("");
        se.eventStart("t");
        // The exact 1500 below holds only because the duration is read from the clock Robolectric
        // advances here, not from wall time.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        se.eventFinish("t", json("level", 2));
        JSONObject finished = awaitOne("t");
        assertEquals(4, finished.getInt("_event_type"));
        assertEquals(1500, finished.getJSONObject("properties").getLong("_duration"));
        assertEquals(2, finished.getJSONObject("custom_properties").getInt("level"));

        // The timer ends with its event: finishing the name again measures nothing.
        se.eventFinish("t", null);
        // The second "t" event is the repeat finish. With no timer left running, its duration is
        // 0.
        assertEquals(0, await("t", 2).get(1).getJSONObject("properties").getLong("_duration"));

        se.eventStart("t2");
        ShadowSystemClock.advanceBy(Duration.ofMillis(700));
        // createTimerEvent only builds the event with its duration filled in; nothing is sent
        // until trackEventObject.
        TrackEvent timer = se.createTimerEvent("t2", json("k", "v"));
        assertNotNull(timer);
        se.trackEventObject(timer);
        JSONObject built = awaitOne("t2");
        assertEquals(700, built.getJSONObject("properties").getLong("_duration"));
        assertEquals("v", built.getJSONObject("custom_properties").getString("k"));
    }

    @Test
    public void profileCallsArriveAsUserSetEventsNamedAfterTheOperation() throws Exception {
        init(stubConfig());
        // Each profile call should arrive as an event named after its operation, with event type
        // -1 and the given values among its properties.
        se.userInit(json("age", 3));
        se.userAppend(json("tags", new JSONArray().put("a")));
        se.userUpdate(json("age", 4));
        se.userAdd(json("score", 1));
        se.userUnset("a", "b");
        se.userDelete(UserDeleteType.DELETE_BY_ACCOUNTID);
        se.userDelete(UserDeleteType.DELETE_BY_VISITORID);

        // userUnset's names arrive as keys with JSON null values. Through assertHas both sides
        // compare as the text "null".
        Object[][] expected = {
            {"userInit", json("age", 3)}, {"userAppend", json("tags", new JSONArray().put("a"))},
            {"userUpdate", json("age", 4)}, {"userAdd", json("score", 1)},
            {"userUnset", json("a", JSONObject.NULL, "b", JSONObject.NULL)},
            {"userDeleteByAccountId", json()}, {"userDeleteByVisitorId", json()},
        };
        for (Object[] e : expected) {
            String name = (String) e[0];
            JSONObject event = awaitOne(name);
            assertEquals(name, -1, event.getInt("_event_type"));
            assertHas(name, (JSONObject) e[1], event.getJSONObject("properties"));
        }
    }

    @Test
    public void identitySettersChangeTheCommonFieldsOfLaterEvents() throws Exception {
        init(stubConfig());
        String distinctId = se.getDistinctId();
        assertFalse(distinctId.isEmpty());
        se.setVisitorId("v1");
        se.login("acc1");
        se.setGaid("g1");
        se.setChannel("ch1");
        // An empty channel is ignored: "ch1" is still expected on the next event.
        se.setChannel("");
        assertEquals("v1", se.getVisitorId());
        assertEquals("acc1", se.getAccountId());
        se.trackCustomEvent("in", null);
        JSONObject in = awaitOne("in");
        assertEquals(distinctId, in.getString("_distinct_id"));
        assertEquals("v1", in.getString("_visitor_id"));
        assertEquals("acc1", in.getString("_account_id"));
        assertEquals("g1", in.getString("_gaid"));
        assertEquals("ch1", in.getString("_channel"));

        // Logout clears only the account id, to "", not null; the visitor id stays.
        se.logout();
        assertEquals("", se.getAccountId());
        se.trackCustomEvent("out", null);
        JSONObject out = awaitOne("out");
        assertEquals("", out.getString("_account_id"));
        assertEquals("v1", out.getString("_visitor_id"));
    }

    @Test
    public void superPropertiesOfEachTypeReachLaterEventsUnderTheCallersOwn() throws Exception {
        // Before init: only a context is needed; a null context or a refused key stores nothing.
        se.setSuperPropertyString(app, "plan", "gold");
        se.setSuperPropertyString(null, "nocontext", "x");
        // The next three keys are refused by their form: a leading underscore, a leading digit and
        // a hyphen. The loop below checks that none of them reaches an event.
        se.setSuperPropertyInt(app, "_preset", 1);
        se.setSuperPropertyInt(app, "9lives", 1);
        se.setSuperPropertyInt(app, "bad-key", 1);
        init(stubConfig());
        se.setSuperPropertyBoolean(app, "vip", true);
        se.setSuperPropertyDouble(app, "ratio", 0.25);
        se.setSuperPropertyFloat(app, "f", 1.5f);
        // The event below sends its own n = 8, which must win over this 7. The later event with no
        // properties of its own then shows the stored 7.
        se.setSuperPropertyInt(app, "n", 7);
        // Above the int range, to check a long arrives unchanged, compared as JSON text.
        se.setSuperPropertyLong(app, "big", 10_000_000_000L);
        se.setSuperPropertyArray(app, "tags", new JSONArray().put("a"));
        se.setSuperPropertyObject(app, "obj", json("k", "v"));

        se.trackCustomEvent("e1", json("n", 8));
        JSONObject all = json("plan", "gold", "vip", true, "ratio", 0.25, "f", 1.5, "n", 8, "big", 10_000_000_000L,
                "tags", new JSONArray().put("a"), "obj", json("k", "v"));
        JSONObject custom = awaitOne("e1").getJSONObject("custom_properties");
        assertHas("e1", all, custom);
        for (String refused : new String[] {"nocontext", "_preset", "9lives", "bad-key"}) {
            assertFalse(refused, custom.has(refused));
        }

        se.unsetSuperProperty(app, "plan");
        se.trackCustomEvent("e2", null);
        custom = awaitOne("e2").getJSONObject("custom_properties");
        assertFalse(custom.has("plan"));
        assertEquals(7, custom.getInt("n"));

        se.clearSuperProperties(app);
        se.trackCustomEvent("e3", null);
        custom = awaitOne("e3").getJSONObject("custom_properties");
        // After clearSuperProperties none of the earlier keys may appear, n included.
        for (Iterator<String> keys = all.keys(); keys.hasNext(); ) {
            assertFalse(custom.has(keys.next()));
        }
    }

    @Test
    public void presetEventPropertiesReachInstallStartAndEndOnly() throws Exception {
        // Before init there are no device properties to report, so the getter gives null.
        assertNull(se.getPresetProperties());
        se.setPresetEventProperties(PresetEventType.APP_INSTALL, json("src", "i"));
        se.setPresetEventProperties(PresetEventType.APP_START, json("src", "s"));
        se.setPresetEventProperties(PresetEventType.APP_END, json("src", "e"));
        // A refused key does not replace APP_END's earlier value: "e" is still expected on
        // _appEnd.
        se.setPresetEventProperties(PresetEventType.APP_END, json("_src", "refused"));
        init(stubConfig());
        se.enableAutoTrack();
        // setup() takes the activity through create, start and resume, and pause().stop() sends it
        // to the background. With auto-tracking on, the test expects _appStart and _appEnd from
        // these.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop();
        se.trackCustomEvent("plain", null);

        String[][] expected = {{"_appInstall", "i"}, {"_appStart", "s"}, {"_appEnd", "e"}};
        for (String[] e : expected) {
            JSONObject event = awaitOne(e[0]);
            assertEquals(e[0], 1, event.getInt("_event_type"));
            assertEquals(e[0], e[1], event.getJSONObject("custom_properties").getString("src"));
        }
        // The preset-event properties must not leak into an ordinary custom event.
        assertFalse(awaitOne("plain").getJSONObject("custom_properties").has("src"));

        JSONObject device = se.getPresetProperties();
        assertEquals("Android", device.getString("_platform"));
        assertEquals(app.getPackageName(), device.getString("_package_name"));
        // Every device property from the getter is expected among the install event's properties.
        assertHas("install", device, awaitOne("_appInstall").getJSONObject("properties"));
    }

    @Test
    public void callsBeforeInitAndRefusedCallsSendNothing() throws Exception {
        // Before init, in a new process without preInit: the SDK has no context yet. Events,
        // profile calls, timers, gaid and logout are dropped; the visitor id, login and channel are
        // kept; the getters return null.
        Field context = SdkContext.class.getDeclaredField("context");
        // Clearing the private context through reflection undoes the preInit from setUpSdk. The
        // calls below then act as they would in a process that never called it.
        context.setAccessible(true);
        context.set(SdkContext.getInstance(), null);
        se.trackCustomEvent("early", null);
        se.trackOrderModel(new OrderEventModel("o1", 1, "g", "c", "r", null));
        se.trackEventModel(new LoginEventModel("phone", "now", null));
        se.userInit(json("age", 1));
        se.eventStart("t0");
        // Time passes while "t0" is not running, since its start was dropped. The finish after
        // init therefore measures 0.
        ShadowSystemClock.advanceBy(Duration.ofMillis(900));
        se.setGaid("g0");
        se.setVisitorId("v0");
        se.login("a0");
        // Dropped, like gaid, so the login before it survives to the install event.
        se.logout();
        se.setChannel("ch0");
        assertNull(se.getVisitorId());
        assertNull(se.getAccountId());
        assertNull(se.getDistinctId());
        assertNull(se.createTimerEvent("t0", null));

        init(stubConfig());
        // The kept visitor id, account and channel all arrive on the first event after init, which
        // is the install.
        JSONObject install = awaitOne("_appInstall");
        assertEquals("v0", install.getString("_visitor_id"));
        assertEquals("a0", install.getString("_account_id"));
        assertEquals("ch0", install.getString("_channel"));
        assertFalse(install.has("_gaid"));
        assertEquals("v0", se.getVisitorId());
        assertEquals("a0", se.getAccountId());

        // After init: a null model, and a custom event without a name, are refused.
        se.trackAdImpressionModel(null);
        se.trackAdClickModel(null);
        se.trackOrderModel(null);
        se.trackPurchaseModel(null);
        se.trackAppRegisterModel(null);
        se.trackAppLoginModel(null);
        se.trackAppViewScreenModel(null);
        se.trackAppClickModel(null);
        se.trackAppReEngagement(null);
        se.trackAttrModel(null);
        se.trackCustomEventModel(null);
        se.trackEventModel(null);
        se.trackCustomEvent(null, json("k", "v"));

        // Finishing a name with no running timer still sends an event, with duration 0.
        se.eventFinish("t0", null);
        assertEquals(0, awaitOne("t0").getJSONObject("properties").getLong("_duration"));
        Set<String> names = new HashSet<>();
        for (JSONObject event : stub.events()) {
            // Events whose names start with "sesdk_" are left out of this check. Every other name
            // from this app key must be one of the two expected.
            if (appKey.equals(event.optString("_appkey")) && !event.getString("_event_name").startsWith("sesdk_")) {
                names.add(event.getString("_event_name"));
            }
        }
        // None of the calls made before init or refused after it appears, only the install and the
        // finished timer.
        assertEquals(Set.of("_appInstall", "t0"), names);
    }

    /** Each of expected's entries is in actual, compared as JSON text. */
    private static void assertHas(String what, JSONObject expected, JSONObject actual) {
        // Each key is first checked for presence, so a missing key fails with the whole actual
        // object in the message.
        for (Iterator<String> keys = expected.keys(); keys.hasNext(); ) {
            String key = keys.next();
            assertTrue(what + " lacks " + key + ": " + actual, actual.has(key));
            // Values are compared as text. So 1.5f and 1.5 match, JSON null matches "null", and
            // nested objects and arrays are compared by their serialized form.
            assertEquals(what + "." + key, String.valueOf(expected.opt(key)), String.valueOf(actual.opt(key)));
        }
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            // Takes alternating key/value arguments. An odd count throws
            // ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // The checked JSONException is wrapped so the table initializers and lambdas can call
            // json without a throws clause.
            throw new IllegalArgumentException(e);
        }
        return json;
    }
}
