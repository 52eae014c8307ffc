package helper;

import app.service.ReportSender;
import sdk.solarengine.SdkContext;

/**
 * Whether stored events may be sent now: the SDK runs and the network is there.
 */
public final class ReportPolicy {

    private ReportPolicy() {
    }

    public static boolean canReport() {
        return !SdkContext.getInstance().getStatus().isStopped() && ReportSender.getInstance().isNetworkAvailable();
    }
}
