package com.allabex.mobilesdk.payments;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.allabex.mobilesdk.payments.model.JagexProduct;
import com.singular.sdk.Events;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import analytics.EventLogger;
import k1.i_2;
import k1.j_2;
import tracking.RevenueTracker;

/**
 * Wraps one billing client and also receives its purchase updates through a(...). Only one
 * purchase is tracked at a time: launchPurchaseFlow stores a callback and product, and a(...)
 * reports back through them.
 */
public class BillingManager implements i_2 {
    private com.android.billingclient.api.a_2 billingClient;
    private Activity activity;

    /**
     * Prices arrive in micros, so dividing by this gives currency units; for example, 4990000
     * micros becomes 4.99.
     */
    private final float microsPerUnit = 1000000;

    private BillingCallback pendingCallback;

    /**
     * Each launchPurchaseFlow overwrites this, and endConnection does not clear it.
     */
    private com.android.billingclient.api.f_2 pendingProduct;

    public BillingManager(Activity activity) {
        this.activity = activity;
    }

    // Result callback shared by the billing operations
    public interface BillingCallback<T> {
        void onFailure(int errorCode);
        void onSuccess(T result);
    }

    // Receives the response code of startConnection
    public interface SetupCallback {
        void onSetupFinished(int responseCode);
    }

    /**
     * Every id is sent with the same type. Only code 0 reaches onSuccess; any other code is passed
     * unchanged to onFailure.
     */
    final void queryProductDetails(String type, List<String> products, final BillingCallback callback) {
        if (billingClient == null) {
            callback.onFailure(5);
            return;
        }

        List<com.android.billingclient.api.g_2.b_2> productList = new ArrayList<>();
        for (String product: products){
            productList.add(com.android.billingclient.api.g_2.b_2.a().b(product).c(type).a());
        }

        com.android.billingclient.api.g_2 params = com.android.billingclient.api.g_2.a()
                .b(productList)
                .a();

        billingClient.g(
                params,
                new k1.g_2() {
                    @Override public void a(com.android.billingclient.api.d_2 billingResult, com.android.billingclient.api.h_2 productDetailsResult) {
                        if (billingResult.c() == 0){
                            callback.onSuccess(productDetailsResult.a());
                        } else {
                            callback.onFailure(billingResult.c());
                        }
                    }
                }
        );
    }

    // Queries the ids as in-app products, then as subscriptions with offers, and hands on both in one list
    public void queryProductDetails(List<String> products, final BillingCallback<List<com.android.billingclient.api.f_2>> callback) {
        queryProductDetails("inapp", products, new BillingCallback<List<com.android.billingclient.api.f_2>>() {
            @Override
            public void onFailure(int errorCode) {
                callback.onFailure(errorCode);
            }

            @Override
            public void onSuccess(final List<com.android.billingclient.api.f_2> inapp) {
                querySubscriptionDetails(products, new BillingCallback<List<com.android.billingclient.api.f_2>>() {
                    @Override
                    public void onFailure(int errorCode) {
                        callback.onFailure(errorCode);
                    }

                    @Override
                    public void onSuccess(List<com.android.billingclient.api.f_2> subscriptions) {
                        List<com.android.billingclient.api.f_2> details = new ArrayList<>(inapp);
                        details.addAll(subscriptions);
                        callback.onSuccess(details);
                    }
                });
            }
        });
    }

    // Queries subscription details and keeps, in request order, those that have offers
    public void querySubscriptionDetails(List<String> subs, final BillingCallback callback) {
        final List<com.android.billingclient.api.f_2> validSubscriptions = new ArrayList<>();
        queryProductDetails("subs", subs, new BillingCallback() {
            @Override
            public void onFailure(int errorCode) {
                callback.onFailure(errorCode);
            }

            @Override
            public void onSuccess(Object result) {
                List<com.android.billingclient.api.f_2> detailsList = (List<com.android.billingclient.api.f_2>) result;
                // The outer loop over the requested ids keeps the output in request order, not
                // response order. Ids missing from the response, or with a null or empty e(), are
                // dropped. A repeated id adds the same details twice.
                for (String productId : subs) {
                    for (com.android.billingclient.api.f_2 details : detailsList) {
                        if (productId.equals(details.c()) && details.e() != null && !details.e().isEmpty()) {
                            validSubscriptions.add(details);
                        }
                    }
                }
                // An empty list is still reported as a success.
                callback.onSuccess(validSubscriptions);
            }
        });
    }

