/*
 * Sends JSON requests to the payments API over HttpURLConnection and parses the answer with Gson
 * into the type each call site expects. get, post and put all go through request, which either
 * calls send directly or runs it on a new thread and posts the callback to the main looper. send
 * builds an ApiResponse holding the parsed body and 0 on success. On any failure the response
 * holds the call's failedBody and a status: 1402 if no HTTP status was read, otherwise the HTTP
 * status.
 */
package network;

import android.os.Handler;
import android.os.Looper;

import com.allabex.mobilesdk.payments.model.CompletionStatus;
import com.allabex.mobilesdk.payments.model.InitiatePaymentResponse;
import com.allabex.mobilesdk.payments.model.PaymentCompletionResponse;
import com.allabex.mobilesdk.payments.model.Shop;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;

import api.ApiResponse;
import auth.Credentials;
import errors.PaymentError;

/**
 * JSON requests to the payments API with the session's bearer token. With async true the request
 * runs off the main thread and the callback runs on it. The callback always gets a response; on
 * failure it also gets the exception, and errorCode is set.
 */
public final class ApiClient {
    /**
     * Shared by all threads; Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    private ApiClient() {}

    /** Loads a shop; the screen density travels as the density query parameter. */
    public static void get(String url, Credentials credentials, float density, ShopTask.ShopCallback callback, boolean async) {
        // The url must not already carry a query, since "?" is appended; a density of 2.0 adds
        // "?density=2.0".
        request("GET", url + "?density=" + density, credentials, null, Shop.class, null, callback::onResponse, async);
    }

    public static void post(String url, Credentials credentials, Object body, InitiateTask.InitiateApiCallback callback, boolean async) {
        // A null failedBody means a failed initiate gives a response with a null body.
        request("POST", url, credentials, body, InitiatePaymentResponse.class, null, callback::onResponse, async);
    }

    /**
     * A completion without the server's verdict gets a NETWORK_ERROR body, so that the purchase
     * stays pending and is completed later.
     */
    public static void put(String url, Credentials credentials, Object body, CompletionTask.ApiCallback callback, boolean async) {
        request("PUT", url, credentials, body, PaymentCompletionResponse.class,
                new PaymentCompletionResponse(CompletionStatus.NETWORK_ERROR), callback::onResponse, async);
    }

    private static void request(String method, String url, Credentials credentials, Object body, Class<?> type,
                                Object failedBody, BiConsumer<ApiResponse, Exception> callback, boolean async) {
        if (!async) {
            // Synchronous mode runs the request and the callback on the caller's thread.
            send(method, url, credentials, body, type, failedBody, callback);
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        // Each async request gets its own thread, and only the callback hop goes to the main
        // thread.
        new Thread(() -> send(method, url, credentials, body, type, failedBody,
                (response, e) -> main.post(() -> callback.accept(response, e))), "payments").start();
    }

    private static void send(String method, String url, Credentials credentials, Object body, Class<?> type,
                             Object failedBody, BiConsumer<ApiResponse, Exception> callback) {
        // Stays 1402 if the connection fails before a response code is read; a non-200 answer
        // replaces it, for example with 500.
        int status = PaymentError.NETWORK_ERROR;
        ApiResponse response;
        Exception error = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod(method);
                // Ten seconds each for connecting and for reading, so a dead server fails in
                // bounded time.
                connection.setConnectTimeout(10_000);
                connection.setReadTimeout(10_000);
                String token = credentials.getToken();
                // Without a token the request goes without an Authorization header.
                if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    // The body stream is closed before getResponseCode, which sends the request.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
                    }
                }
                status = connection.getResponseCode();
                // Any status other than 200, including other 2xx codes, counts as a failure.
                if (status != 200) throw new IOException("HTTP " + status + " from " + url);
                Object parsed;
                try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    parsed = GSON.fromJson(in, type);
                }
                // Gson returns null for an empty body, which is treated as a failure here.
                if (parsed == null) throw new IOException("Empty answer from " + url);
                response = new ApiResponse(parsed, 0);
            } finally {
                // Runs on success and failure alike, releasing the connection.
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            error = e;
            // put supplies a NETWORK_ERROR completion as failedBody; get and post supply null.
            response = new ApiResponse(failedBody, status);
        }
        // Called outside the try, so an exception thrown by the callback is not reported as a
        // request failure.
        callback.accept(response, error);
    }
}
