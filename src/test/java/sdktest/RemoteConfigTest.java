/*
 * Exercises RemoteConfigService against the stub's remote-config path, over HTTP and over TCP. It
 * covers fetchConfig, which takes a default, and fetchRemoteConfig, which takes none. Each test
 * loads params into the stub with setParams, each param having a key, a string value, a numeric
 * type, a receiveType and a group id. The tests then check typed values, the cache used when
 * offline or when a reply is unusable, retry counts and the TCP-to-HTTP switch. They also check
 * the sdkRCRequestCost event reported per fetch and the group ids added to later events. The fetch
 * helpers turn the callback API into blocking calls.
 */
package sdktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;

import config.ConfigState;
import remoteconfig.RemoteConfigService;
import sdk.solarengine.InitConfig;
import sdk.solarengine.SdkContext;
import sdk.solarengine.SolarEngine;
import server.StubServer;

public class RemoteConfigTest extends SdkTestBase {

    private static final String PATH = StubServer.REMOTE_CONFIG;

    @After
    public void restore() {
        // Process-wide: a test that turned TCP off must not leave it off for the next ones.
        ConfigState.getInstance().tcpAvailable = true;
        stub.clear();
    }

    @Test
    public void httpFetchAnswersStoresIdsForLaterEventsAndReportsSignedCost() throws Exception {
        // Two params with group ids g1 and e1 and receiveType 1 and 2; the last asserts show g1
        // lands in _group_id_list and e1 in _experiments_group_id_list.
        stub.setParams(appKey, new JSONArray().put(param("color", "red", 1, 1, "g1")).put(param("level", "3", 2, 2, "e1")));
        init(stubConfig());
        RemoteConfigService rc = new RemoteConfigService();
        int requests = stub.requestCount(PATH);
        int rejected = stub.rejectedCount();

        assertEquals("red", fetchRemote("color", rc));
        assertEquals(Integer.valueOf(3), fetch("level", 0, rc));
        // Each of the two fetches made one request; neither answer came from the cache.
        assertEquals(requests + 2, stub.requestCount(PATH));

        // Reported with the placeholder key's signature, and accepted by the stub.
        JSONObject cost = cost("color", 2);
        assertEquals(-1, cost.getInt("_event_type"));
        JSONObject props = cost.getJSONObject("properties");
        assertEquals("https", props.getString("protocol"));
        // The url property is the stub's HTTP base plus the remote-config path.
        assertEquals(stub.getHttpUrl() + PATH, props.getString("url"));
        assertEquals("red", props.getString("param_value"));
        assertEquals(3, cost("level", 2).getJSONObject("properties").getInt("param_value"));
        assertEquals(rejected, stub.rejectedCount());

        SolarEngine.getInstance().trackCustomEvent("after", null);
        JSONObject after = awaitOne("after");
        assertEquals("g1", after.getString("_group_id_list"));
        assertEquals("e1", after.getString("_experiments_group_id_list"));
    }

    @Test
    public void tcpFetchGoesInTheEnvelopeToTheStub() throws Exception {
        stub.setParams(appKey, new JSONArray().put(param("color", "red", 1, 0, null)).put(param("level", "3", 2, 0, null)));
        InitConfig config = stubConfig();
        config.tcpEnabled = 1;
        init(config);
        RemoteConfigService rc = new RemoteConfigService();
        // Snapshot of the stub's TCP request count; after two fetches it must be two higher, and
        // the cost event names the stub host with protocol tcp.
        int tcp = stub.tcpRequestCount();

        assertEquals("red", fetchRemote("color", rc));
        assertEquals(Integer.valueOf(3), fetch("level", 0, rc));
        assertEquals(tcp + 2, stub.tcpRequestCount());
        JSONObject props = cost("level", 2).getJSONObject("properties");
        assertEquals("tcp", props.getString("protocol"));
        assertEquals(StubServer.HOST, props.getString("url"));
    }

    @Test
    public void valuesAreTypedByTheParamType() throws Exception {
        // The asserts below show type codes 1 to 5 give String, Integer, Boolean, JSONObject and
        // Double; bad is type 2 with a value that does not parse as a number.
        stub.setParams(appKey, new JSONArray().put(param("s", "hello", 1, 0, null)).put(param("i", "42", 2, 0, null))
                .put(param("b", "true", 3, 0, null)).put(param("j", "{\"a\":1}", 4, 0, null))
                .put(param("d", "2.5", 5, 0, null)).put(param("bad", "x", 2, 0, null)));
        init(stubConfig());
        RemoteConfigService rc = new RemoteConfigService();

        // The se_param_key_fetch_all key with a JSONObject default returns every param in one
        // object, leaving out those that fail their type.
        JSONObject all = fetch("se_param_key_fetch_all", new JSONObject(), rc);
        assertEquals("hello", all.get("s"));
        assertEquals(42, all.get("i"));
        assertEquals(true, all.get("b"));
        assertEquals(1, all.getJSONObject("j").getInt("a"));
        assertEquals(2.5, all.get("d"));
        assertFalse(all.has("bad"));
        // A value unreadable as its type, or a key the reply lacks, gives the default.
        assertEquals(Integer.valueOf(7), fetch("bad", 7, rc));
        assertEquals("none", fetch("missing", "none", rc));
    }