    // Connects to the billing client unless it is already ready
    public void startConnection(com.android.billingclient.api.a_2 billingClient, final SetupCallback callback) {
        // This returns 0 without storing the passed client, so the field keeps its earlier value.
        if (billingClient != null && billingClient.d()) {
            callback.onSetupFinished(0);
            return;
        }

        // The client is stored before the connection attempt, so other methods use it while it
        // connects, and also if setup fails.
        this.billingClient = billingClient;

        billingClient.i(
                new k1.d_2() {
                    @Override public void a(com.android.billingclient.api.d_2 billingResult) {
                        callback.onSetupFinished(billingResult.c());
                    }

                    // This second callback method takes no action, and the setup callback is not
                    // called from it.
                    @Override public void b() {
                    }
                }
        );
    }

    //Entry point for initiating a purchase
    public void launchPurchaseFlow(final com.android.billingclient.api.f_2 product, final BillingCallback callback) {
        if (billingClient == null) {
            callback.onFailure(5);
            return;
        }

        List<com.android.billingclient.api.c_2.b_2> productParamsList = new ArrayList<>();

        // Stored before the flow starts because the result arrives later in a(...), not here. A
        // new launch replaces an earlier pending callback.
        pendingCallback = callback;
        pendingProduct = product;

        com.android.billingclient.api.c_2.b_2.a_2 builder = com.android.billingclient.api.c_2.b_2.a().c(product);

        // Only subscriptions with a non-empty e() list pass an extra value, and only the first
        // entry of that list is used.
        if("subs".equals(product.d()) && (product.e() != null) && !product.e().isEmpty()) {
            builder.b(product.e().get(0).a());
        }

        productParamsList.add(builder.a());

        com.android.billingclient.api.c_2 params = com.android.billingclient.api.c_2.a()
                .b(productParamsList)
                .a();

        // Nothing is returned here; the caller's callback is only reached through a(...).
        billingClient.e(
                activity,
                params
        );
    }

    public boolean isReady() {
        if (billingClient == null) return false;
        return billingClient.d();
    }

    public void queryPurchases(j_2 params, final List<Purchase> additionalPurchases, final BillingCallback callback) {
        if (billingClient == null) {
            callback.onFailure(5);
            return;
        }

        billingClient.h(params,
            (billingResult, purchasesList) -> {
                if (billingResult.c() == 0) {
                    // Extra purchases are appended after the client's own entries, into the list
                    // the client passed in.
                    if(additionalPurchases != null) purchasesList.addAll(additionalPurchases);
                    callback.onSuccess(purchasesList);
                }
                else {
                    callback.onFailure(billingResult.c());
                }
            });
    }

    public void queryPurchasesByType(String productType, final BillingCallback callback) {
        if (billingClient == null) {
            callback.onFailure(5);
            return;
        }

        j_2 params =
                j_2.a()
                    .b(productType)
                    .a();

        billingClient.h(params,
                new k1.h_2() {
                    @Override
                    public void a(com.android.billingclient.api.d_2 billingResult,
                                                         List<Purchase> purchasesList) {
                        if(billingResult.c() == 0) {
                            callback.onSuccess(purchasesList);
                        }
                        else{
                            callback.onFailure(billingResult.c());
                        }

                    }
                });
    }

