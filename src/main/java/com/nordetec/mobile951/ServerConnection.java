/*
 * Only builds and configures the connection; no network traffic starts until the caller writes or
 * reads. The host is read from Connection951.server() on every call, so a changed server applies
 * to the next request.
 */
package com.nordetec.mobile951;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens HTTP requests to port 80 of the game server that Connection951 currently points at, with
 * connect and read timeouts of 10 seconds.
 */
public final class ServerConnection {
    private ServerConnection() {}

    public static HttpURLConnection open(String path) throws IOException {
        HttpURLConnection request = (HttpURLConnection) new URL("http://" + Connection951.server() + path).openConnection();
        // Timeouts are in milliseconds. A connect or read that stalls throws a
        // SocketTimeoutException, which callers receive as an IOException.
        request.setConnectTimeout(10_000);
        request.setReadTimeout(10_000);
        return request;
    }
}
