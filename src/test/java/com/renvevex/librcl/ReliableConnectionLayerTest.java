/*
 * Tests a request/response layer by joining two instances over a loopback TCP socket. The server
 * instance's Callback accepts on a ServerSocket, and the client's Callback opens a socket to that
 * port. Setup runs the server's connect on its own thread while the client connects. Each test
 * sends through send or sendRequest with an Outcome, which collects either a response string or a
 * FailureReason, then waits on its futures for a bounded time. The latch keeps a "hang" request
 * unanswered until a test or teardown releases it.
 */
package com.renvevex.librcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** two layers over a loopback socket: one asks, the other answers through its Callback */
public class ReliableConnectionLayerTest {

    /**
     * Bound on a free loopback port in setup; the server layer's createPeerConnection accepts from
     * it, and teardown closes it.
     */
    private ServerSocket serverSocket;
    private ReliableConnectionLayer client;
    private ReliableConnectionLayer server;
    /**
     * JUnit 4 makes a new test instance for each test, so every test gets a fresh latch; counting
     * it down lets a waiting "hang" handler return.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    /** the answering side: "echo" back, "hang" until released, "fail" throws, a stream is counted */
    private final Callback answering = new Callback() {
        @Override
        public Object handleRequest(ByteBuffer msg, int priority, int timeout, boolean atomic) {
            // Decoding consumes the buffer from its position to its limit; any text other than
            // "hang" and "fail" is simply echoed, e.g. "hello" answers "echo:hello".
            String text = StandardCharsets.UTF_8.decode(msg).toString();
            if (text.equals("hang")) {
                try {
                    // Waits at most ten seconds and ignores await's result, so a request never
                    // released is still echoed after the wait.
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                    // the test is over
                }
            }
            // The exception leaves the handler; requestThePeerCannotAnswerIsCancelledBack expects
            // the client to see it as CANCELLED.
            if (text.equals("fail")) {
                throw new IllegalStateException("cannot answer");
            }
            return ByteBuffer.wrap(("echo:" + text).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public Object handleRequest(InputStream msg, int priority, int timeout) throws IOException {
            long count = 0;
            long sum = 0;
            int b;
            // read returns 0..255 or -1 at the end, so sum adds unsigned byte values; e.g. bytes
            // 0, 1 and 255 answer "3/256".
            while ((b = msg.read()) != -1) {
                count++;
                sum += b;
            }
            return ByteBuffer.wrap((count + "/" + sum).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public Object[] createPeerConnection() throws IOException {
            // accept blocks until the client's socket arrives; the backlog is one.
            return new Object[]{serverSocket.accept()};
        }
    };

    /** what became of one request */
    private static final class Outcome implements RequestCallback {
        /**
         * Completed by either handleResponse overload; a request that fails leaves it incomplete.
         */
        final CompletableFuture<String> response = new CompletableFuture<>();
        /**
         * Tests read it with a timed get, so a callback that never comes fails the test instead of
         * hanging it.
         */
        final CompletableFuture<FailureReason> failure = new CompletableFuture<>();

        @Override
        public void handleResponse(long uid, ByteBuffer msg) {
            response.complete(StandardCharsets.UTF_8.decode(msg).toString());
        }

        @Override
        public void handleResponse(long uid, InputStream msg) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = msg.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                response.complete(out.toString("UTF-8"));
            } catch (IOException e) {
                // A read error completes the future exceptionally, so the waiting get throws
                // ExecutionException.
                response.completeExceptionally(e);
            }
        }

        @Override
        public void handleFailure(long uid, FailureReason failureReason) {
            failure.complete(failureReason);
        }
    }

    @Before
    public void connect() throws Exception {
        // Port 0 picks a free ephemeral port, and the backlog is one connection; the port is read
        // after binding and handed to the client's Callback.
        serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server = new ReliableConnectionLayer("server", answering);
        // server.connect runs on its own thread, so any accept it reaches through the Callback can
        // wait for client.connect below.
        Thread accepting = new Thread(() -> {
            try {
                server.connect();
            } catch (IOException e) {
                // The exception ends only the accepting thread; the test notices it as failing
                // requests, not here.
                throw new RuntimeException(e);
            }
        });
        accepting.start();
        final int port = serverSocket.getLocalPort();
        // The client's Callback answers nothing, since in these tests only the server side answers
        // requests.
        client = new ReliableConnectionLayer("client", new Callback() {
            @Override
            public Object handleRequest(ByteBuffer msg, int priority, int timeout, boolean atomic) {
                return null;
            }

            @Override
            public Object handleRequest(InputStream msg, int priority, int timeout) {
                return null;
            }

            @Override
            public Object[] createPeerConnection() throws IOException {
                return new Object[]{new Socket(InetAddress.getLoopbackAddress(), port)};
            }
        });
        client.connect();
        // join does not report a timeout, so if the server never connects, that shows up later as
        // failed requests.
        accepting.join(5000);
    }

    @After
    public void close() throws IOException {
        // Released first so a handler still waiting on "hang" can return before the layers are
        // closed.
        release.countDown();
        client.close();
        server.close();
        serverSocket.close();
    }

    private Outcome send(String text, int timeout) {
        Outcome outcome = new Outcome();
        // Priority 5 and the atomic flag false; the uid sendRequest returns is dropped here, so
        // the cancel test calls sendRequest itself.
        client.sendRequest(ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)), 5, timeout, false, outcome);
        return outcome;
    }

