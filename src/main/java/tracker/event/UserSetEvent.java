package tracker.event;

/**
 * A user profile operation: the event is named after the operation (userInit, userUnset, ...)
 * and carries the profile properties. Like _delete, its event type is -1.
 */
public final class UserSetEvent extends BasicEvent {

    @Override
    public TrackEventType getEventType() {
        return TrackEventType.TRACK_EVENT_TYPE_USER_SET;
    }

    @Override
    protected String eventName(TrackEvent event) {
        return event.getEventName();
    }

    @Override
    protected int eventTypeNumber() {
        return -1;
    }
}
