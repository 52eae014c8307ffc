/*
 * Public facade of an analytics SDK, held as one lazily created singleton. Callers initialise it
 * once through one of the initialize methods, which hand the app key, an optional user id, the
 * config and an optional callback to SdkContext. Later calls pass the volatile enabled flag to
 * util.Validator and mostly return early, or return null, when it is rejected. Identity,
 * deep-link, auto-track, JS-bridge and super-property calls are thin delegations to SdkContext,
 * AutoTrackManager and helper classes. Most tracking methods build a TrackEvent from a
 * TrackEventType, an event name and property objects, then funnel it into track(), which applies a
 * final gate and hands the event to SdkContext's event dispatcher.
 */
package sdk.solarengine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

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
import model.PurchaseEventModel;
import model.RegisterEventModel;

import app.service.ReportSender;
import helper.HeaderProvider;
import tracker.event.TrackEvent;
import tracker.event.TrackEventType;
import event.UserDeleteType;
import util.JsonUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Final with a private constructor, so the only instance is the one held by SingletonHolder. The
 * instance's own state is just the two flags below; everything else is reached through
 * SdkContext.getInstance() and other singletons.
 */
public final class SolarEngine {
    public static final String TAG = "SolarEngineSDK.SolarEngine";

    /**
     * Prepended to the log messages in this class, except the repeated-init error, so each message
     * names the SDK build that wrote it.
     */
    private static final String SDK_VERSION = "1.2.9.0";

    /**
     * Guards against repeated initialisation. The three initialize methods flip it from false to
     * true with compareAndSet, and only the call that wins the flip reaches SdkContext.init. It is
     * set before init runs, so a failing init still blocks later attempts. It is separate from
     * enabled, which the other methods check.
     */
    public AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Read by most public methods through util.Validator.checkInitialized or checkTrackingAllowed.
     * It is volatile so that a value written on one thread is seen by unsynchronized readers, such
     * as handleDeeplink or getVisitorId, on other threads. This class only gives it its starting
     * value of false.
     */
    public volatile boolean enabled = false;

    /**
     * Private so callers go through getInstance().
     */
    private SolarEngine() {
    }

    /**
     * Returns the same instance on every call; creation is deferred to SingletonHolder.
     */
    public static SolarEngine getInstance() {
        return SolarEngine.SingletonHolder.getInstance();
    }

    /**
     * Runs the pre-init step for the app key without touching initialized, so it can be called
     * before initialize and is not blocked by it. PreInitTask.run() is invoked directly, so its
     * body executes on the calling thread while this instance's monitor is held.
     */
    @SuppressLint("LongLogTag")
    public synchronized void preInit(Context context, String appKey) {
        Log.d(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",preInit: appkey = " + appKey);
        new PreInitTask(context, appKey).run();
    }

    /**
     * Entry to initialisation without a user id or callback. synchronized serialises concurrent
     * callers, and compareAndSet lets only the first call proceed. A second call, even with a
     * different app key, just logs an error and leaves the first configuration in place.
     */
    @SuppressLint("LongLogTag")
    public synchronized void initialize(Context context, String appKey, InitConfig initConfig) {
        Log.d(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",initialize: appkey = " + appKey);
        if (initialized.compareAndSet(false, true)) {
            // When JsonUtils.isNullOrEmpty accepts initConfig, a default InitConfig from a fresh
            // Builder is passed in its place. In this variant the customUserId and callback slots
            // are null.
            SdkContext.getInstance().init(context, appKey, null, JsonUtils.isNullOrEmpty(initConfig)
                    ? new InitConfig.Builder().build() : initConfig, null);
        } else {
            Log.e(TAG, "Please do not call init repeatedly");
        }
    }

    /**
     * Same as initialize, but forwards initCallBack as the last argument of SdkContext.init. It
     * shares the initialized flag with the other two initialize methods, so whichever of the three
     * runs first wins and the others only log.
     */
    @SuppressLint("LongLogTag")
    public synchronized void initializeWithListener(Context context, String appKey, InitConfig initConfig, InitCallback initCallBack) {
        Log.d(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",initialize: appkey = " + appKey);
        if (initialized.compareAndSet(false, true)) {
            SdkContext.getInstance().init(context, appKey, null, JsonUtils.isNullOrEmpty(initConfig)
                    ? new InitConfig.Builder().build() : initConfig, initCallBack);
        } else {
            Log.e(TAG, "Please do not call init repeatedly");
        }
    }

    /**
     * Same flow as initialize, but passes customUserId instead of null as the third argument of
     * SdkContext.init. The id is also written to the debug log.
     */
    @SuppressLint("LongLogTag")
    public synchronized void initializeWithUserId(Context context, String appKey, String customUserId, InitConfig initConfig) {
        Log.d(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",initialize: appkey = " + appKey + ",userId :" + customUserId);
        if (initialized.compareAndSet(false, true)) {
            SdkContext.getInstance().init(context, appKey, customUserId, JsonUtils.isNullOrEmpty(initConfig)
                    ? new InitConfig.Builder().build() : initConfig, null);
        } else {
            Log.e(TAG, "Please do not call init repeatedly");
        }
    }

