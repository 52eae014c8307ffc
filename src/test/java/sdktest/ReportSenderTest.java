/*
 * Tests ReportSender, which stores tracked events as database rows and sends them in batches over
 * HTTP or TCP. The asserts show a row's status is 0 while it waits, 1 while it is being sent and 3
 * after a failed send. A row is deleted after any reply that has a status field. The tests cut the
 * network with Robolectric, hold replies with HeldReceiver and aim URLs at a dead address. They
 * then check the stub's events, the rows and the install flags in LocalStore. The last test checks
 * buildSignText directly.
 */
package sdktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import app.service.ReportSender;
import db.EventDatabase;
import db.EventRecord;
import helper.LocalStore;
import sdk.solarengine.InitConfig;
import sdk.solarengine.SdkContext;
import sdk.solarengine.SolarEngine;
import server.StubServer;

public class ReportSenderTest extends SdkTestBase {

    /** A loopback address where nothing listens: connections are refused at once. */
    static final String DEAD_HOST = "127.0.0.254";

    @Test
    public void storedEventsWaitOfflineAndReportNowSendsTheOldestHundred() throws Exception {
        init(stubConfig());
        awaitOne("_appInstall");
        // The install is sent and its row deleted first, so the rows counted below are only the
        // tracked b events.
        waitUntil(() -> rows().isEmpty(), "sent rows are deleted");

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, tracked events stay stored with status 0 and nothing reaches the
        // stub.
        shadowOf(cm).setActiveNetworkInfo(null);
        track("b", 101);
        assertEquals(101, rows().size());
        assertTrue(rows().stream().allMatch(r -> r.status == 0));
        assertEquals(0, events("b").size());

        shadowOf(cm).setActiveNetworkInfo(network);
        // One immediate report sends a batch of 100, the oldest first; the row left holds n 100,
        // the last of the 101 tracked.
        SolarEngine.getInstance().reportEventImmediately();
        await("b", 100);
        waitUntil(() -> rows().size() == 1, "one row left after a batch of 100");
        assertEquals(100, events("b").size());
        assertTrue(rows().get(0).data.contains("\"n\":100"));

        // The row left goes with the next event's batch.
        track("b", 1);
        // 102 b events in all: the first 100, then the leftover row and the new event together.
        await("b", 102);
        waitUntil(() -> rows().isEmpty(), "every row sent and deleted");
    }

    @Test
    public void rowsAreOneWhileSendingThreeAfterEachFailureAndGoneAfterAStatusReply() throws Exception {
        try (HeldReceiver receiver = new HeldReceiver()) {
            // Holding before init keeps the install batch in flight, so its row is seen with
            // status 1.
            receiver.hold();
            InitConfig config = stubConfig();
            config.reportUrl = receiver.url();
            LocalStore.putString("attribution_cache", "{\"channel\":\"cached\"}");
            init(config);

            receiver.awaitRequest();
            assertEquals(1, rows().get(0).status);
            // An empty reply text goes out with no body, and the next wait shows that fails the
            // batch.
            receiver.reply = "";
            receiver.release();
            waitUntil(() -> rows().get(0).status == 3, "an empty body fails the batch");
            // After the failed install the store holds install_state 102 and install_send false;
            // only a reply with a status changes them, to 202 and true.
            assertEquals(102, LocalStore.getInt("install_state", 0));
            assertFalse(LocalStore.getBoolean("install_send", true));

            // A reply without status, one that is not JSON, and no reply at all: each is a failure.
            for (String reply : new String[] {"{\"ok\":1}", "<html>busy</html>"}) {
                receiver.reply = reply;
                // The asserts right after flush(false) show it returns only after its send has
                // finished.
                ReportSender.getInstance().flush(false);
                assertEquals(reply, 1, rows().size());
                assertEquals(reply, 3, rows().get(0).status);
            }
            // Three requests: the held install plus one for each reply tried in the loop.
            assertEquals(3, receiver.bodies.size());
            // A refused connection leaves the row at status 3 and install_state unchanged.
            config.reportUrl = "http://" + DEAD_HOST + ":9";
            ReportSender.getInstance().flush(false);
            assertEquals(3, rows().get(0).status);
            assertEquals(102, LocalStore.getInt("install_state", 0));

            // Any reply with a status deletes the batch; the install now counts as sent, and the
            // cached attribution is not requested again.
            receiver.reply = "{\"status\":1}";
            config.reportUrl = receiver.url();
            ReportSender.getInstance().flush(false);
            assertTrue(rows().isEmpty());
            assertEquals(202, LocalStore.getInt("install_state", 0));
            assertTrue(LocalStore.getBoolean("install_send", false));
            // first_request_attr_time staying 0 shows no attribution request was made; a cached
            // attribution was put in before init.
            assertEquals(0, LocalStore.getLong("first_request_attr_time", 0));
        }
    }

