package sdktest;

import static org.junit.Assert.fail;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import db.EventDatabase;
import helper.LocalStore;
import sdk.solarengine.InitConfig;
import sdk.solarengine.SolarEngine;
import server.StubServer;

/**
 * Each test gets a fresh app, the stub server, and its own app key, so events that earlier tests'
 * threads still send are told apart. The entry class is a process-wide singleton, so its
 * once-only flags are reset here as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    private static final AtomicInteger KEYS = new AtomicInteger();

    protected StubServer stub;
    protected Application app;
    protected String appKey;

    @Before
    public void setUpSdk() {
        stub = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        appKey = "key-" + KEYS.incrementAndGet();
        SolarEngine.getInstance().initialized.set(false);
        SolarEngine.getInstance().enabled = false;
        SolarEngine.getInstance().preInit(app, appKey);
    }

    /**
     * Lets this test's background work settle (up to 5 s): a report still being sent, or an
     * attribution reply still due, when the next test starts would act on that test's database
     * and stored values, which reuse the same row ids and keys.
     */
    @After
    public void settleSdk() {
        long end = System.currentTimeMillis() + 5_000;
        while (System.currentTimeMillis() < end && (!EventDatabase.getInstance().queryAll().isEmpty()
                || LocalStore.getBoolean("install_send", false) && LocalStore.getString("attribution_cache", "").isEmpty())) {
            sleep(20);
        }
    }

    /** Every host on the stub: HTTP on its port, TCP on port 80. */
    protected InitConfig stubConfig() {
        InitConfig config = new InitConfig.Builder().build();
        String url = stub.getHttpUrl();
        config.settingHost = url;
        config.attributionHost = url;
        config.receiverDomain = url;
        config.reportUrl = url;
        config.baseUrl = url;
        config.tcpHost = StubServer.HOST;
        config.tcpReportUrl = StubServer.HOST;
        config.tcpUrl = StubServer.HOST;
        config.attributionPollLimit = 2;
        return config;
    }

    protected void init(InitConfig config) {
        SolarEngine.getInstance().initialize(app, appKey, config);
    }

    /** This test's events of that name at the stub. */
    protected List<JSONObject> events(String name) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject event : stub.events(name)) {
            if (appKey.equals(event.optString("_appkey"))) {
                mine.add(event);
            }
        }
        return mine;
    }

    /** Waits up to 10 s until the stub holds at least count of this test's events of that name. */
    protected List<JSONObject> await(String name, int count) {
        waitUntil(() -> events(name).size() >= count, count + " " + name + " events at the stub");
        return events(name);
    }

    protected static void waitUntil(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out: " + what);
            }
            sleep(20);
        }
    }

    protected JSONObject awaitOne(String name) {
        return await(name, 1).get(0);
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
