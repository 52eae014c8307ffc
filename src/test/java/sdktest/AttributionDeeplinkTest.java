/*
 * Drives the attribution and deferred deep link services against a local stub server and records
 * what their callbacks receive in the Outcomes queue. Each test configures and inits the SDK, then
 * reads outcomes in order with next, which fails after 10 s without one. Unreachable hosts come
 * from deadUrl, and error codes are forced by swapping the stub's replies. Tests that start an
 * install report wait for its attribution to finish, so no background request spills into the next
 * test.
 */
package sdktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import app.service.AttributionService;
import app.service.DeeplinkService;
import helper.LocalStore;
import sdk.core.AttributionCallback;
import sdk.solarengine.DeepLinkCallback;
import sdk.solarengine.DelayDeepLinkCallback;
import sdk.solarengine.InitConfig;
import sdk.solarengine.SdkContext;
import sdk.solarengine.SolarEngine;
import server.StubServer;

public class AttributionDeeplinkTest extends SdkTestBase {

    private final Outcomes outcomes = new Outcomes();

    /** The deep link callbacks live in a process-wide singleton: later tests must not get them. */
    @After
    public void dropCallbacks() {
        SdkContext.getInstance().setDelayDeepLinkCallback(null);
        SdkContext.getInstance().setDeepLinkCallback(null);
    }

    @Test
    public void attributionFollowsTheInstallReportAndIsCached() throws Exception {
        // Nothing is cached before init here, so the value read later must come from the request
        // that init starts.
        assertNull(SolarEngine.getInstance().getAttribution());
        InitConfig config = stubConfig();
        config.attributionCallback = outcomes;
        init(config);

        JSONObject attribution = (JSONObject) outcomes.next();
        JSONObject install = awaitOne("_appInstall");
        assertEquals(install.getString("_distinct_id"), attribution.getString("_distinct_id"));
        // Attribution follows the install report: the reply echoes the install event's
        // _distinct_id and gives its _ts as install_time.
        assertEquals(install.getLong("_ts"), attribution.getLong("install_time"));
        assertEquals(attribution.toString(), SolarEngine.getInstance().getAttribution().toString());
        // The time of the first attribution request is kept in LocalStore.
        assertTrue(LocalStore.getLong("first_request_attr_time", 0) > 0);
    }

    @Test
    public void attributionPollsWhileTheInstallIsUnknownThenGivesUp() throws Exception {
        InitConfig config = stubConfig();
        config.reportUrl = deadUrl(); // the install never reaches the stub
        config.attributionCallback = outcomes;
        init(config);

        // The stub answers 100 (not ready): one more poll after 2 s, then the limit of 2 gives 1002.
        int before = stub.requestCount(StubServer.ATTRIBUTION);
        new AttributionService().requestAttribution();
        assertEquals(1002, outcomes.next());
        // Two stub requests were made: the first one and the single poll after it.
        assertEquals(before + 2, stub.requestCount(StubServer.ATTRIBUTION));
        assertNull(SolarEngine.getInstance().getAttribution());

        // No server: 4 failed requests per round; after the last network poll it reports 1001.
        config.attributionHost = deadUrl();
        AttributionService service = new AttributionService();
        // Raising the counter before the request shortens the run of failing polls that ends in
        // 1001.
        service.networkPollCount = 9;
        service.requestAttribution();
        assertEquals(1001, outcomes.next());
        // No outcome beyond the two expected was delivered.
        assertTrue(outcomes.queue.isEmpty());
    }

    @Test
    public void deferredDeeplinkAtInitStoresTheTurlIdForLaterEvents() throws Exception {
        String turlId = "t-" + appKey;
        stub.registerDeeplink(appKey, new JSONObject().put("turl_id", turlId).put("page", "shop"));
        // Set before init so that the deferred deep link request started by init reaches this
        // callback.
        SolarEngine.getInstance().setDelayDeepLinkCallback(outcomes);
        init(stubConfig());

        JSONObject data = (JSONObject) outcomes.next();
        assertEquals("shop", data.getString("page"));
        // The turl id is stored apart from the callback, so the test polls for it instead of
        // reading it at once.
        waitUntil(() -> !SdkContext.getInstance().getUserIdentity().getTurlId().isEmpty(), "turl_id stored");
        assertEquals(turlId, SdkContext.getInstance().getUserIdentity().getTurlId());
        SolarEngine.getInstance().trackCustomEvent("after_link", null);
        // A later custom event carries the stored id as _turl_id.
        assertEquals(turlId, awaitOne("after_link").getString("_turl_id"));
        // The install's attribution ends here, not in the next test (its service reads shared state).
        waitUntil(() -> SolarEngine.getInstance().getAttribution() != null, "attribution cached");
    }

