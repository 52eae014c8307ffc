package tools;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import helper.LocalStore;
import sdk.solarengine.InitConfig;
import sdk.solarengine.SdkContext;
import util.JsonUtils;

/**
 * Puts the stored remote settings (setting_data) onto the InitConfig fields of the same names.
 */
public final class SettingsManager {

    private SettingsManager() {
    }

    public static void reload() {
        String stored = LocalStore.getString("setting_data", "");
        if (JsonUtils.isEmpty(stored)) {
            return;
        }
        InitConfig config = SdkContext.getInstance().getConfig();
        try {
            JSONObject settings = new JSONObject(stored);
            Iterator<String> keys = settings.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Field field;
                try {
                    field = InitConfig.class.getField(key);
                } catch (NoSuchFieldException e) {
                    continue;
                }
                if (field.getType() == int.class) {
                    field.setInt(config, settings.getInt(key));
                } else if (field.getType() == String.class) {
                    field.set(config, settings.getString(key));
                }
            }
        } catch (JSONException | IllegalAccessException e) {
            SdkContext.getInstance().getLogger().error(e);
        }
    }
}
