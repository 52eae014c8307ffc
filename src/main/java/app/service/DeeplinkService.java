/*
 * Requests a deferred deeplink once and blocks the calling thread until the HTTP callback signals
 * completion through a single-count latch. requestDeeplink builds the body, sends it and waits.
 * onResponse parses the reply and either reports an error code through finishRequest or passes the
 * JSON to handleResponse, which maps status and sedp_status to onSuccess or an error code. Each
 * outcome also records a duration on the deeplink tracker: the measured latency for a parsed
 * reply, -1 for unusable responses and -2 for transport failures.
 */
package app.service;

import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;
import util.DeeplinkRequestBuilder;
import helper.LocalStore;

import util.NetworkUtils;

import sdk.core.DeeplinkCallback;
import sdk.solarengine.SdkContext;

import http.HttpBody;
import http.HttpCallback;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;

public class DeeplinkService extends BaseService {

    /**
     * Recreated on every request; the caller's thread waits on it until a callback path counts it
     * down.
     */
    public CountDownLatch latch;
    /**
     * Read from the SDK context at request time and possibly null, so every use is null-checked.
     */
    public DeeplinkCallback callback;

    @Override
    public boolean isNetworkAvailable() {
        final Context context = SdkContext.getInstance().getContext();
        return NetworkUtils.isNetworkAvailable(context);
    }

    public void requestDeeplink() {
        Pair<JSONObject, String> body = DeeplinkRequestBuilder.build();
        // Without a built body nothing is sent, and the method returns without blocking or
        // notifying the callback.
        if (JsonUtils.isNull(body)) {
            return;
        }

        SdkContext.getInstance().getLogger().debug("SolarEngineSDK.GetSettingService", "body:" + body.first.toString());

        final String url = ReportUrls.getDeeplinkUrl();
        // Uses a fixed 1000 timeout rather than a configured one, and strips newlines from the
        // body.
        HttpRequest request = HttpRequest.create()
                .setHeader(body.second)
                .setUrl(url)
                .setTimeout(1000)
                .setBody(body.first.toString()
                .replaceAll("\n", ""));

        if (JsonUtils.isNull(request)) {
            return;
        }

        // Created before execute so that whichever thread delivers the callback finds it ready.
        latch = new CountDownLatch(1);
        callback = SdkContext.getInstance().getDeeplinkCallback();

        // Start time for the latency that handleResponse records.
        final long timestamp = SystemClock.elapsedRealtime();
        HttpClient.getInstance().execute(request, new HttpCallback() {
            @Override
            public void onResponse(HttpRequest request, HttpResponse response) {
                if (JsonUtils.isNull(response)) {
                    finishRequest(latch, callback, 1106);
                    return;
                }
                try {
                    HttpBody body = response.getBody();
                    if (JsonUtils.isNull(body)) {
                        finishRequest(latch, callback, 1106);
                        return;
                    }

                    String result = body.getContent();
                    if (JsonUtils.isEmpty(result)) {
                        finishRequest(latch, callback, 1106);
                        return;
                    }

                    SdkContext.getInstance().getLogger().info("SolarEngineSDK.GetSettingService", "get delayDeeplink response------:" + result);

                    JSONObject resultObj;
                    try {
                        resultObj = new JSONObject(result);
                    } catch (JSONException e) {
                        finishRequest(latch, callback, 1101);
                        return;
                    }

                    // handleResponse does not touch the latch; the finally block releases the
                    // waiting thread on this path and on every other path. Extra countDown calls
                    // on an already released latch have no effect.
                    handleResponse(resultObj, callback, timestamp);

                } catch (Exception e) {
                    finishRequest(latch, callback, 1101);
                    SdkContext.getInstance().getLogger().error(e);
                } finally {
                    latch.countDown();
                }
            }

            @Override
            public void onFailure(HttpRequest request, HttpResponse response) {
                // Releases the waiting caller before reporting 1102.
                latch.countDown();
                if (JsonUtils.isNotNull(callback)) {
                    callback.onFail(1102);
                }
                SdkContext.getInstance().getDeeplinkTracker().setDuration(-2L);
            }
        });

        try {
            // Blocks until a callback runs; if interrupted, the error is logged and the method
            // returns without waiting further.
            latch.await();
        } catch (InterruptedException e) {
            SdkContext.getInstance().getLogger().error(e);
        }
    }

    /**
     * Reports errorCode to the callback, releases the latch if present and marks the duration as
     * -1.
     */
    public final void finishRequest(CountDownLatch latch, DeeplinkCallback callback, int errorCode) {
        if (JsonUtils.isNotNull(callback)) {
            callback.onFail(errorCode);
        }
        if (JsonUtils.isNotNull(latch)) {
            latch.countDown();
        }
        SdkContext.getInstance().getDeeplinkTracker().setDuration(-1L);
    }

    public final void handleResponse(JSONObject resultObj, DeeplinkCallback callback, long timestamp) {
        if (JsonUtils.isNull(resultObj)) {
            return;
        }

        // Duration is recorded for every parsed reply before the status is inspected.
        SdkContext.getInstance().getDeeplinkTracker().setDuration(SystemClock.elapsedRealtime() - timestamp);
        String sedpStatus = resultObj.optString("sedp_status");

        int status = resultObj.optInt("status");
        // A missing status reads as 0. Status 0 succeeds only when sedp_status is exactly "true"
        // and data is an object; otherwise it reports 1106.
        if (status == 0) {
            if (JsonUtils.isEmpty(sedpStatus)) {
                if (JsonUtils.isNotNull(callback)) {
                    callback.onFail(1106);
                }
            } else {
                if (sedpStatus.equals("true")) {
                    JSONObject data = resultObj.optJSONObject("data");
                    if (JsonUtils.isNotNull(data)) {
                        if (JsonUtils.isNotNull(callback)) {
                            callback.onSuccess(data);
                        }
                        // A non-empty turl_id is stored both on the user identity and in
                        // LocalStore, after the callback has run.
                        String turlId = data.optString("turl_id");
                        if(JsonUtils.isNotEmpty(turlId)) {
                            SdkContext.getInstance().getUserIdentity().setTurlId(turlId);
                            LocalStore.putString("turl_id", turlId);
                        }
                    } else if (JsonUtils.isNotNull(callback)) {
                        callback.onFail(1106);
                    }
                } else {
                    if (JsonUtils.isNotNull(callback)) {
                        callback.onFail(1106);
                    }
                }
            }
        } else {
            // Non-zero statuses report 1105 for 100 and 1104 for 500 or any other value; for
            // example, 404 yields 1104.
            switch (status) {
                case 100:
                    if (JsonUtils.isNotNull(callback)) {
                        callback.onFail(1105);
                    }
                    break;
                case 500:
                    if (JsonUtils.isNotNull(callback)) {
                        callback.onFail(1104);
                    }
                    break;
                default:
                    if (JsonUtils.isNotNull(callback)) {
                        callback.onFail(1104);
                    }
                    break;
            }
        }
    }


}
