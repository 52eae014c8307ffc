/*
 * Maps each event kind to the event name its handler writes and to a distinct number from 1 to 20,
 * exposed through HasValue. This number is not the JSON field _event_type: the tests read 2 there
 * for _appViewScreen (value 10) and _applicationClick (value 11), and 1 for _appEnd (value 3).
 */
package tracker.event;

import app.status.HasValue;

/**
 * The kinds of event: each has the event name its handler writes and the number stored as a
 * record's event type.
 */
public enum TrackEventType implements HasValue {
    TRACK_EVENT_TYPE_APPLICATION_INSTALL("_appInstall", 1),
    TRACK_EVENT_TYPE_APPLICATION_START("_appStart", 2),
    TRACK_EVENT_TYPE_APPLICATION_QUIT("_appEnd", 3),
    TRACK_EVENT_TYPE_APPLICATION_IMPRESSION("_appImp", 4),
    /**
     * View clicks from auto-track use _applicationClick below; _appClick here is the ad click.
     */
    TRACK_EVENT_TYPE_AD_CLICK("_appClick", 5),
    TRACK_EVENT_TYPE_APPLICATION_ORDER("_appOrder", 6),
    TRACK_EVENT_TYPE_APPLICATION_PURCHASE("_appPur", 7),
    TRACK_EVENT_TYPE_APPLICATION_REGISTER("_appReg", 8),
    TRACK_EVENT_TYPE_APPLICATION_LOGIN("_appLogin", 9),
    TRACK_EVENT_TYPE_APPLICATION_APP_VIEW_SCREEN("_appViewScreen", 10),
    TRACK_EVENT_TYPE_APPLICATION_CLICK("_applicationClick", 11),
    TRACK_EVENT_TYPE_APP_RE_ENGAGEMENT("_appReEngagement", 12),
    TRACK_EVENT_TYPE_APP_ATTR("_appAttr", 13),
    TRACK_EVENT_TYPE_ABTESTING_SHUNT("_abTestingShunt", 14),
    TRACK_EVENT_TYPE_CUSTOM_EVENT("_customEvent", 15),
    TRACK_EVENT_TYPE_TIMER_EVENT("_timerEvent", 16),
    TRACK_EVENT_TYPE_USER_SET("_userSet", 17),
    TRACK_EVENT_TYPE_DELETE("_delete", 18),
    TRACK_EVENT_TYPE_SDK_RECORD("sesdk_recordLog", 19),
    TRACK_EVENT_TYPE_APPLICATION_START_SINGLE("_appStartSingle", 20);

    private final String name;
    private final int value;

    TrackEventType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getValue() {
        return value;
    }
}
