/*
 * Fetches remote configuration parameters over TCP or HTTP, caches them, and hands one parameter,
 * or all of them, to a caller's callback, reporting the timing and outcome of the fetch.
 * fetchRemoteConfig (for ConfigCallback) and fetchConfig (for a typed ResultCallback with a
 * default) run the same steps. Each resets the timing fields and answers from cache when offline.
 * Otherwise it builds the body, chooses TCP when it is enabled and still marked available, and
 * sends the request. Replies are parsed, stored in LocalStore and EventManager, and resolved to a
 * value; most dead ends go to loadCachedResult or loadCachedValue. Timing, error and retry fields
 * are instance state shared by every fetch on the service, and reportResult turns them into a
 * ReportInfo.
 */
package remoteconfig;

import android.os.SystemClock;

import params.RemoteParamParser;
import params.RequestBodyBuilder;

import sdk.solarengine.SdkContext;

import com.reyun.solar.engine.net.socket.CommonError;

import model.RemoteParam;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import http.HttpClient;
import http.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

import helper.HeaderProvider;
import helper.LocalStore;
import util.NetworkUtils;

import config.ConfigCallback;
import config.ConfigManager;
import config.ConfigState;
import config.ResultCallback;

import app.service.BaseService;

import report.ReportInfo;

import tcp.TcpCallback;
import tcp.TcpClient;
import tcp.TcpResponse;

import event.EventManager;

