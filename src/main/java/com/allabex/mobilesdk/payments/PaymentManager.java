package com.allabex.mobilesdk.payments;

import android.content.Context;
import android.provider.Settings;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.allabex.mobilesdk.payments.model.InitiatePaymentRequest;
import com.allabex.mobilesdk.payments.model.JagexCategory;
import com.allabex.mobilesdk.payments.model.JagexProduct;
import com.allabex.mobilesdk.payments.model.PaymentCompletionRequest;
import com.allabex.mobilesdk.payments.model.PaymentCompletionResponse;
import com.allabex.mobilesdk.payments.model.Shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.ApiResponse;
import auth.Credentials;
import config.ServerConfig;
import errors.PaymentError;
import network.ApiClient;
import network.CompletionTask;
import network.ShopTask;

/**
 * Class: PaymentManager
 * <p/>
 * Description:
 * Holds the shop contents and exposes methods to query products and run the purchase flow.
 */
public class PaymentManager {
    /**
     * Starts as an empty Shop so the image getters return its values before any load; loadShop
     * replaces it with the server's shop.
     */
    private Shop                  shop                  = new Shop();
    /**
     * Holds only categories that kept at least one product with billing details after the last
     * successful load. The list object is kept and refilled in place, so the reference from
     * getCategories sees each reload.
     */
    private List<JagexCategory>   categories            = new ArrayList<>();
    /**
     * Maps each product ID to its product type ("inapp" or "subs") from the last details query.
     * handlePurchase reads it to skip a second query.
     */
    private HashMap<String,String> productTypes         = new HashMap<>();
    /**
     * Package-private so InitiateCallback can launch the billing flow. It must be set before
     * loadShop, purchaseProduct or handlePurchase, which call it without a null check.
     */
    BillingManager         billingGateway;

    /**
     * Method: getProduct
     * <p/>
     * Description:
     * Get a product based on category index and product index
     *
     * @param   categoryIndex    The category index
     * @param   productIndex     The index of the product within the category
     *
     * @return A JagexProduct or null
     */
    private JagexProduct getProduct(int categoryIndex, int productIndex) {
        // A category or product index out of range gives null, and each public getter turns that
        // into "", 0, -1 or false.
        JagexCategory category = getCategory(categoryIndex);
        if (category != null && productIndex >= 0 && productIndex < category.getProducts().size()) {
            return category.getProducts().get(productIndex);
        }
        return null;
    }

    /**
     * Method:queryDetailsThenComplete
     *
     * Description: Queries the product details of the purchase again, then completes the purchase for each result
     */
    private void queryDetailsThenComplete(final Purchase purchase, final String jagexPurchase,
                                         final PurchaseStore store,
                                         final Credentials credentials,
                                         final ServerConfig config,
                                         final PaymentListener listener) {
        // Recheck details and complete
        billingGateway.queryProductDetails(purchase.getProducts(), new BillingManager.BillingCallback<List<ProductDetails>>() {
            @Override
            public void onFailure(int errorCode) {
                listener.onFailure(errorCode);
            }

            @Override
            public void onSuccess(List<ProductDetails> productDetailsList) {
                // An empty result fails the purchase; the pending record stays in the store.
                if (productDetailsList.isEmpty()) {
                    listener.onFailure(PaymentError.PURCHASE_FAILED);
                } else {
                    // completePurchase runs once per returned entry, so several entries send
                    // several completions and several listener callbacks.
                    for (ProductDetails details : productDetailsList) {
                        completePurchase(purchase, jagexPurchase, details.getProductType(), store, credentials, config, listener);
                    }
                }
            }
        });
    }

    /**
     * Method:acknowledgePurchase
     *
     * Description: Acknowledges the purchase through the billing gateway.
     *
     * @param purchase The Purchase object
     * @param listener the Payment Listener
     */
    private void acknowledgePurchase(Purchase purchase, final PaymentListener listener) {
        // The listener hears onComplete only after the gateway reports the acknowledgement
        // succeeded.
        billingGateway.acknowledgePurchase(purchase, new BillingManager.BillingCallback<Purchase>() {
            @Override
            public void onFailure(int errorCode) {
                listener.onFailure(errorCode);
            }

            @Override
            public void onSuccess(Purchase purchase) {
                listener.onComplete();
            }
        });
    }

