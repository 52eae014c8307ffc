/*
 * Copies each key of the stored setting_data JSON onto the public InitConfig field of the same
 * name by reflection, so a new server setting needs only a matching field.
 */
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
        JSONObject settings;
        try {
            settings = new JSONObject(stored);
        } catch (JSONException e) {
            SdkContext.getInstance().getLogger().error(e);
            return;
        }
        InitConfig config = SdkContext.getInstance().getConfig();
        Iterator<String> keys = settings.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Field field = InitConfig.class.getField(key);
                // Only int and String fields are filled; a field of another type, such as
                // attributionCallback, is skipped without error. For example,
                // {"reportMode":1,"tcpHost":"h"} sets those two fields.
                if (field.getType() == int.class) {
                    field.setInt(config, settings.getInt(key));
                } else if (field.getType() == String.class) {
                    field.set(config, settings.getString(key));
                }
            } catch (NoSuchFieldException e) {
                // A setting this SDK has no field for is left alone.
            } catch (JSONException | IllegalAccessException e) {
                // A value of the wrong JSON type is logged and skipped, and the loop goes on with
                // the other keys.
                SdkContext.getInstance().getLogger().error(e);
            }
        }
    }
}
