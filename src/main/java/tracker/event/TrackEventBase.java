package tracker.event;

/**
 * A handler for one event type: process builds the event's payload and finishes it.
 */
public abstract class TrackEventBase {

    public abstract TrackEventType getEventType();

    public abstract TrackEvent process(TrackEvent event);

    public TrackEvent track(TrackEvent event) {
        return process(event);
    }
}
