/*
 * Runs a local HTTP server on the stub host at a port the system picks. It records each request
 * body and answers with the current reply text, and it can stall answers behind a latch. A handler
 * thread adds the body, releases one permit on the arrival semaphore, then waits on the gate that
 * is current when it reaches await. For that reason hold must be called before the request it
 * should stall. Closing releases the gate first, so stalled handlers finish before the server and
 * pool stop.
 */
package sdktest;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/**
 * A receiver whose replies a test shapes: it keeps each request body, answers every path with the
 * text in reply, and while held answers nothing until released, so a test sees a send in flight.
 */
final class HeldReceiver implements AutoCloseable {

    final List<String> bodies = new CopyOnWriteArrayList<>();
    volatile String reply = "{\"status\":0}";
    /**
     * Starts with count zero so await returns at once; hold swaps in a fresh one-count latch, and
     * handlers read the field when they reach await, which is why it is volatile.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    private final Semaphore arrived = new Semaphore(0);
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    HeldReceiver() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(StubServer.HOST), 0), 0);
        server.setExecutor(pool);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            arrived.release();
            try {
                // Bounded wait: if a test never releases, the handler still replies after 20
                // seconds instead of staying stuck.
                gate.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] out = reply.getBytes(UTF_8);
            // A length of -1 tells HttpServer that no body follows, so an empty reply text goes
            // out with no body; 0 would mean a chunked body of unknown length.
            exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    String url() {
        return "http://" + StubServer.HOST + ":" + server.getAddress().getPort();
    }

    void hold() {
        gate = new CountDownLatch(1);
    }

    void release() {
        gate.countDown();
    }

    /** Waits for the next request to come in. */
    void awaitRequest() throws InterruptedException {
        // Each tryAcquire consumes one arrival, so calls pair one-to-one with requests that came
        // in; an arrival not yet consumed satisfies the next call at once.
        assertTrue("no request reached the receiver", arrived.tryAcquire(10, TimeUnit.SECONDS));
    }

    int count(String text) {
        return (int) bodies.stream().filter(b -> b.contains(text)).count();
    }

    @Override
    public void close() {
        release();
        server.stop(0);
        pool.shutdownNow();
    }
}
