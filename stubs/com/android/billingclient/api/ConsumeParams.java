// Stand-in for the billing service's consume parameters: the purchase token to consume.
package com.android.billingclient.api;

public class ConsumeParams {
    private final String token;

    private ConsumeParams(String token) {
        this.token = token;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String token;

        public Builder setPurchaseToken(String purchaseToken) {
            token = purchaseToken;
            return this;
        }

        /**
         * Builds even with no token set, where the library's builder throws
         * IllegalArgumentException.
         */
        public ConsumeParams build() {
            return new ConsumeParams(token);
        }
    }

    public String getPurchaseToken() {
        return token;
    }
}
