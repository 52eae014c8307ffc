/*
 * Receives the outcome of one HTTP remote-config request made for a ConfigCallback and turns it
 * into a parsed result or a cached fallback. onResponse records timing on the shared
 * RemoteConfigService. It then checks response, body, JSON, the "data" object and
 * "_combination_id" in turn, and falls back to loadCachedResult at the first gap. A complete
 * payload goes to service.handleResponse. onFailure either gives up or queues a RetryTask on the
 * service's single-thread executor, which re-runs the whole fetch; the service's retryCount is the
 * only retry state.
 */
package remoteconfig;

import android.os.SystemClock;

import sdk.solarengine.SdkContext;

import http.HttpBody;
import http.HttpRequest;
import http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

import helper.EventLogger;

import config.ConfigCallback;

public class HttpCallback implements http.HttpCallback {
    public final ConfigCallback callback;
    public final String key;
    public final RemoteConfigService service;

    public HttpCallback(RemoteConfigService service, ConfigCallback callback, String key) {
        this.service = service;
        this.callback  = callback;
        this.key = key;
    }

    @Override
    public void onResponse(HttpRequest request, HttpResponse response) {
        // Set before any check, so the report splits request and response durations at arrival
        // even when the payload is unusable.
        service.responseTime = SystemClock.elapsedRealtime();
        // On this path configTime comes from the request; the TCP path sets it when the request is
        // sent.
        if (JsonUtils.isNotNull(request))
            service.configTime = request.getConfigTimestamp();

        if (JsonUtils.isNull(response)) {
            service.loadCachedResult(callback,key);
            SdkContext.getInstance().getLogger().logDebug(RemoteConfigService.TAG, "http response is null");
            return;
        }
        try {
            HttpBody body = response.getBody();

            if (JsonUtils.isNull(body)) {
                service.loadCachedResult(callback,key);
                return;
            }

            String input = body.getContent();
            if (JsonUtils.isEmpty(input)) {
                service.loadCachedResult(callback,key);
                return;
            }


            SdkContext.getInstance().getLogger().logInfo(RemoteConfigService.TAG, "get remote config response------:" + input);
            try {
                JSONObject resultData = new JSONObject(input);
                JSONObject data = resultData.optJSONObject("data");
                if (JsonUtils.isNull(data)) {
                    service.loadCachedResult(callback,key);
                    return;
                }
                String combinationId = data.optString("_combination_id");
                if (JsonUtils.isEmpty(combinationId)) {
                    service.loadCachedResult(callback,key);
                    return;
                }

                service.handleResponse(data,combinationId,key,callback);
            } catch (JSONException e) {
                service.loadCachedResult(callback,key);
                SdkContext.getInstance().getLogger().logException(e);
            }
        } catch (Exception e) {
            service.loadCachedResult(callback,key);
            SdkContext.getInstance().getLogger().logException(e);
            EventLogger.logError(20005, e.toString(), null, RemoteConfigService.TAG, "startFetchRemoteConfig" + "(" + key + ")", 0);
        }
    }

    @Override
    public void onFailure(HttpRequest request, HttpResponse response) {
        int maxRetry = SdkContext.getInstance().getConfig().maxRetryCount;
        // A configured maximum of 0 or below becomes 2.
        maxRetry = maxRetry > 0 ? maxRetry : 2;

        // Trace with maxRetry 2: the first two failures see retryCount 0 and 1 and retry, and the
        // third sees 2 and gives up, so three requests are sent. loadCachedResult runs before the
        // reset, so the report gets retryCount 2 and records one retry.
        if (service.retryCount >= maxRetry) {
            service.responseTime = SystemClock.elapsedRealtime();
            String errorMessage = HttpResponse.getErrorMessage(response);
            service.errorMessage = errorMessage;
            service.loadCachedResult(callback,key);
            service.retryCount = 0;

            EventLogger.logError(20003, JsonUtils.isNull(response) ? errorMessage : response.getErrorDetail(), null, RemoteConfigService.TAG, "onFailed" + "(" + key + ")", maxRetry);
            SdkContext.getInstance().getLogger().logDebug(RemoteConfigService.TAG, errorMessage);
        } else {
            service.reportExecutor.submit(new RetryTask(this));
        }
    }

}