    @Test
    public void offlineOrUnusableRepliesGiveTheCachedValueElseTheDefault() throws Exception {
        stub.setParams(appKey, new JSONArray().put(param("color", "red", 1, 0, null)));
        init(stubConfig());
        RemoteConfigService rc = new RemoteConfigService();
        // The Robolectric shadow lets the test switch the active network off by setting it to
        // null, and back on with the saved info.
        ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        int requests = stub.requestCount(PATH);

        network.setActiveNetworkInfo(null);
        // Offline with nothing cached yet, fetchConfig gives the default and fetchRemoteConfig
        // gives null.
        assertEquals("blue", fetch("color", "blue", rc));
        assertNull(fetchRemote("color", rc));
        network.setActiveNetworkInfo(online);
        // Online, one request fills the cache; offline again, both calls answer red from it, and
        // the count shows only that one request was made.
        assertEquals("red", fetch("color", "blue", rc));
        network.setActiveNetworkInfo(null);
        assertEquals("red", fetch("color", "blue", rc));
        assertEquals("red", fetchRemote("color", rc));
        assertEquals(requests + 1, stub.requestCount(PATH));
        network.setActiveNetworkInfo(online);

        // Unusable: no data, no combination id (its params are ignored), not JSON; over HTTP and TCP.
        String green = new JSONArray().put(param("color", "green", 1, 0, null)).toString();
        for (int tcp = 0; tcp <= 1; tcp++) {
            // tcpEnabled is flipped on the live config between rounds, so each reply is tried over
            // HTTP and then over TCP.
            SdkContext.getInstance().getConfig().tcpEnabled = tcp;
            for (String reply : new String[] {"{\"status\":0}", "{\"status\":0,\"data\":{\"params\":" + green + "}}", "not json"}) {
                stub.setRawReply(PATH, reply);
                assertEquals(reply, "red", fetch("color", "blue", rc));
                assertEquals(reply, "red", fetchRemote("color", rc));
                // A key that was never cached falls back to its default on each unusable reply.
                assertEquals(reply, "blue", fetch("size", "blue", rc));
            }
        }
    }

    @Test
    public void httpFailuresRetryUpToMaxRetryCountThenUseTheCache() throws Exception {
        stub.setParams(appKey, new JSONArray().put(param("color", "red", 1, 0, null)));
        init(stubConfig());
        RemoteConfigService rc = new RemoteConfigService();
        assertEquals("red", fetch("color", "blue", rc));
        stub.setHttpStatus(PATH, 500);

        // Unset: the first try and 2 retries.
        int requests = stub.requestCount(PATH);
        assertEquals("red", fetch("color", "blue", rc));
        // One fetchConfig against status 500 makes three requests, the try and two retries, and
        // returns the cached red.
        assertEquals(requests + 3, stub.requestCount(PATH));
        assertEquals("blue", fetch("size", "blue", rc));
        // The uncached key costs another three requests and returns its default.
        assertEquals(requests + 6, stub.requestCount(PATH));

        SdkContext.getInstance().getConfig().maxRetryCount = 1;
        assertEquals("red", fetchRemote("color", rc));
        // With maxRetryCount 1 on the live config, a fetch makes two requests: the try and one
        // retry.
        assertEquals(requests + 8, stub.requestCount(PATH));
    }

    @Test
    public void threeTcpErrorsSwitchToHttp() throws Exception {
        stub.setParams(appKey, new JSONArray().put(param("color", "red", 1, 0, null)));
        InitConfig config = stubConfig();
        config.tcpEnabled = 1;
        config.tcpUrl = "127.0.0.254"; // a loopback address where nothing listens
        init(config);
        RemoteConfigService rc = new RemoteConfigService();
        int requests = stub.requestCount(PATH);

        // Each TCP try is refused; after three, failCount is 3, tcpAvailable is false
        // process-wide, and the answer comes from one HTTP request.
        assertEquals("red", fetch("color", "blue", rc));
        assertEquals(3, rc.failCount);
        assertFalse(ConfigState.getInstance().tcpAvailable);
        assertEquals(requests + 1, stub.requestCount(PATH));
        assertEquals("https", cost("color", 1).getJSONObject("properties").getString("protocol"));
    }

    /**
     * Builds one param entry; a null group id is put as JSONObject.NULL, so the key is present
     * with a JSON null.
     */
    private static JSONObject param(String key, String value, int type, int receiveType, String groupId) throws Exception {
        return new JSONObject().put("key", key).put("value", value).put("type", type)
                .put("receiveType", receiveType).put("groupId", groupId == null ? JSONObject.NULL : groupId);
    }

    /**
     * Completes a future from the callback and waits at most 10 seconds, so a callback that never
     * fires fails with a TimeoutException instead of hanging.
     */
    private static <V> V fetch(String key, V defaultValue, RemoteConfigService rc) throws Exception {
        CompletableFuture<V> answer = new CompletableFuture<>();
        rc.fetchConfig(key, defaultValue, answer::complete);
        return answer.get(10, TimeUnit.SECONDS);
    }

    private static Object fetchRemote(String key, RemoteConfigService rc) throws Exception {
        CompletableFuture<Object> answer = new CompletableFuture<>();
        rc.fetchRemoteConfig(key, answer::complete);
        return answer.get(10, TimeUnit.SECONDS);
    }

    /** The sdkRCRequestCost event of that param key, once count of them reached the stub. */
    private JSONObject cost(String key, int count) throws Exception {
        // Scans the events that await returns once count of them have reached the stub, and throws
        // if none has this param_key.
        for (JSONObject event : await("sdkRCRequestCost", count)) {
            if (key.equals(event.getJSONObject("properties").optString("param_key"))) {
                return event;
            }
        }
        throw new AssertionError("no sdkRCRequestCost for " + key);
    }
}
