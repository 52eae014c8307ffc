package sdk.solarengine;

import sdk.core.AttributionCallback;

/**
 * Start-up settings. The app sets the fields before init; settings fetched from the server and
 * stored overwrite them on reload (tools.SettingsManager). Hosts are scheme and authority, for
 * example "https://receiver.example.com"; timeouts and intervals are in seconds, 0 meaning the
 * default.
 */
public class InitConfig {

    public String settingHost;
    public int settingTimeout;
    public int settingInterval;
    public int settingMinInterval;
    public int settingMaxInterval;

    public int attributionPollLimit;
    public String attributionHost;
    public int attributionTimeout;
    public AttributionCallback attributionCallback;

    /** Record logs: 0 sends each at once, 1 stores them and sends them in batches. */
    public int dataSyncMode;
    /** Record logs go over TCP when 1. */
    public int tcpReportMode;
    public String tcpReportUrl;
    public String receiverDomain;
    public int retryCount;

    /** Events go over TCP to tcpHost when 1, otherwise over HTTP to reportUrl. */
    public int reportMode;
    public String tcpHost;
    public String reportUrl;
    public int tcpTimeout;
    public int httpTimeout;

    /** Remote config goes over TCP to tcpUrl when 1, otherwise over HTTP to baseUrl. */
    public int tcpEnabled;
    public String tcpUrl;
    public String baseUrl;
    public int maxRetryCount;

    public static final class Builder {

        public InitConfig build() {
            return new InitConfig();
        }
    }
}
