package config;

/**
 * Receives the value of a remote parameter, or the default the caller gave.
 */
public interface ResultCallback<V> {
    void onResult(V value);
}
