package sdk.solarengine;

import sdk.core.DeeplinkCallback;

/**
 * Told about the deferred deep link that the server holds for this install, requested at init.
 */
public interface DelayDeepLinkCallback extends DeeplinkCallback {
}
