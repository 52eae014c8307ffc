package sdk.solarengine;

import android.content.Context;

/**
 * Keeps the context and app key before init, so stored values and setters work early. It sends
 * nothing.
 */
public final class PreInitTask implements Runnable {

    private final Context context;
    private final String appKey;

    public PreInitTask(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    @Override
    public void run() {
        SdkContext.getInstance().preInit(context, appKey);
    }
}
