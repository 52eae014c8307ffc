package config;

import java.util.UUID;

/**
 * Remote-config state shared across fetches: whether TCP may still be used, and the connection id
 * that every fetch report of this process carries.
 */
public final class ConfigState {

    private static final ConfigState INSTANCE = new ConfigState();

    /**
     * Cleared once repeated TCP errors have made TCP unusable; fetches then go over HTTP.
     */
    public volatile boolean tcpAvailable = true;

    private final String connectionId = UUID.randomUUID().toString();

    private ConfigState() {
    }

    public static ConfigState getInstance() {
        return INSTANCE;
    }

    public String getConnectionId() {
        return connectionId;
    }
}
