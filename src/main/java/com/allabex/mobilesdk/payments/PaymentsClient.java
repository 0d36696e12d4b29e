/*
 * Routes the wrapper's shop calls to PaymentManager, adapting its PaymentListener to the caller's
 * PaymentsListener, and routes purchase queries to BillingManager. The eligibility checks depend
 * on fetchPurchaseHistory having run: before it, ownsSubscription is null and no trial is offered.
 * applyPendingTransactions finds each owned purchase that still has a reference in PurchaseStore
 * and completes it through PaymentManager. Once every one has answered, it re-reads the store on
 * the main thread to decide whether the batch succeeded. The category and product getters only
 * forward indexes to PaymentManager and read its loaded shop.
 */
package com.allabex.mobilesdk.payments;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.allabex.mobilesdk.payments.model.JagexCategory;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import auth.Credentials;
import config.ServerConfig;
import errors.PaymentError;
import paymentlistener.PaymentsListener;
import sdkconfig.OAuthConfig;

/**
 * The wrapper's way into the shop and purchases. Owns one billing client (created by connect), the
 * BillingManager that wraps it and receives its purchase updates, one PaymentManager, the
 * PurchaseStore, the ServerConfig (the shop is the game name) and the Credentials.
 */
public class PaymentsClient {
    private final BillingManager billingManager;
    /**
     * The constructor gives it the billing manager as its gateway before any call can reach it.
     */
    private final PaymentManager paymentManager = new PaymentManager();
    private final PurchaseStore purchaseStore;
    private final ServerConfig config;
    private final Credentials credentials = new Credentials();
    /**
     * Null until the first connect; later connects reuse the same client.
     */
    private BillingClient billingClient;
    /** Null until the purchase history is fetched; then whether it held a subscription. */
    private Boolean ownsSubscription;

    public PaymentsClient(Activity activity, OAuthConfig oauthConfig) {
        billingManager = new BillingManager(activity);
        paymentManager.setBillingGateway(billingManager);
        purchaseStore = new PurchaseStore(activity);
        // The shop the server is asked for is named by the OAuth config's game name.
        config = new ServerConfig(oauthConfig.getGameName());
    }

    /** Creates the billing client once and connects it unless it is ready. */
    public void connect(Activity activity, final PaymentsListener listener) {
        // Building the client once keeps a single listener registration, so purchase updates reach
        // billingManager from only one client.
        if (billingClient == null) billingClient = BillingClient.newBuilder(activity).setListener(billingManager).build();
        billingManager.startConnection(billingClient, responseCode -> {
            // Response code 0 means the connection is ready; any other code goes to onFailure
            // unchanged.
            if (responseCode == 0) listener.onSuccess();
            else listener.onFailure(responseCode);
        });
    }

    public void requestShopData(Activity activity, PaymentsListener listener) {
        // The credentials read the session token when the request is made, so the current
        // session's token is used.
        paymentManager.loadShop(activity, credentials, config, listen(listener));
    }

    public void purchaseItem(Activity activity, String productId, PaymentsListener listener) {
        paymentManager.purchaseProduct(activity, productId, purchaseStore, credentials, config, listen(listener));
    }

    public void fetchPurchaseHistory(final PaymentsListener listener) {
        queryOwned(listener, (subscriptions, owned) -> {
            // Any owned subscription sets this to true. A definite value replaces null, so
            // eligibility is no longer false by default.
            ownsSubscription = !subscriptions.isEmpty();
            listener.onSuccess();
        });
    }

