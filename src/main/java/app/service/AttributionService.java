/*
 * Fetches the install attribution result by posting a built request and re-sending it on one Timer
 * until a usable answer arrives or a limit is reached. requestAttribution sends the request.
 * Unusable responses go through callPolling to schedulePolling. Transport failures retry at once
 * up to three times, then hand off to scheduleNetworkPolling. Both schedulers queue a PollTask
 * that calls requestAttribution again, so pollCount, networkPollCount and retryCount carry across
 * rounds on the same instance. Status 0 with attribution data caches it, calls onSuccess and
 * cancels the timer; running out of either counter calls onFail with 1002 or 1001 and cancels it.
 */
package app.service;

import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;

import sdk.core.AttributionCallback;
import sdk.solarengine.SdkContext;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import util.JsonUtils;

import tools.AttributionRequestBuilder;
import helper.HeaderProvider;
import tools.RequestLog;
import util.NetworkUtils;
import helper.EventLogger;
import helper.LocalStore;

import http.HttpBody;
import http.HttpCallback;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;

public class AttributionService extends BaseService {

    public static final String TAG = "SolarEngineSDK.GetAttributionService";

    /**
     * Single background timer shared by both polling paths; cancelling it ends the whole
     * attribution flow for this instance.
     */
    public Timer timer;
    /**
     * Weak handle to this service, passed to every PollTask this instance schedules.
     */
    public WeakReference<AttributionService> selfRef;

    /**
     * Upper bound on response-driven polls, read from config and set to 15 when the configured
     * value is zero or negative.
     */
    public int maxPolls;
    /**
     * Incremented on every schedulePolling call; with maxPolls 15 the fifteenth call fails instead
     * of scheduling.
     */
    public int pollCount = 0;
    /**
     * Incremented on every hand-off from the failure path; the eleventh hand-off reports 1001.
     */
    public int networkPollCount = 0;

    /**
     * Transport failures since the last reset; set back to 0 once it passes 3.
     */
    public int retryCount = 0;

    public AttributionService() {
        super();
        maxPolls = SdkContext.getInstance().getConfig().attributionPollLimit;
        if (maxPolls <= 0) {
            maxPolls = 15;
        }
        timer = new Timer();
        selfRef = new WeakReference<>(this);
    }

    @Override
    public boolean isNetworkAvailable() {
        Context context = SdkContext.getInstance().getContext();
        return NetworkUtils.isNetworkAvailable(context);
    }

