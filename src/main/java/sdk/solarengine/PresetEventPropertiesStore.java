package sdk.solarengine;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONObject;

import model.PresetEventType;

/**
 * Custom properties the app gives for the install, start and end events, read when those events
 * are built.
 */
public final class PresetEventPropertiesStore {

    private static final PresetEventPropertiesStore INSTANCE = new PresetEventPropertiesStore();

    private final Map<PresetEventType, JSONObject> properties = new EnumMap<>(PresetEventType.class);

    public static PresetEventPropertiesStore getInstance() {
        return INSTANCE;
    }

    public synchronized void set(PresetEventType type, JSONObject customProperties) {
        if (type != null) {
            properties.put(type, customProperties);
        }
    }

    public synchronized JSONObject get(PresetEventType type) {
        return properties.get(type);
    }
}
