package sdk.solarengine;

import sdk.core.DeeplinkCallback;

/**
 * Told about a deep link the app opened through handleDeeplink.
 */
public interface DeepLinkCallback extends DeeplinkCallback {
}
