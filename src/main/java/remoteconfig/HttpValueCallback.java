/*
 * Handles the outcome of one HTTP remote-config request made for a typed ResultCallback that
 * carries a default value. It checks the same chain as the ConfigCallback handler (response, body,
 * JSON, "data", "_combination_id"), and at the first gap it falls back to loadCachedValue with the
 * default. A complete payload is persisted and resolved here rather than in
 * service.handleResponse. The raw data and combination id go to LocalStore and the params go to
 * the service. Group ids come from the stored reply, and the key selects loadAllParams or
 * loadParamValue. Failures retry through RetryValueTask under the same retryCount limit as the
 * ConfigCallback handler.
 */
package remoteconfig;

import android.os.SystemClock;

import params.RemoteParamParser;

import sdk.solarengine.SdkContext;

import model.RemoteParam;

import java.util.List;

import http.HttpBody;
import http.HttpRequest;
import http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

import helper.EventLogger;
import helper.LocalStore;

import config.ResultCallback;

public class HttpValueCallback implements http.HttpCallback {
    public final ResultCallback callback;
    public final String key;
    /**
     * The default passed to the cache and parameter lookups, and carried into each retry.
     */
    public final Object value;
    public final RemoteConfigService service;

    public HttpValueCallback(RemoteConfigService service, ResultCallback callback, String key, Object value) {
        this.service = service;
        this.callback  = callback;
        this.key = key;
        this.value = value;
    }

    @Override
    public void onResponse(HttpRequest request, HttpResponse response) {
        // configTime is not read from the request here, so it keeps the value the dispatching
        // fetch left.
        service.responseTime = SystemClock.elapsedRealtime();
        if (JsonUtils.isNull(response)) {
            service.loadCachedValue(callback,key,value);
            SdkContext.getInstance().getLogger().logDebug(RemoteConfigService.TAG, "http response is null");
            return;
        }
        try {
            HttpBody body = response.getBody();

            if (JsonUtils.isNull(body)) {
                service.loadCachedValue(callback,key,value);
                return;
            }

            String input = body.getContent();
            if (JsonUtils.isEmpty(input)) {
                service.loadCachedValue(callback,key,value);
                return;
            }


            SdkContext.getInstance().getLogger().logInfo(RemoteConfigService.TAG, "get remote config response------:" + input);
            try {
                JSONObject resultData = new JSONObject(input);
                JSONObject data = resultData.optJSONObject("data");
                if (JsonUtils.isNull(data)) {
                    service.loadCachedValue(callback,key, value);
                    return;
                }
                String combinationId = data.optString("_combination_id");
                if (JsonUtils.isEmpty(combinationId)) {
                    service.loadCachedValue(callback,key, value);
                    return;
                }

                List<RemoteParam> remoteParams = RemoteParamParser.parse(data);
                JSONArray params = data.optJSONArray("params");
                // The raw payload is cached only when its params array is non-empty, so a reply
                // without params leaves the previous cache in place.
                if (JsonUtils.isNotNull(params) && params.length() > 0)
                    LocalStore.putString("reciever_result", data.toString());

                LocalStore.putString("combination_id", combinationId);

                if (remoteParams.size() > 0) {
                    service.saveRemoteParams(remoteParams);
                }

                // Read back after the write above. It holds this reply if it had params, or else
                // the last reply that did, and group ids are derived from it.
                String cache = LocalStore.getString("reciever_result", "");
                if (JsonUtils.isNotEmpty(cache)) {
                    // If this cached text fails to parse, the JSONException handler delivers the
                    // cached value, after the new data has already been stored.
                    JSONObject cachedRsp = new JSONObject(cache);
                    List<RemoteParam> cachedParams = RemoteParamParser.parse(cachedRsp);
                    if (cachedParams.size() > 0)
                        service.saveGroupIds(cachedParams);
                }

                // With an empty key or a null callback the data is still stored, but nothing is
                // delivered.
                if (JsonUtils.isNotEmpty(key) && JsonUtils.isNotNull(callback)) {
                    // This reserved key asks for every parameter at once instead of a single
                    // value.
                    if (key.equals("se_param_key_fetch_all"))
                        service.loadAllParams(value,callback);
                    else
                        service.loadParamValue(key, value, callback, remoteParams);
                }
            } catch (JSONException e) {
                service.loadCachedValue(callback,key, value);
                SdkContext.getInstance().getLogger().logException(e);
            }
        } catch (Exception e) {
            service.loadCachedValue(callback,key, value);
            SdkContext.getInstance().getLogger().logException(e);
            EventLogger.logError(20005, e.toString(), null, RemoteConfigService.TAG, "startFetchRemoteConfig" + "(" + key + ")", 0);
        }
    }

    @Override
    public void onFailure(HttpRequest request, HttpResponse response) {
        int maxRetry = SdkContext.getInstance().getConfig().maxRetryCount;
        // The limit is the same as in the ConfigCallback handler: 0 or below means 2, which allows
        // up to three requests before the cache fallback.
        maxRetry = maxRetry > 0 ? maxRetry : 2;

        if (service.retryCount >= maxRetry) {
            service.responseTime = SystemClock.elapsedRealtime();
            String errorMessage = HttpResponse.getErrorMessage(response);
            service.errorMessage = errorMessage;
            service.loadCachedValue(callback,key,value);
            service.retryCount = 0;

            EventLogger.logError(20003, JsonUtils.isNull(response) ? errorMessage : response.getErrorDetail(), null, RemoteConfigService.TAG, "onFailed" + "(" + key + ")", maxRetry);
            SdkContext.getInstance().getLogger().logDebug(RemoteConfigService.TAG, errorMessage);
        } else {
            service.reportExecutor.submit(new RetryValueTask(this));
        }
    }

}
