/*
 * Starts the app under Robolectric and talks to its relay through plain HTTP and raw sockets. The
 * tests check that game connections pass through to the server, that the settings page is
 * rewritten to point at the relay, and that home Wi-Fi mode sends both web and game traffic to the
 * home host. get and exchange are the two client helpers every test uses. Both decode with
 * ISO-8859-1, so each byte becomes exactly one char. useHomeWifi is static state, so each test
 * that turns it on turns it off again.
 */
package com.allabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.nordetec.mobile951.Connection951;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class RelayTest {

    private static String get(String path, int status) throws Exception {
        HttpURLConnection request = (HttpURLConnection) new URL("http://127.0.0.1:18829" + path).openConnection();
        assertEquals(status, request.getResponseCode());
        // From 400 upwards HttpURLConnection throws on getInputStream, so the body comes from
        // getErrorStream instead, which can be null when there is no body; that case gives "".
        try (InputStream body = status < 400 ? request.getInputStream() : request.getErrorStream()) {
            return body == null ? "" : new String(body.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    private static String exchange(String host, int port, String sent) throws Exception {
        try (Socket socket = new Socket(host, port)) {
            socket.getOutputStream().write(sent.getBytes(StandardCharsets.ISO_8859_1));
            // Half-closing sends end-of-stream, so the peer sees the whole request. Without it
            // both sides could wait, because readAllBytes only returns once the peer closes.
            socket.shutdownOutput();
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void startsWithWrapperAndRelayListening() throws Exception {
        MainActivity activity = TestApp.start();
        assertNotNull(activity.wrapper);
        assertNull(ShadowDialog.getLatestDialog());
        // A failed connect throws and fails the test, so getting through proves the content
        // listener is up.
        new Socket("127.0.0.1", Connection951.CONTENT_PORT).close();
    }

    @Test
    public void relaysGameTrafficToServer() throws Exception {
        TestApp.start();
        assertEquals("login", exchange("127.0.0.1", 43594, "login"));
        assertEquals("js5", exchange("127.0.0.2", 43594, "js5"));
        assertEquals("world", exchange("127.0.0.2", 43595, "world"));
    }

    @Test
    public void servesSettingsAndContent() throws Exception {
        TestApp.start();
        String settings = get("/jav_config.ws?binaryType=7", 200);
        // The rewritten settings point at the relay and end lines in "\n".
        assertTrue(settings.contains("codebase=http://127.0.0.1:18829/\n"));
        assertTrue(settings.contains("param=3=127.0.0.1\nparam=10=1\nparam=16=.127.0.0.1\n"));
        assertTrue(settings.contains("param=35=http://127.0.0.1:18829/\nparam=37=127.0.0.1\nparam=41=43594\n"));
        assertEquals("MS-ARCHIVE-255-0\n", get("/ms?m=0&a=255&g=0&c=0&v=0", 200));
        get("/ms?m=0&a=1", 404);
        get("/other", 404);
        // A non-GET method, or a request line with no HTTP version, is answered 400 before any
        // path is looked at.
        assertTrue(exchange("127.0.0.1", 18829, "POST / HTTP/1.1\r\n\r\n").startsWith("HTTP/1.1 400"));
        assertTrue(exchange("127.0.0.1", 18829, "GET /\r\n\r\n").startsWith("HTTP/1.1 400"));
    }

    @Test
    public void homeWifiSwitchesTheServer() throws Exception {
        TestApp.start();
        InetAddress home = InetAddress.getByName(Connection951.HOME_HOST);
        // Listeners bound on the home host's address, one for web and one for game traffic, catch
        // whatever the relay forwards there.
        try (ServerSocket web = new ServerSocket(80, 1, home); ServerSocket game = new ServerSocket(43594, 1, home)) {
            Connection951.useHomeWifi(true);
            // Runs on another thread because the relay's forwarded request must be accepted and
            // answered below; doing it on this thread would block forever.
            CompletableFuture<String> settings = CompletableFuture.supplyAsync(() -> {
                try { return get("/jav_config.ws?binaryType=7", 502); } catch (Exception e) { throw new RuntimeException(e); }
            });
            try (Socket request = web.accept()) {
                // 31 is the length of "GET /jav_config.ws?binaryType=7", so only the request
                // line's start is read.
                byte[] line = new byte[31];
                request.getInputStream().readNBytes(line, 0, 31);
                assertEquals("GET /jav_config.ws?binaryType=7", new String(line, StandardCharsets.US_ASCII));
                OutputStream out = request.getOutputStream();
                // Content-Length 19 matches "server_version=951\n". That body lacks the params
                // rewriteConfig requires, so the relay answers 502.
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 19\r\n\r\nserver_version=951\n".getBytes(StandardCharsets.US_ASCII));
            }
            assertEquals("Game server unavailable", settings.get());
            // With home mode on, a loopback game connection reaches the home listener, and one
            // byte passes through.
            try (Socket player = new Socket("127.0.0.1", 43594); Socket relayed = game.accept()) {
                player.getOutputStream().write(7);
                assertEquals(7, relayed.getInputStream().read());
            }
        } finally {
            Connection951.useHomeWifi(false);
        }
        get("/jav_config.ws?binaryType=7", 200);
        Connection951.useHomeWifi(true);
        get("/jav_config.ws?binaryType=7", 502);
        Connection951.useHomeWifi(false);
    }

    @Test
    public void rewriteConfigChecksRevision951Settings() throws Exception {
        String settings = "server_version=951\r\nparam=3=a\r\nparam=10=b\r\nparam=29=c\r\nparam=37=d\r\nparam=41=1\r\nparam=49=e=f\r\n";
        assertEquals("server_version=951\nparam=3=127.0.0.1\nparam=10=b\nparam=29=c\nparam=37=127.0.0.1\nparam=41=43594\nparam=49=127.0.0.1\n",
                Connection951.rewriteConfig(settings));
        // Rejected inputs are a different server_version, a duplicate param=10, a param with no
        // value, and a missing param=29.
        for (String rejected : new String[] {settings.replace("951", "950"), settings + "param=10=x", settings + "param=7", settings.replace("param=29=c", "")}) {
            assertThrows(Connection951.SettingsException.class, () -> Connection951.rewriteConfig(rejected));
        }
    }
}