    /**
     * Method:attachProductDetails
     *
     * Description: Appends the additional product information retrieved from google billing to the supplied
     * category list. Filters out any categories that end up with no products
     *
     * @param categoryList       the list of categories
     * @param productDetailsList the list of products
     *
     *  @return        list of categories with the products that returned data from google and with additional product information
     */
    private List<JagexCategory> attachProductDetails(List<JagexCategory> categoryList, List<ProductDetails> productDetailsList){
        // Replaced, not merged, so types from an earlier shop load are dropped. With duplicate
        // product IDs the later entry wins.
        productTypes = new HashMap<>();
        for (ProductDetails details : productDetailsList) {
            productTypes.put(details.getProductId(), details.getProductType());
        }
        List<JagexCategory> removeEmptyCategories = new ArrayList<>();
        for (JagexCategory category : categoryList) {
            for (JagexProduct product : category.getProducts()) {
                for (ProductDetails details : productDetailsList) {
                    // A product that already holds details keeps them. Otherwise the first entry
                    // whose product ID equals the product's is attached.
                    if (product.getProductDetails() != null) {
                        break;
                    }
                    if (details != null && product.getProductId().equals(details.getProductId())) {
                        product.setProductDetails(details);
                        break;
                    }
                }
            }
            List<JagexProduct> productsWithGoogleApiData = new ArrayList<>();
            for (JagexProduct internalProduct : category.getProducts()) {
                if (internalProduct.getProductDetails() != null) {
                    productsWithGoogleApiData.add(internalProduct);
                }
            }
            // Categories with no matched products are left out, so category indexes count only
            // kept categories and can differ from the server's order.
            if (productsWithGoogleApiData.size() > 0) {
                // Replaces the product list on the server's category object, so
                // shop.getCategories() also loses the unmatched products.
                category.setProducts(productsWithGoogleApiData);
                removeEmptyCategories.add(category);

            }
        }
        return removeEmptyCategories;
    }

    /**
     * Method: completePurchase
     *
     * Description: Sends the purchase completion to the server and finishes the purchase with the billing gateway
     */
    private void completePurchase(final Purchase purchase, final String jagexPurchase, final String productType,
                                  final PurchaseStore store,
                                  Credentials credentials,
                                  ServerConfig config,
                                  final PaymentListener listener) {
        // A null type fails before any server call, and the pending record stays in the store.
        if (productType == null) {
            listener.onFailure(PaymentError.PURCHASE_FAILED);
            return;
        }
        PaymentCompletionRequest completionRequest = new PaymentCompletionRequest(
                new PaymentCompletionRequest.PaymentPayload(
                        purchase.getOriginalJson(), purchase.getSignature(), productType
                    ), jagexPurchase);

        ApiClient.put(config.getBaseUrl() + "operator/v2/completion/" + config.getShopId() + "/android",
                credentials, completionRequest, new CompletionTask.ApiCallback() {
            @Override
            public void onResponse(ApiResponse response, Exception e) {
                boolean valid = false;
                if (response != null) {
                    PaymentCompletionResponse completionResponse = (PaymentCompletionResponse) response.getBody();
                    switch (completionResponse.getStatus()) {
                        // No break here. The mismatch is reported and then falls through to
                        // SUCCESS, so the listener can get onFailure and later onComplete for one
                        // purchase.
                        case SUCCESS_CUSTOMER_MISMATCH:
                            // Report the mismatch, then finish the purchase as on success
                            listener.onFailure(PaymentError.CUSTOMER_MISMATCH);
                        case SUCCESS:
                            valid = true;
                            break;
                        // The server rejected the purchase, so the pending record is dropped and
                        // will not be retried.
                        case FAILED:
                            // Clear the pending purchase from PurchaseStore.
                            listener.onFailure(PaymentError.PURCHASE_FAILED);
                            store.clearPendingPurchase(purchase.getPurchaseToken());

                            // In-app products are consumed even when the completion failed.
                            if ("inapp".equals(productType)) {
                                consumePurchase(purchase, listener);
                            }

                            break;
                        // The pending record is kept so the purchase can be reconciled on a later
                        // initialise.
                        case NETWORK_ERROR:
                            // The record is left in PurchaseStore.
                            listener.onFailure(PaymentError.NETWORK_ERROR);
                            break;
                        default:
                            listener.onFailure(PaymentError.UNEXPECTED_STATUS);
                            break;
                    }
                } else {
                    listener.onFailure(response.errorCode);
                }

                // Only SUCCESS and SUCCESS_CUSTOMER_MISMATCH set valid.
                if (valid) {
                    // The subscription is marked active before the acknowledgement result arrives.
                    if ("subs".equals(productType)) {
                        store.markSubscriptionActive(purchase.getPurchaseToken());
                        acknowledgePurchase(purchase, listener);
                    } else if ("inapp".equals(productType)) {
                        consumePurchase(purchase, listener);
                    }

                    // The pending record is cleared on every valid outcome once acknowledge or
                    // consume has been started, without waiting for its callback.
                    store.clearPendingPurchase(purchase.getPurchaseToken());
                }
            }
        }, true);
    }

