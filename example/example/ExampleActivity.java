package example;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.solarengine.InitConfig;
import sdk.solarengine.SolarEngine;

/**
 * An app's part: point the SDK at the analytics host (the intent's "host" extra), initialize it,
 * then track a custom event and an order.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String host = getIntent().getStringExtra("host");
        InitConfig config = new InitConfig.Builder().build();
        config.reportUrl = host;
        config.receiverDomain = host;
        config.settingHost = host;
        config.attributionHost = host;
        config.baseUrl = host;
        SolarEngine.getInstance().initialize(this, "example-app-key", config);
        try {
            SolarEngine.getInstance().trackCustomEvent("open_shop", new JSONObject().put("shelf", "front"));
            SolarEngine.getInstance().trackApplicationOrder("order-1", 9.99, "coins", "store", "eu",
                    new JSONObject().put("coupon", "none"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
