// Stand-in for the billing service's client: catalogue.json's products, owned purchases per app, acknowledge, consume; flows end user-cancelled unless a test calls payNextFlow().
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class BillingClient {
    private static final List<ProductDetails> CATALOGUE = Arrays.asList(new Gson().fromJson(
            new InputStreamReader(BillingClient.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8), ProductDetails[].class));
    /** Owned purchases by token, per installed app (its Application), so they outlive an activity as the store's do. */
    private static final Map<Context, Map<String, Purchase>> OWNED = new WeakHashMap<>();
    private static boolean payNext;

    private final Context app;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context app, PurchasesUpdatedListener listener) {
        this.app = app;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Makes a client for this app that reports purchase flow results to the listener. */
    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context.getApplicationContext(), listener);
        }
    }

    /** For tests: the next purchase flow is paid instead of cancelled. */
    public static void payNextFlow() {
        payNext = true;
    }

    /**
     * Always succeeds with code 0 on the next main-thread turn and never calls
     * onBillingServiceDisconnected, unlike Google Play, whose connection can fail or drop.
     */
    public void startConnection(BillingClientStateListener setupListener) {
        main.post(() -> {
            ready = true;
            setupListener.onBillingSetupFinished(new BillingResult(0));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product wanted : params.products) {
            ProductDetails product = find(wanted.id);
            if (ready && product != null && product.getProductType().equals(wanted.type)) found.add(product);
        }
        main.post(() -> detailsListener.onProductDetailsResponse(result(0), new QueryProductDetailsResult(found)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned().values()) {
            if (ready && find(purchase.getProducts().get(0)).getProductType().equals(params.getProductType())) found.add(purchase);
        }
        main.post(() -> purchasesListener.onQueryPurchasesResponse(result(0), found));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener acknowledgeListener) {
        Purchase purchase = ready ? owned().get(params.getPurchaseToken()) : null;
        if (purchase != null) purchase.acknowledged = true;
        main.post(() -> acknowledgeListener.onAcknowledgePurchaseResponse(result(purchase == null ? 8 : 0)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Purchase purchase = ready ? owned().remove(params.getPurchaseToken()) : null;
        main.post(() -> consumeListener.onConsumeResponse(result(purchase == null ? 8 : 0), params.getPurchaseToken()));
    }

    /** The result reaches the purchase listener: 0 with the purchase when paid, 1 (cancelled) otherwise. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen appears here: the outcome depends only on payNextFlow(), where Google
        // Play lets the user pay or back out.
        BillingFlowParams.ProductDetailsParams wanted = params.products.get(0);
        boolean paid = payNext;
        payNext = false;
        List<Purchase> purchases = null;
        int code;
        if (!ready) {
            code = -1;
        } else if ("subs".equals(wanted.details.getProductType()) && !offered(wanted)) {
            code = 5;
        } else if (owns(wanted.details.getProductId())) {
            code = 7;
        } else if (!paid) {
            code = 1;
        } else {
            Purchase purchase = buy(wanted.details);
            owned().put(purchase.getPurchaseToken(), purchase);
            purchases = new ArrayList<>(Collections.singletonList(purchase));
            code = 0;
        }
        List<Purchase> delivered = purchases;
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(code), delivered));
        return new BillingResult(code);
    }

    private Purchase buy(ProductDetails product) {
        JsonObject data = new JsonObject();
        data.addProperty("orderId", "GPA." + UUID.randomUUID());
        data.addProperty("packageName", app.getPackageName());
        data.addProperty("productId", product.getProductId());
        data.addProperty("purchaseTime", System.currentTimeMillis());
        data.addProperty("purchaseToken", UUID.randomUUID().toString());
        data.addProperty("acknowledged", false);
        String json = data.toString();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            // The signature is a Base64 SHA-256 digest of the JSON, not an RSA signature made with
            // the app's Play license key as Google Play gives, so it fails that check.
            return new Purchase(json, Base64.getEncoder().encodeToString(digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean offered(BillingFlowParams.ProductDetailsParams wanted) {
        if (wanted.details.getSubscriptionOfferDetails() == null) return false;
        for (ProductDetails.SubscriptionOfferDetails offer : wanted.details.getSubscriptionOfferDetails()) {
            if (offer.getOfferToken().equals(wanted.offerToken)) return true;
        }
        return false;
    }

    private boolean owns(String productId) {
        for (Purchase purchase : owned().values()) {
            if (purchase.getProducts().contains(productId)) return true;
        }
        return false;
    }

    private BillingResult result(int code) {
        return new BillingResult(ready ? code : -1);
    }

    /**
     * Purchases live only in this process's memory, one map per Application, so they are gone when
     * the process ends, unlike Google Play, which keeps them on the user's account.
     */
    private Map<String, Purchase> owned() {
        return OWNED.computeIfAbsent(app, key -> new LinkedHashMap<>());
    }

    private static ProductDetails find(String productId) {
        for (ProductDetails product : CATALOGUE) {
            if (product.getProductId().equals(productId)) return product;
        }
        return null;
    }
}
