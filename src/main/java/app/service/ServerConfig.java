/*
 * Returns fixed host and URL strings for the rule services.
 */
package app.service;

public class ServerConfig {

    public static String getTcpRuleHost() {
        return "tcp-rule.analytics.example";
    }

    public static String getRuleConfigUrl() {
        return "https://rule.analytics.example/rule/config/global/info";
    }
}
