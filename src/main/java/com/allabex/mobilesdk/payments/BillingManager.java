package com.allabex.mobilesdk.payments;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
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
import tracking.RevenueTracker;

/**
 * Wraps one billing client and also receives its purchase updates through onPurchasesUpdated(...).
 * Only one purchase is tracked at a time: launchPurchaseFlow stores a callback and product, and
 * onPurchasesUpdated(...) reports back through them.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private BillingClient billingClient;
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
    private ProductDetails pendingProduct;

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

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String product: products){
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(product).setProductType(type).build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(
                params,
                new ProductDetailsResponseListener() {
                    @Override public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
                        if (billingResult.getResponseCode() == 0){
                            callback.onSuccess(productDetailsResult.getProductDetailsList());
                        } else {
                            callback.onFailure(billingResult.getResponseCode());
                        }
                    }
                }
        );
    }

    // Queries the ids as in-app products, then as subscriptions with offers, and hands on both in one list
    public void queryProductDetails(List<String> products, final BillingCallback<List<ProductDetails>> callback) {
        queryProductDetails("inapp", products, new BillingCallback<List<ProductDetails>>() {
            @Override
            public void onFailure(int errorCode) {
                callback.onFailure(errorCode);
            }

            @Override
            public void onSuccess(final List<ProductDetails> inapp) {
                querySubscriptionDetails(products, new BillingCallback<List<ProductDetails>>() {
                    @Override
                    public void onFailure(int errorCode) {
                        callback.onFailure(errorCode);
                    }

                    @Override
                    public void onSuccess(List<ProductDetails> subscriptions) {
                        List<ProductDetails> details = new ArrayList<>(inapp);
                        details.addAll(subscriptions);
                        callback.onSuccess(details);
                    }
                });
            }
        });
    }

    // Queries subscription details and keeps, in request order, those that have offers
    public void querySubscriptionDetails(List<String> subs, final BillingCallback callback) {
        final List<ProductDetails> validSubscriptions = new ArrayList<>();
        queryProductDetails("subs", subs, new BillingCallback() {
            @Override
            public void onFailure(int errorCode) {
                callback.onFailure(errorCode);
            }

            @Override
            public void onSuccess(Object result) {
                List<ProductDetails> detailsList = (List<ProductDetails>) result;
                // The outer loop over the requested ids keeps the output in request order, not
                // response order. Ids missing from the response, or with no subscription offers, are
                // dropped. A repeated id adds the same details twice.
                for (String productId : subs) {
                    for (ProductDetails details : detailsList) {
                        if (productId.equals(details.getProductId()) && details.getSubscriptionOfferDetails() != null && !details.getSubscriptionOfferDetails().isEmpty()) {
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
    public void startConnection(BillingClient billingClient, final SetupCallback callback) {
        // This returns 0 without storing the passed client, so the field keeps its earlier value.
        if (billingClient != null && billingClient.isReady()) {
            callback.onSetupFinished(0);
            return;
        }

        // The client is stored before the connection attempt, so other methods use it while it
        // connects, and also if setup fails.
        this.billingClient = billingClient;

        billingClient.startConnection(
                new BillingClientStateListener() {
                    @Override public void onBillingSetupFinished(BillingResult billingResult) {
                        callback.onSetupFinished(billingResult.getResponseCode());
                    }

                    // This second callback method takes no action, and the setup callback is not
                    // called from it.
                    @Override public void onBillingServiceDisconnected() {
                    }
                }
        );
    }

    //Entry point for initiating a purchase
    public void launchPurchaseFlow(final ProductDetails product, final BillingCallback callback) {
        if (billingClient == null) {
            callback.onFailure(5);
            return;
        }

        List<BillingFlowParams.ProductDetailsParams> productParamsList = new ArrayList<>();

        // Stored before the flow starts because the result arrives later in onPurchasesUpdated(...),
        // not here. A new launch replaces an earlier pending callback.
        pendingCallback = callback;
        pendingProduct = product;

        BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product);

        // Only subscriptions with offers pass an offer token, and only the first offer's is used.
        if("subs".equals(product.getProductType()) && (product.getSubscriptionOfferDetails() != null) && !product.getSubscriptionOfferDetails().isEmpty()) {
            builder.setOfferToken(product.getSubscriptionOfferDetails().get(0).getOfferToken());
        }

        productParamsList.add(builder.build());

        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productParamsList)
                .build();

        // Nothing is returned here; the caller's callback is only reached through
        // onPurchasesUpdated(...).
        billingClient.launchBillingFlow(
                activity,
                params
        );
    }

    public boolean isReady() {
        if (billingClient == null) return false;
        return billingClient.isReady();
    }

    public void queryPurchases(QueryPurchasesParams params, final List<Purchase> additionalPurchases, final BillingCallback callback) {
        if (billingClient == null) {
            callback.onFailure(5);
            return;
        }

        billingClient.queryPurchasesAsync(params,
            (billingResult, purchasesList) -> {
                if (billingResult.getResponseCode() == 0) {
                    // Extra purchases are appended after the client's own entries, into the list
                    // the client passed in.
                    if(additionalPurchases != null) purchasesList.addAll(additionalPurchases);
                    callback.onSuccess(purchasesList);
                }
                else {
                    callback.onFailure(billingResult.getResponseCode());
                }
            });
    }

    public void queryPurchasesByType(String productType, final BillingCallback callback) {
        if (billingClient == null) {
            callback.onFailure(5);
            return;
        }

        QueryPurchasesParams params =
                QueryPurchasesParams.newBuilder()
                    .setProductType(productType)
                    .build();

        billingClient.queryPurchasesAsync(params,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult,
                                                         List<Purchase> purchasesList) {
                        if(billingResult.getResponseCode() == 0) {
                            callback.onSuccess(purchasesList);
                        }
                        else{
                            callback.onFailure(billingResult.getResponseCode());
                        }

                    }
                });
    }

    public void acknowledgePurchase(Purchase purchase, final BillingCallback callback){
        if(billingClient == null) {
            callback.onFailure(5);
            return;
        }

        // An acknowledged purchase is reported as a success without any call to the client.
        if (purchase.isAcknowledged()) {
            callback.onSuccess(purchase);
            return;
        }

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    callback.onSuccess(purchase);
                } else {
                    callback.onFailure(billingResult.getResponseCode());
                }
            }
        });
    }

    public void endConnection() {
        // After this, later purchase updates reach no caller. Revenue tracking in
        // onPurchasesUpdated(...) still runs because pendingProduct is kept.
        pendingCallback = null;
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    public void consumePurchase(Purchase purchase, final BillingCallback callback) {
        if(billingClient == null) {
            callback.onFailure(5);
            return;
        }

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if(billingResult.getResponseCode() == 0){
                    // Success carries the token string here, whereas acknowledgePurchase passes
                    // the Purchase.
                    callback.onSuccess(purchaseToken);
                } else {
                    callback.onFailure(billingResult.getResponseCode());
                }
            }
        });
    }

    // Purchase updates: tracks each purchase of the pending product and forwards it to the pending callback
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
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
                            micros / microsPerUnit
                    );

                    String currencyCode = JagexProduct.getPriceCurrencyCode(pendingProduct);

                    eventParams.put("product_title", pendingProduct.getTitle());
                    eventParams.put("product_id", pendingProduct.getProductId());
                    eventParams.put("subscription_period", JagexProduct.getSubscriptionPeriod(pendingProduct));
                    eventParams.put("is_trial", JagexProduct.getFreeTrialPeriod(pendingProduct));

                    if (pendingProduct.getProductType().equals("subs")) {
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
                pendingCallback.onFailure(billingResult.getResponseCode());
            }
        }
    }
}
