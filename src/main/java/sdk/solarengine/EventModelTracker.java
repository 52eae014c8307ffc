/*
 * Routes an EventModel to the SolarEngine singleton's track method for its runtime type, so
 * callers holding only the base type reach the typed entry points. The instanceof tests run in a
 * fixed order and the first match wins, so if one model class extends another, moving a test
 * changes which method handles it. Anything unmatched, including null, is logged as an error and
 * not tracked.
 */
package sdk.solarengine;

import model.AdClickEventModel;
import model.AdImpEventModel;
import model.AppClickModel;
import model.AppReEngagementModel;
import model.AppViewScreenModel;
import model.AttrEventModel;
import model.CustomEventModel;
import model.EventModel;
import model.LoginEventModel;
import model.OrderEventModel;
import model.PurchaseEventModel;
import model.RegisterEventModel;

/**
 * Hands an event model to the entry class's track method of its kind; other kinds are dropped.
 */
public final class EventModelTracker {

    private static final String TAG = "SDK.EventModelTracker";

    public void track(EventModel model) {
        SolarEngine engine = SolarEngine.getInstance();
        // A null model fails every instanceof test and falls through to the final branch.
        if (model instanceof AdImpEventModel) {
            engine.trackAdImpressionModel((AdImpEventModel) model);
        } else if (model instanceof AdClickEventModel) {
            engine.trackAdClickModel((AdClickEventModel) model);
        } else if (model instanceof OrderEventModel) {
            engine.trackOrderModel((OrderEventModel) model);
        } else if (model instanceof PurchaseEventModel) {
            engine.trackPurchaseModel((PurchaseEventModel) model);
        } else if (model instanceof RegisterEventModel) {
            engine.trackAppRegisterModel((RegisterEventModel) model);
        } else if (model instanceof LoginEventModel) {
            engine.trackAppLoginModel((LoginEventModel) model);
        } else if (model instanceof AppViewScreenModel) {
            engine.trackAppViewScreenModel((AppViewScreenModel) model);
        } else if (model instanceof AppClickModel) {
            engine.trackAppClickModel((AppClickModel) model);
        } else if (model instanceof AppReEngagementModel) {
            engine.trackAppReEngagement((AppReEngagementModel) model);
        } else if (model instanceof AttrEventModel) {
            engine.trackAttrModel((AttrEventModel) model);
        } else if (model instanceof CustomEventModel) {
            engine.trackCustomEventModel((CustomEventModel) model);
        } else {
            // The class name is logged to help diagnosis; null is written out because calling
            // getClass on it would throw.
            SdkContext.getInstance().getLogger().logError(TAG, "unsupported event model, dropped: "
                    + (model == null ? "null" : model.getClass().getName()));
        }
    }
}
