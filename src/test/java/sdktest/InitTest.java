package sdktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import sdk.solarengine.SolarEngine;
import server.StubServer;

public class InitTest extends SdkTestBase {

    @Test
    public void initializeSendsInstallOnceThenTracksSignedCustomEvents() throws Exception {
        init(stubConfig());
        JSONObject install = awaitOne("_appInstall");
        assertEquals(1, install.getInt("_event_type"));

        SolarEngine.getInstance().trackCustomEvent("buy", new JSONObject().put("sku", "a1"));
        JSONObject buy = awaitOne("buy");
        assertEquals("a1", buy.getJSONObject("custom_properties").getString("sku"));
        assertEquals(appKey, buy.getString("_appkey"));
        assertFalse(buy.getString("_distinct_id").isEmpty());
        String si = buy.getJSONObject("properties").getString("_si");
        assertEquals(StubServer.hmacHex(StubServer.signText(buy, appKey)), si);
        assertEquals(0, stub.rejectedCount());

        // A second initialize is refused: the first app key stays, and no second install is sent.
        String firstKey = appKey;
        SolarEngine.getInstance().initialize(app, "other-key", stubConfig());
        SolarEngine.getInstance().trackCustomEvent("again", null);
        assertEquals(firstKey, awaitOne("again").getString("_appkey"));
        assertEquals(1, events("_appInstall").size());
        assertTrue(stub.events("_appInstall").stream().noneMatch(e -> "other-key".equals(e.optString("_appkey"))));
    }
}
