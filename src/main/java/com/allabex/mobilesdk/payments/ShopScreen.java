/*
 * show reads the client's loaded categories once, when it is called, and builds the whole view
 * tree from them. Each category shown gets its own adapter, and the adapters are kept so that a
 * click can disable every list at once. A click calls purchaseItem, and both success and failure
 * re-enable clicks, so either outcome leaves the screen usable.
 */
package com.allabex.mobilesdk.payments;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allabex.mobilesdk.payments.model.JagexCategory;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

import listener.ProductClickListener;
import paymentlistener.PaymentsListener;

/**
 * The shop screen: a scrolling full-screen dialog with each loaded category's name over its
 * products, listed by ProductAdapter. A product click starts its purchase, and clicks stay off
 * until the purchase's result arrives.
 */
public class ShopScreen implements ProductClickListener {

    private final Activity activity;
    private final PaymentsClient client;
    private final int categoryId;
    /**
     * Holds one adapter per category shown; setClickEnabled goes through all of them.
     */
    private final List<ProductAdapter> adapters = new ArrayList<>();

    /**
     * @param categoryId 0 for every category, or a category's id (its bit value) for that one only
     */
    public ShopScreen(Activity activity, PaymentsClient client, int categoryId) {
        this.activity = activity;
        this.client = client;
        this.categoryId = categoryId;
    }

    public void show() {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // One flags object is shared by all adapters, and it reads eligibility on every call
        // rather than once.
        PaymentFeatureFlags featureFlags = new PaymentFeatureFlags(client);
        for (JagexCategory category : client.getCategories()) {
            // For example, categoryId 4 skips every category whose id is not 4, and 0 keeps them
            // all. The ids are bit values, but the test is equality, not a mask.
            if (categoryId != 0 && category.getCategoryID() != categoryId) {
                continue;
            }
            TextView heading = new TextView(activity);
            heading.setText(category.getName());
            // Text size is in sp, while the padding values are in pixels.
            heading.setTextSize(20);
            heading.setPadding(16, 24, 16, 8);
            content.addView(heading);

            ProductAdapter adapter = new ProductAdapter(category, this, featureFlags, activity);
            adapters.add(adapter);
            RecyclerView products = new RecyclerView(activity);
            // Each list needs its own layout manager; the lists and headings sit in one vertical
            // column.
            products.setLayoutManager(new LinearLayoutManager(activity));
            products.setAdapter(adapter);
            content.addView(products);
        }
        // The scroll view scrolls the whole column, headings and lists together.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        dialog.setContentView(scroll);
        dialog.show();
    }

    @Override
    public void onProductClicked(ProductDetails productDetails) {
        // Clicks are turned off before the purchase starts, so a second tap cannot start a
        // parallel purchase.
        setClickEnabled(false);
        client.purchaseItem(activity, productDetails.getProductId(), new PaymentsListener() {
            @Override
            public void onFailure(int responseCode) {
                setClickEnabled(true);
            }

            @Override
            public void onSuccess() {
                setClickEnabled(true);
            }
        });
    }

    private void setClickEnabled(boolean enabled) {
        for (ProductAdapter adapter : adapters) {
            adapter.setClickEnabled(enabled);
        }
    }
}
