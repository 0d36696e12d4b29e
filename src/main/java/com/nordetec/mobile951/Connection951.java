/*
 * Runs a loopback proxy for a game client. start binds four local listeners and gives each an
 * accept loop on a shared daemon thread pool. Each connection goes either to relay, which pipes
 * raw TCP to the current server host, or to content, a minimal HTTP handler. content serves
 * settings from fetchConfig, rewritten by rewriteConfig so that hosts, URLs and ports point back
 * at these listeners, and forwards /ms requests. The shared state is the volatile server host, the
 * worker pool and a 48-permit semaphore; useHomeWifi may be called at any time.
 */
package com.nordetec.mobile951;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Listens on local loopback ports, relays game traffic to the server and serves rewritten game settings.
 */
public final class Connection951 {
    /**
     * Read once when the class loads, so changing these system properties later has no effect.
     */
    public static final String HOST = System.getProperty("mobile951.host", "203.0.113.10");
    public static final String HOME_HOST = System.getProperty("mobile951.homeHost", "192.168.1.16");
    public static final int CONTENT_PORT = 18829;
    /**
     * Volatile so that a switch made through useHomeWifi is seen by accept threads; relays that
     * are already open keep the host they connected to.
     */
    private static volatile String server = HOST;

    public static String server() { return server; }
    private Connection951() {}
    public static void useHomeWifi(boolean enabled) { server = enabled ? HOME_HOST : HOST; }

    /**
     * Guarded by the class lock of the synchronized start, and set only after every bind succeeds,
     * so a failed start can be retried.
     */
    private static boolean started;
    /**
     * Daemon threads keep the pool from holding the JVM open; the cached pool grows with each
     * accept loop, each connection and each relay's upstream copy.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "NordeTec-connection");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Caps the connections being handled at once, across all listeners, at 48; extra connections
     * are closed at once instead of queued.
     */
    private static final Semaphore CAPACITY = new Semaphore(48);

    public static synchronized void start() throws IOException {
        if (started) return;
        List<ServerSocket> listeners = new ArrayList<>();
        try {
            // All four ports are bound before any accept loop starts, so a conflict on any of them
            // closes those already bound and leaves nothing listening.
            listeners.add(bind("127.0.0.1", 43594));
            listeners.add(bind("127.0.0.2", 43594));
            listeners.add(bind("127.0.0.1", CONTENT_PORT));
            listeners.add(bind("127.0.0.2", 43595));
        } catch (IOException e) {
            for (ServerSocket listener : listeners) try { listener.close(); } catch (IOException ignore) {}
            throw new IOException("Another game connection is already using a required local port.", e);
        }
        accept(listeners.get(0), 43594);
        accept(listeners.get(1), 43595);
        accept(listeners.get(2), 0);     // 127.0.0.1 HTTP: game settings and /ms requests.
        accept(listeners.get(3), 43595);
        started = true;
    }

    private static ServerSocket bind(String address, int port) throws IOException {
        ServerSocket listener = new ServerSocket();
        // Uses a backlog of 16; on failure the unbound socket is closed before the exception is
        // rethrown.
        try { listener.bind(new InetSocketAddress(InetAddress.getByName(address), port), 16); return listener; }
        catch (IOException e) { listener.close(); throw e; }
    }

    private static void accept(ServerSocket listener, int port) {
        WORKERS.execute(() -> {
            // The loop ends only when accept throws, such as after the listener closes.
            while (!listener.isClosed()) {
                try {
                    Socket socket = listener.accept();
                    if (!CAPACITY.tryAcquire()) { socket.close(); continue; }
                    // Reads server at this moment, so useHomeWifi affects only connections
                    // accepted afterwards; the permit is released in finally whatever the handler
                    // does.
                    WORKERS.execute(() -> { try (Socket client = socket) {
                        if (port == 0) content(client); else relay(client, server, port);
                    } catch (IOException ignore) {
                    } finally { CAPACITY.release(); } });
                } catch (IOException e) { return; }
            }
        });
    }

