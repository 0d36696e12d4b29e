/*
 * Continues a purchase once the billing purchase flow returns. A failure code goes straight to the
 * listener held by the InitiateCallback. A success records the pending purchase and passes it to
 * PaymentManager.handlePurchase for server completion.
 */
package com.allabex.mobilesdk.payments;

import com.android.billingclient.api.Purchase;
import com.allabex.mobilesdk.payments.model.InitiatePaymentResponse;

class PurchaseCallback implements BillingManager.BillingCallback<Purchase> {

    final InitiateCallback              initiateCallback;
    final InitiatePaymentResponse response;

    PurchaseCallback(InitiateCallback initiateCallback, InitiatePaymentResponse response) {
        this.initiateCallback = initiateCallback;
        this.response         = response;
    }

    @Override
    public void onFailure(int errorCode) {
        initiateCallback.listener.onFailure(errorCode);
    }

    @Override
    public void onSuccess(Purchase purchase) {
        // The record is made before completion so that the billing token stays paired with the
        // server token if the app stops before completion. completePurchase later clears it on
        // SUCCESS, SUCCESS_CUSTOMER_MISMATCH or FAILED.
        initiateCallback.store.recordPurchase(purchase.getPurchaseToken(), response.getPurchaseToken());

        initiateCallback.paymentManager.handlePurchase(purchase,
                response.getPurchaseToken(),
                initiateCallback.store,
                initiateCallback.credentials,
                initiateCallback.config,
                initiateCallback.listener);
    }

}
