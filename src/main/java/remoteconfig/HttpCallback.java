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

/**
 * HTTP listener for ConfigCallback fetches. Unusable replies fall back to the cache, and limited
 * retries go through RetryTask.
 */
public class HttpCallback implements http.HttpCallback {
    public final ConfigCallback callback;
    public final String key;
    public final RemoteConfigService outer;

    public HttpCallback(RemoteConfigService outer, ConfigCallback callback, String key) {
        this.outer = outer;
        this.callback  = callback;
        this.key = key;
    }

    @Override
    public void onResponse(HttpRequest request, HttpResponse response) {
        this.outer.responseTime = SystemClock.elapsedRealtime();
        // For HTTP, configTime comes from the request instead of being computed in
        // fetchRemoteConfig.
        if (JsonUtils.isNotNull(request))
            outer.configTime = request.getConfigTimestamp();

        if (JsonUtils.isNull(response)) {
            outer.loadCachedResult(callback,key);
            SdkContext.getInstance().getLogger().logDebug(outer.TAG, "http response is null");
            return;
        }
        try {
            HttpBody body = response.getBody();

            if (JsonUtils.isNull(body)) {
                outer.loadCachedResult(callback,key);
                return;
            }

            String input = body.getContent();
            if (JsonUtils.isEmpty(input)) {
                outer.loadCachedResult(callback,key);
                return;
            }


            SdkContext.getInstance().getLogger().logInfo(outer.TAG, "get remote config response------:" + input);
            try {
                JSONObject resultData = new JSONObject(input);
                JSONObject data = resultData.optJSONObject("data");
                if (JsonUtils.isNull(data)) {
                    outer.loadCachedResult(callback,key);
                    return;
                }
                String combinationId = data.optString("_combination_id");
                if (JsonUtils.isEmpty(combinationId)) {
                    outer.loadCachedResult(callback,key);
                    return;
                }

                // A stored response that no longer parses throws a RuntimeException here. The
                // outer catch turns it into a cache fallback.
                outer.handleResponse(data,combinationId,key,callback);
            } catch (JSONException e) {
                outer.loadCachedResult(callback,key);
                SdkContext.getInstance().getLogger().logException(e);
            }
        } catch (Exception e) {
            outer.loadCachedResult(callback,key);
            SdkContext.getInstance().getLogger().logException(e);
            EventLogger.logError(20005, e.toString(), null, "SolarEngineSDK.GetRemoteConfigService", "startFetchRemoteConfig" + "(" + key + ")", 0);
        }
    }

    @Override
    public void onFailure(HttpRequest request, HttpResponse response) {
        int maxRetry = SdkContext.getInstance().getConfig().maxRetryCount;
        // A configured value of 0 or below means 2 retries, giving three attempts in total.
        maxRetry = maxRetry > 0 ? maxRetry : 2;

        if (outer.retryCount >= maxRetry) {
            outer.responseTime = SystemClock.elapsedRealtime();
            String errorMessage = HttpResponse.getErrorMessage(response);
            outer.errorMessage = errorMessage;
            outer.loadCachedResult(callback,key);
            // Reset so the next independent fetch starts counting from zero.
            outer.retryCount = 0;

            EventLogger.logError(20003, JsonUtils.isNull(response) ? errorMessage : response.getErrorDetail(), null, outer.TAG, "onFailed" + "(" + key + ")", maxRetry);
            SdkContext.getInstance().getLogger().logDebug(outer.TAG, errorMessage);
        } else {
            outer.reportExecutor.submit(new RetryTask(this));
        }
    }

}