    /**
     * Copies both directions at once: a pool task copies client to remote while the calling thread
     * copies remote to client, and shutdownOutput passes each end of stream along as a half-close.
     * The connect timeout is 10 seconds, but no read timeout is set.
     */
    public static void relay(Socket local, String host, int port) throws IOException {
        try (Socket remote = new Socket()) {
            remote.connect(new InetSocketAddress(host, port), 10_000);
            local.setTcpNoDelay(true);
            remote.setTcpNoDelay(true);
            Future<?> upstream = WORKERS.submit(() -> {
                // On an upstream error, closing remote makes the downstream read on the calling
                // thread fail too, so neither half is left waiting.
                try { copy(local.getInputStream(), remote.getOutputStream()); remote.shutdownOutput(); }
                catch (IOException ignore) { try { remote.close(); } catch (IOException nested) {} }
            });
            try { copy(remote.getInputStream(), local.getOutputStream()); local.shutdownOutput(); }
            finally {
                // If the server side ends while the client is still sending, closing both sockets
                // makes the upstream read fail; the method then waits up to 5 seconds and cancels
                // the task otherwise.
                if (!upstream.isDone()) { local.close(); remote.close(); }
                try { upstream.get(5, TimeUnit.SECONDS); } catch (Exception ignore) { upstream.cancel(true); }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[32768];
        // Writes each chunk as it is read and flushes only at end of stream; closing is left to
        // the caller.
        for (int read; (read = in.read(buffer)) != -1;) out.write(buffer, 0, read);
        out.flush();
    }

    /**
     * Reads at most 64 KiB as ISO-8859-1, which maps one char to each byte so that the bytes
     * round-trip in content. A 404 and any other non-200 status become SettingsException with text
     * meant for the user.
     */
    public static String fetchConfig() throws IOException {
        HttpURLConnection request = open("/jav_config.ws?binaryType=7");
        try {
            int status = request.getResponseCode();
            if (status == 404) throw new SettingsException("Android game settings are missing (HTTP 404). Ask the host to close and reopen the server launcher, then start the updated server.");
            if (status != 200) throw new SettingsException("Game settings are unavailable (HTTP " + status + "). Ask the host to check the server.");
            return rewriteConfig(new String(readLimited(request.getInputStream(), 65536), StandardCharsets.ISO_8859_1));
        } finally { request.disconnect(); }
    }

    /** Validates revision 951 settings and points their hosts, URLs and ports at the local loopback listeners. */
    public static String rewriteConfig(String config) throws IOException {
        // First pass: the exact line server_version=951 must appear, each param= line must split
        // on its first two '=' into name and value, and no name may repeat; for example, 'param=3'
        // alone gives two parts and is rejected.
        Set<String> seenParams = new HashSet<>();
        boolean revision951 = false;
        for (String line : config.split("\\r?\\n")) {
            if (line.equals("server_version=951")) revision951 = true;
            if (line.startsWith("param=")) {
                String[] parts = line.split("=", 3);
                if (parts.length != 3 || !seenParams.add(parts[1])) {
                    throw new SettingsException("The server returned invalid game settings. Ask the host to update the server.");
                }
            }
        }
        // Parameters 3, 10, 29, 37, 41 and 49 must all be present; the rest are optional.
        if (!revision951 || !seenParams.containsAll(Arrays.asList("3", "10", "29", "37", "41", "49"))) throw new SettingsException("The server did not return complete revision 951 game settings. Ask the host to update the server.");
        StringBuilder rewritten = new StringBuilder();
        for (String line : config.split("\\r?\\n")) {
            if (line.startsWith("codebase=")) line = "codebase=http://127.0.0.1:" + CONTENT_PORT + '/';
            if (line.startsWith("param=")) {
                String[] parts = line.split("=", 3);
                if (parts.length == 3) {
                    switch (parts[1]) {
                        case "3": case "37": case "49": parts[2] = "127.0.0.1"; break;
                        case "16": parts[2] = ".127.0.0.1"; break;
                        case "35": case "40": case "53": case "56": case "59": parts[2] = "http://127.0.0.1:" + CONTENT_PORT + '/'; break;
                        case "41": case "42": case "43": case "44": case "45": case "46": case "47": case "48": parts[2] = "43594"; break;
                    }
                    line = String.join("=", parts);
                }
            }
            rewritten.append(line).append('\n');
        }
        return rewritten.toString();
    }

    /**
     * Extends IOException, so content's IOException handler also answers it with 502.
     */
    public static final class SettingsException extends IOException { public SettingsException(String message) { super(message); } }

    private static HttpURLConnection open(String path) throws IOException {
        HttpURLConnection request = ServerConnection.open(path);
        request.setConnectTimeout(10_000);
        request.setReadTimeout(60_000);
        request.setInstanceFollowRedirects(false);
        return request;
    }

    /**
     * Throws once the running total would exceed limit: with 65536, a body of 65536 bytes passes
     * and one byte more fails.
     */
    private static byte[] readLimited(InputStream input, int limit) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = input.read(buffer)) != -1;) {
            if (output.size() + read > limit) throw new IOException("Response exceeds limit.");
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }

