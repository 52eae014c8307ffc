/*
 * Holds the process-wide SDK state behind one singleton: the application context, app key, user id
 * and InitConfig, plus helpers for identity, super properties, privacy, callbacks and event
 * dispatch. preInit may store the context and key early. init validates them, swaps in the app's
 * config and reapplies stored remote settings onto it, marks the SDK running, hooks activity
 * callbacks, queues the install event and starts background fetches. Mutable references are
 * volatile, so a value set on one thread is seen by readers on other threads.
 */
package sdk.solarengine;

import android.app.Application;
import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

import app.service.DeeplinkService;
import app.service.SettingsService;
import autotrack.AutoTrackManager;
import helper.LocalStore;
import sdk.core.AttributionCallback;
import tools.SettingsManager;
import tracker.event.AbTestingShuntEvent;
import tracker.event.AppAttrEvent;
import tracker.event.AppClickEvent;
import tracker.event.AppEndEvent;
import tracker.event.AppImpressionEvent;
import tracker.event.AppInstallEvent;
import tracker.event.AppLoginEvent;
import tracker.event.AppOrderEvent;
import tracker.event.AppPurchaseEvent;
import tracker.event.AppReEngagementEvent;
import tracker.event.AppRegisterEvent;
import tracker.event.AppStartEvent;
import tracker.event.AppViewScreenEvent;
import tracker.event.ApplicationClickEvent;
import tracker.event.ApplicationStartSingleEvent;
import tracker.event.CustomEvent;
import tracker.event.DeleteEvent;
import tracker.event.SdkRecordEvent;
import tracker.event.TimerEvent;
import tracker.event.TrackEvent;
import tracker.event.TrackEventBase;
import tracker.event.TrackEventType;
import tracker.event.UserSetEvent;
import util.JsonUtils;

/**
 * The SDK's shared state: what init was given, the user identity, the settings the app made, and
 * the dispatcher that hands each event to the handler of its type.
 */
public final class SdkContext {

    private static final String TAG = "SDK.SdkContext";
    private static final SdkContext INSTANCE = new SdkContext();

    private final Logger logger = new Logger();
    private final UserIdentity userIdentity = new UserIdentity();
    private final SuperProperties superProperties = new SuperProperties();
    private final Status status = new Status();
    private final PrivacySettings privacySettings = new PrivacySettings();
    private final EventDispatcher eventDispatcher = new EventDispatcher();
    private final CallbackRegistry callbackRegistry = new CallbackRegistry();
    private final DeeplinkTracker deeplinkTracker = new DeeplinkTracker();

    /**
     * Always set from getApplicationContext, so no Activity is held past its lifetime.
     */
    private volatile Context context;
    private volatile String appKey;
    private volatile String userId;
    /**
     * Starts as an empty default so getConfig has an object to read before init; init replaces it
     * with the caller's object.
     */
    private volatile InitConfig config = new InitConfig.Builder().build();
    private volatile DeepLinkCallback deepLinkCallback;
    private volatile DelayDeepLinkCallback delayDeepLinkCallback;
    private volatile SdkSource sdkSource;

    private SdkContext() {
    }

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps context and app key so that stored values and setters work before init.
     */
    void preInit(Context context, String appKey) {
        // A null context leaves any earlier one in place, while the app key is overwritten even
        // with null.
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        this.appKey = appKey;
    }

