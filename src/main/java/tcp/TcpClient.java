package tcp;

import com.reyun.solar.engine.net.socket.CommonError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import sdk.solarengine.SdkContext;

/**
 * Sends one UTF-8 line to host:port and reads one line back over a fresh socket, reporting each
 * step to a TcpCallback.
 */
public final class TcpClient {

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "SE_TCP");
            thread.setDaemon(true);
            return thread;
        }
    });

    private TcpClient() {
    }

    private static final class Holder {
        static final TcpClient INSTANCE = new TcpClient();
    }

    public static TcpClient getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Writes body and a line break, then reads the reply line. timeoutMs bounds the connect and
     * each read. With async the exchange runs on a worker thread, otherwise on the caller's.
     */
    public void send(final String host, final int port, final int timeoutMs, final String body, boolean async,
                     final TcpCallback callback) {
        if (!async) {
            exchange(host, port, timeoutMs, body, callback);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    exchange(host, port, timeoutMs, body, callback);
                } catch (Throwable t) {
                    SdkContext.getInstance().getLogger().logException(t);
                }
            }
        });
    }

    /**
     * Only the socket calls sit inside the try blocks, so an exception thrown by the callback
     * propagates instead of turning into onError.
     */
    private void exchange(String host, int port, int timeoutMs, String body, TcpCallback callback) {
        callback.onStart();
        Socket socket = new Socket();
        try {
            try {
                socket.connect(new InetSocketAddress(host, port), timeoutMs);
                socket.setSoTimeout(timeoutMs);
            } catch (Exception e) {
                callback.onError(toError(e));
                return;
            }
            callback.onConnected();

            byte[] bytes = ((body == null ? "" : body) + "\n").getBytes(StandardCharsets.UTF_8);
            try {
                OutputStream out = socket.getOutputStream();
                out.write(bytes);
                out.flush();
            } catch (Exception e) {
                callback.onError(toError(e));
                return;
            }
            callback.onSent();
            callback.onProgress(bytes.length, bytes.length);

            TcpResponse response = new TcpResponse();
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                response.data = reader.readLine();
            } catch (Exception e) {
                callback.onError(toError(e));
                return;
            }
            callback.onResponse(response);
            callback.onFinish();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                SdkContext.getInstance().getLogger().logException(e);
            }
        }
    }

    private static CommonError toError(Exception e) {
        return new CommonError(e instanceof SocketTimeoutException ? -4 : -1, e.toString());
    }
}
