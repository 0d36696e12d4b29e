package listener;

import com.android.billingclient.api.f_2;

/**
 * Told when the player clicks an available product in the shop.
 */
public interface ProductClickListener {
    void onProductClicked(f_2 productDetails);
}
