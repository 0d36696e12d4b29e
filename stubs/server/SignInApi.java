// Stand-in for the sign-in service: session tokens, OAuth2 tokens for any non-empty user and password or code, revocation.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SignInApi {
    /** Access tokens /oauth2/token issued and /oauth2/revoke has not forgotten, each with its user (or code). */
    public static final Map<String, String> issued = new ConcurrentHashMap<>();

    private SignInApi() {}

    static void register(HttpServer http, GameServer server) {
        http.createContext("/session", exchange -> {
            String token = UUID.randomUUID().toString();
            server.sessions.add(token);
            GameServer.reply(exchange, 200, "{\"token\":\"" + token + "\"}");
        });
        http.createContext("/oauth2/token", exchange -> {
            Map<String, String> form = form(exchange);
            String grant = form.getOrDefault("grant_type", ""), owner = null;
            if (grant.equals("password") && !form.getOrDefault("username", "").isEmpty() && !form.getOrDefault("password", "").isEmpty()) {
                owner = form.get("username");
            } else if (grant.equals("authorization_code") && !form.getOrDefault("code", "").isEmpty()) {
                owner = form.get("code");
            }
            if (owner == null || !exchange.getRequestMethod().equals("POST")) {
                GameServer.reply(exchange, 400, "{\"error\":\"invalid_grant\"}");
                return;
            }
            String access = UUID.randomUUID().toString();
            issued.put(access, owner);
            // The refresh token is not stored, and a grant_type of refresh_token gets
            // invalid_grant here. OAuth2 defines that grant for getting a new access token, but a
            // client cannot renew its access token against this stub.
            GameServer.reply(exchange, 200, "{\"access_token\":\"" + access + "\",\"refresh_token\":\"" + UUID.randomUUID()
                    + "\",\"token_type\":\"Bearer\"}");
        });
        http.createContext("/oauth2/revoke", exchange -> {
            issued.remove(form(exchange).getOrDefault("token", ""));
            GameServer.reply(exchange, 200, "{}");
        });
    }

    /** The request's form-encoded body. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : GameServer.body(exchange).split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
        }
        return form;
    }
}
