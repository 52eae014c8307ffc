package remoteconfig;

import app.service.ServerConfig;

import sdk.solarengine.InitConfig;
import sdk.solarengine.SdkContext;

import util.JsonUtils;

/**
 * The remote-config endpoints: the TCP host, and the HTTP URL, which follows the configured
 * baseUrl when one is set.
 */
public final class UrlProvider {

    private static final String CONFIG_PATH = "/rule/config/get";
    private static final String DEFAULT_HTTP_URL = "https://rule.analytics.example" + CONFIG_PATH;

    private UrlProvider() {
    }

    public static String getTcpUrl() {
        return ServerConfig.getTcpRuleHost();
    }

    public static String getHttpUrl() {
        InitConfig config = SdkContext.getInstance().getConfig();
        if (JsonUtils.isNotNull(config) && JsonUtils.isNotEmpty(config.baseUrl)) {
            return config.baseUrl + CONFIG_PATH;
        }
        return DEFAULT_HTTP_URL;
    }
}
