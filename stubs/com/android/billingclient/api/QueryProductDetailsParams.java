// Stand-in for the billing service's product details query: product ids, each with its type.
package com.android.billingclient.api;

import java.util.List;

public class g_2 {
    final List<b_2> products;

    private g_2(List<b_2> products) {
        this.products = products;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private List<b_2> products;

        public a_2 b(List<b_2> productList) {
            products = productList;
            return this;
        }

        public g_2 a() {
            return new g_2(products);
        }
    }

    public static class b_2 {
        final String id;
        final String type;

        private b_2(String id, String type) {
            this.id = id;
            this.type = type;
        }

        public static a_2 a() {
            return new a_2();
        }

        public static class a_2 {
            private String id;
            private String type;

            public a_2 b(String productId) {
                id = productId;
                return this;
            }

            public a_2 c(String productType) {
                type = productType;
                return this;
            }

            public b_2 a() {
                return new b_2(id, type);
            }
        }
    }
}