    /**
     * Method: consumePurchase
     *
     * Description: Consumes the purchase through the billing gateway
     *
     * @param purchase The Purchase object
     * @param listener the Payment Listener
     */
    private void consumePurchase(Purchase purchase, final PaymentListener listener) {
        // The listener hears onComplete only after the gateway reports the consumption succeeded.
        billingGateway.consumePurchase(purchase, new BillingManager.BillingCallback<String>() {
            @Override
            public void onFailure(int errorCode) {
                listener.onFailure(errorCode);
            }

            @Override
            public void onSuccess(String consumeResult) {
                listener.onComplete();
            }
        });
    }

    /**
     * Method: getCategory
     * <p/>
     * Description:
     * Get a category based on category index
     *
     * @param   categoryIndex    The category index
     *
     * @return A JagexCategory or null
     */
    private JagexCategory getCategory(int categoryIndex) {
        // Indexes refer to the filtered categories list, not to the server's category order.
        if (categoryIndex >= 0 && categoryIndex < categories.size()) {
            return categories.get(categoryIndex);
        }
        return null;
    }

    /**
     * Method: getIntroductoryPrice
     *
     * Description: Returns the introductory price as a formatted currency string.
     * Returns the price and currency code for an introductory subscription period offer.
     *
     * @param categoryIndex the category index
     * @param productIndex  the product index
     * @return the introductory price
     */
    public String getIntroductoryPrice(int categoryIndex, int productIndex) {
        JagexProduct product = getProduct(categoryIndex, productIndex);
        if (product != null) {
            return product.getIntroductoryPrice();
        }
        return "";
    }

    /**
     * Method: getIntroductoryPriceAmountMicros
     *
     * Description: Returns the introductory price amount in micro-units.
     *
     * @param categoryIndex the category index
     * @param productIndex  the product index
     * @return the introductory price amount in micro-units
     */
    public long getIntroductoryPriceAmountMicros(int categoryIndex, int productIndex) {
        JagexProduct product = getProduct(categoryIndex, productIndex);
        return product != null ? product.getIntroductoryPriceAmountMicros() : 0;
    }

    /**
     * Method: getIntroductoryDiscountPercent
     *
     * Description: Calculates what % discount is given on the introductory price vs the normal price
     *
     * @param categoryIndex the category index
     * @param productIndex  the product index
     * @return the discount amount eg 40 (if 40% discount is given)
     */
    public int getIntroductoryDiscountPercent(int categoryIndex, int productIndex) {
        JagexProduct product = getProduct(categoryIndex, productIndex);
        // A product with no introductory price reports 0% rather than 100%.
        if (product != null && product.getIntroductoryPriceAmountMicros() > 0) {
            // Example: intro 4,790,000 micros against price 7,990,000 gives 100 - 59.95 = 40.05,
            // truncated to 40. An intro above the price clamps to 0. A price of 0 makes the double
            // division infinite, which also clamps to 0.
            return (int)Math.max(100
                    - (100.0 * product.getIntroductoryPriceAmountMicros()) / (double)product.getPriceAmountMicros(), 0);
        }
        return 0;
    }

