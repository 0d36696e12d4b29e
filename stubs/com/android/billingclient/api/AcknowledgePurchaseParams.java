// Stand-in for the billing service's acknowledge parameters: the purchase token to acknowledge.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private final String token;

    private AcknowledgePurchaseParams(String token) {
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

        public AcknowledgePurchaseParams build() {
            // Builds even with no token set, where the library's builder throws
            // IllegalArgumentException.
            return new AcknowledgePurchaseParams(token);
        }
    }

    public String getPurchaseToken() {
        return token;
    }
}
