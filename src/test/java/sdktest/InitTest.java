/*
 * Drives the SDK through a first initialize with a user id, a custom event, a refused second
 * initialize and a simulated restart. After each step it checks at the stub that exactly one
 * install event has arrived.
 */
package sdktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import sdk.solarengine.SolarEngine;
import server.StubServer;

public class InitTest extends SdkTestBase {

    @Test
    public void initializeSendsInstallOnceThenTracksSignedCustomEvents() throws Exception {
        // Snapshot of the stub's rejections so far; the equality at the end of this block shows
        // that no request in between was rejected.
        int rejected = stub.rejectedCount();
        SolarEngine.getInstance().initializeWithUserId(app, appKey, "my-user-42", stubConfig());
        JSONObject install = awaitOne("_appInstall");
        assertEquals(1, install.getInt("_event_type"));

        SolarEngine.getInstance().trackCustomEvent("buy", new JSONObject().put("sku", "a1"));
        JSONObject buy = awaitOne("buy");
        assertEquals("a1", buy.getJSONObject("custom_properties").getString("sku"));
        assertEquals(appKey, buy.getString("_appkey"));
        assertEquals("my-user-42", buy.getString("_custom_user_id"));
        assertFalse(buy.getString("_distinct_id").isEmpty());
        String si = buy.getJSONObject("properties").getString("_si");
        // The _si property must equal the HMAC hex of the stub's own sign text for this event and
        // app key, so client and stub agree on the signature.
        assertEquals(StubServer.hmacHex(StubServer.signText(buy, appKey)), si);
        assertEquals(rejected, stub.rejectedCount());

        // A second initialize is refused: the first app key stays, and no second install is sent.
        String firstKey = appKey;
        SolarEngine.getInstance().initialize(app, "other-key", stubConfig());
        SolarEngine.getInstance().trackCustomEvent("again", null);
        assertEquals(firstKey, awaitOne("again").getString("_appkey"));
        assertEquals(1, events("_appInstall").size());
        assertTrue(stub.events("_appInstall").stream().noneMatch(e -> "other-key".equals(e.optString("_appkey"))));

        // A new process starts the SDK again: the install was tracked once for good.
        SolarEngine.getInstance().initialized.set(false);
        SolarEngine.getInstance().enabled = false;
        init(stubConfig());
        SolarEngine.getInstance().trackCustomEvent("restarted", null);
        awaitOne("restarted");
        assertEquals(1, events("_appInstall").size());
    }
}