    public void requestAttribution() {
        final AttributionCallback callback = SdkContext.getInstance().getCallbackRegistry().getAttributionCallback();
        // first is the JSON payload and second is sent as the request header.
        Pair<JSONObject, String> body = AttributionRequestBuilder.build();
        // Without a body there is no request, no poll and no callback, and polling ends.
        if (JsonUtils.isNull(body.first)) {
            SdkContext.getInstance().getLogger().debug(TAG, "request body is null");
            timer.cancel();
            return;
        }
        SdkContext.getInstance().getLogger().debug(TAG, "body:" + body.first.toString());

        // Monotonic start time, used both as the request time and to measure latency on success.
        final long timestamp = SystemClock.elapsedRealtime();

        String attributionHost = SdkContext.getInstance().getConfig().attributionHost;
        String url;
        // A configured host overrides the default endpoint, with the fixed path appended to it.
        if(JsonUtils.isNotEmpty(attributionHost)) {
            url = attributionHost + "/receiver/api/sdk/attr/v2";
        }
        else {
            url = ReportUrls.getAttributionUrl();
        }

        // Configured in seconds; zero or negative falls back to 60, so the request gets 60000.
        int timeout = SdkContext.getInstance().getConfig().attributionTimeout;
        if (timeout <= 0) {
            timeout = 60;
        }

        // Newlines are stripped from the serialized body before it is sent.
        HttpRequest request = HttpRequest.create()
                .setUrl(url)
                .setHeader(body.second)
                .setRequestTime(timestamp)
                .setTimeout(timeout * 1000)
                .setBody(body.first.toString()
                .replaceAll("\n", ""));
        HttpClient.getInstance().execute(request, new HttpCallback() {
            @Override
            public void onResponse(HttpRequest request, HttpResponse response) {
                // Every unusable outcome below goes to response-driven polling rather than the
                // immediate-retry path, so each one uses up pollCount.
                if (JsonUtils.isNull(response)) {
                    SdkContext.getInstance().getLogger().debug(TAG, "http response is null");
                    callPolling(AttributionService.this, callback);
                    return;
                }
                try {

                    HttpBody body = response.getBody();
                    if (JsonUtils.isNull(body)) {
                        SdkContext.getInstance().getLogger().debug(TAG, "response body is null");
                        callPolling(AttributionService.this, callback);
                        return;
                    }
                    String result = body.getContent();
                    if (JsonUtils.isEmpty(result)) {
                        SdkContext.getInstance().getLogger().debug(TAG, "body result is empty");
                        callPolling(AttributionService.this, callback);
                        return;
                    }

                    SdkContext.getInstance().getLogger().info(TAG, "get attribution result------:" + result);
                    JSONObject resultObj = new JSONObject(result);
                    if (!resultObj.has("status")) {
                        SdkContext.getInstance().getLogger().debug(TAG, "data object no status");
                        callPolling(AttributionService.this, callback);
                        return;
                    }

                    // optInt reads a missing or non-numeric status as 0, and the value is compared
                    // as text, so 1, 2, 100, 200 and 2001 are all rejected here because they start
                    // with 1 or 2.
                    String status = String.valueOf(resultObj.optInt("status"));
                    if (status.startsWith("1") || status.startsWith("2")) {
                        SdkContext.getInstance().getLogger().debug(TAG, "sever data invalid!");
                        callPolling(AttributionService.this, callback);
                        return;
                    }

                    if (!resultObj.has("data")) {
                        SdkContext.getInstance().getLogger().debug(TAG, "data object no data");
                        callPolling(AttributionService.this, callback);
                        return;
                    }

                    JSONObject data = resultObj.optJSONObject("data");
                    // An empty data object is treated the same as a missing one.
                    if (JsonUtils.isNull(data) || data.length() <= 0) {
                        SdkContext.getInstance().getLogger().debug(TAG, "data object is null");
                        callPolling(AttributionService.this, callback);
                        return;
                    }

                    // Only status 0 can succeed. Other statuses that pass the checks above, such
                    // as 3 or 404, fall through to polling, and so does a null result from
                    // HeaderProvider.buildAttribution.
                    if (status.equals("0")) {
                        JSONObject attrObj = HeaderProvider.buildAttribution(data);
                        if (JsonUtils.isNotNull(attrObj)) {
                            // Latency is logged only on success, as milliseconds elapsed since
                            // timestamp.
                            EventLogger.logRequest(RequestLog.build(
                                    "https",
                                    url,
                                    getRequestTime(request),
                                    SystemClock.elapsedRealtime() - timestamp));
                            // The converted attribution is cached under attribution_cache before
                            // the callback runs.
                            LocalStore.putString("attribution_cache", attrObj.toString());
                            if (JsonUtils.isNotNull(callback)) {
                                callback.onSuccess(attrObj);
                            }
                            // Cancelling here stops any further polling once a result has been
                            // delivered.
                            timer.cancel();
                            return;
                        }
                    }
                    callPolling(AttributionService.this, callback);

                } catch (Exception e) {
                    // Malformed JSON and any other processing error also count as a poll.
                    callPolling(AttributionService.this, callback);
                }
            }

            @Override
            public void onFailure(HttpRequest request, HttpResponse response) {
                int statusCode = 0;
                if (JsonUtils.isNotNull(response)) {
                    statusCode = response.getCode();
                }

                // Instead of a latency, failures log a duration code: -2 when the response code is
                // -4, and -1 otherwise, including when response is null.
                EventLogger.logRequest(RequestLog.build(
                        "https",
                        url,
                        getRequestTime(request),
                        statusCode == -4 ? -2L : -1L));

                // The first three failures each resend at once. The fourth resets the counter and
                // waits 2 seconds through network polling, so each network poll follows four
                // failed sends.
                retryCount++;
                if (retryCount > 3) {
                    retryCount = 0;
                    callNetworkPolling(AttributionService.this, callback);
                } else {
                    requestAttribution();
                }
            }

            // Returns 0 when the request is null.
            public final long getRequestTime(HttpRequest request) {
                if (JsonUtils.isNotNull(request)) {
                    return request.getRequestTime();
                }
                return 0L;
            }

        });
    }

