package helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

import sdk.solarengine.SdkContext;

/**
 * Device and app properties sent with events and returned by the entry class's
 * getPresetProperties: platform, OS version, device, package and app version, screen size,
 * language, time zone and SDK version.
 */
public final class PresetPropertiesCollector {

    private static final String SDK_VERSION = "1.2.9.0";

    private static final String TAG = "SDK.PresetProperties";

    private PresetPropertiesCollector() {
    }

    /**
     * A new object on each call; empty while the SDK has no context.
     */
    public static JSONObject collect() {
        JSONObject properties = new JSONObject();
        Context context = SdkContext.getInstance().getContext();
        if (context == null) {
            return properties;
        }
        try {
            properties.put("_platform", "Android");
            properties.put("_os_version", Build.VERSION.RELEASE);
            properties.put("_device_model", Build.MODEL);
            properties.put("_manufacturer", Build.MANUFACTURER);
            properties.put("_package_name", context.getPackageName());
            properties.put("_app_version", appVersion(context));
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            properties.put("_screen_width", metrics.widthPixels);
            properties.put("_screen_height", metrics.heightPixels);
            properties.put("_language", Locale.getDefault().getLanguage());
            properties.put("_timezone", TimeZone.getDefault().getID());
            properties.put("_sdk_version", SDK_VERSION);
        } catch (JSONException e) {
            SdkContext.getInstance().getLogger().error(e);
        }
        return properties;
    }

    /**
     * The versionName of the app's package, or "" when it can't be read.
     */
    @SuppressWarnings("deprecation")
    private static String appVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            SdkContext.getInstance().getLogger().logDebug(TAG, "no app version: " + e);
            return "";
        }
    }
}