    public void acknowledgePurchase(Purchase purchase, final BillingCallback callback){
        if(billingClient == null) {
            callback.onFailure(5);
            return;
        }

        // When e() is true, success is reported without any call to the client.
        if (purchase.e()) {
            callback.onSuccess(purchase);
            return;
        }

        k1.a_2 acknowledgePurchaseParams =
                k1.a_2.b()
                        .b(purchase.c())
                        .a();
        billingClient.a(acknowledgePurchaseParams, new k1.b_2() {
            @Override
            public void a(com.android.billingclient.api.d_2 billingResult) {
                if (billingResult.c() == 0) {
                    callback.onSuccess(purchase);
                } else {
                    callback.onFailure(billingResult.c());
                }
            }
        });
    }

    public void endConnection() {
        // After this, later purchase updates reach no caller. Revenue tracking in a(...) still
        // runs because pendingProduct is kept.
        pendingCallback = null;
        if (billingClient != null) {
            billingClient.c();
        }
    }

    public void consumePurchase(Purchase purchase, final BillingCallback callback) {
        if(billingClient == null) {
            callback.onFailure(5);
            return;
        }

        k1.e_2 consumeParams =
                k1.e_2.b()
                        .b(purchase.c())
                        .a();

        billingClient.b(consumeParams, new k1.f_2() {
            @Override
            public void a(com.android.billingclient.api.d_2 billingResult, String purchaseToken) {
                if(billingResult.c() == 0){
                    // Success carries the token string here, whereas acknowledgePurchase passes
                    // the Purchase.
                    callback.onSuccess(purchaseToken);
                } else {
                    callback.onFailure(billingResult.c());
                }
            }
        });
    }

    // Purchase updates: tracks each purchase of the pending product and forwards it to the pending callback
    @Override
    public void a(com.android.billingclient.api.d_2 billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.c();
        if (responseCode == 0) {
            // Every purchase in the list is tracked against the same pending product, and each one
            // calls onSuccess separately.
            for (Purchase purchase : purchases) {
                if (pendingProduct != null) {
                    Map<String, String> eventParams = new HashMap<>();

                    // What the purchase pays now: the introductory price, nothing during a free
                    // trial, else the price.
                    long micros = JagexProduct.getIntroductoryPriceAmountMicros(pendingProduct);
                    if (micros == 0 && JagexProduct.getFreeTrialPeriod(pendingProduct).isEmpty()) {
                        micros = JagexProduct.getPriceAmountMicros(pendingProduct);
                    }
                    // Locale.ENGLISH fixes '.' as the decimal separator so that Double.parseDouble
                    // can read the text back. For example, 1990000 micros gives "1.99", then 1.99.
                    String amount = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH)).format(
                            (float) micros / microsPerUnit
                    );

                    String currencyCode = JagexProduct.getPriceCurrencyCode(pendingProduct);

                    eventParams.put("product_title", pendingProduct.f());
                    eventParams.put("product_id", pendingProduct.c());
                    eventParams.put("subscription_period", JagexProduct.getSubscriptionPeriod(pendingProduct));
                    eventParams.put("is_trial", JagexProduct.getFreeTrialPeriod(pendingProduct));

                    if (pendingProduct.d().equals("subs")) {
                        // The event name is lowercased, so a period of "P1M" would give
                        // "sng_subscribe_p1m".
                        RevenueTracker.trackCustomRevenue(("sng_subscribe_" + JagexProduct.getSubscriptionPeriod(pendingProduct)).toLowerCase(), currencyCode, Double.parseDouble(amount), eventParams);
                    } else {
                        RevenueTracker.trackRevenue(currencyCode, Double.parseDouble(amount), purchase);
                    }

                    // This is logged for both product types, after revenue tracking, with the same
                    // parameters.
                    EventLogger.logEvent(activity, Events.sngEcommercePurchase.toString(), eventParams);
                }

                if (pendingCallback != null) {
                    pendingCallback.onSuccess(purchase);
                }
            }
        } else {
            // On failure the pending callback and product are kept, so the next update still
            // reports to them.
            if (pendingCallback != null) {
                pendingCallback.onFailure(billingResult.c());
            }
        }
    }
}
