/*
 * The instance getters guard against details that are not yet attached and fall back to "" or 0;
 * the static helpers need non-null details. All prices go through two helpers. basePrice picks the
 * one-time offer, or else the last phase of the first subscription offer. introductoryPhase scans
 * the phases before that one for the first free or first paid phase. Only the first subscription
 * offer is ever read, so the phases of other offers never appear.
 */
package com.allabex.mobilesdk.payments.model;

import com.android.billingclient.api.ProductDetails;

import java.util.Collections;
import java.util.List;

/**
 * A shop product as the server sends it, with the billing details attached by PaymentManager (not
 * sent). Prices come from the details: an in-app product's one-time price, or the recurring (last)
 * price phase of a subscription's first offer, the one BillingManager buys. A free phase before it
 * is a free trial, a paid one an introductory price.
 */
public class JagexProduct {
    private String productId;
    private String title = "";
    private String subtitle = "";
    private String fullProductName = "";
    private boolean available;
    private boolean recommended;
    /**
     * transient, so Java serialisation skips it, and so does Gson by default; it is null until it
     * is attached after loading.
     */
    private transient ProductDetails productDetails;

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getFullProductName() {
        return fullProductName;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public String getPrice() {
        // Details that are null, or that have no usable phase, both give "".
        ProductDetails.PricingPhase price = productDetails == null ? null : basePrice(productDetails);
        return price == null ? "" : price.getFormattedPrice();
    }

    public long getPriceAmountMicros() {
        return productDetails == null ? 0 : getPriceAmountMicros(productDetails);
    }

    public String getPriceCurrencyCode() {
        return productDetails == null ? "" : getPriceCurrencyCode(productDetails);
    }

    public String getFreeTrialPeriod() {
        return productDetails == null ? "" : getFreeTrialPeriod(productDetails);
    }

    public String getIntroductoryPrice() {
        ProductDetails.PricingPhase intro = productDetails == null ? null : introductoryPhase(productDetails, false);
        return intro == null ? "" : intro.getFormattedPrice();
    }

    public long getIntroductoryPriceAmountMicros() {
        return productDetails == null ? 0 : getIntroductoryPriceAmountMicros(productDetails);
    }

    public static long getPriceAmountMicros(ProductDetails details) {
        ProductDetails.PricingPhase price = basePrice(details);
        return price == null ? 0 : price.getPriceAmountMicros();
    }

    public static String getPriceCurrencyCode(ProductDetails details) {
        ProductDetails.PricingPhase price = basePrice(details);
        return price == null ? "" : price.getPriceCurrencyCode();
    }

    /** A subscription's billing period, such as "P1M"; "" for an in-app product. */
    public static String getSubscriptionPeriod(ProductDetails details) {
        // A product with a one-time offer gives "" even if it also has subscription offers.
        ProductDetails.PricingPhase price = details.getOneTimePurchaseOfferDetails() == null ? basePrice(details) : null;
        return price == null ? "" : price.getBillingPeriod();
    }

    public static String getFreeTrialPeriod(ProductDetails details) {
        ProductDetails.PricingPhase trial = introductoryPhase(details, true);
        return trial == null ? "" : trial.getBillingPeriod();
    }

    public static long getIntroductoryPriceAmountMicros(ProductDetails details) {
        ProductDetails.PricingPhase intro = introductoryPhase(details, false);
        return intro == null ? 0 : intro.getPriceAmountMicros();
    }

    private static List<ProductDetails.PricingPhase> phases(ProductDetails details) {
        // No offer list, or an empty one, means no phases, so subscription prices fall back to ""
        // and 0.
        if (details.getSubscriptionOfferDetails() == null || details.getSubscriptionOfferDetails().isEmpty()) return Collections.emptyList();
        return details.getSubscriptionOfferDetails().get(0).getPricingPhases();
    }

    private static ProductDetails.PricingPhase basePrice(ProductDetails details) {
        if (details.getOneTimePurchaseOfferDetails() != null) return details.getOneTimePurchaseOfferDetails();
        List<ProductDetails.PricingPhase> phases = phases(details);
        // The recurring phase is the last one; for example, phases [free P7D, 0.99 P1M, 4.99 P1M]
        // give 4.99.
        return phases.isEmpty() ? null : phases.get(phases.size() - 1);
    }

    /** The first phase before the recurring one that is free (a trial) or paid (an introductory price). */
    private static ProductDetails.PricingPhase introductoryPhase(ProductDetails details, boolean free) {
        List<ProductDetails.PricingPhase> phases = phases(details);
        // Stops before the last phase, so the recurring price is never taken as introductory, and
        // an offer with a single phase has none.
        for (int i = 0; i < phases.size() - 1; i++) {
            // free=true matches the first zero-priced phase and free=false the first priced one.
            // With [free P7D, 0.99 P1M, 4.99 P1M], the trial period is P7D and the introductory
            // price is 0.99.
            if ((phases.get(i).getPriceAmountMicros() == 0) == free) return phases.get(i);
        }
        return null;
    }
}
