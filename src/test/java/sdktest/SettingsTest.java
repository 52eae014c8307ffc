package sdktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.Test;

import app.service.SettingsService;
import helper.LocalStore;
import sdk.solarengine.InitConfig;
import sdk.solarengine.SdkContext;
import server.StubServer;

public class SettingsTest extends SdkTestBase {

    @Test
    public void initFetchesSettingsAppliesThemAndFetchesAgainOnTheirInterval() throws Exception {
        // One hour capped by a max of 1 s: the next fetch is timed by the settings just applied.
        stub.setSettings(appKey, new JSONObject().put("dataSyncMode", 1).put("httpTimeout", 7)
                .put("settingInterval", 3600).put("settingMinInterval", 1).put("settingMaxInterval", 1));
        init(stubConfig());
        InitConfig config = SdkContext.getInstance().getConfig();
        try {
            awaitTrue(() -> config.httpTimeout == 7);
            assertEquals(1, config.dataSyncMode);
            String stored = LocalStore.getString("setting_data", "");
            assertEquals(7, new JSONObject(stored).getInt("httpTimeout"));

            // The later replies carry no data: the stored settings stay and fetching goes on.
            stub.setSettings(appKey, null);
            int fetches = stub.requestCount(StubServer.SETTINGS);
            awaitTrue(() -> stub.requestCount(StubServer.SETTINGS) >= fetches + 2);
            assertEquals(stored, LocalStore.getString("setting_data", ""));
            assertEquals(7, config.httpTimeout);
        } finally {
            // Back to the 30 min default, so this test's fetch loop stops.
            config.settingMinInterval = 0;
            config.settingMaxInterval = 0;
        }
    }

    @Test
    public void nextFetchWaitsTheIntervalKeptBetweenMinAndMax() {
        init(stubConfig());
        InitConfig config = SdkContext.getInstance().getConfig();
        List<Long> delays = new ArrayList<>();
        SettingsService service = new SettingsService();
        service.timer = new Timer() {
            @Override
            public void schedule(TimerTask task, long delay) {
                delays.add(delay);
            }
        };
        service.scheduleNextFetch();
        config.settingInterval = 600;
        service.scheduleNextFetch();
        config.settingInterval = 7200;
        service.scheduleNextFetch();
        config.settingInterval = 200_000;
        service.scheduleNextFetch();
        config.settingMinInterval = 60;
        config.settingMaxInterval = 120;
        config.settingInterval = 30;
        service.scheduleNextFetch();
        config.settingInterval = 500;
        service.scheduleNextFetch();
        // Unset and short intervals wait the 30 min floor, long ones the 24 h ceiling; set bounds are seconds.
        assertEquals(List.of(1_800_000L, 1_800_000L, 7_200_000L, 86_400_000L, 60_000L, 120_000L), delays);
    }

    private static void awaitTrue(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(50);
        }
    }
}
