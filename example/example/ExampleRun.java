/*
 * Runs ExampleActivity under Robolectric with its "host" extra set to the stub server's HTTP URL,
 * so every SDK endpoint that reads the config points at the stub. It then waits for the stub to
 * receive an order event and prints each event the stub holds.
 */
package example;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * Runs ExampleActivity under Robolectric against the stub server, then prints each event the
 * stub received. Left out of the default test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StubServer stub = StubServer.start();
        // The stub's URL becomes the activity's "host" extra, which ExampleActivity copies into
        // every host field of the config.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra("host", stub.getHttpUrl());
        Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        long end = System.currentTimeMillis() + 10_000;
        // Polls every 100 ms until an _appOrder event arrives or 10 s pass; a timeout does not
        // fail the test.
        while (stub.events("_appOrder").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // Gives events sent after the order one more second to reach the stub before printing.
        Thread.sleep(1000);
        System.out.println("Events the stub received:");
        for (JSONObject event : stub.events()) {
            System.out.println(event.optString("_event_name") + " (type " + event.optInt("_event_type") + ")"
                    + "\n  properties: " + event.opt("properties")
                    + "\n  custom_properties: " + event.opt("custom_properties"));
        }
    }
}
