// Stand-in for the game server's payments API: shop (shop-<shopId>.json), initiate (checks SKU and amount, issues a reference), completion.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PaymentsApi {
    private PaymentsApi() {}

    /** An initiated payment: the bearer that initiated it, its SKU, and the purchase token that completed it. */
    private static final class Payment {
        final String bearer;
        final String sku;
        String purchaseToken;

        Payment(String bearer, String sku) {
            this.bearer = bearer;
            this.sku = sku;
        }
    }

    private interface Handler {
        JsonObject handle(HttpExchange exchange, JsonObject shop, String bearer) throws IOException;
    }

    public static void register(HttpServer http, GameServer server) {
        Map<String, Payment> payments = new ConcurrentHashMap<>();
        context(http, server, "/operator/v1/shop/", "GET", false, (exchange, shop, bearer) -> shop);
        context(http, server, "/operator/v1/initiate/", "POST", true, (exchange, shop, bearer) -> {
            JsonObject request = JsonParser.parseString(GameServer.body(exchange)).getAsJsonObject();
            String sku = request.get("skuId").getAsString();
            JsonObject amount = request.getAsJsonObject("amount");
            JsonObject price = price(shop, sku);
            JsonObject answer = new JsonObject();
            if (price != null && price.get("currency").getAsString().equals(amount.get("currency").getAsString())
                    && price.get("value").getAsInt() == amount.get("value").getAsInt()) {
                String reference = UUID.randomUUID().toString();
                payments.put(reference, new Payment(bearer, sku));
                answer.addProperty("initiateStatus", "SUCCESS");
                answer.addProperty("purchaseToken", reference);
            } else {
                answer.addProperty("initiateStatus", "FAILED");
            }
            return answer;
        });
        context(http, server, "/operator/v2/completion/", "PUT", true, (exchange, shop, bearer) -> {
            JsonObject request = JsonParser.parseString(GameServer.body(exchange)).getAsJsonObject();
            JsonObject payload = request.getAsJsonObject("payload");
            String data = payload.get("purchaseData").getAsString();
            JsonObject purchase = JsonParser.parseString(data).getAsJsonObject();
            String purchaseToken = purchase.get("purchaseToken").getAsString();
            Payment payment = payments.get(request.get("purchaseToken").getAsString());
            String status = "FAILED";
            if (payment != null) {
                synchronized (payment) {
                    // A reference completes one purchase; completing it again with the same purchase is allowed.
                    if (payment.sku.equals(purchase.get("productId").getAsString())
                            && signature(data).equals(payload.get("signature").getAsString())
                            && (payment.purchaseToken == null || payment.purchaseToken.equals(purchaseToken))) {
                        payment.purchaseToken = purchaseToken;
                        status = payment.bearer.equals(bearer) ? "SUCCESS" : "SUCCESS_CUSTOMER_MISMATCH";
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", status);
            return answer;
        });
    }

    /** Paths are prefix + shopId (+ "/android" for the purchase calls); every call needs a bearer /session issued. */
    private static void context(HttpServer http, GameServer server, String prefix, String method, boolean android,
                                Handler handler) {
        http.createContext(prefix, exchange -> {
            String[] path = exchange.getRequestURI().getPath().substring(prefix.length()).split("/");
            JsonObject shop = path.length == (android ? 2 : 1) && (!android || path[1].equals("android")) ? shop(path[0]) : null;
            String bearer = server.bearer(exchange);
            try {
                if (bearer == null) GameServer.reply(exchange, 401, "{\"error\":\"no session\"}");
                else if (shop == null) GameServer.reply(exchange, 404, "{\"error\":\"no such shop\"}");
                else if (!method.equals(exchange.getRequestMethod())) GameServer.reply(exchange, 405, "{}");
                else GameServer.reply(exchange, 200, handler.handle(exchange, shop, bearer).toString());
            } catch (RuntimeException e) {
                GameServer.reply(exchange, 400, "{\"error\":\"bad request\"}");
            }
        });
    }

    private static JsonObject shop(String shopId) throws IOException {
        if (!shopId.matches("[A-Za-z0-9_-]+")) return null;
        try (InputStream in = PaymentsApi.class.getResourceAsStream("shop-" + shopId + ".json")) {
            return in == null ? null : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The amount the shop asks for a SKU (currency, value in hundredths), or null when the shop has no such SKU. */
    private static JsonObject price(JsonObject shop, String sku) {
        for (var category : shop.getAsJsonArray("categories")) {
            for (var product : category.getAsJsonObject().getAsJsonArray("products")) {
                if (product.getAsJsonObject().get("productId").getAsString().equals(sku)) {
                    return product.getAsJsonObject().getAsJsonObject("amount");
                }
            }
        }
        return null;
    }

    /** The billing service signs the purchase data with its digest (SHA-256, Base64). */
    private static String signature(String data) {
        try {
            // Completion accepts a signature only when it equals this SHA-256 digest of the
            // purchase data, Base64-encoded. Google Play instead signs purchase data with RSA
            // (SHA1withRSA), which is checked against the app's public key, so a real Play
            // signature never matches here.
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
