/*
 * Fetches the game's session token over HTTP on a background thread, then hands the result to the
 * wrapper on the main thread. The token is kept in a static field that authenticated() and token()
 * read. requestToken must have run and its posted step must have finished before those readers see
 * a token. Each call starts a new thread and overwrites the token from the last finished call, so
 * overlapping calls end with whichever answer reaches the main thread last.
 */
package com.nordetec.mobile951;

import android.os.Handler;
import android.os.Looper;

import com.allabex.android.JagexMobileSDKWrapper;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Gets the game's session token from the server (GET /session) for the wrapper's sign-in calls, and holds it
 * for the requests that need the player's session.
 */
public final class SessionBridge {
    /** The token of the last sign-in, or null when it failed or none was made. */
    private static volatile String token;

    private SessionBridge() {}

    /**
     * Off the main thread; the wrapper gets the token and 0, or "" and the HTTP status (1 with no answer), on
     * the main thread.
     */
    public static void requestToken(JagexMobileSDKWrapper wrapper) {
        // Runs on its own thread because Android forbids network calls on the main thread.
        new Thread(() -> {
            String value = "";
            int code;
            try {
                HttpURLConnection request = ServerConnection.open("/session");
                try {
                    code = request.getResponseCode();
                    // Any other status, such as 401, leaves value "" and code at that status, so
                    // the wrapper gets ("", 401).
                    if (code == 200) {
                        // A body that is not a JSON object, or has no "token" field, throws a
                        // RuntimeException, which the catch below turns into ("", 1).
                        value = JsonParser.parseReader(new InputStreamReader(request.getInputStream(), StandardCharsets.UTF_8))
                                .getAsJsonObject().get("token").getAsString();
                        code = 0;
                    }
                } finally {
                    // Runs whether or not parsing succeeded, so a failed read still closes the
                    // connection.
                    request.disconnect();
                }
            } catch (IOException | RuntimeException e) {
                value = "";
                // 1 covers no answer at all, such as a failed connect, as well as an unreadable
                // body.
                code = 1;
            }
            // The lambda below needs effectively final copies of the two values.
            String result = value;
            int resultCode = code;
            new Handler(Looper.getMainLooper()).post(() -> {
                // The token is stored before the wrapper is told, so authenticated() is already
                // current when the wrapper reacts. Any nonzero code clears the token left by an
                // earlier sign-in.
                token = resultCode == 0 ? result : null;
                wrapper.setSSOTokenState(result, resultCode);
            });
        }, "session").start();
    }

    public static boolean authenticated() {
        return token != null;
    }

    public static String token() {
        return token;
    }
}