    @Test
    public void sendEventSendsOneSignedEventOutsideTheDatabase() throws Exception {
        init(stubConfig());
        awaitOne("_appInstall");
        JSONObject json = new JSONObject().put("_type", "event").put("_ts", System.currentTimeMillis())
                .put("_event_id", "e-single").put("_event_type", 7).put("_event_name", "single")
                .put("_appkey", appKey).put("_distinct_id", "d-1").put("properties", new JSONObject());
        // sendEvent sends this one record directly: no row is written for it, and it arrives with
        // a send_event_duration custom property.
        ReportSender.getInstance().sendEvent(new EventRecord(json.toString(), "single", 0,
                System.currentTimeMillis(), "e-single", 7, EventRecord.KIND_EVENT));
        JSONObject single = awaitOne("single");
        assertTrue(single.getJSONObject("custom_properties").getLong("send_event_duration") >= 0);
        assertTrue(rows().stream().noneMatch(r -> "single".equals(r.eventName)));

        // An install whose reply is not JSON does not count as sent.
        try (HeldReceiver receiver = new HeldReceiver()) {
            receiver.reply = "<html>busy</html>";
            SdkContext.getInstance().getConfig().reportUrl = receiver.url();
            // install_send is reset to false so the outcome of the next install send is visible.
            LocalStore.putBoolean("install_send", false);
            ReportSender.getInstance().sendEvent(new EventRecord(json.put("_event_name", "_appInstall").toString(),
                    "_appInstall", 0, System.currentTimeMillis(), "e-install", 1, EventRecord.KIND_EVENT));
            // sendEvent has made its one request by the time it returns, so the body count and the
            // flag can be checked at once.
            assertEquals(1, receiver.bodies.size());
            assertFalse(LocalStore.getBoolean("install_send", false));
        }
    }

    @Test
    public void tcpReportsGoAsEnvelopeAndTurnToHttpAfterThreeErrors() throws Exception {
        ReportSender sender = ReportSender.getInstance();
        try {
            InitConfig config = stubConfig();
            // reportMode 1 with a dead HTTP URL means events reach the stub only over TCP.
            config.reportMode = 1;
            config.reportUrl = "http://" + DEAD_HOST + ":9";
            init(config);
            // HTTP leads nowhere, so these came over TCP to the stub's port 80.
            awaitOne("_appInstall");
            SolarEngine.getInstance().trackCustomEvent("viaTcp", null);
            awaitOne("viaTcp");

            // A TCP reply without status, or not JSON, fails the batch but is no TCP error.
            for (String reply : new String[] {"{}", "oops"}) {
                // The stub's raw reply replaces its normal answer on the receiver path, so the TCP
                // reply lacks a status or is not JSON.
                stub.setRawReply(StubServer.RECEIVER, reply);
                SolarEngine.getInstance().trackCustomEvent("kept", null);
                waitUntil(() -> rows().stream().allMatch(r -> r.status == 3), "failed over TCP: " + reply);
            }
            assertEquals(2, rows().size());
            // Two failed rows stay, one per kept event, and failCount is still 0, so a bad reply
            // counts as a failed batch but not as a TCP error.
            assertEquals(0, sender.failCount);
            stub.clear();

            // Three refused connections turn TCP off; the same batch, with the failed rows, goes
            // over HTTP.
            config.reportUrl = stub.getHttpUrl();
            // With TCP aimed at the dead host, three refused connects set failCount to 3 and
            // tcpEnabled to false, and the pending batch, including both kept rows, goes over
            // HTTP.
            config.tcpHost = DEAD_HOST;
            SolarEngine.getInstance().trackCustomEvent("fallback", null);
            awaitOne("fallback");
            await("kept", 2);
            assertEquals(3, sender.failCount);
            assertFalse(sender.tcpEnabled);
            SolarEngine.getInstance().trackCustomEvent("later", null);
            awaitOne("later");
            assertEquals(3, sender.failCount);
        } finally {
            // The sender is a singleton, so its TCP counter and flag are put back even if an
            // assert fails.
            sender.failCount = 0;
            sender.tcpEnabled = true;
        }
    }

    @Test
    public void signTextJoinsSetFieldsInKeyOrder() throws Exception {
        ReportSender sender = ReportSender.getInstance();
        JSONObject full = new JSONObject().put("_account_id", "A").put("_appkey", "K").put("_distinct_id", "D")
                .put("_event_id", "E").put("_event_name", "N").put("_session_id", "S").put("_ts", 5)
                .put("_visitor_id", "V").put("_event_type", 1);
        // Fields are joined as key=value with & in key order, and _event_type is left out; the
        // full set of eight ends without &, each shorter case shown ends with one, and a missing
        // _ts signs as 0.
        assertEquals(StubServer.hmacHex("_account_id=A&_appkey=K&_distinct_id=D&_event_id=E&_event_name=N"
                + "&_session_id=S&_ts=5&_visitor_id=V"), sender.buildSignText(full));
        assertEquals(StubServer.hmacHex("_event_name=login&_ts=1000&"),
                sender.buildSignText(new JSONObject().put("_event_name", "login").put("_ts", 1000)));
        assertEquals(StubServer.hmacHex("_ts=0&"), sender.buildSignText(new JSONObject()));

        // The request-cost event is signed with the build environment's key, not its own.
        JSONObject cost = new JSONObject().put("_event_name", "sdkRCRequestCost").put("_event_type", -1)
                .put("_appkey", "K").put("_ts", 7);
        assertEquals(StubServer.hmacHex("_appkey=YOUR_APPKEY_B&_event_name=sdkRCRequestCost&_ts=7&"),
                sender.buildSignText(cost));
        // Marking the app debuggable switches the app key in this event's sign text from
        // YOUR_APPKEY_B to YOUR_APPKEY_A.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(StubServer.hmacHex("_appkey=YOUR_APPKEY_A&_event_name=sdkRCRequestCost&_ts=7&"),
                sender.buildSignText(cost));
    }

    /**
     * Tracks count events with this name, each with property n set to its index, 0 to count−1; the
     * leftover-row check relies on n 100 being the last of 101.
     */
    private void track(String name, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            SolarEngine.getInstance().trackCustomEvent(name, new JSONObject().put("n", i));
        }
    }

    /**
     * Every event row in the database, whatever its status.
     */
    static List<EventRecord> rows() {
        return EventDatabase.getInstance().queryAll();
    }
}
