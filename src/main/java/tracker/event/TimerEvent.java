package tracker.event;

import org.json.JSONObject;

import util.EventTimer;

/**
 * A timed custom event: the caller's name, with _duration, the ms that util.EventTimer measured
 * since eventStart of that name (0 when it was never started).
 */
public final class TimerEvent extends BasicEvent {

    @Override
    public TrackEventType getEventType() {
        return TrackEventType.TRACK_EVENT_TYPE_TIMER_EVENT;
    }

    @Override
    protected String eventName(TrackEvent event) {
        return event.getEventName();
    }

    @Override
    protected int eventTypeNumber() {
        return 4;
    }

    @Override
    protected JSONObject rawProperties(TrackEvent event) throws Exception {
        JSONObject properties = new JSONObject();
        properties.put("_duration", EventTimer.end(event.getEventName()));
        return properties;
    }
}
