package config;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import sdk.solarengine.SdkContext;

/**
 * Tells which environment the host app is built for: 1 for a debuggable build, 2 otherwise.
 */
public final class EnvironmentUtils {

    private EnvironmentUtils() {
    }

    /**
     * Returns 2 when the SDK has no context yet.
     */
    public static int getEnvironment() {
        Context context = SdkContext.getInstance().getContext();
        if (context == null) {
            return 2;
        }
        ApplicationInfo info = context.getApplicationInfo();
        if (info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return 1;
        }
        return 2;
    }
}
