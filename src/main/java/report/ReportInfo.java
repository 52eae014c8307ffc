package report;

/**
 * The timings and outcome of one remote-config fetch, sent as the properties of the
 * sdkRCRequestCost event. Durations are in milliseconds.
 */
public class ReportInfo {
    public String protocol;
    public String url;
    public int errorCode;
    public String errorMessage;
    public String connectionId;
    public int retryCount;
    public long waitTime;
    public long requestDuration;
    public long responseDuration;
    public long totalDuration;
    public long configTimestamp;
    public String paramKey;
    public Object paramValue;
}
