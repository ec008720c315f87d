/*
 * Runs an in-process JDK HTTP server that sends every path to one handler: each exchange is
 * recorded in requests before the subclass's handle answers it, and its Response is sent back. A
 * runtime or I/O failure in handle becomes a 500 carrying the exception text, and an empty body is
 * sent with length -1, which means no response body.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in base: an in-process HTTP server on 127.0.0.1 (on a given port) that records every request
 * it receives. Each stand-in server of stubs/ extends it with the work of the service it replaces.
 */
public abstract class StubServer implements AutoCloseable {

    /** One request as it arrived. */
    public static final class Request {
        public final String method;
        public final String uri;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String uri, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    protected static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        /** Further response headers, e.g. Location. */
        public final Map<String, String> headers = new java.util.HashMap<>();

        public Response(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /** Listens on the given port of 127.0.0.1; 0 takes a free one. */
    protected StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    /** The address of this server, ending with a slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    protected abstract Response handle(Request request) throws IOException;

    private void exchange(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
        requests.add(request);
        Response response;
        try {
            response = handle(request);
        } catch (RuntimeException | IOException e) {
            response = new Response(500, "text/plain", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        response.headers.forEach(exchange.getResponseHeaders()::set);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /** Reads a data file of stubs/data (on the test class path under "stubs/"), or null. */
    protected static String data(String path) throws IOException {
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream("stubs/" + path)) {
            return in == null ? null : new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
