/*
 * Builds the SDK's endpoint URLs. Each method that reads the config joins its host with a fixed
 * path, and uses a default host when that config field is empty. The TCP, attribution and setting
 * methods read no config field here.
 */
package app.service;

import sdk.solarengine.SdkContext;
import util.JsonUtils;

/**
 * The endpoints, on the config's hosts when they are set, else on the default example hosts.
 */
public final class ReportUrls {

    private static final String RECEIVER_PATH = "/datareceiver/receive/v1/api";

    private ReportUrls() {
    }

    private static String onHost(String host, String defaultHost, String path) {
        return (JsonUtils.isNotEmpty(host) ? host : defaultHost) + path;
    }

    public static String getReportUrl() {
        // Both report URLs share RECEIVER_PATH but read different config fields, reportUrl here
        // and receiverDomain below.
        return onHost(SdkContext.getInstance().getConfig().reportUrl, "https://receiver.analytics.example", RECEIVER_PATH);
    }

    public static String getHttpReportUrl() {
        return onHost(SdkContext.getInstance().getConfig().receiverDomain, "https://log-receiver.analytics.example", RECEIVER_PATH);
    }

    /**
     * These two values are bare host names with no scheme or path.
     */
    public static String getTcpHost() {
        return "tcp-receiver.analytics.example";
    }

    public static String getTcpReportUrl() {
        return "tcp-log-receiver.analytics.example";
    }

    public static String getAttributionUrl() {
        return "https://attribution.analytics.example/receiver/api/sdk/attr/v2";
    }

    public static String getDeeplinkUrl() {
        return onHost(SdkContext.getInstance().getConfig().attributionHost, "https://attribution.analytics.example", "/receiver/api/sdk/deeplink");
    }

    /**
     * Delegates to ServerConfig, so the settingHost config field is not read here.
     */
    public static String getSettingUrl() {
        return ServerConfig.getRuleConfigUrl();
    }
}
