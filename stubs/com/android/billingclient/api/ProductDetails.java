// Stand-in for the billing service's product details (from catalogue.json): id, type, title, one-time price or subscription offers.
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class f_2 {
    private String productId;
    private String type;
    private String title;
    private a_2 price;
    private List<b_2> offers;

    /** The one-time price; null for a subscription. */
    public a_2 a() {
        return price;
    }

    public String c() {
        return productId;
    }

    public String d() {
        return type;
    }

    /** The subscription offers; null for an in-app product. */
    public List<b_2> e() {
        return offers;
    }

    public String f() {
        return title;
    }

    /** A price, or a subscription's price phase: amount, currency and billing period (ISO 8601, "" for none). */
    public static class a_2 {
        private long micros;
        private String currency;
        private String period = "";

        public String a() {
            if (micros == 0) return "Free";
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            format.setCurrency(Currency.getInstance(currency));
            return format.format(micros / 1e6);
        }

        public long b() {
            return micros;
        }

        public String c() {
            return currency;
        }

        public String d() {
            return period;
        }
    }

    /** A subscription offer: its token and its price phases in order, the recurring price last. */
    public static class b_2 {
        private String token;
        private List<a_2> phases;

        public String a() {
            return token;
        }

        public List<a_2> b() {
            return phases;
        }
    }
}
