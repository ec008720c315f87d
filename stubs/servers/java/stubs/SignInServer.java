/*
 * Clients and users are read once, in the constructor. Issued codes and tokens live only in this
 * instance's memory, so none survive a new server. Every token and code is 24 random bytes in
 * unpadded base64url.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sign-in server of every brand (OAuth2, RFC 6749 with PKCE, RFC 7636) and for
 * the mobsi user data server. Clients and users, with their state (normal, locked, ip_blocked,
 * mfa_required) and mobsi data, come from stubs/data/signin/users.json.
 * <ul>
 * <li>POST /oauth2/token (client authenticated by Basic auth): the password, refresh_token and
 * authorization_code (S256 verifier checked against the authorize request's challenge) grants.
 * Each grant issues a new access token (one hour) and refresh token; a used refresh token is
 * revoked. Refusals are OAuth2 error bodies: invalid_grant with error_description
 * Perm.ACCOUNT_LOCKED or Perm.IP_BLOCKED, unauthorized_client for an account that needs the second
 * factor, invalid_grant for anything else wrong.</li>
 * <li>DELETE /oauth2/token with a refresh_token header revokes that refresh token.</li>
 * <li>GET /oauth2/authorize: the browser's sign-in page. Its own password and second-factor
 * dialog is not modelled: the user named by login_hint is taken as signed in (unless locked) and
 * the answer is the redirect to redirect_uri with code and state, or with an error.</li>
 * <li>GET /mobsi/userdata with "Authorization: Bearer {access token}": the token owner's mobsi
 * data.</li>
 * </ul>
 */
public final class SignInServer extends StubServer {

    private static final ObjectMapper JSON = new ObjectMapper();
    private final JsonNode clients;
    private final Map<String, JsonNode> users = new HashMap<>();
    /** Refresh token to user name and client id. */
    private final Map<String, String[]> refreshTokens = new ConcurrentHashMap<>();
    /** Access token to user name and expiry (ms). */
    private final Map<String, Object[]> accessTokens = new ConcurrentHashMap<>();
    /** Authorization code to user name, client id, redirect URI and code challenge. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public SignInServer(int port) throws IOException {
        super(port);
        JsonNode data = JSON.readTree(data("signin/users.json"));
        clients = data.get("clients");
        for (JsonNode user : data.get("users")) {
            users.put(user.get("username").asText(), user);
        }
    }

    /** The user a refresh token was issued to, or null when it is unknown or revoked. */
    public String refreshTokenOwner(String refreshToken) {
        String[] owner = refreshTokens.get(refreshToken);
        return owner == null ? null : owner[0];
    }

    @Override
    protected Response handle(Request request) throws IOException {
        String path = request.uri.split("\\?")[0];
        Map<String, String> query = form(request.uri.contains("?") ? request.uri.substring(request.uri.indexOf('?') + 1) : "");
        switch (request.method + " " + path) {
            case "POST /oauth2/token":
                return token(request);
            case "DELETE /oauth2/token":
                return refreshTokens.remove(String.valueOf(request.header("refresh_token"))) != null
                        ? new Response(200, "application/json", "{}") : error(400, "invalid_grant", "unknown refresh token");
            case "GET /oauth2/authorize":
                return authorize(query);
            case "GET /mobsi/userdata":
                return userData(request);
            default:
                return new Response(404, "text/plain", "no such resource");
        }
    }

