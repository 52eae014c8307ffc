package autotrack;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import sdk.solarengine.SdkContext;
import sdk.solarengine.SolarEngine;
import tracker.event.TrackEvent;
import tracker.event.TrackEventType;
import util.JsonUtils;

/**
 * Automatic events from the activity lifecycle: _appStart when the app comes to the foreground,
 * _appEnd when it goes to the background, _appViewScreen when an activity resumes, and
 * _applicationClick when a clickable view of a resumed activity is clicked (seen through a
 * View.AccessibilityDelegate that wraps the view's own). Everything is on by default; the entry
 * class turns parts off, ignores activities, views and view types, and sets a view's id and
 * properties. Per-view data is held weakly, so views are not kept alive.
 */
public final class AutoTrackManager implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "SDK.AutoTrackManager";
    private static final String ELEMENT_ID = "_element_id";
    private static final AutoTrackManager INSTANCE = new AutoTrackManager();

    private volatile boolean autoTrackEnabled = true;
    private volatile boolean appViewScreenEnabled = true;
    private volatile boolean appClickEnabled = true;

    /** Activities started and not yet stopped; touched on the main thread only. */
    private int startedActivities = 0;

    private final Set<Class<?>> ignoredActivities = new CopyOnWriteArraySet<>();
    private final Set<Class<?>> ignoredViewTypes = new CopyOnWriteArraySet<>();
    private final Map<View, String> viewIds = Collections.synchronizedMap(new WeakHashMap<View, String>());
    private final Map<View, JSONObject> viewProperties = Collections.synchronizedMap(new WeakHashMap<View, JSONObject>());
    private final Set<View> ignoredViews = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<View, Boolean>()));
    private final Set<View> wrappedViews = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<View, Boolean>()));

    private AutoTrackManager() {
    }

    public static AutoTrackManager getInstance() {
        return INSTANCE;
    }

    public void disableAutoTrack() {
        autoTrackEnabled = false;
    }

    public void enableAutoTrack() {
        autoTrackEnabled = true;
    }

    public void ignoreActivities(List<Class<?>> activities) {
        if (activities == null) {
            return;
        }
        for (Class<?> activity : activities) {
            ignoreActivity(activity);
        }
    }

    public void restoreActivities(List<Class<?>> activities) {
        if (activities == null) {
            return;
        }
        for (Class<?> activity : activities) {
            restoreActivity(activity);
        }
    }

    public void ignoreActivity(Class<?> activity) {
        if (activity != null) {
            ignoredActivities.add(activity);
        }
    }

    public void restoreActivity(Class<?> activity) {
        if (activity != null) {
            ignoredActivities.remove(activity);
        }
    }

    public void disableAppViewScreen() {
        appViewScreenEnabled = false;
    }

    public void enableAppViewScreen() {
        appViewScreenEnabled = true;
    }

    public void disableAppClick() {
        appClickEnabled = false;
    }

    public void enableAppClick() {
        appClickEnabled = true;
    }

    /**
     * The id replaces _element_id in the view's click events; a null or empty id removes it.
     */
    public void setViewId(View view, String viewId) {
        if (view == null) {
            return;
        }
        if (JsonUtils.isEmpty(viewId)) {
            viewIds.remove(view);
        } else {
            viewIds.put(view, viewId);
        }
    }

    /**
     * The properties go as custom properties with the view's click events; null removes them.
     */
    public void setViewProperties(View view, JSONObject properties) {
        if (view == null) {
            return;
        }
        if (properties == null) {
            viewProperties.remove(view);
        } else {
            viewProperties.put(view, properties);
        }
    }

    public void ignoreView(View view) {
        if (view != null) {
            ignoredViews.add(view);
        }
    }

    public void restoreView(View view) {
        if (view != null) {
            ignoredViews.remove(view);
        }
    }

    /**
     * Clicks on views of this class or of a subclass of it are not tracked.
     */
    public void ignoreViewType(Class<?> viewType) {
        if (viewType != null) {
            ignoredViewTypes.add(viewType);
        }
    }

    public void restoreViewType(Class<?> viewType) {
        if (viewType != null) {
            ignoredViewTypes.remove(viewType);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Nothing is tracked on creation; the app counts as in the foreground once started.
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (startedActivities == 1 && autoTrackEnabled) {
            send(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_START, "", null, null, null, 0));
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == null || isIgnored(activity.getClass())) {
            return;
        }
        if (autoTrackEnabled && appViewScreenEnabled) {
            send(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_APP_VIEW_SCREEN, "", null,
                    JsonUtils.buildAppViewScreenProperties(activity), null, 0));
        }
        Window window = activity.getWindow();
        if (window != null) {
            wrapClickableViews(window.getDecorView(), activity.getClass());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The view-screen event is sent on resume; a pause sends nothing.
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A callback set registered after an activity started can see a stop it never counted.
        if (startedActivities == 0) {
            return;
        }
        startedActivities--;
        if (startedActivities == 0 && autoTrackEnabled) {
            send(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_QUIT, "", null, null, null, 0));
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // No state of the SDK goes into the activity's saved state.
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Per-view data is held weakly and goes with the activity's views.
    }

    private boolean isIgnored(Class<?> activityClass) {
        return ignoredActivities.contains(activityClass);
    }

    private boolean isIgnoredViewType(Class<?> viewClass) {
        for (Class<?> type : ignoredViewTypes) {
            if (type.isAssignableFrom(viewClass)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the tree under root and wraps the delegate of each clickable view not wrapped yet.
     */
    private void wrapClickableViews(View root, Class<?> activityClass) {
        if (root == null) {
            return;
        }
        if (root.isClickable() && wrappedViews.add(root)) {
            root.setAccessibilityDelegate(new ClickDelegate(getAccessibilityDelegate(root), activityClass));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                wrapClickableViews(group.getChildAt(i), activityClass);
            }
        }
    }

    /**
     * The getter is public from API 29; before that it is a hidden method, read by reflection.
     */
    private View.AccessibilityDelegate getAccessibilityDelegate(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return view.getAccessibilityDelegate();
        }
        try {
            Method getter = View.class.getMethod("getAccessibilityDelegate");
            return (View.AccessibilityDelegate) getter.invoke(view);
        } catch (Exception e) {
            SdkContext.getInstance().getLogger().logDebug(TAG, "no existing accessibility delegate read: " + e);
            return null;
        }
    }

    private void onViewClicked(View view, Class<?> activityClass) {
        if (!autoTrackEnabled || !appClickEnabled || isIgnored(activityClass)
                || ignoredViews.contains(view) || isIgnoredViewType(view.getClass())) {
            return;
        }
        JSONObject properties = JsonUtils.buildAppClickProperties(view);
        String viewId = viewIds.get(view);
        JSONObject customProperties = null;
        try {
            if (JsonUtils.isNotEmpty(viewId)) {
                properties.put(ELEMENT_ID, viewId);
            }
            JSONObject stored = viewProperties.get(view);
            if (stored != null) {
                // A copy, so later changes by the app or the pipeline do not reach the stored one.
                customProperties = new JSONObject(stored.toString());
            }
        } catch (JSONException e) {
            SdkContext.getInstance().getLogger().error(e);
        }
        send(new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_APPLICATION_CLICK, "", null, properties, customProperties, 0));
    }

    private void send(TrackEvent event) {
        SolarEngine.getInstance().track(event);
    }

    /**
     * Sees each click of its view and hands every call on to the delegate the view had before, or
     * to the default behaviour when it had none.
     */
    private final class ClickDelegate extends View.AccessibilityDelegate {

        private final View.AccessibilityDelegate wrapped;
        private final Class<?> activityClass;

        ClickDelegate(View.AccessibilityDelegate wrapped, Class<?> activityClass) {
            this.wrapped = wrapped;
            this.activityClass = activityClass;
        }

        @Override
        public void sendAccessibilityEvent(View host, int eventType) {
            if (wrapped != null) {
                wrapped.sendAccessibilityEvent(host, eventType);
            } else {
                super.sendAccessibilityEvent(host, eventType);
            }
            if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                try {
                    onViewClicked(host, activityClass);
                } catch (RuntimeException e) {
                    // A failure to track must never break the app's click.
                    SdkContext.getInstance().getLogger().error(e);
                }
            }
        }

        @Override
        public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
            if (wrapped != null) {
                wrapped.sendAccessibilityEventUnchecked(host, event);
            } else {
                super.sendAccessibilityEventUnchecked(host, event);
            }
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            return wrapped != null ? wrapped.dispatchPopulateAccessibilityEvent(host, event)
                    : super.dispatchPopulateAccessibilityEvent(host, event);
        }

        @Override
        public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            if (wrapped != null) {
                wrapped.onPopulateAccessibilityEvent(host, event);
            } else {
                super.onPopulateAccessibilityEvent(host, event);
            }
        }

        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            if (wrapped != null) {
                wrapped.onInitializeAccessibilityEvent(host, event);
            } else {
                super.onInitializeAccessibilityEvent(host, event);
            }
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            if (wrapped != null) {
                wrapped.onInitializeAccessibilityNodeInfo(host, info);
            } else {
                super.onInitializeAccessibilityNodeInfo(host, info);
            }
        }

        @Override
        public void addExtraDataToAccessibilityNodeInfo(View host, AccessibilityNodeInfo info,
                                                        String extraDataKey, Bundle arguments) {
            if (wrapped != null) {
                wrapped.addExtraDataToAccessibilityNodeInfo(host, info, extraDataKey, arguments);
            } else {
                super.addExtraDataToAccessibilityNodeInfo(host, info, extraDataKey, arguments);
            }
        }

        @Override
        public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
            return wrapped != null ? wrapped.onRequestSendAccessibilityEvent(host, child, event)
                    : super.onRequestSendAccessibilityEvent(host, child, event);
        }

        @Override
        public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
            return wrapped != null ? wrapped.getAccessibilityNodeProvider(host)
                    : super.getAccessibilityNodeProvider(host);
        }

        @Override
        public boolean performAccessibilityAction(View host, int action, Bundle args) {
            return wrapped != null ? wrapped.performAccessibilityAction(host, action, args)
                    : super.performAccessibilityAction(host, action, args);
        }
    }
}