    @Test
    public void requestGetsItsResponse() throws Exception {
        // Both requests are sent before either is awaited, so two are outstanding at once and each
        // Outcome must get its own echo.
        Outcome first = send("hello", 5000);
        Outcome second = send("world", 5000);
        assertEquals("echo:hello", first.response.get(5, TimeUnit.SECONDS));
        assertEquals("echo:world", second.response.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void streamedRequestArrivesWholeAndReportsProgress() throws Exception {
        byte[] payload = new byte[100_000];
        long sum = 0;
        // (byte) i repeats 0..255, and & 0xff adds the unsigned value as the server does; e.g. i =
        // 200 stores -56 but adds 200.
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) i;
            sum += payload[i] & 0xff;
        }
        AtomicReference<RequestProgress> progress = new AtomicReference<>();
        Outcome outcome = new Outcome();
        // The stream overload takes no atomic flag; the assertions below read progress.get(), so
        // the layer must have set the reference by the time the response arrives.
        client.sendRequest(new ByteArrayInputStream(payload), 5, 5000, outcome, progress);
        assertEquals(payload.length + "/" + sum, outcome.response.get(5, TimeUnit.SECONDS));
        assertTrue(progress.get().isRequestCompleted());
        assertEquals(payload.length, progress.get().getProcessedByteCount());
    }

    @Test
    public void unansweredRequestTimesOutWhileOthersGoOn() throws Exception {
        // A 300 timeout against a handler that can wait up to ten seconds, so the client side
        // gives up first.
        Outcome hanging = send("hang", 300);
        assertEquals(FailureReason.TIMEOUT, hanging.failure.get(5, TimeUnit.SECONDS));
        // A later request on the same connection still gets its answer after the timeout.
        assertEquals("echo:after", send("after", 5000).response.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void cancelledRequestFailsAsCancelled() throws Exception {
        Outcome outcome = new Outcome();
        // The uid returned here is what cancel takes to name the request.
        long uid = client.sendRequest(ByteBuffer.wrap("hang".getBytes(StandardCharsets.UTF_8)), 5, 5000, false, outcome);
        client.cancel(uid);
        assertEquals(FailureReason.CANCELLED, outcome.failure.get(5, TimeUnit.SECONDS));
        release.countDown();
        assertTrue(!outcome.response.isDone());
    }

    @Test
    public void requestThePeerCannotAnswerIsCancelledBack() throws Exception {
        // The handler's IllegalStateException reaches the client as a CANCELLED failure, not as a
        // response.
        assertEquals(FailureReason.CANCELLED, send("fail", 5000).failure.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void droppedConnectionFailsWaitingRequests() throws Exception {
        Outcome waiting = send("hang", 5000);
        // Gives the "hang" request time to reach the server's handler before the server closes.
        Thread.sleep(200);
        server.close();
        assertEquals(FailureReason.CONNECTION_LOST, waiting.failure.get(5, TimeUnit.SECONDS));
    }
}