    /**
     * Completes each owned purchase that the store still holds as pending, with its payment
     * reference. Succeeds when none is left pending once every one has answered.
     */
    public void applyPendingTransactions(final PaymentsListener listener) {
        queryOwned(listener, (subscriptions, owned) -> {
            final List<Purchase> pending = new ArrayList<>();
            // A purchase counts as pending only if the store kept a reference for its token, so
            // owned purchases never recorded here are skipped.
            for (Purchase purchase : owned) {
                if (purchaseStore.getPendingReference(purchase.getPurchaseToken()) != null) pending.add(purchase);
            }
            if (pending.isEmpty()) {
                // With nothing pending, the listener succeeds at once and the server is not
                // contacted.
                listener.onSuccess();
                return;
            }
            // Holds the purchases still waiting for an answer; each one's listener removes it.
            final Set<Purchase> waiting = new HashSet<>(pending);
            // Every pending completion is started at once, and their answers are counted instead
            // of being awaited one by one.
            for (final Purchase purchase : pending) {
                paymentManager.handlePurchase(purchase, purchaseStore.getPendingReference(purchase.getPurchaseToken()), purchaseStore,
                        credentials, config, new PaymentManager.PaymentListener() {
                            @Override
                            public void onFailure(int failureCode) {
                                // A failure also counts as an answer, so one failed completion
                                // cannot stall the rest. Whether it left the purchase pending is
                                // decided from the store afterwards.
                                onComplete();
                            }

                            // Checked after the completion handler that answered has updated the store.
                            @Override
                            public void onComplete() {
                                // remove returns true only the first time for a purchase, so a
                                // listener that answers twice is counted once. With three pending
                                // purchases, the third distinct answer empties the set and
                                // triggers the report.
                                if (waiting.remove(purchase) && waiting.isEmpty()) {
                                    // Posted to the main looper, so the store check and the
                                    // listener call run on the main thread.
                                    new Handler(Looper.getMainLooper()).post(() -> reportPending(pending, listener));
                                }
                            }
                        });
            }
        });
    }

    /** False until the purchase history is fetched; then true while no subscription is owned or active. */
    public boolean eligibleForFreeTrial() {
        // Boolean.FALSE.equals treats the null of an unfetched history as not eligible. A stored
        // active mark also rules a player out: a history with no subscription plus one token
        // marked active gives false.
        return Boolean.FALSE.equals(ownsSubscription) && !purchaseStore.hasActiveSubscription();
    }

    public boolean eligibleForIntroductoryPrice() {
        // Uses the same rule as free trials; there is no separate introductory check.
        return eligibleForFreeTrial();
    }

    public void openShop(Activity activity) {
        // Category id 0 makes the screen list every category.
        new ShopScreen(activity, this, 0).show();
    }

    public void openShopCategory(Activity activity, int categoryId, int sku) {
        // Shows only the category whose id equals categoryId; an id that matches no category gives
        // an empty screen.
        new ShopScreen(activity, this, categoryId).show();
    }

    public List<JagexCategory> getCategories() {
        return paymentManager.getCategories();
    }

    public int getCategoryCount() {
        return paymentManager.getCategoryCount();
    }

    /**
     * The category index is a position in PaymentManager's list, while the id is the bit value
     * that loadShop set.
     */
    public int getCategoryID(int categoryIndex) {
        return paymentManager.getCategoryId(categoryIndex);
    }

    public String getCategoryNameForCategoryID(int categoryId) {
        return paymentManager.getCategoryNameById(categoryId);
    }

    public String getCategoryNameForIndex(int categoryIndex) {
        return paymentManager.getCategoryName(categoryIndex);
    }

    public int getIndexForCategoryID(int categoryId) {
        return paymentManager.indexOfCategoryId(categoryId);
    }

    public int getIndexForCategoryName(String categoryName) {
        return paymentManager.indexOfCategoryName(categoryName);
    }

    public String getCategoryDescription(int categoryIndex) {
        return paymentManager.getCategoryLongDescription(categoryIndex);
    }

    public int getProductCount(int categoryIndex) {
        return paymentManager.getProductCount(categoryIndex);
    }

    public String getProductID(int categoryIndex, int productIndex) {
        return paymentManager.getProductId(categoryIndex, productIndex);
    }