    @Test
    public void deferredDeeplinkErrorCodes() throws Exception {
        InitConfig config = stubConfig();
        config.reportUrl = deadUrl(); // no install report, so no attribution polls the hosts changed below
        init(config);
        SolarEngine.getInstance().setDelayDeepLinkCallback(outcomes);
        DeeplinkService service = new DeeplinkService();

        service.requestDeeplink(); // nothing registered for the app key: the stub's status 100
        assertEquals(1105, outcomes.next());
        try {
            // Each forced reply maps to one code: status 500 gives 1104, sedp_status "false" or a
            // reply without data gives 1106, and a non-JSON body gives 1101.
            stub.setRawReply(StubServer.DEEPLINK, "{\"status\":500}");
            service.requestDeeplink();
            assertEquals(1104, outcomes.next());
            stub.setRawReply(StubServer.DEEPLINK, "{\"status\":0,\"sedp_status\":\"false\",\"data\":{\"turl_id\":\"x\"}}");
            service.requestDeeplink();
            assertEquals(1106, outcomes.next());
            stub.setRawReply(StubServer.DEEPLINK, "{\"status\":0,\"sedp_status\":\"true\"}");
            service.requestDeeplink();
            assertEquals(1106, outcomes.next());
            stub.setRawReply(StubServer.DEEPLINK, "<html>busy</html>");
            service.requestDeeplink();
            assertEquals(1101, outcomes.next());
        } finally {
            // Clearing in finally keeps a forced reply from reaching later requests, even when an
            // assertion fails.
            stub.clear();
        }
        // A host changed after init applies to the next request, which can no longer connect and
        // gives 1102.
        config.attributionHost = deadUrl();
        service.requestDeeplink();
        assertEquals(1102, outcomes.next());
        assertTrue(outcomes.queue.isEmpty());
        // None of these outcomes stored a turl id.
        assertEquals("", SdkContext.getInstance().getUserIdentity().getTurlId());
    }

    @Test
    public void handleDeeplinkGivesTheQueryParametersAfterInit() throws Exception {
        Uri link = Uri.parse("demo://open?campaign=spring&id=7");
        SolarEngine.getInstance().setDeepLinkCallback(outcomes);
        SolarEngine.getInstance().handleDeeplink(link); // dropped before init
        assertTrue(outcomes.queue.isEmpty());

        InitConfig config = stubConfig();
        config.reportUrl = deadUrl(); // no install report, so no attribution runs on after the test
        init(config);
        // After init, the link's query parameters come back as strings, with the whole link under
        // uri.
        SolarEngine.getInstance().handleDeeplink(link);
        JSONObject data = (JSONObject) outcomes.next();
        assertEquals("spring", data.getString("campaign"));
        assertEquals("7", data.getString("id"));
        assertEquals(link.toString(), data.getString("uri"));

        // A link without a query gives 1103.
        SolarEngine.getInstance().handleDeeplink(Uri.parse("demo://open"));
        assertEquals(1103, outcomes.next());
        assertTrue(outcomes.queue.isEmpty());
    }

    /** A URL on the stub's loopback address where nothing listens. */
    private static String deadUrl() throws IOException {
        // Port 0 takes any free port, with a backlog of 1; closing the socket at the end of the
        // try leaves nothing listening there.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(StubServer.HOST))) {
            return "http://" + StubServer.HOST + ":" + socket.getLocalPort();
        }
    }

    /** What the callbacks were given, in order: the JSON of onSuccess or the code of onFail. */
    private static final class Outcomes implements AttributionCallback, DelayDeepLinkCallback, DeepLinkCallback {
        /**
         * Mixes JSONObject successes and Integer codes, so assertEquals(1105, next()) compares
         * boxed Integers.
         */
        final BlockingQueue<Object> queue = new LinkedBlockingQueue<>();

        @Override
        public void onSuccess(JSONObject data) {
            queue.add(data);
        }

        @Override
        public void onFail(int errorCode) {
            queue.add(errorCode);
        }

        Object next() throws InterruptedException {
            Object outcome = queue.poll(10, TimeUnit.SECONDS);
            assertNotNull("no callback within 10 s", outcome);
            return outcome;
        }
    }
}
