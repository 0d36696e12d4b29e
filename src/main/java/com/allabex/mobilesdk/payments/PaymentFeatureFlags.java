/*
 * Both flags ask the client on every call, so they change once the purchase history arrives. The
 * introductory flag always equals the free-trial flag.
 */
package com.allabex.mobilesdk.payments;

/**
 * Whether the shop shows free trials and introductory prices: the player's eligibility for them.
 */
public class PaymentFeatureFlags {

    private final PaymentsClient client;

    PaymentFeatureFlags(PaymentsClient client) {
        this.client = client;
    }

    public boolean isFreeTrialEnabled() {
        return client.eligibleForFreeTrial();
    }

    public boolean isIntroductoryPriceEnabled() {
        return client.eligibleForIntroductoryPrice();
    }
}
