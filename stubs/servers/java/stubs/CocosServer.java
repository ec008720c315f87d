/*
 * Any other method or path gets 404. The stored document is spliced into the body as raw text, so
 * it must itself be valid JSON.
 */
package stubs;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the CoCos configuration server. It answers
 * {@code POST {configurationType}/{bundleId}/lookUp[/draft]} with the document stored for that
 * type and bundle id under stubs/data/cocos/{configurationType}/{bundleId}.json (the draft in
 * {bundleId}.draft.json), wrapped in a lookup response. A bundle with no stored document of the
 * kind asked for gets the merge status NOT_FOUND and no payload; an unknown bundle gets 404.
 */
public final class CocosServer extends StubServer {

    private static final Pattern LOOKUP = Pattern.compile("^/([^/]+)/([^/]+)/lookUp(/draft)?$");

    public CocosServer(int port) throws IOException {
        super(port);
    }

    @Override
    protected Response handle(Request request) throws IOException {
        Matcher m = LOOKUP.matcher(request.uri);
        if (!"POST".equals(request.method) || !m.matches()) {
            return new Response(404, "text/plain", "no such resource");
        }
        String stem = "cocos/" + m.group(1) + "/" + m.group(2);
        String live = data(stem + ".json");
        String draft = data(stem + ".draft.json");
        if (live == null && draft == null) {
            return new Response(404, "text/plain", "unknown bundle");
        }
        String document = m.group(3) != null ? draft : live;
        String body = document == null
                ? "{\"mergeStatus\":\"NOT_FOUND\",\"lookupPayload\":[]}"
                : "{\"mergeStatus\":\"SUCCESS\",\"lookupPayload\":[{\"document\":" + document.trim() + "}]}";
        return new Response(200, "application/json", body);
    }
}
