package util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import sdk.solarengine.SdkContext;

/**
 * Signs an event's identifying text (properties._si): lowercase hex HMAC-SHA256 with the key the
 * receiver shares.
 */
public final class SignUtils {

    public static final String SIGN_KEY = "sdk-event-sign-v1";

    private SignUtils() {
    }

    public static String getSignKey() {
        return SIGN_KEY;
    }

    /**
     * "" when signing fails, so callers write no _si.
     */
    public static String sign(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            SdkContext.getInstance().getLogger().error(e);
            return "";
        }
    }
}
