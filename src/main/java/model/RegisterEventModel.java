/*
 * Holds a registration type and time with the custom properties. registerTime is a String kept
 * exactly as passed, with no parsing or check, and toString prints both fields followed by the
 * custom properties.
 */
package model;

import org.json.JSONObject;

/**
 * The fields of a registration event.
 */
public final class RegisterEventModel extends EventModel {

    private final String registerType;
    private final String registerTime;

    /**
     * Both parameters are Strings, so passing type and time in the wrong order still compiles.
     */
    public RegisterEventModel(String registerType, String registerTime, JSONObject customProperties) {
        super(customProperties);
        this.registerType = registerType;
        this.registerTime = registerTime;
    }

    public String getRegisterType() {
        return registerType;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    @Override
    public String toString() {
        return "RegisterEventModel{registerType=" + registerType
                + ", registerTime=" + registerTime
                + ", customProperties=" + getCustomProperties() + "}";
    }
}
