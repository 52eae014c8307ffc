/*
 * Gives the shared BasicEvent layout the name _abTestingShunt and _event_type 3; all other
 * building is inherited.
 */
package tracker.event;

/**
 * The A/B test group the app reports (trackAbTestingShunt).
 */
public final class AbTestingShuntEvent extends BasicEvent {

    @Override
    public TrackEventType getEventType() {
        return TrackEventType.TRACK_EVENT_TYPE_ABTESTING_SHUNT;
    }

    @Override
    protected String eventName(TrackEvent event) {
        return "_abTestingShunt";
    }

    @Override
    protected int eventTypeNumber() {
        return 3;
    }
}
