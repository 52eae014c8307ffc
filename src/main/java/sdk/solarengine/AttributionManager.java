/*
 * Holds one eagerly created instance. Each requestAttribution call starts a fresh thread named
 * SE_ATTRIBUTION with a new AttributionService and returns at once, so repeated calls run side by
 * side.
 */
package sdk.solarengine;

import app.service.AttributionService;

/**
 * Starts an attribution request off the caller's thread.
 */
public final class AttributionManager {

    private static final AttributionManager INSTANCE = new AttributionManager();

    public static AttributionManager getInstance() {
        return INSTANCE;
    }

    public void requestAttribution() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new AttributionService().requestAttribution();
            }
        }, "SE_ATTRIBUTION").start();
    }
}