    /**
     * Method: getFullProductName
     * <p/>
     * Description:
     * Get the full product name
     *
     * @param   categoryIndex    The category index
     * @param   productIndex     The index of the product within the category
     *
     * @return The full product name
     */
    public String getFullProductName(int categoryIndex, int productIndex) {
        JagexProduct product = getProduct(categoryIndex, productIndex);
        if (product != null) {
            return product.getFullProductName();
        }
        return "";
    }

    /**
     * Method: getPrice
     * <p/>
     * Description:
     * Get the price of a product
     *
     * @param categoryIndex the category index
     * @param productIndex  the index of the product within the category
     *
     * @return The price of a product
     */
    public String getPrice(int categoryIndex, int productIndex) {
        JagexProduct product = getProduct(categoryIndex, productIndex);
        if (product != null) {
            return product.getPrice();
        }
        return "";
    }

    /**
     * Method:
     * getPriceAmountMicros
     * <p/>
     * Description:
     * Returns the price amount in micro-units, where 1,000,000 micro-units equal one unit of the currency.
     * For example, if price is "€7.99", price_amount_micros is "7990000"
     *
     * @param category index of the category
     * @param index    index of item
     *
     * @return price in micro-units
     */
    public long getPriceAmountMicros(int category, int index) {
        JagexProduct product = getProduct(category, index);
        return product != null ? product.getPriceAmountMicros() : 0;
    }

    /**
     * Method: getProductType
     *
     * Description: Gets the product type from the product's billing details
     * @param categoryIndex the category index
     * @param productIndex  the index of the product within the category
     * @return the product type
     */
    public String getProductType(int categoryIndex, int productIndex) {
        JagexProduct product = getProduct(categoryIndex, productIndex);
        if (product != null) {
            // Every product in categories has details, because attachProductDetails keeps only
            // those, so the type is read without a null check.
            return product.getProductDetails().getProductType();
        }
        return "";
    }

    /**
     * Method: getBackgroundImageUrl
     * <p/>
     * Description:
     * Get the background image
     *
     * @return The background image URL
     */
    public String getBackgroundImageUrl() {
        if (shop != null) {
            return shop.getImageBackground();
        }
        return "";
    }

    /**
     * Method: getLogoImageUrl
     * <p/>
     * Description:
     * Get the logo image
     *
     * @return The logo image URL
     */
    public String getLogoImageUrl() {
        if (shop != null) {
            return shop.getImageLogo();
        }
        return "";
    }

    /**
     * Method: setBillingGateway
     *
     * Description: Sets the BillingManager instance to use
     *
     * @param billingManager The BillingManager to use
     */
    public void setBillingGateway(BillingManager billingManager){
        // Replacing the gateway affects later calls only; callbacks already handed to the old
        // gateway still go through it.
        billingGateway = billingManager;
    }

    /**
     * Method: isProductAvailable
     * <p/>
     * Description:
     * Check if the product is currently available for purchase
     *
     * @param categoryIndex The category index
     * @param productIndex  The index of the product within the category
     *
     * @return True if the product is available right now
     */
    public boolean isProductAvailable(int categoryIndex, int productIndex) {
        JagexProduct product = getProduct(categoryIndex, productIndex);
        if (product != null) {
            return product.isAvailable();
        }
        return false;
    }

    /**
     * Method: isProductRecommended
     * <p/>
     * Description:
     * Check whether the product is currently recommended for purchase
     *
     * @param categoryIndex the category index
     * @param productIndex  the index of the product within the category
     *
     * @return True if the product is recommended right now
     */
    public boolean isProductRecommended(int categoryIndex, int productIndex) {
        JagexProduct product = getProduct(categoryIndex, productIndex);
        if (product != null) {
            return product.isRecommended();
        }
        return false;
    }

