package sdk.solarengine;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import helper.LocalStore;
import util.JsonUtils;

/**
 * Who the events are about: a distinct id made once per install, the visitor and account ids the
 * app sets, a session id per start-up, and the gaid, channel and deep link id that go with every
 * event. The stored ones survive restarts; what is set before the SDK has a context is kept here
 * and stored once it has one.
 */
public final class UserIdentity {

    private final String sessionId = UUID.randomUUID().toString();
    private final Map<String, String> pending = new HashMap<>();

    public synchronized String getDistinctId() {
        String distinctId = LocalStore.getString("distinct_id", "");
        if (JsonUtils.isEmpty(distinctId) && SdkContext.getInstance().getContext() != null) {
            distinctId = UUID.randomUUID().toString();
            LocalStore.putString("distinct_id", distinctId);
        }
        return distinctId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setVisitorId(String visitorId) {
        put("visitor_id", visitorId);
    }

    public String getVisitorId() {
        return get("visitor_id");
    }

    public void login(String accountId) {
        put("account_id", accountId);
    }

    public void logout() {
        put("account_id", "");
    }

    public String getAccountId() {
        return get("account_id");
    }

    public void setGaid(String gaid) {
        put("gaid", gaid);
    }

    public String getGaid() {
        return get("gaid");
    }

    public void setChannel(String channel) {
        put("channel", channel);
    }

    public String getChannel() {
        return get("channel");
    }

    public void setTurlId(String turlId) {
        put("turl_id", turlId);
    }

    public String getTurlId() {
        return get("turl_id");
    }

    private synchronized void put(String key, String value) {
        pending.put(key, value);
        storePending();
    }

    private synchronized String get(String key) {
        storePending();
        return LocalStore.getString(key, "");
    }

    private void storePending() {
        if (SdkContext.getInstance().getContext() != null) {
            for (Map.Entry<String, String> entry : pending.entrySet()) {
                LocalStore.putString(entry.getKey(), entry.getValue());
            }
            pending.clear();
        }
    }
}
