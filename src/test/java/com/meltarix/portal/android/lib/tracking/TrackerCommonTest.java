/*
 * Checks TrackerCommon's work queue against a JDK HttpServer on loopback, which records each
 * request's URI and Cookie header and answers with Set-Cookie. Three pixels are queued before the
 * worker starts, with cookies on for the first two and off for the third. The expected list shows
 * they are sent in queue order, with each URI passed through unchanged. The first carries no
 * cookie because none has been set yet, and the second returns the cookie set by the first reply.
 * The third sends none even though the worker starts only after cookies are switched off, so the
 * setting in force when a URI is queued is what counts.
 */
package com.meltarix.portal.android.lib.tracking;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TrackerCommonTest {

    @Test
    public void queuedPixelsGoOutInOrderWithCookiesOnlyWhereAllowed() throws Exception {
        // The handler runs on server threads while the test thread reads, hence a copy-on-write
        // list.
        List<String> received = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Cookie"));
            exchange.getResponseHeaders().add("Set-Cookie", "id=42");
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String pixel = "http://127.0.0.1:" + server.getAddress().getPort() + "/pixel?";
            TrackerCommon.setUseCookies(true);
            TrackerCommon.addToWorkQueue(new URI(pixel + "n=a&p=0?n=b&p=5?t=9"));
            TrackerCommon.addToWorkQueue(new URI(pixel + "s=2"));
            TrackerCommon.setUseCookies(false);
            TrackerCommon.addToWorkQueue(new URI(pixel + "s=3"));
            TrackerCommon.spawnWorkerThread(RuntimeEnvironment.getApplication());

            // Waits up to 100 times 100 ms, about 10 seconds, for all three requests.
            for (int i = 0; i < 100 && received.size() < 3; i++) {
                Thread.sleep(100);
            }
            assertEquals(Arrays.asList("/pixel?n=a&p=0?n=b&p=5?t=9 null", "/pixel?s=2 id=42", "/pixel?s=3 null"), received);
        } finally {
            server.stop(0);
        }
    }
}