    /**
     * Method: startPurchase
     *
     * Description: Start the purchase flow by initialising communication with the Payment API
     *
     * @param activity             used to read the device ID
     * @param productDetails       the details of the product to be purchased
     * @param purchaseStore        contains the Android and Jagex purchase tokens
     * @param credentials          the Jagex Credentials required to make API calls
     * @param config               the configuration details for the environment
     * @param listener             the callback interface for the purchase flow
     */
    public void startPurchase(Context activity, ProductDetails productDetails,
                              PurchaseStore purchaseStore, Credentials credentials, ServerConfig config,
                              PaymentListener listener) {
        // Initiate uses the v1 path while completion uses v2.
        String initPaymentUrl = config.getBaseUrl()
                + "operator/v1/initiate/" + config.getShopId() + "/android";
        // The micros are divided before the cast, so a price over 2,147 units keeps its value.
        // Example: 7,990,000 micros / 10,000 = 799, the price in hundredths of the currency unit.
        InitiatePaymentRequest request = new InitiatePaymentRequest(
                new InitiatePaymentRequest.AmountPayload(
                        JagexProduct.getPriceCurrencyCode(productDetails),
                        (int)(JagexProduct.getPriceAmountMicros(productDetails) / 10000)),
                productDetails.getProductId(),
                Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));


