/*
 * Immutable request model holding a payment amount, a SKU identifier and a funding source, where
 * the amount is a nested value pairing a currency string with an integer value.
 */
package com.allabex.mobilesdk.payments.model;

public class InitiatePaymentRequest {
    private final AmountPayload amount;
    private final String skuId;
    private final String fundSource;

    public InitiatePaymentRequest(AmountPayload amount, String skuId, String fundSource) {
        this.amount = amount;
        this.skuId = skuId;
        this.fundSource = fundSource;
    }

    public AmountPayload getAmount() {
        return amount;
    }

    public String getFundSource() {
        return fundSource;
    }

    public static class AmountPayload {
        private final String currency;
        private final int value;

        /**
         * Stores both arguments as given, so a null currency or a negative value is accepted
         * unchanged.
         */
        public AmountPayload(String currency, int value) {
            this.currency = currency;
            this.value = value;
        }

        public String getCurrency() {
            return currency;
        }

        public int getValue() {
            return value;
        }
    }
}