    public String getProductName(int categoryIndex, int productIndex) {
        return paymentManager.getFullProductName(categoryIndex, productIndex);
    }

    /** "inapp" or "subs", the details' type. */
    public String getProductType(int categoryIndex, int productIndex) {
        return paymentManager.getProductType(categoryIndex, productIndex);
    }

    public String getProductPrice(int categoryIndex, int productIndex) {
        return paymentManager.getPrice(categoryIndex, productIndex);
    }

    public long getProductPriceAsMicroUnits(int categoryIndex, int productIndex) {
        // The price in micro-units, a million per currency unit, so 4.99 is 4,990,000.
        return paymentManager.getPriceAmountMicros(categoryIndex, productIndex);
    }

    public String getProductCurrencyCode(int categoryIndex, int productIndex) {
        return paymentManager.getPriceCurrencyCode(categoryIndex, productIndex);
    }

    public boolean isProductAvailable(int categoryIndex, int productIndex) {
        return paymentManager.isProductAvailable(categoryIndex, productIndex);
    }

    public boolean isProductRecommended(int categoryIndex, int productIndex) {
        return paymentManager.isProductRecommended(categoryIndex, productIndex);
    }

    public String getProductIntroductoryPrice(int categoryIndex, int productIndex) {
        return paymentManager.getIntroductoryPrice(categoryIndex, productIndex);
    }

    public long getProductIntroductoryPriceAsMicroUnits(int categoryIndex, int productIndex) {
        return paymentManager.getIntroductoryPriceAmountMicros(categoryIndex, productIndex);
    }

    public int getProductIntroductoryPriceDiscount(int categoryIndex, int productIndex) {
        return paymentManager.getIntroductoryDiscountPercent(categoryIndex, productIndex);
    }

    public String getProductFreeTrialPeriod(int categoryIndex, int productIndex) {
        return paymentManager.getFreeTrialPeriod(categoryIndex, productIndex);
    }

    /** The owned subscriptions, then all owned purchases (in-app ones, then the subscriptions). */
    private void queryOwned(final PaymentsListener listener, final BiConsumer<List<Purchase>, List<Purchase>> then) {
        // Subscriptions are queried first so that they can be handed to the in-app query, which
        // combines them into the owned list.
        billingManager.queryPurchasesByType("subs", new BillingManager.BillingCallback<List<Purchase>>() {
            @Override
            public void onFailure(int errorCode) {
                // A failure in either query goes straight to the listener, and then is never
                // called.
                listener.onFailure(errorCode);
            }

            @Override
            public void onSuccess(final List<Purchase> subscriptions) {
                billingManager.queryPurchases(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), subscriptions, new BillingManager.BillingCallback<List<Purchase>>() {
                    @Override
                    public void onFailure(int errorCode) {
                        listener.onFailure(errorCode);
                    }

                    @Override
                    public void onSuccess(List<Purchase> owned) {
                        // then receives both lists only when both queries have succeeded.
                        then.accept(subscriptions, owned);
                    }
                });
            }
        });
    }

    private void reportPending(List<Purchase> purchases, PaymentsListener listener) {
        // A single purchase that still holds a reference fails the whole batch with
        // PURCHASE_FAILED. For example, with two pending, one completed and cleared and one failed
        // and still stored gives PURCHASE_FAILED.
        for (Purchase purchase : purchases) {
            if (purchaseStore.getPendingReference(purchase.getPurchaseToken()) != null) {
                listener.onFailure(PaymentError.PURCHASE_FAILED);
                return;
            }
        }
        listener.onSuccess();
    }

    /**
     * onComplete becomes onSuccess, and failure codes pass through unchanged.
     */
    private static PaymentManager.PaymentListener listen(final PaymentsListener listener) {
        return new PaymentManager.PaymentListener() {
            @Override
            public void onFailure(int failureCode) {
                listener.onFailure(failureCode);
            }

            @Override
            public void onComplete() {
                listener.onSuccess();
            }
        };
    }
}