    /**
     * Static bridge that lets the anonymous callback reach this instance's scheduler.
     */
    public static void callPolling(AttributionService service, AttributionCallback callback) {
        service.schedulePolling(callback);
    }

    public static void callNetworkPolling(AttributionService service, AttributionCallback callback) {
        service.scheduleNetworkPolling(callback);
    }

    /**
     * The call that raises networkPollCount to 11 logs error 1001 with a count of 10 and stops.
     * Otherwise a PollTask is queued after a fixed 2 seconds. The error is logged and onFail
     * called only when a callback exists, but the timer is cancelled either way.
     */
    public final void scheduleNetworkPolling(final AttributionCallback callback) {
        networkPollCount++;
        if (networkPollCount > 10) {
            if (JsonUtils.isNotNull(callback)) {
                EventLogger.logError(20009, "get attribution failed,errorCode:1001", null, TAG, "startNetWorkPolling()", networkPollCount - 1);
                callback.onFail(1001);
            }
            timer.cancel();
            return;
        }

        if (JsonUtils.isNotNull(timer)) {
            timer.schedule(new PollTask(selfRef), 2000L);
        }
    }

    /**
     * Calls 1 to 6 wait 2 seconds and later calls wait 10 seconds. With maxPolls 15, the fifteenth
     * call logs error 1002 with a count of 14 and stops.
     */
    public final void schedulePolling(final AttributionCallback callback) {
        pollCount++;
        if (pollCount >= maxPolls) {
            // prepare to stop polling, check and trigger callback
            if (JsonUtils.isNotNull(callback)) {
                EventLogger.logError(20009, "get attribution failed,errorCode:1002", null, TAG, "startPolling()", maxPolls - 1);
                callback.onFail(1002);
            }
            timer.cancel();
            return;
        }

        long delay = (pollCount < 7) ? 2000L : 10000L;
        // Scheduling errors, such as scheduling on an already cancelled Timer, are logged here
        // instead of reaching the HTTP callback.
        try {
            if (JsonUtils.isNotNull(timer)) {
                timer.schedule(new PollTask(selfRef), delay);
            }
        } catch (Exception e) {
            EventLogger.logError(20005, e.toString(), null, TAG, "getAttribution()", 0);
            SdkContext.getInstance().getLogger().error(e);
        }
    }

    /**
     * Timer task that re-enters requestAttribution. It resolves the service from the weak
     * reference once, at construction, and keeps it in a field until run.
     */
    public static class PollTask extends TimerTask {
        public WeakReference<AttributionService> serviceRef;
        public AttributionService service;

        public PollTask(WeakReference<AttributionService> weakReference) {
            this.serviceRef = weakReference;
            if (JsonUtils.isNotNull(weakReference)) {
                try {
                    this.service = serviceRef.get();
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void run() {
            // If the reference was already cleared at construction, the task does nothing and no
            // further poll is scheduled.
            if (JsonUtils.isNotNull(service)) {
                service.requestAttribution();
            }
        }
    }

}