    public void init(Context context, String appKey, String userId, InitConfig config, InitCallback callback) {
        // A missing context or empty app key ends init at once with code 1 and changes nothing
        // else, so a first init that fails leaves the SDK stopped.
        if (context == null || JsonUtils.isEmpty(appKey)) {
            logger.logError(TAG, "init needs a context and an app key");
            if (callback != null) {
                callback.onInitializationCompleted(1);
            }
            return;
        }
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.userId = userId;
        this.config = config;
        // Must follow the config assignment: reload writes the stored remote settings onto
        // whatever getConfig returns, so they override the values the app passed in.
        SettingsManager.reload();
        status.stopped = false;
        SolarEngine.getInstance().enabled = true;
        // Activity lifecycle callbacks can only be registered on an Application; with any other
        // context type, auto tracking is not hooked up.
        if (this.context instanceof Application) {
            ((Application) this.context).registerActivityLifecycleCallbacks(AutoTrackManager.getInstance());
        }
        // The install event is queued on each init whenever the stored flag is_track_appinstall is
        // false or absent; this code only reads the flag.
        if (!LocalStore.getBoolean("is_track_appinstall", false)) {
            SolarEngine.getInstance().track(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_INSTALL, "", null, null, null));
        }
        // Settings are fetched on a separate thread so init returns without waiting for the
        // network; the callback below does not wait for the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new SettingsService().fetchSettings();
            }
        }, "SE_SETTINGS").start();
        // The deferred deep link is requested only when setDelayDeepLinkCallback was called before
        // init; a callback set later does not trigger this request.
        if (delayDeepLinkCallback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new DeeplinkService().requestDeeplink();
                }
            }, "SE_DEEPLINK").start();
        }
        // Code 0 reports that init itself finished, not that the background fetches above
        // succeeded.
        if (callback != null) {
            callback.onInitializationCompleted(0);
        }
    }

    public Logger getLogger() {
        return logger;
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getUserId() {
        return userId;
    }

    public InitConfig getConfig() {
        return config;
    }

    public UserIdentity getUserIdentity() {
        return userIdentity;
    }

    public PrivacySettings getPrivacySettings() {
        return privacySettings;
    }

    /**
     * Adopts the given context when the SDK has none yet, so super properties work before init.
     */
    public SuperProperties getSuperProperties(Context context) {
        // Lets super properties be read and written before init; a context that is already set is
        // never replaced here.
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext();
        }
        return superProperties;
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public CallbackRegistry getCallbackRegistry() {
        return callbackRegistry;
    }

    public DelayDeepLinkCallback getDeeplinkCallback() {
        return delayDeepLinkCallback;
    }

    public DeepLinkCallback getDeepLinkCallback() {
        return deepLinkCallback;
    }

    public DeeplinkTracker getDeeplinkTracker() {
        return deeplinkTracker;
    }

    public Status getStatus() {
        return status;
    }

    public void setDeepLinkCallback(DeepLinkCallback callback) {
        this.deepLinkCallback = callback;
    }

    public void setDelayDeepLinkCallback(DelayDeepLinkCallback callback) {
        this.delayDeepLinkCallback = callback;
    }

    public void setSdkSource(SdkSource sdkSource) {
        this.sdkSource = sdkSource;
    }

    public SdkSource getSdkSource() {
        return sdkSource;
    }

    /**
     * Stopped until init has run.
     */
    public static final class Status {
        /**
         * isStopped returns true until a successful init clears this flag.
         */
        private volatile boolean stopped = true;

        public boolean isStopped() {
            return stopped;
        }
    }

    /**
     * In a GDPR area the gaid is left out of events.
     */
    public static final class PrivacySettings {
        private volatile boolean gdprArea;

        public void setGdprArea(boolean gdprArea) {
            this.gdprArea = gdprArea;
        }

        public boolean isGdprArea() {
            return gdprArea;
        }
    }

    /**
     * Not static: it reads the outer config field on each call, so it returns the callback from
     * whichever InitConfig is current, and null before init.
     */
    public final class CallbackRegistry {

        public AttributionCallback getAttributionCallback() {
            return config.attributionCallback;
        }
    }

    /**
     * The duration of the last deferred deep link request in ms: -1 for an unusable reply, -2 for
     * a transport failure.
     */
    public static final class DeeplinkTracker {
        private volatile long duration;

        public void setDuration(long duration) {
            this.duration = duration;
        }
    }

    /**
     * Hands each event to the handler of its type.
     */
    public static final class EventDispatcher {
        /**
         * Holds one handler per event type.
         */
        private final Map<TrackEventType, TrackEventBase> handlers = new EnumMap<>(TrackEventType.class);

        EventDispatcher() {
            TrackEventBase[] all = {new AppInstallEvent(), new AppStartEvent(), new AppEndEvent(),
                    new AppImpressionEvent(), new AppClickEvent(), new AppOrderEvent(), new AppPurchaseEvent(),
                    new AppRegisterEvent(), new AppLoginEvent(), new AppViewScreenEvent(), new ApplicationClickEvent(),
                    new AppReEngagementEvent(), new AppAttrEvent(), new AbTestingShuntEvent(), new CustomEvent(),
                    new TimerEvent(), new UserSetEvent(), new DeleteEvent(), new SdkRecordEvent(),
                    new ApplicationStartSingleEvent()};
            // Keyed by each handler's own reported type, so if two handlers report the same type,
            // the later one in the array replaces the earlier.
            for (TrackEventBase handler : all) {
                handlers.put(handler.getEventType(), handler);
            }
        }

        public void dispatch(TrackEvent event) {
            if (event == null) {
                return;
            }
            // Events of a type with no registered handler are dropped silently, like null events,
            // and the handler's return value is ignored.
            TrackEventBase handler = handlers.get(event.getEventType());
            if (handler != null) {
                handler.process(event);
            }
        }
    }
}
