package sdk.solarengine;

/**
 * Told the outcome of initialization: 0 on success, otherwise an error code.
 */
public interface InitCallback {

    void onInitializationCompleted(int code);
}
