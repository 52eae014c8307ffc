package config;

/**
 * Receives the value of a remote parameter, or null when there is none.
 */
public interface ConfigCallback {
    void onResult(Object value);
}
