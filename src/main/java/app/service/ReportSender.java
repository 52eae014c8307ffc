/*
 * Sends stored analytics events to a collection server in batches over TCP or HTTP, and records
 * the outcome in the event database. flush reads rows from EventDatabase on the executor, sets
 * them to status 1 and hands them to sendReport. sendReport signs and time-stamps each record
 * through prepareEvents, then picks the transport from the config's reportMode and the shared
 * tcpEnabled flag. A response carrying a status key goes to onReportSuccess, which sets rows to 2
 * and deletes them; most other outcomes set rows to 3. sendEvent posts a single record over HTTP
 * without touching the database.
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
import util.JsonUtils;
import helper.EventLogger;
import helper.HeaderProvider;
import helper.LocalStore;
import util.NetworkUtils;
import util.SignUtils;
import sdk.solarengine.AttributionManager;
import sdk.solarengine.SdkContext;

/**
 * Reached through getInstance, which returns the instance created by SingletonHolder; failCount,
 * tcpEnabled and the executor belong to that instance.
 */
public final class ReportSender extends BaseService {

    /**
     * Thread count of the fixed pool that runs flush jobs queued by setActive.
     */
    public static final int POOL_SIZE = 100;
    /**
     * Row limit for an inactive flush; an active flush reads the whole table instead.
     */
    public static final int BATCH_SIZE = 100;

    /**
     * Count of TCP connection errors seen by sendTcp's callback. This class only increments it,
     * under the instance lock, and once it passes 2 tcpEnabled is cleared.
     */
    public int failCount = 0;

    /**
     * Cleared by the TCP failure handler; once false, sendReport uses HTTP even when reportMode is
     * 1. Nothing in this class sets it back to true.
     */
    public boolean tcpEnabled = true;

    /**
     * All threads are named SE_REPORT. Several flush jobs can be queued here, and flush's lock on
     * this instance makes them run one at a time.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(
            POOL_SIZE,
            new ThreadFactory() {

                @Override
                public Thread newThread(Runnable runnable) {
                    return new Thread(runnable, "SE_REPORT");
                }
            });

    /**
     * Holder idiom: INSTANCE is created when this nested class is first loaded, on the first
     * getInstance call, and class initialization runs that creation once even with concurrent
     * callers.
     */
    public static final class SingletonHolder {
        public static final ReportSender INSTANCE = new ReportSender();

        public static ReportSender getInstance() {
            return INSTANCE;
        }
    }

    public ReportSender() {
    }