    private Response token(Request request) {
        String clientId = client(request.header("Authorization"));
        if (clientId == null) {
            return error(401, "invalid_client", "client authentication failed");
        }
        Map<String, String> form = form(request.bodyText());
        String grant = String.valueOf(form.get("grant_type"));
        if (grant.equals("password")) {
            JsonNode user = users.get(form.get("username"));
            if (user == null || !text(user, "brand").equals(brand(clientId))
                    || !text(user, "password").equals(form.get("password"))) {
                return error(400, "invalid_grant", "wrong user name or password");
            }
            switch (text(user, "state")) {
                case "locked":
                    return error(400, "invalid_grant", "Perm.ACCOUNT_LOCKED");
                case "ip_blocked":
                    return error(400, "invalid_grant", "Perm.IP_BLOCKED");
                case "mfa_required":
                    return error(400, "unauthorized_client", "the account requires a second factor");
                default:
                    return issue(text(user, "username"), clientId);
            }
        }
        if (grant.equals("refresh_token")) {
            String[] owner = refreshTokens.get(String.valueOf(form.get("refresh_token")));
            if (owner == null || !owner[1].equals(clientId)) {
                return error(400, "invalid_grant", "refresh token unknown or revoked");
            }
            refreshTokens.remove(form.get("refresh_token"));
            return issue(owner[0], clientId);
        }
        if (grant.equals("authorization_code")) {
            // The code is removed before it is checked, so even a failed exchange uses it up. The
            // verifier's PKCE length of 43 to 128 characters is not checked; only its SHA-256 must
            // match the challenge.
            String[] issued = codes.remove(String.valueOf(form.get("code")));
            if (issued == null || !issued[1].equals(clientId) || !issued[2].equals(form.get("redirect_uri"))
                    || !issued[3].equals(s256(String.valueOf(form.get("code_verifier"))))) {
                return error(400, "invalid_grant", "code unknown or verifier wrong");
            }
            return issue(issued[0], clientId);
        }
        return error(400, "unsupported_grant_type", grant);
    }

    private Response authorize(Map<String, String> query) {
        String clientId = query.get("client_id");
        String redirect = query.get("redirect_uri");
        if (clientId == null || !clients.has(clientId) || redirect == null) {
            return new Response(400, "text/plain", "unknown client or no redirect_uri");
        }
        String state = query.get("state") == null ? "" : "&state=" + encode(query.get("state"));
        JsonNode user = users.get(query.get("login_hint"));
        String outcome;
        // Only S256 with a challenge is accepted. PKCE also allows the plain method, and takes
        // plain when code_challenge_method is absent; both get invalid_request here.
        if (!"code".equals(query.get("response_type")) || !"S256".equals(query.get("code_challenge_method"))
                || query.get("code_challenge") == null) {
            outcome = "error=invalid_request";
        } else if (user == null || !text(user, "brand").equals(brand(clientId)) || text(user, "state").equals("locked")) {
            outcome = "error=access_denied";
        } else {
            String code = newToken();
            codes.put(code, new String[]{text(user, "username"), clientId, redirect, query.get("code_challenge")});
            outcome = "code=" + code;
        }
        Response response = new Response(302, "text/plain", "");
        response.headers.put("Location", redirect + (redirect.contains("?") ? "&" : "?") + outcome + state);
        return response;
    }

    private Response userData(Request request) {
        String authorization = String.valueOf(request.header("Authorization"));
        Object[] owner = authorization.startsWith("Bearer ") ? accessTokens.get(authorization.substring(7)) : null;
        if (owner == null || (Long) owner[1] < System.currentTimeMillis()) {
            return error(401, "invalid_token", "access token unknown or expired");
        }
        JsonNode mobsi = users.get(owner[0]).get("mobsi");
        return mobsi == null ? error(404, "not_found", "no user data") : new Response(200, "application/json", mobsi.toString());
    }

    private Response issue(String user, String clientId) {
        String access = newToken();
        String refresh = newToken();
        accessTokens.put(access, new Object[]{user, System.currentTimeMillis() + 3600_000L});
        refreshTokens.put(refresh, new String[]{user, clientId});
        return new Response(200, "application/json", JSON.createObjectNode().put("access_token", access)
                .put("token_type", "bearer").put("expires_in", 3600).put("refresh_token", refresh).toString());
    }

    /** The client id of a valid "Basic" Authorization header, or null. */
    private String client(String authorization) {
        // The scheme name is matched case-sensitively, which HTTP does not require.
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        // The id and secret are split at the first colon just as they come, whereas OAuth2
        // form-encodes each of them before the Base64 step.
        String[] idSecret = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        JsonNode client = clients.get(idSecret[0]);
        return client != null && idSecret.length == 2 && text(client, "secret").equals(idSecret[1]) ? idSecret[0] : null;
    }

    private String brand(String clientId) {
        return text(clients.get(clientId), "brand");
    }

    private static String text(JsonNode node, String field) {
        return node.get(field).asText();
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String s256(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Response error(int status, String error, String description) {
        return new Response(status, "application/json",
                JSON.createObjectNode().put("error", error).put("error_description", description).toString());
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
