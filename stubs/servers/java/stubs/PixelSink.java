/*
 * Answers every method and path alike.
 */
package stubs;

import java.io.IOException;

/**
 * Stand-in for the tracking servers (Brain and Trop): records each pixel request it receives
 * (see {@link StubServer#requests}) and answers 200 with no body.
 */
public final class PixelSink extends StubServer {

    public PixelSink(int port) throws IOException {
        super(port);
    }

    @Override
    protected Response handle(Request request) {
        return new Response(200, "image/gif", "");
    }
}
