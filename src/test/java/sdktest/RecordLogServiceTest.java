/*
 * Checks how error record logs from EventLogger travel. In the default sync mode they are sent at
 * once; in sync mode 1 they are stored, trimmed and batched. They are resent when a reply is not
 * accepted, and they switch from TCP to HTTP after three TCP errors. Each test points the live
 * config's URLs at the stub, at a HeldReceiver or at a dead loopback port. It then reads the
 * results from the stub's sesdk_recordLog events, the receiver's bodies and the stored record
 * rows.
 */
package sdktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sdktest.ReportSenderTest.DEAD_HOST;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import app.service.RecordLogService;
import db.EventDatabase;
import db.EventRecord;
import helper.EventLogger;
import helper.LocalStore;
import sdk.solarengine.InitConfig;

public class RecordLogServiceTest extends SdkTestBase {

    /**
     * Port 9 on the loopback address where nothing listens, so any send there fails at once with a
     * refused connection.
     */
    private static final String DEAD_URL = "http://" + DEAD_HOST + ":9";

    @Test
    public void errorLogGoesAtOnceToReceiverDomainInSyncModeZero() throws Exception {
        InitConfig config = stubConfig();
        // Only reportUrl is dead, yet the log still reaches the stub and nothing is left stored,
        // so logs in sync mode 0 do not use reportUrl.
        config.reportUrl = DEAD_URL;
        init(config);
        EventLogger.logError(20003, "now;", null, "Tag", "send()", 0);
        JSONObject log = awaitLog("now;");
        assertEquals(-1, log.getInt("_event_type"));
        assertEquals(20003, log.getJSONObject("properties").getInt("code"));
        assertEquals("send()", log.getJSONObject("custom_properties").getString("method"));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void syncModeOneStoresTrimsToHundredAndDrainsWhatIsLeft() throws Exception {
        try (HeldReceiver held = new HeldReceiver()) {
            InitConfig config = stubConfig();
            config.dataSyncMode = 1;
            config.receiverDomain = DEAD_URL;
            LocalStore.putString("attribution_cache", "{\"channel\":\"cached\"}");
            init(config);
            for (int i = 0; i < 120; i++) {
                EventLogger.logError(1, "m" + i + ";", null, "T", "m()", 0);
            }
            // 120 logs that fail against the dead receiver leave 100 rows, so the 20 oldest, m0 to
            // m19, were dropped.
            waitUntil(() -> stored().size() == 100, "failed logs stored, trimmed to the newest 100");
            sleep(300);

            // The next log goes with the 99 others, and the send is held.
            held.hold();
            config.receiverDomain = held.url();
            EventLogger.logError(1, "batch;", null, "T", "m()", 0);
            held.awaitRequest();
            // One body of 100 entries is the new log plus 99 stored rows; m0 was trimmed earlier
            // and the newest stored log, m119, goes in this batch.
            assertEquals(100, new JSONArray(held.bodies.get(0)).length());
            assertEquals(0, held.count("\"m0;\""));
            assertEquals(1, held.count("\"m119;\""));

            // A log that fails meanwhile is sent after the held batch succeeds, with nothing else.
            config.receiverDomain = DEAD_URL;
            EventLogger.logError(1, "late;", null, "T", "m()", 0);
            // While the batch is held, the late log fails against the dead URL and is the only row
            // not being sent, stored with status 3.
            waitUntil(() -> stored().size() == 1 && stored().get(0).status == 3, "the late log failed");
            config.receiverDomain = stub.getHttpUrl();
            // Releasing lets the held batch succeed; the late log then reaches the stub by itself,
            // and none of the m logs, which went to the receiver, appear at the stub.
            held.release();
            awaitLog("late;");
            waitUntil(() -> stored().isEmpty(), "drained rows deleted");
            assertTrue(events("sesdk_recordLog").stream()
                    .noneMatch(e -> e.optJSONObject("properties").optString("message").startsWith("m")));
            // Still only one request at the receiver, so the success did not resend anything
            // there.
            assertEquals(1, held.bodies.size());
        }
    }

    @Test
    public void resendsStopAfterRetryCountTwoWhenUnset() throws Exception {
        try (HeldReceiver receiver = new HeldReceiver()) {
            // A JSON reply with no status field; the counts below show it is treated as no
            // delivery, so each log is resent.
            receiver.reply = "{\"ok\":1}";
            InitConfig config = stubConfig();
            config.receiverDomain = receiver.url();
            LocalStore.putString("attribution_cache", "{\"channel\":\"cached\"}");
            init(config);
            EventLogger.logError(1, "two;", null, "T", "m()", 0);
            // With retryCount unset, each log goes out three times: one send and two resends.
            waitUntil(() -> receiver.count("two;") == 3, "a send and two resends");
            // The pause gives a fourth attempt time to show up before the count is checked again.
            sleep(300);
            assertEquals(3, receiver.count("two;"));
            // A reply that is not JSON is no delivery either.
            receiver.reply = "<html>busy</html>";
            EventLogger.logError(1, "html;", null, "T", "m()", 0);
            waitUntil(() -> receiver.count("html;") == 3, "a send and two resends of html;");
            receiver.reply = "{\"ok\":1}";

            // Changes to the live config after init take effect: four resends give five sends, and
            // in sync mode 1 the log is then stored as failed with status 3.
            config.retryCount = 4;
            config.dataSyncMode = 1;
            EventLogger.logError(1, "four;", null, "T", "m()", 0);
            waitUntil(() -> receiver.count("four;") == 5, "a send and four resends");
            waitUntil(() -> stored().size() == 1 && stored().get(0).status == 3, "the stored log failed");
            sleep(300);
            assertEquals(5, receiver.count("four;"));
        }
    }

    @Test
    public void tcpLogsTurnToHttpAfterThreeErrors() throws Exception {
        RecordLogService service = RecordLogService.getInstance();
        try {
            InitConfig config = stubConfig();
            // TCP is on for record logs while HTTP points at a dead port, so anything that reaches
            // the stub must have come over TCP.
            config.tcpReportMode = 1;
            config.receiverDomain = DEAD_URL;
            LocalStore.putString("attribution_cache", "{\"channel\":\"cached\"}");
            init(config);
            awaitLog("appinstall_send_success");
            // HTTP leads nowhere, so this came over TCP to the stub's port 80.
            EventLogger.logError(1, "tcp;", null, "T", "m()", 0);
            awaitLog("tcp;");

            config.receiverDomain = stub.getHttpUrl();
            // With TCP now aimed at the dead host, the log still arrives over HTTP; the private
            // failCount reaches 3 and tcpEnabled becomes false, both read by reflection.
            config.tcpReportUrl = DEAD_HOST;
            EventLogger.logError(1, "fallback;", null, "T", "m()", 0);
            awaitLog("fallback;");
            assertEquals(3, field("failCount").getInt(service));
            assertEquals(false, field("tcpEnabled").getBoolean(service));
            EventLogger.logError(1, "later;", null, "T", "m()", 0);
            awaitLog("later;");
            // failCount stays at 3 once TCP is off, so later logs add no further TCP errors.
            assertEquals(3, field("failCount").getInt(service));
        } finally {
            // RecordLogService is a singleton, so its counter and TCP flag are reset for later
            // tests even when an assert fails.
            field("failCount").setInt(service, 0);
            field("tcpEnabled").setBoolean(service, true);
        }
    }

    /** Stored record logs that are not being sent. */
    private static List<EventRecord> stored() {
        return EventDatabase.getInstance().queryRecords(1000);
    }

    /**
     * Polls the stub's sesdk_recordLog events every 50 ms for up to 10 seconds and returns the
     * first whose properties.message matches exactly.
     */
    private JSONObject awaitLog(String message) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            for (JSONObject log : events("sesdk_recordLog")) {
                if (message.equals(log.optJSONObject("properties").optString("message"))) {
                    return log;
                }
            }
            sleep(50);
        }
        throw new AssertionError("no record log " + message + " at the stub");
    }

    /**
     * Looks up a private field of RecordLogService and makes it accessible, so tests can read and
     * reset it.
     */
    private static Field field(String name) throws NoSuchFieldException {
        Field field = RecordLogService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
