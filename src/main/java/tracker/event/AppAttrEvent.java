/*
 * Gives the shared BasicEvent layout the name _appAttr and _event_type 3, the same number the A/B
 * shunt event uses.
 */
package tracker.event;

/**
 * The attribution event the app reports (trackAttrModel / trackAttrValues).
 */
public final class AppAttrEvent extends BasicEvent {

    @Override
    public TrackEventType getEventType() {
        return TrackEventType.TRACK_EVENT_TYPE_APP_ATTR;
    }

    @Override
    protected String eventName(TrackEvent event) {
        return "_appAttr";
    }

    @Override
    protected int eventTypeNumber() {
        return 3;
    }
}
