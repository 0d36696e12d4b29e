// Stand-in for the game server (not rebuilt here): settings, content, sign-in and payments over HTTP on port 80,
// and TCP ports 43594 and 43595 that echo what they receive. Run: java server.GameServer <address>
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GameServer {
    private static final Map<String, GameServer> RUNNING = new HashMap<>();
    private static final ExecutorService THREADS = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "game-server");
        thread.setDaemon(true);
        return thread;
    });

    /** Session tokens that /session issued; the payments API accepts these as bearers. */
    public final Set<String> sessions = ConcurrentHashMap.newKeySet();

    private GameServer(InetAddress address) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 16);
        http.setExecutor(THREADS);
        http.createContext("/", GameServer::content);
        SignInApi.register(http, this);
        PaymentsApi.register(http, this);
        for (int port : new int[] {43594, 43595}) echo(new ServerSocket(port, 16, address));
        http.start();
    }

    /** Starts the server on this address, or returns the one already running there. */
    public static synchronized GameServer start(String address) throws IOException {
        GameServer server = RUNNING.get(address);
        if (server == null) RUNNING.put(address, server = new GameServer(InetAddress.getByName(address)));
        return server;
    }

    public static void main(String[] args) throws Exception {
        String address = args.length > 0 ? args[0] : System.getProperty("mobile951.host");
        start(address);
        System.out.println("Game server stand-in listening on " + address);
        Thread.currentThread().join();
    }

    /** The request's bearer token when /session issued it, else null. */
    public String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) return null;
        String token = header.substring(7);
        return sessions.contains(token) ? token : null;
    }

    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
    }

    /** The revision-951 settings file and the /ms files, from this folder. */
    private static void content(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String file = path.equals("/jav_config.ws") && "binaryType=7".equals(query) ? "jav_config.ws"
                : path.equals("/ms") && query != null && !query.contains("/") ? "ms/" + query : null;
        try (InputStream in = file == null ? null : GameServer.class.getResourceAsStream(file)) {
            if (in == null) send(exchange, 404, new byte[0]);
            else send(exchange, 200, in.readAllBytes());
        }
    }

    private static void echo(ServerSocket listener) {
        THREADS.execute(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket socket = listener.accept();
                    THREADS.execute(() -> {
                        try (Socket client = socket) { client.getInputStream().transferTo(client.getOutputStream()); }
                        catch (IOException ignore) {}
                    });
                } catch (IOException e) { return; }
            }
        });
    }
}
