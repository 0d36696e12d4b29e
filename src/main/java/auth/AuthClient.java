/*
 * Builds form-encoded POST bodies for the server's token and revoke endpoints. Every request,
 * including revocation, goes through one shared single-thread executor, so requests from all
 * instances run in the order they were submitted. send does the HTTP work on that thread and hands
 * a token and a code to deliver, which posts the callback to the main looper. send writes
 * accessToken only when keep is set. revokeCredentials reads and clears it on the same executor
 * thread, so a revoke sees any token that earlier queued requests obtained.
 */
package auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nordetec.mobile951.ServerConnection;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sdkconfig.OAuthConfig;
import sdkresult.SdkResult;

/**
 * OAuth2 sign-in against the game server: password grant, authorization-code exchange and revocation. Requests
 * run one at a time off the main thread; callbacks run on the main thread with the access token and code 0, or
 * "" and the HTTP status (1 with no answer).
 */
public class AuthClient {
    /**
     * Static, so all AuthClient instances share one queue. The thread is a daemon, so it does not
     * keep the process alive.
     */
    private static final ExecutorService REQUESTS = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "auth");
        thread.setDaemon(true);
        return thread;
    });

    private final OAuthConfig config;
    /** The access token this client obtained and has not revoked, or null. */
    private volatile String accessToken;

    public AuthClient(Context context, OAuthConfig config) {
        // Only the config is kept; the context is not stored.
        this.config = config;
    }

    public void requestTokens(Activity activity, String userName, String password, String isp, String previousSSO, AuthCallback callback) {
        // The form carries the user name, password, isp, previous_sso and client id. keep is true,
        // so a token this grant returns becomes the one that revokeCredentials revokes.
        send("/oauth2/token", new Uri.Builder().appendQueryParameter("grant_type", "password")
                .appendQueryParameter("username", userName).appendQueryParameter("password", password)
                .appendQueryParameter("isp", isp).appendQueryParameter("previous_sso", previousSSO)
                .appendQueryParameter("client_id", config.getClientId()), true, callback);
    }

    /** Exchanges the authorization code of the web sign-in's redirect; keepTokens holds them for revokeCredentials. */
    public void handleAuthResponse(Activity activity, OAuthConfig config, int resultCode, Intent data, boolean keepTokens, AuthCallback callback) {
        Uri redirect = data != null ? data.getData() : null;
        String code = resultCode == Activity.RESULT_OK && redirect != null ? redirect.getQueryParameter("code") : null;
        // A missing intent, a result other than RESULT_OK, or a redirect without a non-empty code
        // all answer "" with code 1, and no request is sent.
        if (code == null || code.isEmpty()) {
            deliver(callback, "", 1);
            return;
        }
        // The redirect URI and client id come from the config passed to this call, not from the
        // one given to the constructor.
        send("/oauth2/token", new Uri.Builder().appendQueryParameter("grant_type", "authorization_code")
                .appendQueryParameter("code", code).appendQueryParameter("redirect_uri", config.getRedirectUri())
                .appendQueryParameter("client_id", config.getClientId()), keepTokens, callback);
    }

    /** Queued behind the requests already made, so that it revokes the token they are still getting. */
    public void revokeCredentials(AuthCallback callback) {
        REQUESTS.execute(() -> {
            // Reading the token inside the executor task orders it after earlier sends that may
            // still set it.
            String token = accessToken;
            // Cleared before the request is sent, so a failed revoke still forgets the token and a
            // second revoke gets code 1.
            accessToken = null;
            if (token == null) {
                deliver(callback, "", 1);
                return;
            }
            // keep is false, so the revoke's own response never stores a token.
            send("/oauth2/revoke", new Uri.Builder().appendQueryParameter("token", token), false, callback);
        });
    }

    private void send(String path, Uri.Builder form, boolean keep, AuthCallback callback) {
        REQUESTS.execute(() -> {
            String token = "";
            int code;
            // Any IOException or runtime failure, JSON parsing errors included, ends as "" with
            // code 1.
            try {
                HttpURLConnection request = ServerConnection.open(path);
                try {
                    request.setRequestMethod("POST");
                    request.setDoOutput(true);
                    request.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = request.getOutputStream()) {
                        out.write(form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8));
                    }
                    // A status other than 200 is passed through as the code with an empty token;
                    // for example, 401 gives ("", 401).
                    code = request.getResponseCode();
                    if (code == 200) {
                        JsonElement access = JsonParser.parseReader(new InputStreamReader(request.getInputStream(), StandardCharsets.UTF_8))
                                .getAsJsonObject().get("access_token");
                        // A 200 body without access_token still reports code 0, with an empty
                        // token.
                        token = access != null ? access.getAsString() : "";
                        if (keep) accessToken = token;
                        code = 0;
                    }
                } finally {
                    // Disconnecting in finally releases the connection even when writing or
                    // parsing throws.
                    request.disconnect();
                }
            } catch (IOException | RuntimeException e) {
                token = "";
                code = 1;
            }
            deliver(callback, token, code);
        });
    }

    private static void deliver(AuthCallback callback, String value, int code) {
        // A new Handler is made for each call, and callbacks from the auth thread reach the main
        // thread in the order they were posted.
        new Handler(Looper.getMainLooper()).post(() -> callback.onAuthResult(new SdkResult(value, code)));
    }
}
