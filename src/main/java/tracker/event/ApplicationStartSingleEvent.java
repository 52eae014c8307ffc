/*
 * Registers the event type TRACK_EVENT_TYPE_APPLICATION_START_SINGLE under its TAG; process passes
 * the event through unchanged, building no JSON and calling nothing else.
 */
package tracker.event;

/*NON-NLS*/
public final class ApplicationStartSingleEvent extends TrackEventBase {

    public static final TrackEventType EVENT_TYPE = TrackEventType.TRACK_EVENT_TYPE_APPLICATION_START_SINGLE;
    public static final String TAG = "SolarEngineSDK.TrackerEventApplicationStartSingle";

    @Override
    public TrackEventType getEventType() {
        return EVENT_TYPE;
    }

    @Override
    public TrackEvent process(TrackEvent event) {
        return event;
    }

}