    public static ReportSender getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Builds one JSON array from the prepared records and sends it. Records whose data does not
     * parse are left out of the body but stay in list, so the status update after the response
     * still covers them.
     */
    public final void sendReport(List<EventRecord> list) {
        // prepareEvents rewrites each record's data in place, so list and prepared hold the same
        // objects with signed, stamped data.
        List<EventRecord> prepared = prepareEvents(list);
        JSONArray jsonArray = new JSONArray();
        for (int index = 0; index < prepared.size(); index++) {
            try {
                // Null entries are skipped here and only logged nowhere, so they add nothing to
                // the body.
                if (JsonUtils.isNotNull(prepared.get(index))) {
                    JSONObject jsonObject = new JSONObject(prepared.get(index).data);
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                SdkContext.getInstance().getLogger().error(e);
            }
        }
        SdkContext.getInstance().getLogger().log("SolarEngineSDK.Api", "report data:" + jsonArray);
        // An empty array, from an empty list or only unparsable records, returns here with no
        // status change, so rows flush set to 1 keep that status.
        if (jsonArray.length() <= 0) {
            SdkContext.getInstance().getLogger().log("SolarEngineSDK.Api", "request body length must be > 0");
            return;
        }
        // TCP is used while the config asks for it and it has not failed repeatedly
        boolean useTCP = SdkContext.getInstance().getConfig().reportMode == 1 && tcpEnabled;
        if (useTCP) {
            // A configured tcpHost is used as is; an empty one falls back to
            // ReportUrls.getTcpHost().
            String tcpUrl = SdkContext.getInstance().getConfig().tcpHost;
            if (!JsonUtils.isNotEmpty(tcpUrl)) {
                tcpUrl = ReportUrls.getTcpHost();
            }
            int timeout = SdkContext.getInstance().getConfig().tcpTimeout;
            // Config timeouts are in seconds, and 0 or a negative value selects the default.
            // Example: tcpTimeout 5 gives 5000 ms, while 0 gives 30000 ms.
            int timeoutMs = timeout > 0 ? timeout * 1000 : 30 * 1000;
            sendTcp(tcpUrl, timeoutMs, jsonArray, list);
        } else {
            String url = SdkContext.getInstance().getConfig().reportUrl;
            // A configured reportUrl is treated as a base and gets the fixed receiver path
            // appended; without one, the default report URL is used unchanged.
            if (JsonUtils.isNotEmpty(url)) {
                url = url + "/datareceiver/receive/v1/api";
            } else {
                url = ReportUrls.getReportUrl();
            }
            int timeout = SdkContext.getInstance().getConfig().httpTimeout;
            // The HTTP default is 60000 ms when httpTimeout is not positive.
            int timeoutMs = timeout > 0 ? timeout * 1000 : 60 * 1000;
            sendHttp(url, timeoutMs, jsonArray, list);
        }
    }

    /**
     * Sends one record immediately over HTTP, ignoring reportMode, tcpEnabled and the configured
     * reportUrl, and never updates the database. Only an _appInstall event changes state, through
     * LocalStore, and only after a response with a status key.
     */
    public void sendEvent(final EventRecord eventRecord) {
        if (JsonUtils.isNull(eventRecord)) {
            return;
        }
        JSONArray jsonArray = null;
        // The lock serialises stampDuration, which mutates eventRecord.data, with flush and the
        // TCP failure handler, which lock the same instance.
        synchronized (this) {
            EventRecord stamped = stampDuration(eventRecord);
            if (JsonUtils.isNull(stamped)) {
                return;
            }
            jsonArray = new JSONArray();
            // If data does not parse, the array stays empty and the length check below returns
            // without sending.
            try {
                JSONObject jsonObject = new JSONObject(stamped.data);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                SdkContext.getInstance().getLogger().error(e);
            }
        }
        SdkContext.getInstance().getLogger().log("SolarEngineSDK.Api", "report data:" + jsonArray);
        if (jsonArray.length() <= 0) {
            SdkContext.getInstance().getLogger().log("SolarEngineSDK.Api", "request body length must be > 0");
            return;
        }
        String url = ReportUrls.getReportUrl();
        int timeoutMs = SdkContext.getInstance().getConfig().httpTimeout;
        timeoutMs = timeoutMs > 0 ? timeoutMs * 1000 : 60 * 1000;
        // No HeaderProvider headers are set on this request. Newlines are stripped so the body is
        // one line.
        HttpRequest req = HttpRequest.create().setUrl(url).setTimeout(timeoutMs).setBody(jsonArray.toString().replaceAll("\n", ""));
        HttpClient.getInstance().execute(req, new HttpCallback() {

            @Override
            public void onResponse(final HttpRequest httpRequest, final HttpResponse httpResponse) {
                // Every early return here only logs, because a single event has no database row to
                // mark failed.
                if (JsonUtils.isNull(httpResponse)) {
                    SdkContext.getInstance().getLogger().log("SolarEngineSDK.Api", "http response is null");
                    return;
                }
                try {
                    HttpBody data = httpResponse.getBody();
                    if (JsonUtils.isNull(data)) {
                        SdkContext.getInstance().getLogger().log("SolarEngineSDK.Api", "response body is null");
                        return;
                    }
                    String responseString = data.getContent();
                    SdkContext.getInstance().getLogger().info("SolarEngineSDK.Api", "event report response : " + responseString);
                    if (JsonUtils.isEmpty(responseString)) {
                        SdkContext.getInstance().getLogger().log("SolarEngineSDK.Api", "body result is empty");
                        return;
                    }
                    JSONObject responseObject = new JSONObject(responseString);
                    // Any JSON object with a status key counts as success; the value of status is
                    // not checked.
                    if (!responseObject.has("status")) {
                        SdkContext.getInstance().getLogger().log("SolarEngineSDK.Api", "data object no status");
                        return;
                    }
                } catch (Exception e) {
                    SdkContext.getInstance().getLogger().error(e);
                    return;
                }
                try {
                    // install_send makes the install branch run once: the first successful
                    // _appInstall report sets it true, and later ones skip the branch.
                    boolean installed = LocalStore.getBoolean("install_send", false);
                    if (eventRecord.eventName.equals("_appInstall") && !installed) {
                        LocalStore.putBoolean("install_send", true);
                        LocalStore.putInt("install_state", 202);
                        // Attribution is requested only when no attribution result is cached, and
                        // the request time is stored before the request.
                        boolean attrEmpty = JsonUtils.isEmpty(LocalStore.getString("attribution_cache", ""));
                        if (attrEmpty) {
                            LocalStore.putLong("first_request_attr_time", System.currentTimeMillis());
                            AttributionManager.getInstance().requestAttribution();
                        }
                        EventLogger.logEvent(20006, "appinstall_send_success", eventRecord, "SolarEngineSDK.Api", "sendReport()");
                    }
                    SdkContext.getInstance().getLogger().info("SolarEngineSDK.Api", "event report success!");
                } catch (Exception e) {
                    SdkContext.getInstance().getLogger().error(e);
                }
            }

            @Override
            public void onFailure(final HttpRequest httpRequest, final HttpResponse httpResponse) {
                // A transport failure is only logged; the record is not retried or stored.
                SdkContext.getInstance().getLogger().log("SolarEngineSDK.Api", HttpResponse.getErrorMessage(httpResponse));
            }
        });
    }

    /**
     * Adds the _si signature to properties and send_event_duration to custom_properties, writes
     * the re-serialised JSON back into eventRecord.data, and returns the same object. On a parse
     * error the record comes back unchanged. Example: a _ts of 1000 and a current time of 4000
     * give a duration of 3000; a missing _ts reads as 0, so the duration becomes the current epoch
     * millis.
     */
    public final EventRecord stampDuration(EventRecord eventRecord) {
        if (JsonUtils.isNull(eventRecord)) {
            return null;
        }
        try {
            JSONObject eventJsonObj = new JSONObject(eventRecord.data);
            String strSignText = buildSignText(eventJsonObj);
            long ts = eventJsonObj.optLong("_ts");
            JSONObject eventPropertyObj = eventJsonObj.optJSONObject("properties");
            // _si is set only when the signature is non-empty and the event already has a
            // properties object; none is created.
            if (JsonUtils.isNotEmpty(strSignText) && JsonUtils.isNotNull(eventPropertyObj)) {
                eventPropertyObj.put("_si", strSignText);
            }
            JSONObject customObj = eventJsonObj.optJSONObject("custom_properties");
            // custom_properties is created when absent, so every event that parses leaves with
            // send_event_duration.
            if (JsonUtils.isNotNull(customObj)) {
                customObj.put("send_event_duration", System.currentTimeMillis() - ts);
            } else {
                customObj = new JSONObject();
                customObj.put("send_event_duration", System.currentTimeMillis() - ts);
                eventJsonObj.put("custom_properties", customObj);
            }
            eventRecord.data = eventJsonObj.toString();
        } catch (JSONException e) {
            SdkContext.getInstance().getLogger().error(e);
        }
        return eventRecord;
    }

    /**
     * Applies the same stamping as stampDuration to each record, and logs ad impressions for
     * _appImp events. Records whose data throws a JSONException are still added unchanged, so
     * parse failures do not shrink the batch. A null list throws from the for-each loop.
     */
    public final List<EventRecord> prepareEvents(List<EventRecord> list) {
        List<EventRecord> result = new ArrayList<EventRecord>();
        for (final EventRecord eventRecord : list) {
            try {
                JSONObject eventJsonObj = new JSONObject(eventRecord.data);
                String strSignText = buildSignText(eventJsonObj);
                String eventName = eventJsonObj.optString("_event_name");
                long ts = eventJsonObj.optLong("_ts");
                JSONObject eventPropertyObj = eventJsonObj.optJSONObject("properties");
                if (JsonUtils.isNotEmpty(strSignText) && JsonUtils.isNotNull(eventPropertyObj)) {
                    eventPropertyObj.put("_si", strSignText);
                    // The impression logging sits inside the signature branch, so an _appImp event
                    // without properties, or with an empty signature, is not logged.
                    if (JsonUtils.isNotEmpty(eventName) && eventName.equals("_appImp")) {
                        final JSONObject adRealTimeLogInfoObj = extractAdImpression(eventJsonObj, eventPropertyObj);
                        if (JsonUtils.isNotNull(adRealTimeLogInfoObj)) {
                            // The extracted event id, currency and eCPM are reported through the
                            // error logging channel rather than as a normal event.
                            EventLogger.logError(20025, adRealTimeLogInfoObj.toString(), null, "SolarEngineSDK.Api",
                                    "setSignText()", 0);
                        }
                    }
                }
                JSONObject customObj = eventJsonObj.optJSONObject("custom_properties");
                if (JsonUtils.isNotNull(customObj)) {
                    customObj.put("send_event_duration", System.currentTimeMillis() - ts);
                } else {
                    customObj = new JSONObject();
                    customObj.put("send_event_duration", System.currentTimeMillis() - ts);
                    eventJsonObj.put("custom_properties", customObj);
                }
                eventRecord.data = eventJsonObj.toString();
                result.add(eventRecord);
            } catch (JSONException e) {
                // The parse failure is logged and the record is kept with its original data.
                EventLogger.logError(20001, e.toString(), null, "SolarEngineSDK.Api", "setSignText()",
                        0);
                result.add(eventRecord);
            }
        }
        return result;
    }

    /**
     * Shared failure path: records a failed install if the batch holds an unsent _appInstall, logs
     * the message and sets every row in list to status 3. Exceptions are logged and swallowed, so
     * the calling callback carries on.
     */
    public final void onFailed(List<EventRecord> list, String message) {
        try {
            markInstallFailed(list, 20007, message);
            EventLogger.logError(20003, message, null, "SolarEngineSDK.Api", "onFailed()", 0);
            EventDatabase.getInstance().updateStatus(list, 3);
        } catch (Exception e) {
            SdkContext.getInstance().getLogger().error(e);
        }
    }

    /**
     * Null or empty lists are ignored; otherwise rows get status 2 just before removeSent deletes
     * them.
     */
    public final void markSent(final List<EventRecord> list) {
        if (JsonUtils.isNotNull(list) && list.size() > 0) {
            EventDatabase.getInstance().updateStatus(list, 2);
        }
    }

    @Override
    public boolean isNetworkAvailable() {
        // Connectivity is checked against the application context held by SdkContext.
        return NetworkUtils.isNetworkAvailable(SdkContext.getInstance().getContext());
    }

    @Override
    public void setActive(final boolean active) {
        // Queues a flush and returns at once; active selects a read of the whole table instead of
        // one batch.
        executor.submit(new Runnable() {

            @Override
            public void run() {
                flush(active);
            }
        });
    }

    /**
     * Success path shared by HTTP and TCP. It handles a first install once, logs success, then
     * sets the rows to status 2 and deletes them.
     */
    public final void onReportSuccess(final List<EventRecord> list) {
        if (JsonUtils.isNull(list)) {
            return;
        }
        for (final EventRecord eventRecord : list) {
            if (JsonUtils.isNull(eventRecord)) {
                continue;
            }
            // install_send is re-read for each record, so after the first install record sets it
            // true, a duplicate _appInstall in the same batch is skipped.
            boolean installed = LocalStore.getBoolean("install_send", false);
            if (eventRecord.eventName.equals("_appInstall") && !installed) {
                LocalStore.putBoolean("install_send", true);
                LocalStore.putInt("install_state", 202);
                boolean attrEmpty = JsonUtils.isEmpty(LocalStore.getString("attribution_cache", ""));
                if (attrEmpty) {
                    LocalStore.putLong("first_request_attr_time", System.currentTimeMillis());
                    AttributionManager.getInstance().requestAttribution();
                }
                EventLogger.logEvent(20006, "appinstall_send_success", eventRecord, "SolarEngineSDK.Api", "sendReport()");
            }
        }
        SdkContext.getInstance().getLogger().info("SolarEngineSDK.Api", "event report success!");
        markSent(list);
        // Rows are set to 2 before deletion; if delete throws, they stay at status 2.
        removeSent(list);
    }

    /**
     * Used when a response parses as JSON but has no status key; the records take the normal
     * failure path with that message.
     */
    public final void handleMissingStatus(final List<EventRecord> list) {
        if (JsonUtils.isNull(list)) {
            return;
        }
        markInstallFailed(list, 20007, "data object no status");
        onFailed(list, "data object no status");
        SdkContext.getInstance().getLogger().log("SolarEngineSDK.Api", "data object no status");
    }

    /**
     * Used when the response text is empty; the records take the same failure path as
     * handleMissingStatus.
     */
    public final void handleEmptyBody(final List<EventRecord> list) {
        if (JsonUtils.isNull(list)) {
            return;
        }
        markInstallFailed(list, 20007, "body result is empty");
        onFailed(list, "body result is empty");
        SdkContext.getInstance().getLogger().log("SolarEngineSDK.Api", "body result is empty");
    }

    /**
     * Deletes the given rows from the database; null or empty lists are ignored.
     */
    public final void removeSent(List<EventRecord> list) {
        if (JsonUtils.isNotNull(list) && list.size() > 0) {
            EventDatabase.getInstance().delete(list);
        }
    }

    /**
     * Wraps the batch in the envelope sent over TCP. URI is the HTTP report URL, Method is post,
     * Data is the event array as a string and Header is the header JSON. An empty URI, an empty
     * array or null headers leave that key out. A failure part way keeps the keys already added,
     * and null is returned only if serialisation itself throws.
     */
    public final String buildRequestJson(JSONArray reportDataArr) {
        JSONObject requestObj = new JSONObject();
        try {
            String url = ReportUrls.getReportUrl();
            if (JsonUtils.isNotEmpty(url)) {
                requestObj.put("URI", url);
            }
            requestObj.put("Method", "post");
            String strData = null;
            if (JsonUtils.isNotNull(reportDataArr) && reportDataArr.length() > 0) {
                strData = reportDataArr.toString();
            }
            if (JsonUtils.isNotEmpty(strData)) {
                requestObj.put("Data", strData);
            }
            JSONObject headerObj = HeaderProvider.getHeaderJson();
            if (JsonUtils.isNotNull(headerObj)) {
                requestObj.put("Header", headerObj);
            }
        } catch (Throwable t) {
            SdkContext.getInstance().getLogger().log("SolarEngineSDK.Api", t.getMessage());
        }
        try {
            return requestObj.toString();
        } catch (Throwable t) {
            SdkContext.getInstance().getLogger().log("SolarEngineSDK.Api", t.getMessage());
            return null;
        }
    }

    /**
     * Copies _event_id from the event, and _currency_type and _ad_ecpm from properties, into a new
     * object. A missing eCPM reads as NaN, which JSONObject.put rejects with an exception, so the
     * method returns null and nothing is logged. Null properties also end in null.
     */
    public final JSONObject extractAdImpression(JSONObject eventObj, JSONObject properties) {
        if (JsonUtils.isNotNull(eventObj)) {
            try {
                String eventId = eventObj.optString("_event_id");
                String currencyType = properties.optString("_currency_type");
                double ecpm = properties.optDouble("_ad_ecpm");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("_event_id", eventId);
                jsonObject.put("_currency_type", currencyType);
                jsonObject.put("_ad_ecpm", ecpm);
                return jsonObject;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Builds the sorted key=value text of the event's identifying fields and signs it.
     */
    public final String buildSignText(JSONObject eventObj) {
        // Builder stays null on exception, which the check after the try turns into an empty
        // result.
        StringBuilder signBuilder = null;
        try {
            signBuilder = new StringBuilder();
            int eventType = eventObj.optInt("_event_type");
            String strEventName = eventObj.optString("_event_name");
            String strEventId = eventObj.optString("_event_id");
            String strDistinctId = eventObj.optString("_distinct_id");
            String strSessionId = eventObj.optString("_session_id");
            String strVisitorId = eventObj.optString("_visitor_id");
            String strAccountId = eventObj.optString("_account_id");
            long ts = eventObj.optLong("_ts");
            // Keys are appended in alphabetical order, each as key=value&, and empty values are
            // skipped. _ts is always written, as 0 when missing. Example: appkey k, event name e
            // and ts 5, with nothing else, give _appkey=k&_event_name=e&_ts=5&.
            if (JsonUtils.isNotEmpty(strAccountId)) {
                signBuilder.append("_account_id=").append(strAccountId).append("&");
            }
            String strAppkey;
            // For sdkRCRequestCost events of type -1, the appkey comes from the environment: 1
            // selects the first key and any other value the second.
            if (eventType == -1 && strEventName.equals("sdkRCRequestCost")) {
                int sdkType = EnvironmentUtils.getEnvironment();
                strAppkey = (sdkType == 1) ? "YOUR_APPKEY_A" : "YOUR_APPKEY_B";
            } else {
                strAppkey = eventObj.optString("_appkey");
            }
            if (JsonUtils.isNotEmpty(strAppkey)) {
                signBuilder.append("_appkey=").append(strAppkey).append("&");
            }
            if (JsonUtils.isNotEmpty(strDistinctId)) {
                signBuilder.append("_distinct_id=").append(strDistinctId).append("&");
            }
            if (JsonUtils.isNotEmpty(strEventId)) {
                signBuilder.append("_event_id=").append(strEventId).append("&");
            }
            if (JsonUtils.isNotEmpty(strEventName)) {
                signBuilder.append("_event_name=").append(strEventName).append("&");
            }
            if (JsonUtils.isNotEmpty(strSessionId)) {
                signBuilder.append("_session_id=").append(strSessionId).append("&");
            }
            signBuilder.append("_ts=").append(ts).append("&");
            if (JsonUtils.isNotEmpty(strVisitorId)) {
                // The last pair has no trailing ampersand; without a visitor id, the text ends
                // with the ampersand after _ts.
                signBuilder.append("_visitor_id=").append(strVisitorId);
            }
        } catch (Exception e) {
            EventLogger.logError(20005, e.toString(), null, "SolarEngineSDK.Api", "setSignText()", 0);
            SdkContext.getInstance().getLogger().log("SolarEngineSDK.Api", e.toString());
            signBuilder = null;
        }
        // After an exception the result is an empty string, so callers leave _si unset.
        if (JsonUtils.isNull(signBuilder)) {
            return "";
        }
        return SignUtils.sign(signBuilder.toString(), SignUtils.getSignKey());
    }

    public final void flush(boolean active) {
        // Holding the instance lock keeps two flushes from reading and sending the same rows at
        // once. A null result from the query would throw on size().
        synchronized (this) {
            List<EventRecord> list = new ArrayList<EventRecord>();
            List<EventRecord> rows;
            if (active) {
                rows = EventDatabase.getInstance().queryAll();
            } else {
                // prepare is called before query in batch mode; query then returns at most
                // BATCH_SIZE rows.
                EventDatabase.getInstance().prepare(BATCH_SIZE);
                rows = EventDatabase.getInstance().query(BATCH_SIZE);
            }
            if (rows.size() > 0) {
                list.addAll(rows);
            }
            if (list.size() > 0) {
                // Rows are set to status 1 before sendReport; the response callbacks later move
                // them to 2, then delete them, or to 3.
                EventDatabase.getInstance().updateStatus(list, 1);
                sendReport(list);
            }
        }
    }

    /**
     * Posts the array as a one-line body with HeaderProvider headers. An empty URL, null list or
     * null array returns without any status change. A null response, null body, empty text or
     * missing status key fails the batch, and anything with a status key is a success.
     */
    public final void sendHttp(final String reportUrl, final int readTimeoutMs, final JSONArray reportDataArr, final List<EventRecord> list) {
        boolean isInvalid = JsonUtils.isEmpty(reportUrl);
        if (isInvalid || JsonUtils.isNull(list) || JsonUtils.isNull(reportDataArr)) {
            return;
        }
        HttpRequest req = HttpRequest.create().setHeader(HeaderProvider.getHeaders()).setUrl(reportUrl).setTimeout(readTimeoutMs).setBody(reportDataArr.toString().replaceAll("\n", ""));
        HttpClient.getInstance().execute(req, new HttpCallback() {

            @Override
            public void onResponse(final HttpRequest httpRequest, final HttpResponse httpResponse) {
                if (JsonUtils.isNull(httpResponse)) {
                    markInstallFailed(list, 20003, "http response is null");
                    onFailed(list, "http response is null");
                    SdkContext.getInstance().getLogger().log("SolarEngineSDK.Api", "http response is null");
                    return;
                }
                try {
                    HttpBody data = httpResponse.getBody();
                    if (JsonUtils.isNull(data)) {
                        markInstallFailed(list, 20007, "response body is null");
                        onFailed(list, "response body is null");
                        SdkContext.getInstance().getLogger().log("SolarEngineSDK.Api", "response body is null");
                        return;
                    }
                    String responseString = data.getContent();
                    SdkContext.getInstance().getLogger().info("SolarEngineSDK.Api", "event report response : " + responseString);
                    if (JsonUtils.isEmpty(responseString)) {
                        handleEmptyBody(list);
                        return;
                    } else {
                        JSONObject responseObject = new JSONObject(responseString);
                        if (!responseObject.has("status")) {
                            handleMissingStatus(list);
                            return;
                        }
                    }
                } catch (Exception e) {
                    // A parse error in the body sets rows to 3 directly instead of going through
                    // onFailed.
                    markInstallFailed(list, 20007, e.toString());
                    EventLogger.logError(20003, e.toString(), null, "SolarEngineSDK.Api", "response body deal()", 0);
                    EventDatabase.getInstance().updateStatus(list, 3);
                    return;
                }
                try {
                    onReportSuccess(list);
                } catch (Exception e) {
                    markInstallFailed(list, 20007, e.toString());
                    EventLogger.logError(20005, e.toString(), null, "SolarEngineSDK.Api", "response deal cause exception", 0);
                    SdkContext.getInstance().getLogger().error(e);
                }
            }

            @Override
            public void onFailure(final HttpRequest httpRequest, final HttpResponse httpResponse) {
                // On a transport failure, rows go to status 3 with the client's error message.
                onFailed(list, HttpResponse.getErrorMessage(httpResponse));
                SdkContext.getInstance().getLogger().log("SolarEngineSDK.Api", HttpResponse.getErrorMessage(httpResponse));
            }
        });
    }

    /**
     * Sends the envelope from buildRequestJson to reportUrl on port 80 through TcpClient, with the
     * same guards as sendHttp. The reply is judged like the HTTP body. A connection error goes to
     * handleFailure instead of onFailed, so the rows stay at status 1 while they are resent.
     */
    public final void sendTcp(final String reportUrl, final int readTimeoutMs, final JSONArray reportDataArr, final List<EventRecord> list) {
        boolean isInvalid = JsonUtils.isEmpty(reportUrl);
        if (isInvalid || JsonUtils.isNull(list) || JsonUtils.isNull(reportDataArr)) {
            return;
        }
        String requestJson = buildRequestJson(reportDataArr);
        TcpClient.getInstance().send(reportUrl, 80, readTimeoutMs, requestJson, false, new TcpCallback() {

            // After more than two TCP failures, later reports go over HTTP
            public final void handleFailure() {
                // Each error resends the same records through sendReport, which signs and stamps
                // them again. Errors one and two retry over TCP. The third sets failCount to 3 and
                // turns TCP off, so that resend goes over HTTP.
                synchronized (ReportSender.this) {
                    failCount++;
                    if (failCount > 2) {
                        tcpEnabled = false;
                    }
                    sendReport(list);
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onConnected() {
            }

            @Override
            public void onResponse(TcpResponse tcpResponse) {
                // A missing response or missing data fails the batch.
                if (tcpResponse == null || tcpResponse.data == null) {
                    markInstallFailed(list, 20003, "tcp response is null!");
                    onFailed(list, "tcp response is null!");
                    SdkContext.getInstance().getLogger().log("SolarEngineSDK.Api", "tcp response is null!");
                    return;
                }
                // data is converted with toString; a reply that is not a JSON object throws
                // JSONException and fails the batch through onFailed.
                String responseJsonString = tcpResponse.data.toString();
                if (JsonUtils.isNotEmpty(responseJsonString)) {
                    try {
                        JSONObject responseJsonObj = new JSONObject(responseJsonString);
                        if (!responseJsonObj.has("status")) {
                            handleMissingStatus(list);
                            return;
                        } else {
                            onReportSuccess(list);
                        }
                    } catch (JSONException e) {
                        SdkContext.getInstance().getLogger().log("SolarEngineSDK.Api", e.getMessage());
                        onFailed(list, e.toString());
                    }
                } else {
                    handleEmptyBody(list);
                }
            }

            @Override
            public void onSent() {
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

            @Override
            public void onError(CommonError commonError) {
                // commonError is dereferenced here, so a null error would throw before
                // handleFailure runs.
                SdkContext.getInstance().getLogger().log("SolarEngineSDK.Api",
                        "tcp report error:" + commonError.errorCode + "," + commonError.networkResponse);
                handleFailure();
            }
        });
    }

    /**
     * Acts only while install_send is false: for each _appInstall record it keeps the flag false,
     * sets install_state to 102 and logs errorId with the message. Once a successful install has
     * set the flag true, failures no longer touch install state.
     */
    public final void markInstallFailed(List<EventRecord> list, int errorId, String message) {
        if (JsonUtils.isNotNull(list) && list.size() > 0) {
            boolean installed = LocalStore.getBoolean("install_send", false);
            if (!installed) {
                for (EventRecord eventRecord : list) {
                    if (eventRecord.eventName.equals("_appInstall")) {
                        LocalStore.putBoolean("install_send", false);
                        LocalStore.putInt("install_state", 102);
                        EventLogger.logEvent(errorId, message, eventRecord, "SolarEngineSDK.Api", "sendInstallFailedRecord()");
                    }
                }
            }
        }
    }
}
