package sdk.solarengine;

import java.util.UUID;

import helper.LocalStore;
import util.JsonUtils;

/**
 * Who the events are about: a distinct id made once per install, the visitor and account ids the
 * app sets, a session id per start-up, and the gaid, channel and deep link id that go with every
 * event. The stored ones survive restarts.
 */
public final class UserIdentity {

    private final String sessionId = UUID.randomUUID().toString();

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
        LocalStore.putString("visitor_id", visitorId);
    }

    public String getVisitorId() {
        return LocalStore.getString("visitor_id", "");
    }

    public void login(String accountId) {
        LocalStore.putString("account_id", accountId);
    }

    public void logout() {
        LocalStore.putString("account_id", "");
    }

    public String getAccountId() {
        return LocalStore.getString("account_id", "");
    }

    public void setGaid(String gaid) {
        LocalStore.putString("gaid", gaid);
    }

    public String getGaid() {
        return LocalStore.getString("gaid", "");
    }

    public void setChannel(String channel) {
        LocalStore.putString("channel", channel);
    }

    public String getChannel() {
        return LocalStore.getString("channel", "");
    }

    public void setTurlId(String turlId) {
        LocalStore.putString("turl_id", turlId);
    }

    public String getTurlId() {
        return LocalStore.getString("turl_id", "");
    }
}
