/*
 * Fetches the global settings object and refreshes it on a repeating Timer schedule. fetchSettings
 * posts the app key. A response with a data object is stored under setting_data and
 * SettingsManager.reload is called. Every outcome, success or failure, ends by scheduling the next
 * fetch through triggerFetch. scheduleNextFetch clamps the configured interval between a minimum
 * and a maximum and queues a FetchTask that calls fetchSettings again, so each fetch leads to
 * another.
 */
package app.service;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

import util.NetworkUtils;
import helper.LocalStore;
import tools.SettingsManager;

import sdk.solarengine.SdkContext;

import http.HttpBody;
import http.HttpCallback;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;

public class SettingsService extends BaseService {

    public static final String TAG = "SolarEngineSDK.GetSettingService";

    //最小重试时间间隔
    public static final long MIN_INTERVAL_MS = 30 * 60 * 1000;

    //最大重试时间间隔
    public static final long MAX_INTERVAL_MS = 24 * 60 * 60 * 1000L;


    /**
     * Weak handle to this service, passed to every FetchTask.
     */
    public WeakReference<SettingsService> selfRef;
    public Timer timer;

    public SettingsService() {
        super();
        selfRef = new WeakReference<>(this);
        timer = new Timer();
    }

    @Override
    public boolean isNetworkAvailable() {
        final Context context = SdkContext.getInstance().getContext();
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * A JSONException from put is logged, and the object is returned anyway.
     */
    public final JSONObject buildRequestBody() {
        JSONObject bodyObj = new JSONObject();
        try {
            String appKey = SdkContext.getInstance().getAppKey();
            bodyObj.put("_appkey", appKey);
        } catch (JSONException e) {
            SdkContext.getInstance().getLogger().error(e);
        }
        return bodyObj;
    }

    public void fetchSettings() {
        final JSONObject body = buildRequestBody();
        SdkContext.getInstance().getLogger().debug(TAG, "body:" + body);

        String settingHost = SdkContext.getInstance().getConfig().settingHost;
        String url;
        if(JsonUtils.isNotEmpty(settingHost)) {
            url = settingHost + "/rule/config/global/info";
        }
        else {
            url = ReportUrls.getSettingUrl();
        }

        // Configured in seconds; zero or negative falls back to 60, so the request gets 60000.
        int timeout = SdkContext.getInstance().getConfig().settingTimeout;
        if (timeout <= 0) {
            timeout = 60;
        }

        HttpRequest request = HttpRequest.create()
                .setUrl(url)
                .setTimeout(timeout * 1000)
                .setBody(body.toString()
                .replaceAll("\n", ""));
        // If no request was built, nothing is sent and no next fetch is scheduled, so the refresh
        // cycle stops here.
        if (JsonUtils.isNull(request)) {
            SdkContext.getInstance().getLogger().debug(TAG, "get setting request is null");
            return;
        }
        HttpClient.getInstance().execute(request, new HttpCallback() {
            @Override
            public void onResponse(HttpRequest request, HttpResponse response) {
                if (JsonUtils.isNull(response)) {
                    SdkContext.getInstance().getLogger().debug(TAG, "http response is null");
                    triggerFetch(SettingsService.this);
                    return;
                }
                try {
                    HttpBody body = response.getBody();
                    if (JsonUtils.isNull(body)) {
                        triggerFetch(SettingsService.this);
                        return;
                    }
                    String result = body.getContent();
                    if (JsonUtils.isEmpty(result)) {
                        triggerFetch(SettingsService.this);
                        return;
                    }
                    SdkContext.getInstance().getLogger().info(TAG, "get setting response------:" + result);

                    try {
                        JSONObject resultObj = new JSONObject(result);
                        // Only an object under data is stored; if data is missing or not an
                        // object, setting_data is left unchanged and the next fetch is scheduled.
                        JSONObject settings = resultObj.optJSONObject("data");
                        if (JsonUtils.isNull(settings)) {
                            triggerFetch(SettingsService.this);
                            return;
                        }

                        LocalStore.putString("setting_data", settings.toString());
                        // SettingsManager.reload is called only after setting_data has been
                        // written.
                        SettingsManager.reload();
                        // A successful fetch is rescheduled the same way as a failure, so settings
                        // refresh once per clamped interval.
                        triggerFetch(SettingsService.this);

                    } catch (JSONException e) {
                        SdkContext.getInstance().getLogger().error(e);
                        triggerFetch(SettingsService.this);
                    }

                } catch (Exception e) {
                    SdkContext.getInstance().getLogger().error(e);
                    triggerFetch(SettingsService.this);
                }
            }

            @Override
            public void onFailure(HttpRequest request, HttpResponse response) {
                // Transport failures are not retried sooner; they wait the same clamped interval.
                triggerFetch(SettingsService.this);
            }
        });
    }

    public static void triggerFetch(SettingsService service) {
        service.scheduleNextFetch();
    }

    public final void scheduleNextFetch() {
        // Config values are in seconds and are converted to ms. With default bounds, an interval
        // of 600 gives 600000, which is below 1800000, so the delay becomes 30 minutes. An
        // interval of 0 also becomes 30 minutes, and 100000 gives 100000000, which is cut to
        // 86400000.
        long delay = SdkContext.getInstance().getConfig().settingInterval * 1000L;
        long minInterval = SdkContext.getInstance().getConfig().settingMinInterval;
        minInterval = minInterval <= 0 ? MIN_INTERVAL_MS : minInterval * 1000;
        long maxInterval = SdkContext.getInstance().getConfig().settingMaxInterval;
        maxInterval = maxInterval <= 0 ? MAX_INTERVAL_MS : maxInterval * 1000;

        // The minimum is checked first, so if a configured minimum exceeds the maximum, the
        // minimum wins.
        if (delay < minInterval) {
            delay = minInterval;
        } else if (delay > maxInterval) {
            delay = maxInterval;
        }

        if (JsonUtils.isNotNull(timer)) {
            timer.schedule(new FetchTask(selfRef), delay);
        }
    }

    /**
     * Timer task that resolves the service from the weak reference once, at construction, and runs
     * fetchSettings later.
     */
    public static class FetchTask extends TimerTask {

        public WeakReference<SettingsService> serviceRef;
        public SettingsService service;

        public FetchTask(WeakReference<SettingsService> serviceRef) {
            this.serviceRef = serviceRef;
            if (JsonUtils.isNotNull(serviceRef)) {
                try {
                    this.service = serviceRef.get();
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void run() {
            // If the reference was already cleared, nothing runs and the refresh cycle ends.
            if (JsonUtils.isNotNull(service)) {
                service.fetchSettings();
            }
        }
    }

}
