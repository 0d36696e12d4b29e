// Stand-in for the billing service's product details (from catalogue.json): id, type, title, one-time price or subscription offers.
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class ProductDetails {
    private String productId;
    private String type;
    private String title;
    private PricingPhase price;
    private List<SubscriptionOfferDetails> offers;

    /** The one-time price; null for a subscription. */
    public PricingPhase getOneTimePurchaseOfferDetails() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return type;
    }

    /** The subscription offers; null for an in-app product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    public String getTitle() {
        return title;
    }

    /** A price, or a subscription's price phase: amount, currency and billing period (ISO 8601, "" for none). */
    public static class PricingPhase {
        private long micros;
        private String currency;
        private String period = "";

        public String getFormattedPrice() {
            if (micros == 0) return "Free";
            // Always formatted for US English, whatever the device locale, where Google Play gives
            // a string already formatted for the user.
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            format.setCurrency(Currency.getInstance(currency));
            return format.format(micros / 1e6);
        }

        public long getPriceAmountMicros() {
            return micros;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }

        public String getBillingPeriod() {
            return period;
        }
    }

    /** A subscription offer: its token and its price phases in order, the recurring price last. */
    public static class SubscriptionOfferDetails {
        private String token;
        private List<PricingPhase> phases;

        public String getOfferToken() {
            return token;
        }

        public List<PricingPhase> getPricingPhases() {
            return phases;
        }
    }
}
