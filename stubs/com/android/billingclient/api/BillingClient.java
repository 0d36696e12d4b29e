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

import k1.i_2;

public class a_2 {
    private static final List<f_2> CATALOGUE = Arrays.asList(new Gson().fromJson(
            new InputStreamReader(a_2.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8), f_2[].class));
    /** Owned purchases by token, per installed app (its Application), so they outlive an activity as the store's do. */
    private static final Map<Context, Map<String, Purchase>> OWNED = new WeakHashMap<>();
    private static boolean payNext;

    private final Context app;
    private final i_2 listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private a_2(Context app, i_2 listener) {
        this.app = app;
        this.listener = listener;
    }

    /** A client for this app that reports purchase flow results to the listener. */
    public static a_2 f(Context context, i_2 listener) {
        return new a_2(context.getApplicationContext(), listener);
    }

    /** For tests: the next purchase flow is paid instead of cancelled. */
    public static void payNextFlow() {
        payNext = true;
    }

    public void i(k1.d_2 setupListener) {
        main.post(() -> {
            ready = true;
            setupListener.a(new d_2(0));
        });
    }

    public boolean d() {
        return ready;
    }

    public void c() {
        ready = false;
    }

    public void g(g_2 params, k1.g_2 detailsListener) {
        List<f_2> found = new ArrayList<>();
        for (g_2.b_2 wanted : params.products) {
            f_2 product = find(wanted.id);
            if (ready && product != null && product.d().equals(wanted.type)) found.add(product);
        }
        main.post(() -> detailsListener.a(result(0), new h_2(found)));
    }

    public void h(k1.j_2 params, k1.h_2 purchasesListener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned().values()) {
            if (ready && find(purchase.b().get(0)).d().equals(params.type())) found.add(purchase);
        }
        main.post(() -> purchasesListener.a(result(0), found));
    }

    public void a(k1.a_2 params, k1.b_2 acknowledgeListener) {
        Purchase purchase = ready ? owned().get(params.token()) : null;
        if (purchase != null) purchase.acknowledged = true;
        main.post(() -> acknowledgeListener.a(result(purchase == null ? 8 : 0)));
    }

    public void b(k1.e_2 params, k1.f_2 consumeListener) {
        Purchase purchase = ready ? owned().remove(params.token()) : null;
        main.post(() -> consumeListener.a(result(purchase == null ? 8 : 0), params.token()));
    }

    /** The result reaches the purchase listener: 0 with the purchase when paid, 1 (cancelled) otherwise. */
    public d_2 e(Activity activity, c_2 params) {
        c_2.b_2 wanted = params.products.get(0);
        boolean paid = payNext;
        payNext = false;
        List<Purchase> purchases = null;
        int code;
        if (!ready) {
            code = -1;
        } else if ("subs".equals(wanted.details.d()) && !offered(wanted)) {
            code = 5;
        } else if (owns(wanted.details.c())) {
            code = 7;
        } else if (!paid) {
            code = 1;
        } else {
            Purchase purchase = buy(wanted.details);
            owned().put(purchase.c(), purchase);
            purchases = new ArrayList<>(Collections.singletonList(purchase));
            code = 0;
        }
        List<Purchase> delivered = purchases;
        main.post(() -> listener.a(new d_2(code), delivered));
        return new d_2(code);
    }

    private Purchase buy(f_2 product) {
        JsonObject data = new JsonObject();
        data.addProperty("orderId", "GPA." + UUID.randomUUID());
        data.addProperty("packageName", app.getPackageName());
        data.addProperty("productId", product.c());
        data.addProperty("purchaseTime", System.currentTimeMillis());
        data.addProperty("purchaseToken", UUID.randomUUID().toString());
        data.addProperty("acknowledged", false);
        String json = data.toString();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return new Purchase(json, Base64.getEncoder().encodeToString(digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean offered(c_2.b_2 wanted) {
        if (wanted.details.e() == null) return false;
        for (f_2.b_2 offer : wanted.details.e()) {
            if (offer.a().equals(wanted.offerToken)) return true;
        }
        return false;
    }

    private boolean owns(String productId) {
        for (Purchase purchase : owned().values()) {
            if (purchase.b().contains(productId)) return true;
        }
        return false;
    }

    private d_2 result(int code) {
        return new d_2(ready ? code : -1);
    }

    private Map<String, Purchase> owned() {
        return OWNED.computeIfAbsent(app, key -> new LinkedHashMap<>());
    }

    private static f_2 find(String productId) {
        for (f_2 product : CATALOGUE) {
            if (product.c().equals(productId)) return product;
        }
        return null;
    }
}