    private static void content(Socket client) throws IOException {
        // The 10-second read timeout ends a stalled client, and the header loop stops at 8192
        // bytes.
        client.setSoTimeout(10_000);
        InputStream in = client.getInputStream();
        ByteArrayOutputStream headers = new ByteArrayOutputStream();
        int matched = 0;
        // Read until the blank line that ends the request headers (CR LF CR LF).
        while (headers.size() < 8192 && matched < 4) {
            int value = in.read();
            if (value < 0) return;
            headers.write(value);
            // Even counts expect CR and odd counts expect LF; a mismatch resets to 1 if the byte
            // is CR, else to 0. For example, CR LF CR CR leaves matched at 1, because the last CR
            // may begin a new terminator.
            if ((matched % 2 == 0 && value == '\r') || (matched % 2 == 1 && value == '\n')) matched++;
            else matched = value == '\r' ? 1 : 0;
        }
        // Only the request line is parsed, and 'GET /path HTTP/1.1' must split on single spaces
        // into exactly three parts; headers that hit the 8192 limit leave matched below 4 and get
        // a 400.
        String[] request = headers.toString("ISO-8859-1").split("\\r\\n", 2)[0].split(" ");
        if (matched != 4 || request.length != 3 || !request[0].equals("GET")) { reply(client, 400, new byte[0]); return; }
        if (request[1].equals("/jav_config.ws?binaryType=7")) {
            // Any failure, SettingsException included, is answered with 502 and fixed text instead
            // of the exception message.
            try { reply(client, 200, fetchConfig().getBytes(StandardCharsets.ISO_8859_1)); }
            catch (IOException e) { reply(client, 502, "Game server unavailable".getBytes(StandardCharsets.US_ASCII)); }
        } else if (!request[1].startsWith("/ms?")) {
            reply(client, 404, new byte[0]);
        } else {
            // The /ms? path and its query go to the server unchanged; the upstream status is
            // passed through, and the body has no Content-Length, so Connection: close marks its
            // end.
            HttpURLConnection upstream = open(request[1]);
            try {
                int status = upstream.getResponseCode();
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 " + status + " Response\r\nContent-Type: application/octet-stream\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                // For status 400 and above the error stream is used, which can be null, in which
                // case only the headers are sent.
                try (InputStream body = status < 400 ? upstream.getInputStream() : upstream.getErrorStream()) { if (body != null) copy(body, out); }
            } finally { upstream.disconnect(); }
        }
    }

    /**
     * Sets Content-Length from body, so an empty body gives Content-Length: 0; the reason phrase
     * is always 'Response'.
     */
    private static void reply(Socket client, int status, byte[] body) throws IOException {
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + " Response\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
