// Stand-in for the billing service's owned purchases query parameters: the product type ("inapp" or "subs").
package com.android.billingclient.api;

public class QueryPurchasesParams {
    private final String type;

    private QueryPurchasesParams(String type) {
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String type;

        public Builder setProductType(String productType) {
            type = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(type);
        }
    }

    public String getProductType() {
        return type;
    }
}