    /**
     * Registers the deep-link callback without checking enabled, so it can be set before or after
     * initialisation. A callback rejected by JsonUtils.isNotNull is ignored without a message, and
     * the stored one is left unchanged.
     */
    public void setDeepLinkCallback(DeepLinkCallback dpDeepLinkCallback) {
        if (JsonUtils.isNotNull(dpDeepLinkCallback)) {
            SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",setDeepLinkCallback!");
            SdkContext.getInstance().setDeepLinkCallback(dpDeepLinkCallback);
        }
    }

    /**
     * Works like setDeepLinkCallback for the delayed-deep-link callback: there is no
     * initialisation check, and a value rejected by the null check leaves the stored callback
     * unchanged.
     */
    public void setDelayDeepLinkCallback(DelayDeepLinkCallback dpDelayDeepLinkCallback) {
        if (JsonUtils.isNotNull(dpDelayDeepLinkCallback)) {
            SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",setDelayDeepLinkCallback!");
            SdkContext.getInstance().setDelayDeepLinkCallback(dpDelayDeepLinkCallback);
        }
    }

    /**
     * Passes an incoming deep-link Uri to the DeepLinkHandler singleton. It returns without effect
     * when enabled is rejected or the uri fails the null check.
     */
    public void handleDeeplink(Uri uri) {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        if (JsonUtils.isNotNull(uri)) {
            SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",appDeeplinkOpenURI:" + "uri =" + uri);
            DeepLinkHandler.getInstance().handle(uri);

        }
    }

    /**
     * Stores the visitor id through SdkContext's user identity without an initialisation check, so
     * it may be called before initialize. The id is logged in full.
     */
    @SuppressLint("LongLogTag")
    public void setVisitorId(String visitorID) {
        Log.d(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",setVisitorID: visitorID = " + visitorID);
        SdkContext.getInstance().getUserIdentity().setVisitorId(visitorID);
    }

    /**
     * Returns the stored visitor id, or null when enabled is rejected. The debug line is written
     * either way, because it comes before the check.
     */
    @SuppressLint("LongLogTag")
    public String getVisitorId() {
        Log.d(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",getVisitorID");
        if (util.Validator.checkInitialized(enabled)) {
            return SdkContext.getInstance().getUserIdentity().getVisitorId();
        }
        return null;
    }

    /**
     * Like setVisitorId, sets the account id without an initialisation check; getAccountId reads
     * it back.
     */
    @SuppressLint("LongLogTag")
    public void login(String accountID) {
        Log.d(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",login: accountID = " + accountID);
        SdkContext.getInstance().getUserIdentity().login(accountID);
    }

    /**
     * Returns null when enabled is rejected; otherwise returns the account id held by the user
     * identity.
     */
    @SuppressLint("LongLogTag")
    public String getAccountId() {
        Log.d(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",getAccountID");
        if (util.Validator.checkInitialized(enabled)) {
            return SdkContext.getInstance().getUserIdentity().getAccountId();
        }
        return null;
    }

    /**
     * Unlike login, requires enabled to pass. The log line comes after the check, so a rejected
     * call writes nothing from this method.
     */
    @SuppressLint("LongLogTag")
    public void logout() {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        Log.d(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",logout");
        SdkContext.getInstance().getUserIdentity().logout();
    }

    /**
     * Logs first, then returns the distinct id from the user identity, or null when enabled is
     * rejected.
     */
    public String getDistinctId() {
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",getDistinctId!");
        if (util.Validator.checkInitialized(enabled)) {
            return SdkContext.getInstance().getUserIdentity().getDistinctId();
        }
        return null;
    }

    /**
     * Requires both enabled and helper.ReportPolicy.canReport() to pass. This method sends nothing
     * itself; its whole effect is calling setActive(false) on the ReportSender singleton.
     */
    public void reportEventImmediately() {
        if (util.Validator.checkInitialized(enabled) && helper.ReportPolicy.canReport()) {
            SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",reportEventImmediately!");
            ReportSender.getInstance().setActive(false);
        }
    }

    /**
     * Stores gaid on the user identity only after enabled passes. A value given before
     * initialisation is dropped, because the method returns before touching it.
     */
    public void setGaid(String gaid) {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",setGaid: gaid = " + gaid);
        SdkContext.getInstance().getUserIdentity().setGaid(gaid);
    }

    /**
     * Gated by util.Validator.checkChannel on the name rather than by enabled. A channel that
     * passes validation is stored even before initialisation; one that fails is dropped without
     * calling setChannel.
     */
    public void setChannel(String channelName) {
        if (util.Validator.checkChannel(channelName)) {
            SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",setChannel: channel = " + channelName);
            SdkContext.getInstance().getUserIdentity().setChannel(channelName);
        }
    }

    /**
     * Records the SdkSource on SdkContext with only a null check and no initialisation check.
     */
    public void setSeSdkSource(SdkSource seSdkSource) {
        if (JsonUtils.isNotNull(seSdkSource)) {
            SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",setSeSdkSource:seSdkSource =" + seSdkSource);
            SdkContext.getInstance().setSdkSource(seSdkSource);
        }
    }

    /**
     * Attaches the JavaScript bridge to a WebView via helper.JsBridge, but only once enabled
     * passes. Calls made earlier are dropped and must be repeated after initialisation.
     */
    public void setJsBridge(WebView webView) {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",setJsBridge:" + "webView = " + webView);
        helper.JsBridge.attach(webView);
    }

    /**
     * Same as setJsBridge for an X5 web view. The parameter is typed Object, so this signature
     * does not reference that view class, and helper.JsBridge.attachX5 receives the object as
     * given.
     */
    public void setJsBridgeX5(Object webView) {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",setJsBridge:" + "x5WebView = " + webView);
        helper.JsBridge.attachX5(webView);
    }

    /**
     * Sets the GDPR-area flag on SdkContext's privacy settings once enabled passes; earlier calls
     * have no effect.
     */
    public void setGdprArea(boolean isGDPRArea) {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",setGDPRArea: isGDPRArea = " + isGDPRArea);
        SdkContext.getInstance().getPrivacySettings().setGdprArea(isGDPRArea);
    }

    /**
     * This and the auto-track methods that follow share one shape: return when enabled is
     * rejected, log, then delegate to the AutoTrackManager singleton. Calls made before
     * initialisation are not kept for later.
     */
    public void disableAutoTrack() {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",disableAutoTrack！");
        autotrack.AutoTrackManager.getInstance().disableAutoTrack();
    }

    /**
     * Counterpart of disableAutoTrack, with the same initialisation gate.
     */
    public void enableAutoTrack() {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",enableAutoTrack！");
        autotrack.AutoTrackManager.getInstance().enableAutoTrack();
    }

    /**
     * Hands the list of classes to AutoTrackManager.ignoreActivities as given; no null or empty
     * check happens here.
     */
    public void ignoreAutoTrackActivities(List<Class<?>> childClasses) {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",ignoreAutoTrackActivities！");
        autotrack.AutoTrackManager.getInstance().ignoreActivities(childClasses);
    }

    /**
     * Reverses ignoreAutoTrackActivities for the given classes through restoreActivities, again
     * passing the list unchecked.
     */
    public void restoreAutoTrackActivities(List<Class<?>> childClasses) {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",restoreAutoTrackActivities！");
        autotrack.AutoTrackManager.getInstance().restoreActivities(childClasses);
    }

    /**
     * Single-class form of ignoreAutoTrackActivities.
     */
    public void ignoreAutoTrackActivity(Class<?> clazz) {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",ignoreAutoTrackActivity！");
        autotrack.AutoTrackManager.getInstance().ignoreActivity(clazz);
    }

    /**
     * Single-class form of restoreAutoTrackActivities.
     */
    public void restoreAutoTrackActivity(Class<?> clazz) {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",restoreAutoTrackActivity！");
        autotrack.AutoTrackManager.getInstance().restoreActivity(clazz);
    }

    /**
     * Turns off view-screen tracking in AutoTrackManager through disableAppViewScreen, after the
     * usual enabled check.
     */
    public void disableAutoTrackApViewScreen() {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",disableAutoTrackApViewScreen！");
        autotrack.AutoTrackManager.getInstance().disableAppViewScreen();
    }

    /**
     * Turns view-screen tracking back on through enableAppViewScreen.
     */
    public void enableAutoTrackApViewScreen() {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",enableAutoTrackApViewScreen！");
        autotrack.AutoTrackManager.getInstance().enableAppViewScreen();
    }

    /**
     * Turns off click auto-tracking through disableAppClick, after the enabled check.
     */
    public void disableAutoTrackAppClick() {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",disableAutoTrackAppClick！");
        autotrack.AutoTrackManager.getInstance().disableAppClick();
    }

    /**
     * Turns click auto-tracking back on through enableAppClick.
     */
    public void enableAutoTrackAppClick() {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",enableAutoTrackAppClick！");
        autotrack.AutoTrackManager.getInstance().enableAppClick();
    }


    /**
     * Assigns a caller-chosen id to a View in AutoTrackManager; calls made before initialisation
     * are dropped.
     */
    public void setViewId(View view, String viewID) {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",setViewId:" + "view =" + view + ",viewId = " + viewID);
        autotrack.AutoTrackManager.getInstance().setViewId(view, viewID);
    }

    /**
     * Attaches customProperties to the View in AutoTrackManager. Here the object is only logged
     * and passed through, with no validation.
     */
    public void setViewProperties(View view, JSONObject customProperties) {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",setViewProperties:" + "view =" + view + ",customProperties:" + customProperties);
        autotrack.AutoTrackManager.getInstance().setViewProperties(view, customProperties);
    }

    /**
     * Excludes a single View from auto-tracking; restoreView undoes it.
     */
    public void ignoreView(View view) {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",ignoreView:" + "ignoreView =" + view);
        autotrack.AutoTrackManager.getInstance().ignoreView(view);

    }

    /**
     * Reverses ignoreView for the same View instance.
     */
    public void restoreView(View view) {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",restoreView:" + "restoreView =" + view);
        autotrack.AutoTrackManager.getInstance().restoreView(view);

    }

    /**
     * Hands a whole view type, as a raw Class, to ignoreViewType; restoreViewType reverses it.
     */
    public void ignoreViewType(Class ignoredViewType) {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",ignoreViewType:" + "ignoredViewType =" + ignoredViewType);
        autotrack.AutoTrackManager.getInstance().ignoreViewType(ignoredViewType);
    }

    public void restoreViewType(Class restoredViewType) {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",restoreViewType:" + "restoreViewType =" + restoredViewType);
        autotrack.AutoTrackManager.getInstance().restoreViewType(restoredViewType);

    }

    /**
     * Logs before the check, then returns helper.AttributionStore's attribution object, or null
     * when enabled is rejected.
     */
    public JSONObject getAttribution() {

        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",getAttribution!");
        if (util.Validator.checkInitialized(enabled)) {
            return helper.AttributionStore.getAttribution();
        }
        return null;
    }

    /**
     * Collects preset properties via helper.PresetPropertiesCollector only after enabled passes. A
     * result that JsonUtils.isNullOrEmpty accepts is mapped to null, so callers get null both
     * before initialisation and when nothing was collected.
     */
    public JSONObject getPresetProperties() {
        if (!util.Validator.checkInitialized(enabled)) {
            return null;
        }
        JSONObject presetProperties = helper.PresetPropertiesCollector.collect();

        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",getPresetProperties:" + "presetProperties =" + presetProperties);

        return JsonUtils.isNullOrEmpty(presetProperties) ? null : presetProperties;
    }

    /**
     * Stores custom properties for one preset event type in PresetEventPropertiesStore, with no
     * initialisation check. Properties that fail util.Validator.checkProperties are logged but not
     * stored. synchronized keeps concurrent setters from interleaving with the tracking methods,
     * which hold the same lock.
     */
    public synchronized void setPresetEventProperties(model.PresetEventType presetEventType, JSONObject customProperties) {
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",setPresetEventProperties: presetEventType = " + presetEventType + ",customProperties:" + customProperties);
        if (util.Validator.checkProperties(customProperties)) {
            PresetEventPropertiesStore.getInstance().set(presetEventType, customProperties);
        }
    }

    /**
     * The super-property setters below share one pattern: reject a Context that fails
     * checkContext, log the key and value, then write only when checkKey accepts the key. None of
     * them needs initialisation, because the store is fetched from SdkContext on each call using
     * the given Context. The typed variants differ only in which put method they call.
     */
    public void setSuperPropertyString(Context context, String key, String value) {
        if (!util.Validator.checkContext(context)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",setSuperProperties: key = " + key + ",value:" + value);
        if (util.Validator.checkKey(key)) {
            SdkContext.getInstance().getSuperProperties(context).putString(key, value);
        }
    }


    /**
     * Boolean variant, with the same Context and key checks as setSuperPropertyString.
     */
    public void setSuperPropertyBoolean(Context context, String key, boolean value) {
        if (!util.Validator.checkContext(context)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",setSuperProperties: key = " + key + ",value:" + value);
        if (util.Validator.checkKey(key)) {
            SdkContext.getInstance().getSuperProperties(context).putBoolean(key, value);
        }
    }

    /**
     * Double variant, with the same checks.
     */
    public void setSuperPropertyDouble(Context context, String key, double value) {
        if (!util.Validator.checkContext(context)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",setSuperProperties: key = " + key + ",value:" + value);
        if (util.Validator.checkKey(key)) {
            SdkContext.getInstance().getSuperProperties(context).putDouble(key, value);
        }
    }

    /**
     * Float variant, kept separate from the double one so that the value reaches putFloat as a
     * float.
     */
    public void setSuperPropertyFloat(Context context, String key, float value) {
        if (!util.Validator.checkContext(context)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",setSuperProperties: key = " + key + ",value:" + value);
        if (util.Validator.checkKey(key)) {
            SdkContext.getInstance().getSuperProperties(context).putFloat(key, value);
        }
    }

    /**
     * Int variant, with the same checks.
     */
    public void setSuperPropertyInt(Context context, String key, int value) {
        if (!util.Validator.checkContext(context)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",setSuperProperties: key = " + key + ",value:" + value);
        if (util.Validator.checkKey(key)) {
            SdkContext.getInstance().getSuperProperties(context).putInt(key, value);
        }
    }

    /**
     * Long variant, with the same checks.
     */
    public void setSuperPropertyLong(Context context, String key, long value) {
        if (!util.Validator.checkContext(context)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",setSuperProperties: key = " + key + ",value:" + value);
        if (util.Validator.checkKey(key)) {
            SdkContext.getInstance().getSuperProperties(context).putLong(key, value);
        }
    }

    /**
     * JSONArray variant. Only the key is checked; the array's contents reach putJsonArray without
     * any check here.
     */
    public void setSuperPropertyArray(Context context, String key, JSONArray value) {
        if (!util.Validator.checkContext(context)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",setSuperProperties: key = " + key + ",value:" + value);
        if (util.Validator.checkKey(key)) {
            SdkContext.getInstance().getSuperProperties(context).putJsonArray(key, value);
        }
    }

    /**
     * JSONObject variant. Only the outer key is validated, not the object's own keys.
     */
    public void setSuperPropertyObject(Context context, String key, JSONObject value) {
        if (!util.Validator.checkContext(context)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",setSuperProperties: key = " + key + ",value:" + value);
        if (util.Validator.checkKey(key)) {
            SdkContext.getInstance().getSuperProperties(context).putJsonObject(key, value);
        }
    }

    /**
     * Removes one super property. Unlike the setters it skips checkKey, so any key, including one
     * the setters would reject, is passed to remove.
     */
    public void unsetSuperProperty(Context context, String key) {
        if (!util.Validator.checkContext(context)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",unsetSuperProperty: key = " + key);
        SdkContext.getInstance().getSuperProperties(context).remove(key);
    }

    /**
     * After the Context check, drops all super properties from the store fetched for this Context.
     */
    public void clearSuperProperties(Context context) {
        if (!util.Validator.checkContext(context)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",clearSuperProperties!");
        SdkContext.getInstance().getSuperProperties(context).clear();
    }

    /**
     * Once enabled passes, routes a generic EventModel through a new EventModelTracker instead of
     * through track(). A new tracker is created for each call.
     */
    public synchronized void trackEventModel(EventModel seEventModel) {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        new EventModelTracker().track(seEventModel);

    }

    /**
     * Public pass-through to track(), for events built elsewhere, such as by createTimerEvent.
     */
    public synchronized void trackEventObject(TrackEvent event) {
        track(event);
    }

    /**
     * Each Model/Values pair below builds the same TrackEvent: a preset TrackEventType, an empty
     * event name, a null third argument, preset properties from a JsonUtils builder and the
     * caller's custom properties. The Model form first runs util.Validator.checkModel and logs the
     * model's toString(). The Values form skips both, so its arguments go straight to the builder
     * and track().
     */
    public synchronized void trackAttrModel(AttrEventModel seAttrEventModel) {
        if (util.Validator.checkModel(seAttrEventModel)) {
            SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",trackAttr: seAttrEventModel = " + seAttrEventModel.toString());
            // The eleven attribution fields are passed by position, so their order must match the
            // parameter order of JsonUtils.buildAttrProperties.
            track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APP_ATTR, "", null, JsonUtils.buildAttrProperties(seAttrEventModel.getDeepLinkUrl(), seAttrEventModel.getReferUrl(), seAttrEventModel.getChannel(), seAttrEventModel.getCampaignGroupName(), seAttrEventModel.getCampaignGroupId(), seAttrEventModel.getCampaignName(), seAttrEventModel.getCampaignId(), seAttrEventModel.getAdsetName(), seAttrEventModel.getAdsetId(), seAttrEventModel.getCreativeName(), seAttrEventModel.getCreativeId()), seAttrEventModel.getCustomProperties()));
        }
    }

    /**
     * Builds the same event as trackAttrModel from loose arguments, without checkModel or logging.
     */
    public synchronized void trackAttrValues(String deepLinkUrl, String referUrl, String channel, String campaignGroupName, String campaignGroupId, String campaignName, String campaignId, String adsetName, String adsetId, String creativeName, String creativeId, JSONObject customProperties) {
        track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APP_ATTR, "", null, JsonUtils.buildAttrProperties(deepLinkUrl, referUrl, channel, campaignGroupName, campaignGroupId, campaignName, campaignId, adsetName, adsetId, creativeName, creativeId), customProperties));
    }


    /**
     * Ad impressions use TRACK_EVENT_TYPE_APPLICATION_IMPRESSION. Separately, track() calls
     * HeaderProvider.onAdImpression before dispatch for any event whose type name is "_appImp".
     */
    @SuppressLint("LongLogTag")
    public synchronized void trackAdImpressionModel(AdImpEventModel seAdImpEventModel) {

        if (util.Validator.checkModel(seAdImpEventModel)) {
            SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",trackAdImpression: seAdImpEventModel = " + seAdImpEventModel.toString());
            // Eight fields go by position into buildAdImpressionProperties, with ecpm as a double
            // and isReturnedEcpm as a boolean. Their order must match that builder.
            track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_IMPRESSION, "", null, JsonUtils.buildAdImpressionProperties(seAdImpEventModel.getAdType(), seAdImpEventModel.getChannel(), seAdImpEventModel.getMediationPlatform(), seAdImpEventModel.getMediationNetwork(), seAdImpEventModel.getCampaignId(), seAdImpEventModel.getEcpm(), seAdImpEventModel.getCurrency(), seAdImpEventModel.isReturnedEcpm()), seAdImpEventModel.getCustomProperties()));
        }
    }

    /**
     * Values form of trackAdImpressionModel. mediationPlatform is an int and ecpm a double, and
     * both go straight to the builder.
     */
    public synchronized void trackAdImpression(String adType, String channel, int mediationPlatform, String mediationNetwork, String campaignId, double ecpm, String currency, boolean returnedEcpm, JSONObject customProperties) {

        track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_IMPRESSION, "", null, JsonUtils.buildAdImpressionProperties(adType, channel, mediationPlatform, mediationNetwork, campaignId, ecpm, currency, returnedEcpm), customProperties));
    }

    /**
     * Ad clicks carry the channel, campaign id, mediation platform and mediation network under
     * TRACK_EVENT_TYPE_AD_CLICK.
     */
    public synchronized void trackAdClickModel(AdClickEventModel seAdClickEventModel) {
        if (util.Validator.checkModel(seAdClickEventModel)) {
            SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",trackAdClick: seAdClickEventModel = " + seAdClickEventModel.toString());
            track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_AD_CLICK, "", null, JsonUtils.buildAdClickProperties(seAdClickEventModel.getChannel(), seAdClickEventModel.getCampaignId(), seAdClickEventModel.getMediationPlatform(), seAdClickEventModel.getMediationNetwork()), seAdClickEventModel.getCustomProperties()));
        }
    }

    /**
     * Values form of trackAdClickModel.
     */
    public synchronized void trackAdClickValues(String channel, String campaignId, int mediationPlatform, String mediationNetwork, JSONObject customProperties) {
        track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_AD_CLICK, "", null, JsonUtils.buildAdClickProperties(channel, campaignId, mediationPlatform, mediationNetwork), customProperties));
    }

    /**
     * Orders carry orderId, revenue, goodsType, channel and region.
     */
    public synchronized void trackOrderModel(OrderEventModel seOrderEventModel) {
        if (util.Validator.checkModel(seOrderEventModel)) {
            SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",trackOrder: seOrderEventModel = " + seOrderEventModel.toString());
            track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_ORDER, "", null, JsonUtils.buildOrderProperties(seOrderEventModel.getOrderId(), seOrderEventModel.getRevenue(), seOrderEventModel.getGoodsType(), seOrderEventModel.getChannel(), seOrderEventModel.getRegion()), seOrderEventModel.getCustomProperties()));
        }
    }

    /**
     * Values form of trackOrderModel; revenue is a double.
     */
    public synchronized void trackApplicationOrder(String orderId, double revenue, String goodsType, String channel, String region, JSONObject customProperties) {
        track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_ORDER, "", null, JsonUtils.buildOrderProperties(orderId, revenue, goodsType, channel, region), customProperties));
    }

    /**
     * Purchases pass nine fields to buildPurchaseProperties, including the int fields goodsNumber
     * and inAppPurchase and the trailing goodsId.
     */
    public synchronized void trackPurchaseModel(PurchaseEventModel sePurchaseEventModel) {
        if (util.Validator.checkModel(sePurchaseEventModel)) {
            SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",trackPurchase: sePurchaseEventModel = " + sePurchaseEventModel.toString());
            track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_PURCHASE, "", null, JsonUtils.buildPurchaseProperties(sePurchaseEventModel.getTransactionId(), sePurchaseEventModel.getRevenue(), sePurchaseEventModel.getGoodsName(), sePurchaseEventModel.getChannel(), sePurchaseEventModel.getRegion(), sePurchaseEventModel.getCurrency(), sePurchaseEventModel.getGoodsNumber(), sePurchaseEventModel.getInAppPurchase(), sePurchaseEventModel.getGoodsId()), sePurchaseEventModel.getCustomProperties()));
        }
    }

    /**
     * Values form of trackPurchaseModel, with the same nine fields in the same order.
     */
    public synchronized void trackApplicationPurchase(String transactionId, double revenue, String goodsName, String channel, String region, String currency, int goodsNumber, int inAppPurchase, String goodsId, JSONObject customProperties) {
        track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_PURCHASE, "", null, JsonUtils.buildPurchaseProperties(transactionId, revenue, goodsName, channel, region, currency, goodsNumber, inAppPurchase, goodsId), customProperties));
    }

    /**
     * Registration events carry registerType and registerTime, the latter as a String.
     */
    public synchronized void trackAppRegisterModel(RegisterEventModel seRegisterEventModel) {
        if (util.Validator.checkModel(seRegisterEventModel)) {
            SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",trackAppRegister: seRegisterEventModel = " + seRegisterEventModel.toString());
            track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_REGISTER, "", null, JsonUtils.buildRegisterProperties(seRegisterEventModel.getRegisterType(), seRegisterEventModel.getRegisterTime()), seRegisterEventModel.getCustomProperties()));
        }
    }

    /**
     * Values form of trackAppRegisterModel.
     */
    public synchronized void trackAppRegister(String registerType, String registerTime, JSONObject customProperties) {
        track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_REGISTER, "", null, JsonUtils.buildRegisterProperties(registerType, registerTime), customProperties));
    }

    /**
     * Login events carry loginType and loginTime, in the same way as registration.
     */
    public synchronized void trackAppLoginModel(LoginEventModel seLoginEventModel) {
        if (util.Validator.checkModel(seLoginEventModel)) {
            SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",trackAppLogin: seLoginEventModel = " + seLoginEventModel.toString());
            track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_LOGIN, "", null, JsonUtils.buildLoginProperties(seLoginEventModel.getLoginType(), seLoginEventModel.getLoginTime()), seLoginEventModel.getCustomProperties()));
        }
    }

    /**
     * Values form of trackAppLoginModel.
     */
    public synchronized void trackAppLogin(String loginType, String loginTime, JSONObject customProperties) {
        track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_LOGIN, "", null, JsonUtils.buildLoginProperties(loginType, loginTime), customProperties));
    }

    /**
     * View-screen events use the six-argument TrackEvent constructor, with a trailing 1 that the
     * other preset events do not pass. Their preset properties come from the Activity through
     * buildAppViewScreenProperties.
     */
    public synchronized void trackAppViewScreenModel(AppViewScreenModel seAppViewScreenModel) {
        if (util.Validator.checkModel(seAppViewScreenModel)) {
            SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",trackAttr: trackAppViewScreen = " + seAppViewScreenModel.toString());
            track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_APP_VIEW_SCREEN, "", null, JsonUtils.buildAppViewScreenProperties(seAppViewScreenModel.getActivity()), seAppViewScreenModel.getCustomProperties(), 1));
        }
    }

    /**
     * Values form. It passes the same trailing 1 as trackAppViewScreenModel, so both paths build
     * the same kind of event.
     */
    public synchronized void trackAppViewScreen(Activity appActivityName, JSONObject customProperties) {
        track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_APP_VIEW_SCREEN, "", null, JsonUtils.buildAppViewScreenProperties(appActivityName), customProperties, 1));
    }

    /**
     * Click events take their preset properties from the View through buildAppClickProperties, and
     * also pass the trailing 1.
     */
    public synchronized void trackAppClickModel(AppClickModel seAppClickModel) {
        if (util.Validator.checkModel(seAppClickModel)) {
            SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",trackAppClick: seAppClickModel = " + seAppClickModel.toString());
            track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_CLICK, "", null, JsonUtils.buildAppClickProperties(seAppClickModel.getView()), seAppClickModel.getCustomProperties(), 1));
        }
    }

    /**
     * Values form of trackAppClickModel, with the same trailing 1.
     */
    public synchronized void trackAppClick(View element, JSONObject customProperties) {
        track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_CLICK, "", null, JsonUtils.buildAppClickProperties(element), customProperties, 1));
    }

    /**
     * Re-engagement events carry null preset properties and only the model's custom properties.
     * The log prints just those properties, not the whole model.
     */
    public synchronized void trackAppReEngagement(AppReEngagementModel seAppReEngagementModel) {
        if (util.Validator.checkModel(seAppReEngagementModel)) {
            SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",trackAppReEngagement: seAppReEngagementModel CustomProperties = " + seAppReEngagementModel.getCustomProperties());
            track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APP_RE_ENGAGEMENT, "", null, null, seAppReEngagementModel.getCustomProperties()));
        }
    }

    /**
     * A/B shunt events carry shuntId, shuntName and the int shuntGroupId as preset properties,
     * with null custom properties. There is no model form and no checkModel step.
     */
    public synchronized void trackAbTestingShunt(String shuntId, String shuntName, int shuntGroupId) {
        track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_ABTESTING_SHUNT, "", null, JsonUtils.buildAbTestingProperties(shuntId, shuntName, shuntGroupId), null));
    }

    /**
     * Unlike the preset events above, the caller's eventName becomes the TrackEvent name; preset
     * properties stay null.
     */
    public synchronized void trackCustomEvent(String eventName, JSONObject customProperties) {
        track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_CUSTOM_EVENT, eventName, null, null, customProperties));
    }

    /**
     * Model form of custom events. Unlike trackCustomEvent, it also forwards the model's preset
     * properties.
     */
    public synchronized void trackCustomEventModel(CustomEventModel seCustomEventModel) {
        if (util.Validator.checkModel(seCustomEventModel)) {
            SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",track: seCustomEventModel = " + seCustomEventModel.toString());
            track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_CUSTOM_EVENT, seCustomEventModel.getEventName(), null, seCustomEventModel.getPresetProperties(), seCustomEventModel.getCustomProperties()));
        }
    }

    /**
     * Same as trackCustomEvent, but with caller-supplied preset properties. The parameters come
     * custom-then-preset, while the TrackEvent constructor takes preset before custom, so the
     * arguments are swapped in the call.
     */
    public synchronized void trackCustomEventWithPresets(String eventName, JSONObject customProperties, JSONObject presetProperties) {
        track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_CUSTOM_EVENT, eventName, null, presetProperties, customProperties));
    }

    /**
     * Starts a timer for eventName in util.EventTimer. The name check runs before the
     * initialisation check, so a name that JsonUtils.isNotEmpty rejects returns without logging,
     * even after init. eventFinish later tracks a timer-type event under the same name.
     */
    public synchronized void eventStart(String eventName) {
        if (!JsonUtils.isNotEmpty(eventName)) {
            return;
        }
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",eventStart: eventName = " + eventName);

        util.EventTimer.start(eventName);
    }

    /**
     * Tracks a TRACK_EVENT_TYPE_TIMER_EVENT named eventName with the given properties. It has no
     * check of its own, and it does not look for a prior eventStart; the only gate is the
     * checkTrackingAllowed call in track().
     */
    public synchronized void eventFinish(String eventName, JSONObject properties) {
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",eventFinish: eventName = " + eventName + ",customProperties:" + properties);
        track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_TIMER_EVENT, eventName, null, null, properties));
    }

    /**
     * Builds the same timer event as eventFinish but returns it instead of tracking it, or returns
     * null when enabled is rejected. Callers pass the result to trackEventObject or track to send
     * it.
     */
    public synchronized TrackEvent createTimerEvent(String eventName, JSONObject customProperties) {
        if (!util.Validator.checkInitialized(enabled)) {
            return null;
        }
        return new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_TIMER_EVENT, eventName, null, null, customProperties);
    }

    /**
     * The user-property methods below all emit TRACK_EVENT_TYPE_USER_SET through the
     * three-argument TrackEvent constructor. They differ only in the operation name passed as the
     * second argument and in the payload. Each one returns early, before logging, when enabled is
     * rejected.
     */
    public synchronized void userInit(JSONObject properties) {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",userInit: properties = " + properties);
        track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_USER_SET, "userInit", properties));

    }

    /**
     * Operation name "userAppend"; the properties are passed to the event without validation here.
     */
    public synchronized void userAppend(JSONObject properties) {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",userAppend: properties = " + properties);
        track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_USER_SET, "userAppend", properties));
    }

    /**
     * Operation name "userUpdate"; otherwise identical to userInit.
     */
    public synchronized void userUpdate(JSONObject properties) {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",userUpdate: properties = " + properties);
        track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_USER_SET, "userUpdate", properties));
    }

    /**
     * Takes key names rather than values. The varargs array is logged with Arrays.toString and
     * turned into the event payload by HeaderProvider.toJson. When the method is called with no
     * arguments, params is an empty array, not null.
     */
    public synchronized void userUnset(String... params) {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",userUnset: keys = " + Arrays.toString(params));
        track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_USER_SET, "userUnset", HeaderProvider.toJson(params)));
    }

    /**
     * DELETE_BY_ACCOUNTID gives "userDeleteByAccountId". Null and every other constant fall
     * through to "userDeleteByVisitorId". The event carries no properties.
     */
    public synchronized void userDelete(UserDeleteType seUserDeleteType) {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",userDelete: seUserDeleteType = " + seUserDeleteType);
        track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_USER_SET, seUserDeleteType == UserDeleteType.DELETE_BY_ACCOUNTID ? "userDeleteByAccountId" : "userDeleteByVisitorId", null));
    }

    /**
     * Operation name "userAdd", with the same gate and payload handling as userInit.
     */
    public synchronized void userAdd(JSONObject properties) {
        if (!util.Validator.checkInitialized(enabled)) {
            return;
        }
        SdkContext.getInstance().getLogger().log(TAG, "SolarEngineSDK Version:" + SDK_VERSION + ",userAdd: properties = " + properties);
        track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_USER_SET, "userAdd", properties));
    }

    /**
     * Last step for most tracking methods. It gates with util.Validator.checkTrackingAllowed, a
     * different check from the checkInitialized used elsewhere, so the Values methods that skip
     * their own gate rely on this one alone. Synchronized callers re-enter this monitor on the
     * same thread, which Java allows.
     */
    public synchronized void track(TrackEvent seTrackEvent) {
        if (!util.Validator.checkTrackingAllowed(enabled)) {
            return;
        }
        // The null check comes first so that getEventType() is never called on a null event.
        // Events whose type name is "_appImp" go to HeaderProvider.onAdImpression before being
        // dispatched.
        if (JsonUtils.isNotNull(seTrackEvent) && seTrackEvent.getEventType().getName().equals("_appImp")) {
            HeaderProvider.onAdImpression(seTrackEvent);
        }
        // Every event that passes the gate reaches the dispatcher, including one just handled by
        // onAdImpression.
        SdkContext.getInstance().getEventDispatcher().dispatch(seTrackEvent);
    }

    /**
     * Holder idiom: the JVM initialises this nested class, and so creates INSTANCE, on the first
     * getInstance() call. Class initialisation is thread-safe, so no lock is needed.
     */
    public static final class SingletonHolder {
        public static final SolarEngine INSTANCE = new SolarEngine();

        public static SolarEngine getInstance() {
            return SingletonHolder.INSTANCE;
        }
    }

}
