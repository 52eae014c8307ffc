package app.service;

import tracker.event.TrackEvent;

/**
 * Base of the SDK's network services.
 */
public abstract class BaseService {

    public abstract boolean isNetworkAvailable();

    /**
     * Takes an event to send; only services that send events override it.
     */
    public void track(TrackEvent event) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not take events");
    }

    /**
     * Starts sending what is stored; only services with a queue override it.
     */
    public void setActive(boolean active) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no queue");
    }
}
