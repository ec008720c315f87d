/*
 * Events pile up in memory for the server's whole life, and await() polls them every 50 ms.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the crash report server: the Sentry 1.x store API. It takes
 * {@code POST /api/{project}/store/} with an X-Sentry-Auth header that names a key, and a JSON event
 * body (gzip-compressed when Content-Encoding says so). It keeps each event, decoded, in
 * {@link #events} and answers with the event's id, as Sentry does.
 */
public final class CrashSink extends StubServer {

    private static final Pattern STORE = Pattern.compile("/api/\\d+/store/?");
    private static final ObjectMapper JSON = new ObjectMapper();

    public final List<JsonNode> events = new CopyOnWriteArrayList<>();

    public CrashSink(int port) throws IOException {
        super(port);
    }

    @Override
    protected Response handle(Request request) throws IOException {
        if (!"POST".equals(request.method) || !STORE.matcher(request.uri.split("\\?")[0]).matches()) {
            return new Response(404, "text/plain", "not found");
        }
        String auth = request.header("X-Sentry-Auth");
        // Only the key's presence is checked; Sentry also refuses keys it does not know.
        if (auth == null || !auth.contains("sentry_key=")) {
            return new Response(401, "text/plain", "missing sentry_key");
        }
        InputStream body = new ByteArrayInputStream(request.body);
        if ("gzip".equalsIgnoreCase(request.header("Content-Encoding"))) {
            body = new GZIPInputStream(body);
        }
        JsonNode event = JSON.readTree(body);
        events.add(event);
        return new Response(200, "application/json", "{\"id\":\"" + event.path("event_id").asText() + "\"}");
    }

    /** The first event that matches, waiting up to the given time for it to arrive; null if none. */
    public JsonNode await(Predicate<JsonNode> match, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; ; Thread.sleep(50)) {
            for (JsonNode event : events) {
                if (match.test(event)) {
                    return event;
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
        }
    }
}
