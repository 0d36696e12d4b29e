/*
 * Callback for a product tap in the shop, carrying the billing details of that product.
 */
package listener;

import com.android.billingclient.api.ProductDetails;

/**
 * Told when the player clicks an available product in the shop.
 */
public interface ProductClickListener {
    void onProductClicked(ProductDetails productDetails);
}
