/*
 * Immutable request model pairing a purchase payload with a purchase token, where the nested
 * payload groups purchase data, its signature and a product type. Callers build the payload first
 * and pass it to the outer constructor, which keeps both references without checks.
 */
package com.allabex.mobilesdk.payments.model;

public class PaymentCompletionRequest {
    private final PaymentPayload payload;
    private final String purchaseToken;

    public PaymentCompletionRequest(PaymentPayload payload, String purchaseToken) {
        this.payload = payload;
        this.purchaseToken = purchaseToken;
    }

    public PaymentPayload getPayload() {
        return payload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class PaymentPayload {
        private final String purchaseData;
        private final String signature;
        private final String skuType;

        public PaymentPayload(String purchaseData, String signature, String skuType) {
            this.purchaseData = purchaseData;
            this.signature = signature;
            this.skuType = skuType;
        }

        /**
         * Returns the value stored from the skuType constructor argument, under a different name.
         */
        public String getProductType() {
            return skuType;
        }

        public String getPurchaseData() {
            return purchaseData;
        }

        public String getSignature() {
            return signature;
        }
    }
}
