/*
 * Sends tracked events to a collection endpoint over TCP or HTTP and, in sync mode, keeps them in
 * a local event store until they are accepted. track turns an event into an EventRecord and either
 * sends it alone or stores it and sends it together with other stored rows. sendRecords signs each
 * record, builds a JSON array and chooses the transport. A reply that parses to a JSON object with
 * a "status" key counts as success, whatever the key's value. In sync mode, success marks the
 * batch, deletes it and sends the next stored rows, so one success can chain into further batches.
 * Other HTTP outcomes go through retryRecords, while TCP failures are counted and resent.
 */
package app.service;

import com.reyun.solar.engine.net.socket.CommonError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

import util.NetworkUtils;
import util.SignUtils;

import sdk.solarengine.SdkContext;

import tracker.event.TrackEvent;

import db.EventDatabase;
import db.EventRecord;

import http.HttpBody;
import http.HttpCallback;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;

import tcp.TcpCallback;
import tcp.TcpClient;
import tcp.TcpResponse;

import config.EnvironmentUtils;

public class RecordLogService extends BaseService {
    /**
     * Used by track both to trim the store and to size a batch: the new record plus at most 99
     * stored ones, so 100 records at most.
     */
    private final static int MAX_BATCH_SIZE = 100;
    /**
     * Size of each follow-up batch that onReportSuccess reads from the store after a successful
     * send.
     */
    private final static int MAX_QUERY_SIZE = 100;
    private final static String TAG = "SolarEngineSDK.RecordLogService";
    /**
     * Volatile because sendRecords reads it on whatever thread calls track or a callback, while
     * onFailure writes it from a TCP callback; nothing in this class sets it back to true.
     */
    private volatile boolean tcpEnabled = true;
    /**
     * Shared by all batches for the life of the singleton, changed only under the instance lock in
     * onFailure and never reset here.
     */
    private int failCount = 0;
    private final ExecutorService reportExecutor = Executors.newFixedThreadPool(100, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "SE_RECORD_LOG_REPORT");
        }
    });

    private RecordLogService() {

    }

    public static RecordLogService getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Holder idiom: the JVM creates the instance when this class is first loaded, on the first
     * getInstance call, and class initialisation is thread-safe.
     */
    private static final class InstanceHolder {
        static final RecordLogService instance = new RecordLogService();

        public static RecordLogService getInstance() {
            return instance;
        }
    }

    /**
     * 按字段名顺序拼接参数并生成签名
     */
    private static String buildSignedParams(JSONObject json) {
        StringBuilder builder = new StringBuilder();
        String appkey;

        // The app key used in the signature depends on the environment: value 1 picks the first
        // key, any other value the second.
        if (EnvironmentUtils.getEnvironment() == 1) {
            appkey = "APP_KEY_PLACEHOLDER_1";
        } else {
            appkey = "APP_KEY_PLACEHOLDER_2";
        }

        String eventName = json.optString("_event_name");
        String eventId = json.optString("_event_id");
        String distinctId = json.optString("_distinct_id");
        String sessionId = json.optString("_session_id");
        String visitorId = json.optString("_visitor_id");
        String accountId = json.optString("_account_id");
        long ts = json.optLong("_ts");

        // Pairs are appended in alphabetical key order, and empty fields are left out entirely.
        // For example, a JSON holding only _event_name "login" and _ts 5 signs
        // "_appkey=K&_event_name=login&_ts=5&", where K is the chosen key; the trailing "&" stays
        // when there is no visitor id.
        if (JsonUtils.isNotEmpty(accountId)) {
            builder.append("_account_id").append("=").append(accountId).append("&");
        }

        if (JsonUtils.isNotEmpty(appkey)) {
            builder.append("_appkey").append("=").append(appkey).append("&");
        }

        if (JsonUtils.isNotEmpty(distinctId)) {
            builder.append("_distinct_id").append("=").append(distinctId).append("&");
        }

        if (JsonUtils.isNotEmpty(eventId)) {
            builder.append("_event_id").append("=").append(eventId).append("&");
        }

        if (JsonUtils.isNotEmpty(eventName)) {
            builder.append("_event_name").append("=").append(eventName).append("&");
        }

        if (JsonUtils.isNotEmpty(sessionId)) {
            builder.append("_session_id").append("=").append(sessionId).append("&");
        }

        // _ts is always part of the string; optLong yields 0 when the field is missing or not
        // numeric.
        builder.append("_ts").append("=").append(ts).append("&");

        if (JsonUtils.isNotEmpty(visitorId)) {
            builder.append("_visitor_id").append("=").append(visitorId);
        }

        return SignUtils.sign(builder.toString(), SignUtils.getSignKey());
    }

    @Override
    public boolean isNetworkAvailable() {
        // track calls this to give records created while offline status 3 instead of 0.
        return NetworkUtils.isNetworkAvailable(SdkContext.getInstance().getContext());
    }

    @Override
    public void track(TrackEvent event) {
        // A null event is logged and dropped, and a stopped SDK drops events silently, so nothing
        // is stored or sent in either case.
        if (JsonUtils.isNull(event)) {
            SdkContext.getInstance().getLogger().logError(TAG, "trackEvent is null");
            return;
        }

        if (SdkContext.getInstance().getStatus().isStopped()) return;
        try {
            List<EventRecord> reportEvents = new ArrayList<>();
            // 构建需要上报的数据
            EventRecord eventData = new EventRecord(event.getEventJson().toString(), event.getEventName(), !isNetworkAvailable() ? 3 : 0,
                    System.currentTimeMillis(), event.getEventId(), event.getEventType().getValue(), 101);
            // 是否开启数据同步;0:不开启同步，每次事件直接上报，1:开启同步开启数据存储上报
            if (SdkContext.getInstance().getConfig().dataSyncMode == 0) {
                // Mode 0 never touches the store, so a batch that fails past the retry limit is
                // simply dropped.
                reportEvents.add(eventData);
                // 上报事件数据
                sendRecords(reportEvents, 0);
            } else {
                // 插入记录
                EventDatabase.getInstance().insert(eventData);
                // Trimming before the query keeps the store bounded. The query excludes the new
                // record's id so that record is not added to the batch twice.
                EventDatabase.getInstance().trimRecords(MAX_BATCH_SIZE);
                reportEvents.add(eventData);
                List<EventRecord> dbReportEvents = EventDatabase.getInstance().queryRecordsExcluding(MAX_BATCH_SIZE - 1, eventData.id);
                if (dbReportEvents.size() > 0) {
                    reportEvents.addAll(dbReportEvents);
                }
                if (reportEvents.size() > 0) {
                    // 标记查询到的数据状态
                    EventDatabase.getInstance().updateStatus(reportEvents, 1);
                    // Rows are marked 1 before sending, and each send starts with a retry count of
                    // 0.
                    sendRecords(reportEvents, 0);
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so track never throws to its caller.
            SdkContext.getInstance().getLogger().logException(e);
        }
    }

    /**
     * In mode 0 this only logs; the store is touched only when data sync is on.
     */
    private void onReportSuccess(final List<EventRecord> records) {
        SdkContext.getInstance().getLogger().logInfo(TAG, "event report success!");
        // 是否开启数据同步;0:不开启同步，每次事件直接上报，1:开启同步开启数据存储上报
        if (SdkContext.getInstance().getConfig().dataSyncMode == 1) {
            // 校验成功标记状态
            markRecordsSent(records);
            // The batch is marked 2 before it is deleted.
            deleteRecords(records);
            // 获取剩余事件并进行上报
            List<EventRecord> dbEvents = EventDatabase.getInstance().queryRecords(MAX_QUERY_SIZE);
            // The chain ends here once the store returns no rows; otherwise the next batch goes
            // out with a fresh retry count.
            if (dbEvents.size() <= 0) {
                SdkContext.getInstance().getLogger().logInfo(TAG, "db data is clear");
                return;
            }
            sendRecords(dbEvents, 0);
        }
    }

    /**
     * 删除上传成功的事件
     */
    private void deleteRecords(List<EventRecord> records) {
        // A null or empty list causes no store call.
        if (JsonUtils.isNotNull(records)) {
            if (records.size() > 0) {
                EventDatabase.getInstance().delete(records);
            }
        }
    }

    /**
     * 构建请求数据
     */
    private String buildRequestBody(JSONArray events) {
        // Wraps the array in an envelope with URI, Method and Data, where Data is the array as a
        // string. It returns null only for a null array; a failure while filling the envelope
        // still returns the fields put so far.
        if (JsonUtils.isNotNull(events)) {
            try {
                JSONObject jsonObject = new JSONObject();
                try {
                    String uri = ReportUrls.getHttpReportUrl();
                    if (JsonUtils.isNotEmpty(uri)) {
                        jsonObject.put("URI", uri);
                    }
                    jsonObject.put("Method", "post");
                    String data = events.toString();
                    if (JsonUtils.isNotEmpty(data)) {
                        jsonObject.put("Data", data);
                    }
                } catch (Throwable e) {
                    SdkContext.getInstance().getLogger().logError(TAG, e.getMessage());
                }
                return jsonObject.toString();
            } catch (Throwable e) {
                SdkContext.getInstance().getLogger().logError(TAG, e.getMessage());
            }
        }
        return null;
    }

    /**
     * 上报http触发
     */
    private void sendHttp(String url, int timeout, final JSONArray events, final List<EventRecord> records, final int count) {

        // Missing input returns without sending and without retrying, so the records keep their
        // current status.
        if (JsonUtils.isEmpty(url) || JsonUtils.isNull(records) || JsonUtils.isNull(events)) return;

        // Newlines are stripped from the serialised array before it becomes the body.
        HttpRequest request = HttpRequest.create().setUrl(url).setTimeout(timeout).setBody(events.toString().replaceAll("\n", ""));
        HttpClient.getInstance().enqueue(request, new HttpCallback() {

            @Override
            public void onResponse(HttpRequest request, HttpResponse response) {
                // Each non-success path below calls retryRecords with this request's count, which
                // raises it by one.
                if (JsonUtils.isNull(response)) {
                    // 上报数据失败重复发送
                    retryRecords(records, count);
                    SdkContext.getInstance().getLogger().logError(TAG, "http response is null");
                    return;
                }
                try {
                    HttpBody responseBody = response.getBody();
                    if (JsonUtils.isNull(responseBody)) {
                        // 上报数据失败重复发送
                        retryRecords(records, count);
                        SdkContext.getInstance().getLogger().logError(TAG, "response body is null");
                        return;
                    }
                    String responseBodyStr = responseBody.getContent();
                    if (JsonUtils.isEmpty(responseBodyStr)) {
                        // 上报数据失败重复发送
                        retryRecords(records, count);
                        SdkContext.getInstance().getLogger().logError(TAG, "body result is empty");
                        return;
                    }
                    // A body that is not a JSON object throws here and is retried by the catch
                    // below.
                    JSONObject jsonObject = new JSONObject(responseBodyStr);
                    if (!jsonObject.has("status")) {
                        // 上报数据失败重复发送
                        retryRecords(records, count);
                        SdkContext.getInstance().getLogger().logError(TAG, "data object no status");
                        return;
                    }
                } catch (Exception e) {
                    SdkContext.getInstance().getLogger().logException(e);
                    // 上报数据失败重复发送
                    retryRecords(records, count);
                    return;
                }
                // Kept in a separate try so that an error during success handling is only logged
                // and never turns into a resend.
                try {
                    onReportSuccess(records);
                } catch (Exception e) {
                    SdkContext.getInstance().getLogger().logException(e);
                }
            }

            @Override
            public void onFailure(HttpRequest request, HttpResponse response) {
                // Once the SDK is stopped a failure is only logged, not retried.
                if (!SdkContext.getInstance().getStatus().isStopped()) {
                    // 上报数据失败重复发送
                    retryRecords(records, count);
                }
                SdkContext.getInstance().getLogger().logError(TAG, HttpResponse.getErrorMessage(response));
            }
        });
    }

    /**
     * 上报tcp触发
     */
    private void sendTcp(String url, int timeout, final JSONArray events, final List<EventRecord> records) {
        // Unlike HTTP, TCP sends the envelope from buildRequestBody rather than the bare array,
        // always to port 80.
        String body = buildRequestBody(events);
        TcpClient.getInstance().send(url, 80, timeout, body, false, new TcpCallback() {
            @Override
            public void onError(CommonError commonError) {
                SdkContext.getInstance().getLogger().logError(TAG, "tcp record error:" + commonError.errorCode + "," + commonError.networkResponse);
                onFailure();
            }

            @Override
            public void onResponse(TcpResponse tcpResponse) {
                // Every non-success outcome goes to onFailure, which resends the same batch.
                if (tcpResponse != null && tcpResponse.data != null) {
                    String responseBodyStr = tcpResponse.data.toString();
                    if (JsonUtils.isNotEmpty(responseBodyStr)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseBodyStr);
                            if (!jsonObject.has("status")) {
                                SdkContext.getInstance().getLogger().logError(TAG, "data object no status");
                                onFailure();
                                return;
                            }
                            // Only JSONException is caught here; other exceptions from success
                            // handling are not caught in this callback.
                            onReportSuccess(records);
                        } catch (JSONException e) {
                            SdkContext.getInstance().getLogger().logError(TAG, e.getMessage());
                            onFailure();
                        }
                    } else {
                        SdkContext.getInstance().getLogger().logError(TAG, "body result is empty");
                        onFailure();
                    }
                } else {
                    SdkContext.getInstance().getLogger().logError(TAG, "tcp response is null!");
                    onFailure();
                }
            }

            @Override
            public void onConnected() {

            }

            @Override
            public void onSent() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onProgress(long current, long total) {

            }

            @Override
            public void onCancel() {

            }

            // This is reached after any TCP error, empty reply, reply without status or parse
            // failure. It locks the service, whose count all batches share. After the third
            // failure, tcpEnabled stays false and later batches go over HTTP. The batch is resent
            // with count 0, so TCP failures do not use the retry limit.
            private void onFailure() {
                synchronized (RecordLogService.this) {
                    failCount++;
                    if (failCount > 2) {
                        tcpEnabled = false;
                    }

                    // 上报数据失败重复发送
                    sendRecords(records, 0);
                }
            }
        });
    }

    /**
     * 上报数据事件
     */
    private void sendRecords(List<EventRecord> records, int count) {
        // addSignature changes each record's data in place and returns the same objects, so a
        // resend signs again and overwrites the earlier _si.
        List<EventRecord> eventRecords = addSignature(records);

        JSONArray events = new JSONArray();
        for (int i = 0; i < eventRecords.size(); i++) {
            try {
                // A record whose data is not valid JSON is left out of the array, but it stays in
                // the record list passed on to the status updates.
                JSONObject jsonObject = new JSONObject(eventRecords.get(i).data);
                events.put(jsonObject);
            } catch (JSONException e) {
                SdkContext.getInstance().getLogger().logException(e);
            }
        }
        SdkContext.getInstance().getLogger().logError(TAG, events.toString());
        // With nothing to send, the method returns without retrying or changing status, so in sync
        // mode those rows keep status 1.
        if (events.length() <= 0) {
            SdkContext.getInstance().getLogger().logError(TAG, "request body length must be > 0");
            return;
        }

        // 日志上报走 tcp 还是普通 http
        if (SdkContext.getInstance().getConfig().tcpReportMode == 1 && tcpEnabled) {
            // 上传日志分支 tcp
            String reportUrl = SdkContext.getInstance().getConfig().tcpReportUrl;
            // Falls back to the built-in TCP URL when the configured one is empty.
            if (!JsonUtils.isNotEmpty(reportUrl)) {
                reportUrl = ReportUrls.getTcpReportUrl();
            }

            int timeout = SdkContext.getInstance().getConfig().tcpTimeout;
            // Timeout config is in seconds: tcpTimeout 0 or below gives 30 * 1000 = 30000 ms.
            sendTcp(reportUrl, ((timeout > 0 ? timeout : 30) * 1000), events, records);
        } else {
            // 日志使用http 上报
            String url = SdkContext.getInstance().getConfig().receiverDomain;
            // A configured receiver domain gets the fixed receive path appended; otherwise the
            // default HTTP URL is used.
            String reportUrl = JsonUtils.isNotEmpty(url) ? (url + "/datareceiver/receive/v1/api") : ReportUrls.getHttpReportUrl();
            int timeout = SdkContext.getInstance().getConfig().httpTimeout;
            // Defaults to 60 seconds, so httpTimeout 5 gives 5000 ms and 0 gives 60000 ms.
            sendHttp(reportUrl, (timeout > 0 ? timeout : 60) * 1000, events, records, count);
        }
    }

    /**
     * 设置消息签名
     */
    private List<EventRecord> addSignature(List<EventRecord> eventRecords) {
        // A record whose data fails to parse is added back unchanged, so the output list has the
        // same length and order as the input.
        List<EventRecord> records = new ArrayList<>();
        for (EventRecord record : eventRecords) {
            try {
                // 每个事件JSONObject对象
                JSONObject eventJsonObject = new JSONObject(record.data);
                // 获取签名
                String si = buildSignedParams(eventJsonObject);
                JSONObject propertyJson = eventJsonObject.optJSONObject("properties");
                // The signature goes inside the "properties" object and is added only when that
                // object exists and the signature is non-empty.
                if (JsonUtils.isNotEmpty(si) && JsonUtils.isNotNull(propertyJson)) {
                    propertyJson.put("_si", si);
                }
                record.data = eventJsonObject.toString();
                records.add(record);
            } catch (JSONException e) {
                records.add(record);
            }
        }
        return records;
    }

    /**
     * 上报数据失败重复发送
     */
    private void retryRecords(List<EventRecord> records, int count) {
        // With retryCount 0 the limit is 2: failures of the sends at counts 0 and 1 resend at
        // counts 1 and 2, and the next failure makes the count 3 and stops, after three sends in
        // all.
        count += 1;
        int retryCount = SdkContext.getInstance().getConfig().retryCount;
        if (count > (retryCount <= 0 ? 2 : retryCount)) {
            // 失败超过次数的数据
            if (SdkContext.getInstance().getConfig().dataSyncMode == 1) {
                // Only sync mode records the failure, as status 3, so the rows stay in the store;
                // in mode 0 the batch is dropped.
                EventDatabase.getInstance().updateStatus(records, 3);
            }
            return;
        }
        // 继续发送
        sendRecords(records, count);
    }

    /**
     * 标记已完成上报事件
     */
    private void markRecordsSent(List<EventRecord> records) {
        // Status 2 is written just before onReportSuccess deletes the same records.
        if (JsonUtils.isNotNull(records)) {
            if (records.size() > 0) {
                EventDatabase.getInstance().updateStatus(records, 2);
            }
        }
    }
}