public final class RemoteConfigService extends BaseService {
    public static final String TAG = "SolarEngineSDK.GetRemoteConfigService";
    /**
     * Retries made by the current HTTP fetch. The retry tasks increment it, and it is reset to 0
     * only when a failure handler gives up.
     */
    public volatile int retryCount = 0;
    /**
     * These timestamps come from SystemClock.elapsedRealtime in ms. For requestTime and
     * responseTime, 0 means the stage was not reached, and fillReportInfo relies on that.
     */
    public long startTime = 0;
    public long requestTime = 0;
    public long responseTime = 0;
    public long endTime = 0;
    /**
     * Replaced at the start of each fetch and filled in by fillReportInfo just before it is
     * reported.
     */
    public ReportInfo requestInfo;
    public int errorCode = -1;
    public String errorMessage = "";
    /**
     * The config timestamp of the latest request, copied into the report.
     */
    public long configTime;
    /**
     * Counts TCP errors across fetches; once it passes 2, the TCP path is switched off for later
     * fetches.
     */
    public int failCount = 0;
    public long lastSuccessTime = 0;
    /**
     * Has one worker thread, so retries queued here run one after another in submission order.
     */
    public final ExecutorService reportExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "SE_REMOTE_CONFIG_REPORT");
        }
    });

    @Override
    public boolean isNetworkAvailable() {
        // When this returns false, both fetch entry points skip the network and answer from cache.
        return NetworkUtils.isNetworkAvailable(SdkContext.getInstance().getContext());
    }

    /**
     * TCP 拉取远程参数
     *
     * @param host 主机
     * @param timeOutMs 超时时间
     * @param body 请求体
     * @param callback 回调
     * @param key 参数键
     */
    public final void fetchByTcp(String host, int timeOutMs, JSONObject body, final ConfigCallback callback, final String key) {
        // An empty host or a null body returns at once, with neither a callback nor a cache
        // fallback.
        if (JsonUtils.isEmpty(host) || JsonUtils.isNull(body))
            return;
        // The TCP payload wraps the JSON body in an envelope; see buildRequestBody.
        String data = buildRequestBody(body);

        // Port 80 is fixed, and the timeout arrives from fetchRemoteConfig already in
        // milliseconds.
        TcpClient.getInstance().send(host, 80, timeOutMs, data, false, new TcpCallback() {
            @Override
            public void onResponse(TcpResponse response) {
                // Recorded before the payload is checked, so a malformed reply still splits the
                // timing at arrival.
                responseTime = SystemClock.elapsedRealtime();
                if (response != null && response.data != null) {
                    String respContent = response.data.toString();
                    if (JsonUtils.isNotEmpty(respContent)) {
                        SdkContext.getInstance().getLogger().logDebug(TAG, "tcp get remote config response:" + respContent);

                        try {
                            JSONObject resultData = new JSONObject(respContent);
                            JSONObject dataObject = resultData.optJSONObject("data");
                            if (JsonUtils.isNull(dataObject)) {
                                loadCachedResult(callback, key);
                                SdkContext.getInstance().getLogger().logDebug(TAG, "data object is null");
                                return;
                            }
                            String combinationId = dataObject.optString("_combination_id");
                            if (JsonUtils.isEmpty(combinationId)) {
                                loadCachedResult(callback, key);
                                SdkContext.getInstance().getLogger().logDebug(TAG, "combinationid is empty");
                                return;
                            }
                            // A complete reply is stored and resolved by handleResponse, which
                            // also calls back.
                            handleResponse(dataObject,combinationId,key,callback);
                            return;
                        } catch (JSONException e) {
                            loadCachedResult(callback, key);
                            SdkContext.getInstance().getLogger().logDebug(TAG, e.getMessage());
                            return;
                        }
                    }

                    SdkContext.getInstance().getLogger().logDebug(TAG, "body result is empty");
                    loadCachedResult(callback, key);
                    return;
                }

                loadCachedResult(callback, key);
                SdkContext.getInstance().getLogger().logDebug(TAG, "tcp response is null!");
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSent() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(CommonError error) {
                SdkContext.getInstance().getLogger().logDebug(TAG, "tcp get remote config error:" + error.errorCode + "," + error.networkResponse);
                // TCP errors go through handleFailure instead of the retryCount limit used for
                // HTTP.
                handleFailure();
            }

            @Override
            public void onConnected() {
            }

            @Override
            public void onProgress(long current, long total) {
            }

            @Override
            public void onFinish() {
            }

            // Locks the service, so the errors of overlapping fetches are counted one at a time.
            // The re-fetch re-checks tcpAvailable: errors one and two retry over TCP, and the
            // third (failCount 3 > 2) switches the retry to HTTP.
            public final void handleFailure(){
                synchronized (RemoteConfigService.this) {
                    failCount++;
                    if (failCount > 2)
                    {
                        ConfigState.getInstance().tcpAvailable = false;
                    }
                    fetchRemoteConfig(key, callback);
                }
            }
        });
    }

    /**
     * Typed counterpart of fetchByTcp. The envelope, port and error counting are the same, but the
     * reply is stored and resolved here, and every fallback passes the default value.
     */
    public final <V> void fetchByTcpWithValue(String host, int timeOutMs,  JSONObject body, final ResultCallback<V> callback, final String key, final V defaultValue) {
        if (JsonUtils.isEmpty(host) || JsonUtils.isNull(body))
            return;
        String data = buildRequestBody(body);

        TcpClient.getInstance().send(host, 80, timeOutMs, data, false, new TcpCallback() {
            @Override
            public void onResponse(TcpResponse response) {
                responseTime = SystemClock.elapsedRealtime();
                if (response != null && response.data != null) {
                    String respContent = response.data.toString();
                    if (JsonUtils.isNotEmpty(respContent)) {
                        SdkContext.getInstance().getLogger().logDebug(TAG, "tcp get remote config response:" + respContent);

                        try {
                            JSONObject resultData = new JSONObject(respContent);
                            JSONObject dataObject = resultData.optJSONObject("data");
                            if (JsonUtils.isNull(dataObject)) {
                                loadCachedValue(callback, key, defaultValue);
                                SdkContext.getInstance().getLogger().logDebug(TAG, "data object is null");
                                return;
                            }
                            String combinationId = dataObject.optString("_combination_id");
                            if (JsonUtils.isEmpty(combinationId)) {
                                loadCachedValue(callback, key, defaultValue);
                                SdkContext.getInstance().getLogger().logDebug(TAG, "combinationid is empty");
                                return;
                            }

                            // These are the same store-then-resolve steps as handleResponse. The
                            // difference is that a cached payload that fails to parse lands in the
                            // JSONException handler below.
                            List<RemoteParam> remoteParams = RemoteParamParser.parse(dataObject);
                            JSONArray params = dataObject.optJSONArray("params");
                            if (JsonUtils.isNotNull(params) && params.length() > 0)
                                LocalStore.putString("reciever_result", dataObject.toString());

                            LocalStore.putString("combination_id", combinationId);

                            if (remoteParams.size() > 0) {
                                saveRemoteParams(remoteParams);
                            }

                            String cache = LocalStore.getString("reciever_result", "");
                            if (JsonUtils.isNotEmpty(cache)) {
                                List<RemoteParam> cachedRsp = RemoteParamParser.parse(new JSONObject(cache));
                                if (cachedRsp.size() > 0) {
                                    saveGroupIds(cachedRsp);
                                }
                            }

                            if (JsonUtils.isNotEmpty(key) && JsonUtils.isNotNull(callback)) {
                                // The reserved fetch-all key returns every parameter through
                                // loadAllParams.
                                if (key.equals("se_param_key_fetch_all"))
                                    loadAllParams(defaultValue,callback);
                                else
                                    loadParamValue(key, defaultValue, callback, remoteParams);
                            }
                            return;
                        } catch (JSONException e) {
                            loadCachedValue(callback, key, defaultValue);
                            SdkContext.getInstance().getLogger().logDebug(TAG, e.getMessage());
                            return;
                        }
                    }

                    SdkContext.getInstance().getLogger().logDebug(TAG, "body result is empty");
                    loadCachedValue(callback, key, defaultValue);
                    return;
                }

                loadCachedValue(callback, key, defaultValue);
                SdkContext.getInstance().getLogger().logDebug(TAG, "tcp response is null!");
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSent() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(CommonError error) {
                SdkContext.getInstance().getLogger().logDebug(TAG, "tcp get remote config error:" + error.errorCode + "," + error.networkResponse);
                handleFailure();
            }

            @Override
            public void onConnected() {
            }

            @Override
            public void onProgress(long current, long total) {
            }

            @Override
            public void onFinish() {
            }


            // Counts the error under the service lock, as the ConfigCallback variant does. It then
            // re-runs fetchConfig on this callback's thread while still holding the lock.
            public final void handleFailure(){
                synchronized (RemoteConfigService.this) {
                    failCount++;
                    if (failCount > 2)
                    {
                        ConfigState.getInstance().tcpAvailable = false;
                    }
                    fetchConfig(key,defaultValue,callback);
                }
            }
        });
    }


    /**
     * HTTP path for ConfigCallback callers; HttpCallback handles the reply and any retries.
     */
    public final void fetchByHttp(String url, int timeOutMs, JSONObject body, final ConfigCallback callback, final String key) {
        if (JsonUtils.isEmpty(url) || JsonUtils.isNull(body))
            return;

        HttpRequest request = HttpRequest.create()
                .setUrl(url)
                .setTimeout(timeOutMs)
                .setRequestTime(SystemClock.elapsedRealtime())
                .setBody(body.toString().replaceAll("\n", ""));
        // If building the request yields null, the call falls back to cache instead of queueing a
        // request.
        if (JsonUtils.isNull(request)) {
            loadCachedResult(callback, key);
            SdkContext.getInstance().getLogger().logDebug(TAG, "rc request create failed");
            return;
        }

        HttpClient.getInstance().enqueue(request, new HttpCallback(this, callback,key));
    }

    /**
     * Typed counterpart of fetchByHttp; HttpValueCallback carries the default value into the reply
     * handling and any retries.
     */
    public final <V> void fetchByHttpWithValue(String url,  int timeOutMs, JSONObject body, final ResultCallback<V> callback, final String key, final V defaultValue) {
        if (JsonUtils.isEmpty(url) || JsonUtils.isNull(body))
            return;

        HttpRequest request = HttpRequest.create()
                .setUrl(url)
                .setTimeout(timeOutMs)
                .setRequestTime(SystemClock.elapsedRealtime())
                .setBody(body.toString().replaceAll("\n", ""));
        if (JsonUtils.isNull(request)) {
            loadCachedValue(callback, key, defaultValue);
            SdkContext.getInstance().getLogger().logDebug(TAG, "rc request create failed");
            return;
        }

        HttpClient.getInstance().enqueue(request, new HttpValueCallback(this, callback , key, defaultValue));
    }



    /**
     * Wraps the request body for the TCP transport. For example, body {"a":1} gives {"URI":<HTTP
     * URL>,"Method":"post","Data":"{\"a\":1}"}, where Data is a string, not a nested object. URI
     * is left out when UrlProvider returns an empty URL, and Data is left out when the body is
     * empty.
     */
    public final String buildRequestBody(JSONObject body) {
        try {
            JSONObject rest = new JSONObject();
            try {
                String uri = UrlProvider.getHttpUrl();
                if (JsonUtils.isNotEmpty(uri))
                    rest.put("URI", uri);
                rest.put("Method", "post");
                String data = "";
                if (JsonUtils.isNotNull(body) && body.length() > 0)
                    data = body.toString();
                if (JsonUtils.isNotEmpty(data))
                    rest.put("Data", data);
            } catch (Throwable e) {
                SdkContext.getInstance().getLogger().logDebug(TAG, e.getMessage());
            }
            return rest.toString();
        } catch (Throwable e) {
            SdkContext.getInstance().getLogger().logDebug(TAG, e.getMessage());
        }
        // Returns null only if serializing the envelope itself throws.
        return null;
    }

    /**
     * endTime is set here, so in the shown callers every reported duration ends just before the
     * value is handed to the callback.
     */
    public final void reportResult(String key, Object value) {
        endTime = SystemClock.elapsedRealtime();
        fillReportInfo(key, value);
        //上报
        RemoteParamParser.reportRequest(requestInfo);
    }

    /**
     * Worked timing: start 1000, request 1010, response 1300 and end 1305 give wait 10, request
     * 290, response 5 and total 305. Offline, requestTime and responseTime stay 0, so wait and
     * request are 0 and response equals the total. Each retry re-enters a fetch method that
     * restarts startTime, so the figures cover the last attempt.
     */
    public final void fillReportInfo(String key, Object value) {
        // Nothing is filled when requestInfo is null. The retry figure is retryCount minus one:
        // retryCount 0 or 1 reports 0, and 2 reports 1.
        if (JsonUtils.isNotNull(requestInfo)) {
            // 错误码
            requestInfo.errorCode = errorCode;
            // 错误信息描述
            requestInfo.errorMessage = errorMessage;
            // connection_id
            requestInfo.connectionId = ConfigState.getInstance().getConnectionId();
            // 重试次数
            requestInfo.retryCount = retryCount == 0 ? 0 : retryCount - 1;
            // 等待时间 开始 到 请求时间
            long waitT = requestTime == 0 ? 0 : requestTime - startTime;
            requestInfo.waitTime = waitT;
            // 请求时间 request到服务器时间
            requestInfo.requestDuration = responseTime == 0 ? 0 : responseTime - requestTime;
            //响应时间 服务器到 当次响应时间
            requestInfo.responseDuration = responseTime == 0 ? endTime - startTime : (endTime - responseTime);
            // 总时长
            requestInfo.totalDuration = endTime - startTime;
            // config_timestamp
            requestInfo.configTimestamp = configTime;
            // 客户端标签
            requestInfo.paramKey = key;
            // 参数值
            requestInfo.paramValue = value;
        }
    }

    // 内部重试函数
    public void retryFetchWithCallback(final String key, final ConfigCallback callback) {
        // Queues a new fetchRemoteConfig on reportExecutor. RetryTask calls this while running on
        // that same executor, so the new fetch starts only after the task has returned.
        if (JsonUtils.isNotNull(reportExecutor)) {
            reportExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    fetchRemoteConfig(key, callback);
                }
            });
        }
    }

    /**
     * Typed counterpart of retryFetchWithCallback, used by RetryValueTask.
     */
    public <V> void retryFetch(final String key, final V value, final ResultCallback<V> callback) {
        if (JsonUtils.isNotNull(reportExecutor)) {
            reportExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    fetchConfig(key, value, callback);
                }
            });
        }
    }

    // 主调用方法
    public final void fetchRemoteConfig(final String key, ConfigCallback callback) {
        // 初始化 requestInfo（ReportInfo 实例）
        requestInfo = new ReportInfo();

        // 开始计时
        startTime = SystemClock.elapsedRealtime();
        // Stages this fetch does not reach stay 0, not the last fetch's values.
        requestTime = 0;
        responseTime = 0;
        errorMessage = "";

        // 检查网络是否可用
        if (!isNetworkAvailable()) {
            // Offline, the fetch is answered from cache without a request, and the report shows
            // zero wait and zero request duration.
            loadCachedResult(callback, key);
            SdkContext.getInstance().getLogger().logDebug(TAG, "network is can not use");
            return;
        }

        // 构建请求体
        JSONObject body = RequestBodyBuilder.build();
        SdkContext.getInstance().getLogger().logDebug(TAG, "body:" + body.toString());

        // Taken after the body is built, so waitTime includes the network check and building the
        // body.
        requestTime = SystemClock.elapsedRealtime();

        String url;
        String httpUrl;
        // TCP needs both the config switch and the runtime flag. Three TCP errors clear the flag,
        // which sends this and later fetches over HTTP.
        boolean useTCP = SdkContext.getInstance().getConfig().tcpEnabled == 1 && ConfigState.getInstance().tcpAvailable;

        if (useTCP) {
            String tcpUrl = SdkContext.getInstance().getConfig().tcpUrl;
            url = JsonUtils.isNotEmpty(tcpUrl) ? tcpUrl : UrlProvider.getTcpUrl();
            // The TCP path fixes the config timestamp here; on the HTTP path HttpCallback copies
            // it from the request instead.
            configTime = HeaderProvider.getConfigTimestamp(url, requestTime);
            int tcpTimeOut = SdkContext.getInstance().getConfig().tcpTimeout;
            // Timeouts are configured in seconds. For example, tcpTimeout 5 gives 5000 ms, while 0
            // or less gives the 30 s default.
            int timeOut = tcpTimeOut > 0 ? tcpTimeOut * 1000 : 30 * 1000;

            requestInfo.protocol = "tcp";
            requestInfo.url = url;

            fetchByTcp(url, timeOut, body, callback, key);
        } else {
            httpUrl = SdkContext.getInstance().getConfig().baseUrl;
            // A configured base URL gets the config path appended; otherwise UrlProvider's HTTP
            // URL is used unchanged.
            url = JsonUtils.isNotEmpty(httpUrl) ? httpUrl + "/rule/config/get" : UrlProvider.getHttpUrl();
            final int httpTimeOut = SdkContext.getInstance().getConfig().httpTimeout;
            // The HTTP default is 60 s when httpTimeout is 0 or less.
            final int timeOut = httpTimeOut > 0 ? httpTimeOut * 1000 : 60 * 1000;

            requestInfo.protocol = "https";
            requestInfo.url = url;

            fetchByHttp(url, timeOut, body, callback, key);
        }
    }


    /**
     * Typed entry point that follows the same steps as fetchRemoteConfig, passing the default
     * value to each cache fallback and to the TCP and HTTP reply handlers.
     */
    public final <V> void  fetchConfig(final String key ,V value,  ResultCallback<V> callback) {
        // 初始化 requestInfo（ReportInfo 实例）
        requestInfo = new ReportInfo();

        //开始计时
        startTime = SystemClock.elapsedRealtime();
        // Cleared for the same reason as in fetchRemoteConfig.
        requestTime = 0;
        responseTime = 0;
        errorMessage = "";

        //网络检查
        if (!isNetworkAvailable()) {
            loadCachedValue(callback,key,value);
            SdkContext.getInstance().getLogger().logDebug(TAG, "network is can not use");
            return;
        }

        String url;
        String httpUrl;

        JSONObject body = RequestBodyBuilder.build();

        SdkContext.getInstance().getLogger().logDebug(TAG, "body:" + body.toString());

        requestTime = SystemClock.elapsedRealtime();

        if (SdkContext.getInstance().getConfig().tcpEnabled == 1 && ConfigState.getInstance().tcpAvailable) {
            String tcpUrl = SdkContext.getInstance().getConfig().tcpUrl;
            url = JsonUtils.isNotEmpty(tcpUrl) ? tcpUrl : UrlProvider.getTcpUrl();
            configTime = HeaderProvider.getConfigTimestamp(url, requestTime);
            int tcpTimeOut = SdkContext.getInstance().getConfig().tcpTimeout;
            final int timeOut = tcpTimeOut > 0 ? tcpTimeOut * 1000 : 30 * 1000;

            requestInfo.protocol = "tcp";
            requestInfo.url = url;

            fetchByTcpWithValue( url,  timeOut,  body,  callback, key,value);
        }else {
            httpUrl = SdkContext.getInstance().getConfig().baseUrl;
            url = JsonUtils.isNotEmpty(httpUrl) ? httpUrl + "/rule/config/get" : UrlProvider.getHttpUrl();
            final int httpTimeOut = SdkContext.getInstance().getConfig().httpTimeout;
            final int timeOut = httpTimeOut > 0 ? httpTimeOut * 1000 : 60 * 1000;

            requestInfo.protocol = "https";
            requestInfo.url = url;

            fetchByHttpWithValue( url, timeOut, body, callback,key,value);
        }
    }



    /**
     * Does nothing, and never calls back, when callback or key is missing. Otherwise it
     * reports the cached value and then delivers it, which may be null.
     */
    public final void loadCachedResult( ConfigCallback callback, String key)
    {
        if (JsonUtils.isNull(callback) || JsonUtils.isEmpty(key))
            return;

        Object cachedInstance = ConfigManager.getInstance().getCachedValue(key);
        // Reported before the callback, so the report's end time does not include the callback's
        // own work.
        reportResult(key, cachedInstance);
        callback.onResult(cachedInstance);
        return;
    }

    /**
     * Typed cache fallback. For the fetch-all key it delivers the whole cached parameter object,
     * or null if reading it throws, and does not call reportResult. For any other key it reports
     * the cached value or defaultValue, then delivers it.
     */
    public final <V> void loadCachedValue(ResultCallback<V> callback, String key, V defaultValue)
    {
        if (JsonUtils.isNull(callback) || JsonUtils.isEmpty(key))
            return;

        if (key.equals("se_param_key_fetch_all")) {
            JSONObject allCachedParams = null;
            try {
                allCachedParams = ConfigManager.getInstance().getAllCachedParams();
            }catch (Exception e)
            {
            }

            // The cast is unchecked, so a type mismatch shows up only where the caller uses the
            // value as V.
            callback.onResult((V) allCachedParams);
            return;
        }

        Object cachedInstance = ConfigManager.getInstance().getCachedValueOrDefault(key, defaultValue);
        reportResult(key, cachedInstance);

        callback.onResult((V) cachedInstance);
        return;
    }

    /**
     * Stores one complete reply and resolves key from it. Order matters: the raw data is written
     * before it is read back, so group ids come from this reply if it had params, or else from the
     * last reply that did. A cached payload that fails to parse is rethrown as a RuntimeException.
     */
    public final void handleResponse(JSONObject data,String combinationId,String key, ConfigCallback callback )
    {
        if (JsonUtils.isNull(data))
            return;

        List<RemoteParam> remoteParams = RemoteParamParser.parse(data);

        JSONArray params = data.optJSONArray("params");

        // A missing or empty params array leaves the previously cached reply untouched.
        if (JsonUtils.isNotNull(params) && params.length() > 0)
            LocalStore.putString("reciever_result", data.toString());

        // The combination id is stored even when the reply brings no params.
        LocalStore.putString("combination_id", combinationId);

        if (remoteParams.size() > 0) {
            saveRemoteParams(remoteParams);
        }

        String cache = LocalStore.getString("reciever_result", "");
        if (JsonUtils.isNotEmpty(cache)) {
            try {
                JSONObject cachedRsp = new JSONObject(cache);
                List<RemoteParam> cachedParams = RemoteParamParser.parse(cachedRsp);
                if (cachedParams.size() > 0)
                    saveGroupIds(cachedParams);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        // The value is resolved from the freshly parsed list, not from the cached reply.
        loadParamFromList(key, callback, remoteParams);

    }

    /**
     * Resolves key against one reply's params. An empty list, or a lookup that yields no value,
     * falls back to the cached value. The first entry with this key is reported and delivered if
     * its value is non-null. Exceptions are logged and no callback is made.
     */
    public final void loadParamFromList(String key, ConfigCallback callback, List<RemoteParam> remoteParams) {
        try {
            if (remoteParams.size() <= 0) {
                Object cachedInstance = ConfigManager.getInstance().getCachedValue(key);
                reportResult(key, cachedInstance);
                if (JsonUtils.isNotNull(callback)) {
                    callback.onResult(cachedInstance);
                }
                return;
            }

            Object paramVal = null;

            for (RemoteParam remoteParam : remoteParams) {
                if (!JsonUtils.isNotNull(remoteParam) || !remoteParam.key.equals(key))
                    continue;

                paramVal = ConfigManager.getInstance().getParamValue(remoteParam);
                if (JsonUtils.isNotNull(paramVal)) {
                    reportResult(key, paramVal);
                    if (JsonUtils.isNotNull(callback))
                        callback.onResult(paramVal);
                }
                // only the first entry with a matching key is used
                break;
            }

            // paramVal is still null here when no entry matched or the match had no value, so with
            // a non-null callback exactly one result is delivered on either path.
            if (JsonUtils.isNull(paramVal)) {
                Object cachedInstance = ConfigManager.getInstance().getCachedValue(key);
                reportResult(key, cachedInstance);
                if (JsonUtils.isNotNull(callback)) {
                    callback.onResult(cachedInstance);
                }
            }

        } catch (Exception e) {
            SdkContext.getInstance().getLogger().logException(e);
        }
    }

    /**
     * Returns silently on a null callback; otherwise it delivers ConfigManager's full parameter
     * set for the given default.
     */
    public final <V> void loadAllParams (V defaultValue, ResultCallback<V> callback)
    {
        if (JsonUtils.isNull(callback))
            return;

        Object allRemoteConfigValues = ConfigManager.getInstance().getAllParams(defaultValue);

        // Reported under the reserved fetch-all key, so the report matches the requested key.
        reportResult("se_param_key_fetch_all", allRemoteConfigValues);
        callback.onResult((V) allRemoteConfigValues);
    }


    /**
     * Typed counterpart of loadParamFromList. It passes defaultValue to each lookup and, on a
     * caught exception, delivers defaultValue instead of staying silent.
     */
    public final <V> void loadParamValue(String key, V defaultValue, ResultCallback<V> callback, List<RemoteParam> remoteParams) {
        try {
            if (remoteParams.size() <= 0) {
                Object cachedInstance = ConfigManager.getInstance().getCachedValueOrDefault(key, defaultValue);
                reportResult(key, cachedInstance);
                if (JsonUtils.isNotNull(callback)) {
                    callback.onResult((V) cachedInstance);
                }
                return;
            }

            Object paramVal = null;

            for (RemoteParam remoteParam : remoteParams) {
                if (!JsonUtils.isNotNull(remoteParam) || !remoteParam.key.equals(key))
                    continue;

                paramVal = ConfigManager.getInstance().getParamValueOrDefault(remoteParam, defaultValue);
                if (JsonUtils.isNotNull(paramVal)) {
                    reportResult(key, paramVal);
                    if (JsonUtils.isNotNull(callback))
                        callback.onResult((V) paramVal);
                }
                // only the first entry with a matching key is used
                break;
            }

            if (JsonUtils.isNull(paramVal)) {
                Object cachedInstance = ConfigManager.getInstance().getCachedValueOrDefault(key, defaultValue);
                reportResult(key, cachedInstance);
                if (JsonUtils.isNotNull(callback)) {
                    callback.onResult((V) cachedInstance);
                }
            }

        } catch (Exception e) {
            SdkContext.getInstance().getLogger().logException(e);

            if (JsonUtils.isNotNull(callback)) {
                callback.onResult(defaultValue);
            }
        }
    }


    /**
     * Hands the parsed params to EventManager to store.
     */
    public final void saveRemoteParams(List<RemoteParam> params) {
        EventManager.getInstance().saveParams(params);
    }

    /**
     * Collects distinct groupId values by receiveType: type 1 goes into the group list, type 2
     * into the experiment list, and other types are ignored. For example, (1,g1), (1,g1), (2,e1)
     * gives [g1] and [e1]. Each list is filtered and stored comma-joined; an empty list or an
     * empty filter result stores an empty string, clearing the previous value.
     */
    public final void saveGroupIds(List<RemoteParam> rsp) {
        ArrayList<String> groupIds = new ArrayList<>();
        ArrayList<String> experimentIds = new ArrayList<>();
        List<String> ids;
        for (RemoteParam remoteParam : rsp) {
            if (!JsonUtils.isNotNull(remoteParam)) continue;
            switch (remoteParam.receiveType) {
                case 1: {
                    if (!groupIds.contains(remoteParam.groupId))
                        groupIds.add(remoteParam.groupId);
                    break;
                }
                case 2: {
                    if (!experimentIds.contains(remoteParam.groupId))
                        experimentIds.add(remoteParam.groupId);
                    break;
                }
            }
        }

        // ids is assigned inside the condition, so the join runs only after filterIds has returned
        // a non-null, non-empty list.
        if (groupIds.size() > 0 && JsonUtils.isNotNull(ids = RemoteParamParser.filterIds(groupIds)) && ids.size() > 0)
            LocalStore.putString("group_id_list", HeaderProvider.join(ids, ','));
        else
            LocalStore.putString("group_id_list", "");

        if (experimentIds.size() > 0 && JsonUtils.isNotNull(ids = RemoteParamParser.filterIds(experimentIds)) && ids.size() > 0)
            LocalStore.putString("experiments_group_id_list", HeaderProvider.join(ids, ','));
        else
            LocalStore.putString("experiments_group_id_list", "");

    }


}
