package tcp;

import com.reyun.solar.engine.net.socket.CommonError;

/**
 * Follows one TcpClient exchange. In order: onStart, onConnected, onSent, onProgress, onResponse,
 * onFinish; an error at any step calls onError instead and ends the exchange.
 */
public interface TcpCallback {

    void onStart();

    void onConnected();

    void onSent();

    void onProgress(long current, long total);

    void onResponse(TcpResponse response);

    void onFinish();

    void onCancel();

    void onError(CommonError error);
}