        // The purchase store and credentials travel with the callback so the billing flow and
        // completion can run after the server accepts the initiate.
        ApiClient.post(initPaymentUrl,
                credentials, request, new InitiateCallback(this, listener, productDetails,
                        purchaseStore, credentials, config ),
                true);
    }

    /**
     * Method: purchaseProduct
     *
     * Description: Starts the purchase of the product specified through the product ID.
     *
     * @param purchaseStore  Used for record the purchase at the initiate stage, so if client
     *                       closed down after initiate but before sending completion to server,
     *                       client can reconcile the purchase on the next initialise.
     * @param credentials    the Jagex Credentials required to make API calls
     * @param config         the configuration details for the environment
     * @param productId      specifies the product to be purchased (example product1)
     * @param listener       the callback interface for the purchase flow
     */
    public void purchaseProduct(Context context, String productId, PurchaseStore purchaseStore,
                            Credentials credentials, ServerConfig config, PaymentListener listener) {
        // Loop through products and try to find a matching product
        for (JagexCategory category : categories) {
            for (JagexProduct product : category.getProducts()) {
                // The first product with this ID in category order is used, even if the same ID
                // appears in another category.
                if (productId.equals(product.getProductId())) {
                    ProductDetails productDetails = product.getProductDetails();
                    if (productDetails != null) {
                        startPurchase(context, productDetails, purchaseStore, credentials, config, listener);
                    } else {
                        // A matching product without billing details fails as PURCHASE_FAILED, not
                        // PRODUCT_NOT_FOUND, and the search stops there.
                        listener.onFailure(PaymentError.PURCHASE_FAILED);
                    }
                    return;
                }
            }
        }
        listener.onFailure(PaymentError.PRODUCT_NOT_FOUND);
    }

    /**
     * Method: isBillingReady
     *
     * Description: Checks to see if the BillingManager is set and ready to be used
     *
     * @return true it is ready
     */
    public boolean isBillingReady() {
        // False until setBillingGateway is called; after that it is whatever the gateway reports.
        if (billingGateway == null) {
            return false;
        }
        return billingGateway.isReady();
    }

    /**
     * Method: handlePurchase
     *
     * Description: Conducts the server side validation, and completes the transaction with Google after the payment is successful.
     *
     * @param purchase        contain the data from Google about the successful purchase
     * @param jagexPurchase   the payment reference used for validation
     * @param purchaseStore  contains the Android and Jagex purchase tokens
     * @param credentials    the Jagex Credentials required to make API calls
     * @param config         the configuration details for the environment
     * @param listener       the callback interface for the purchase flow
     */
    public void handlePurchase(Purchase purchase, String jagexPurchase, PurchaseStore purchaseStore,Credentials credentials,ServerConfig config, PaymentListener listener) {
        // Reads only the first entry of purchase.getProducts(), so that list must not be empty. The
        // type comes from the last shop load and is null if the product was not in it.
        String productType = productTypes.get(purchase.getProducts().get(0));
        // A null or empty payment reference finishes with onComplete without contacting the server
        // or the billing gateway.
        if (jagexPurchase != null && !jagexPurchase.isEmpty()) {
            if (productType != null) {
                completePurchase(purchase, jagexPurchase,productType, purchaseStore, credentials, config, listener);
            } else {
                // No cached type, so query the product details again.
                queryDetailsThenComplete(purchase, jagexPurchase, purchaseStore, credentials, config, listener);
            }
        } else {
            // No payment reference, so there is nothing to complete.
            listener.onComplete();
        }
    }

    /**
     * Method: loadShop
     *
     * Description: Loads the shop from the server and populates the categories list with all the products.
     * Queries google to get the additional product information that is required to make a purchase
     * including the product price and the offer token
     *
     * @param credentials    the Jagex Credentials required to make API calls
     * @param config         the configuration details for the environment
     * @param  listener      the callback interface for the purchase flow
     */
    public void loadShop(Context context, Credentials credentials, ServerConfig config, final PaymentListener listener) {
        // The screen density is sent with the shop request.
        float deviceDensity = context.getResources().getDisplayMetrics().density;
        String loadShopUrl = config.getBaseUrl()
                + "operator/v1/shop/" + config.getShopId();
        ApiClient.get(loadShopUrl,
                credentials, deviceDensity, new ShopTask.ShopCallback() {
            @Override
            public void onResponse(ApiResponse response, Exception e) {
                if (response == null || e != null) {
                    listener.onFailure(response.errorCode);
                } else {
                    // The shop is replaced only when the request returned a body without an
                    // exception.
                    shop = (Shop) response.getBody();
                    List<String> productSkus = new ArrayList<>();
                    for (JagexCategory category : shop.getCategories()) {
                        // The server delivers a bit position, so swap it to the bit value.
                        category.setCategoryID((int) Math.pow(2, category.getCategoryID() - 1));
                        for (JagexProduct product : category.getProducts()) {
                            productSkus.add(product.getProductId());
                        }
                    }
                    // Query products on Google Play Billing.
                    billingGateway.queryProductDetails(productSkus, new BillingManager.BillingCallback<List<ProductDetails>>() {
                        @Override
                        public void onFailure(int errorCode) {
                            listener.onFailure(errorCode);
                        }

                        @Override
                        public void onSuccess(List<ProductDetails> productDetailsList) {
                            /* Assign product details to categories and products and keep only
                             * the categories that have products with details.
                             */
                            categories.clear();
                            // Categories are swapped only when the details query succeeds; on
                            // failure the previous list stays in use.
                            categories.addAll(attachProductDetails(shop.getCategories(), productDetailsList));
                            listener.onComplete();
                        }
                    });
                }
            }
        }, true);
    }

    /**
     * Method: getCategories
     * <p/>
     * Description:
     * Get the categories
     *
     * @return The categories
     */
    public List<JagexCategory> getCategories() {
        // Returns the live list, so callers see it refilled by the next successful loadShop.
        return categories;
    }

    /**
     * Method: getCategoryCount
     * <p/>
     * Description:
     * Get the number of categories
     *
     * @return The number of categories
     */
    public int getCategoryCount() {
        return categories.size();
    }

    /**
     * Method: getCategoryLongDescription
     *
     * Description: Get the long description of a category
     *
     * @param categoryIndex the category index
     * @return The long description
     */
    public String getCategoryLongDescription(int categoryIndex) {
        JagexCategory category = getCategory(categoryIndex);
        if (category != null) {
            return category.getLongDescription();
        }
        return "";
    }

    /**
     * Method: getCategoryId
     *
     * Description: Get the ID of a category
     *
     * @param categoryIndex the category index
     * @return The category Id
     */
    public int getCategoryId(int categoryIndex) {
        JagexCategory category = getCategory(categoryIndex);
        if (category != null) {
            return category.getCategoryID();
        }
        // -1 is returned for an index out of range.
        return -1;
    }

    /**
     * Method: getCategoryNameById
     *
     * Description: Get the name of a category by it's ID
     *
     * @param categoryId the category Id
     * @return The category name
     */
    public String getCategoryNameById(int categoryId) {
        for (JagexCategory category : categories) {
            // IDs are bit values after loadShop, and the first category with a matching ID wins.
            if (category.getCategoryID() == categoryId) {
                return category.getName();
            }
        }
        return "";
    }

    /**
     * Method:getCategoryName
     *
     * Description: Get the name of a category by it's index
     *
     * @param categoryIndex the category index
     * @return The category name
     */
    public String getCategoryName(int categoryIndex) {
        JagexCategory category = getCategory(categoryIndex);
        if (category != null) {
            return category.getName();
        }
        return "";
    }

    /**
     * Method: indexOfCategoryId
     *
     * Description: Get the index of a category by it's ID
     *
     * @param categoryId the category Id
     * @return The category index
     */
    public int indexOfCategoryId(int categoryId) {
        int currentIndex = 0;
        for (JagexCategory category : categories) {
            // Returns the position in the filtered categories list, or -1 if no category has this
            // ID.
            if (category.getCategoryID() == categoryId) {
                return currentIndex;
            }
            currentIndex++;
        }
        return -1;
    }

    /**
     * Method: indexOfCategoryName
     *
     * Description: Get the index of a category by it's name
     *
     * @param categoryName the category name
     * @return The category index
     */
    public int indexOfCategoryName(String categoryName) {
        int currentIndex = 0;
        for (JagexCategory category : categories) {
            // Matching ignores case and the first match wins. A category with a null name would
            // throw here.
            if (category.getName().equalsIgnoreCase(categoryName)) {
                return currentIndex;
            }
            currentIndex++;
        }
        return -1;
    }

    /**
     * Method: getProductCount
     * <p/>
     * Description:
     * Get the number of product in a category
     *
     * @param categoryIndex the category index
     *
     * @return The number of products
     */
    public int getProductCount(int categoryIndex) {
        JagexCategory category = getCategory(categoryIndex);
        if (category != null) {
            return category.getProducts().size();
        }
        return 0;
    }

    /**
     * Method:getPriceCurrencyCode
     *
     * Description: Returns the payment price localised currency code (e.g. GBP, EUR ,USD etc)
     * @param categoryIndex the category index
     * @param productIndex  the index of the product within the category
     *
     * @return The currency code
     */
    public String getPriceCurrencyCode(int categoryIndex, int productIndex) {
        JagexProduct product = getProduct(categoryIndex, productIndex);
        if (product != null) {
            return product.getPriceCurrencyCode();
        }
        return "";
    }

    /**
     * Method: getFreeTrialPeriod
     *
     * Description: The duration of a free trial of a proposition. Blank if not available.
     * @param categoryIndex the category index
     * @param productIndex  the product index
     *
     * @return The duration of a free trial
     */
    public String getFreeTrialPeriod(int categoryIndex, int productIndex) {
        JagexProduct product = getProduct(categoryIndex, productIndex);
        if (product != null) {
            return product.getFreeTrialPeriod();
        }
        return "";
    }

    /**
     * Method: getProductId
     *
     * Description: Gets the ID of a product
     *
     * @param categoryIndex the category index
     * @param productIndex  the product index
     * @return the id of the product
     */
    public String getProductId(int categoryIndex, int productIndex) {
        JagexProduct product = getProduct(categoryIndex, productIndex);
        if (product != null) {
            return product.getProductId();
        }
        return "";
    }

    /**
     * Class: PaymentListener
     * <p/>
     * Description:
     * A listener interface for the results of shop loading and purchases.
     */
    public interface PaymentListener {
        /**
         * Method:
         * onFailure
         * <p/>
         * Description:
         * Reports a failure code.
         */
        void onFailure(int failureCode);
        void onComplete();
    }

}
