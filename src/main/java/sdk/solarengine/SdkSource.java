package sdk.solarengine;

/**
 * Names the layer that calls the SDK (for example a cross-platform plug-in); it is sent with every
 * event as _sdk_source.
 */
public final class SdkSource {

    private final String name;

    public SdkSource(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
