/*
 * Holds a login type and login time with the custom properties. loginTime is kept as the String
 * given; nothing here parses or checks its format, so any text, null included, is accepted and
 * printed as-is by toString.
 */
package model;

import org.json.JSONObject;

/**
 * The fields of a login event.
 */
public final class LoginEventModel extends EventModel {

    private final String loginType;
    private final String loginTime;

    public LoginEventModel(String loginType, String loginTime, JSONObject customProperties) {
        super(customProperties);
        this.loginType = loginType;
        this.loginTime = loginTime;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getLoginTime() {
        return loginTime;
    }

    @Override
    public String toString() {
        return "LoginEventModel{loginType=" + loginType
                + ", loginTime=" + loginTime
                + ", customProperties=" + getCustomProperties() + "}";
    }
}
