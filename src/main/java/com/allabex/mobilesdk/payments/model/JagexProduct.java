package com.allabex.mobilesdk.payments.model;

import com.android.billingclient.api.f_2;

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
    private transient f_2 productDetails;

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

    public f_2 getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(f_2 productDetails) {
        this.productDetails = productDetails;
    }

    public String getPrice() {
        f_2.a_2 price = productDetails == null ? null : basePrice(productDetails);
        return price == null ? "" : price.a();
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
        f_2.a_2 intro = productDetails == null ? null : introductoryPhase(productDetails, false);
        return intro == null ? "" : intro.a();
    }

    public long getIntroductoryPriceAmountMicros() {
        return productDetails == null ? 0 : getIntroductoryPriceAmountMicros(productDetails);
    }

    public static long getPriceAmountMicros(f_2 details) {
        f_2.a_2 price = basePrice(details);
        return price == null ? 0 : price.b();
    }

    public static String getPriceCurrencyCode(f_2 details) {
        f_2.a_2 price = basePrice(details);
        return price == null ? "" : price.c();
    }

    /** A subscription's billing period, such as "P1M"; "" for an in-app product. */
    public static String getSubscriptionPeriod(f_2 details) {
        f_2.a_2 price = details.a() == null ? basePrice(details) : null;
        return price == null ? "" : price.d();
    }

    public static String getFreeTrialPeriod(f_2 details) {
        f_2.a_2 trial = introductoryPhase(details, true);
        return trial == null ? "" : trial.d();
    }

    public static long getIntroductoryPriceAmountMicros(f_2 details) {
        f_2.a_2 intro = introductoryPhase(details, false);
        return intro == null ? 0 : intro.b();
    }

    private static List<f_2.a_2> phases(f_2 details) {
        if (details.e() == null || details.e().isEmpty()) return Collections.emptyList();
        return details.e().get(0).b();
    }

    private static f_2.a_2 basePrice(f_2 details) {
        if (details.a() != null) return details.a();
        List<f_2.a_2> phases = phases(details);
        return phases.isEmpty() ? null : phases.get(phases.size() - 1);
    }

    /** The first phase before the recurring one that is free (a trial) or paid (an introductory price). */
    private static f_2.a_2 introductoryPhase(f_2 details, boolean free) {
        List<f_2.a_2> phases = phases(details);
        for (int i = 0; i < phases.size() - 1; i++) {
            if ((phases.get(i).b() == 0) == free) return phases.get(i);
        }
        return null;
    }
}
