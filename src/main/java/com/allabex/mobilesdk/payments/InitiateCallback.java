/*
 * Receives the server's answer to the initiate request posted by PaymentManager.startPurchase. On
 * a SUCCESS status it launches the billing purchase flow for the held product details. Its fields
 * keep everything PurchaseCallback needs to finish the purchase once that flow returns. A missing
 * response, an exception or a non-success status is reported to the listener's onFailure instead.
 */
package com.allabex.mobilesdk.payments;

import com.android.billingclient.api.ProductDetails;
import com.allabex.mobilesdk.payments.model.CompletionStatus;
import com.allabex.mobilesdk.payments.model.InitiatePaymentResponse;

import api.ApiResponse;
import auth.Credentials;
import config.ServerConfig;
import errors.PaymentError;
import network.InitiateTask;

/**
 * Class: InitiateCallback
 * <p/>
 * Description:
 * The InitiateCallback handles Initiate transactions
 */
class InitiateCallback implements InitiateTask.InitiateApiCallback {

    /**
     * PurchaseCallback reads these fields directly and passes the store, credentials, config and
     * listener on to PaymentManager.handlePurchase.
     */
    final PaymentManager               paymentManager;
    final PaymentManager.PaymentListener listener;
    final ProductDetails               productDetails;
    final PurchaseStore                store;
    final Credentials                  credentials;
    final ServerConfig                 config;

    InitiateCallback(PaymentManager paymentManager,
                     PaymentManager.PaymentListener listener,
                     ProductDetails productDetails,
                     PurchaseStore store,
                     Credentials credentials,
                     ServerConfig config) {
        this.paymentManager = paymentManager;
        this.listener       = listener;
        this.productDetails = productDetails;
        this.store          = store;
        this.credentials    = credentials;
        this.config         = config;
    }

    @Override
    public void onResponse(ApiResponse response, Exception e) {
        // The request counts as successful only when a response arrived and no exception was
        // raised.
        if (response != null && e == null) {
            InitiatePaymentResponse initiatePaymentResponse = (InitiatePaymentResponse) response.getBody();
            // Any status other than SUCCESS stops here, so no purchase flow starts and nothing is
            // recorded in the store.
            if (initiatePaymentResponse.getInitiateStatus() != CompletionStatus.SUCCESS) {
                listener.onFailure(PaymentError.PURCHASE_FAILED);
            } else {
                // The initiate response goes along so that its purchase token can be stored and
                // used as the payment reference after the purchase succeeds.
                paymentManager.billingGateway.launchPurchaseFlow(productDetails, new PurchaseCallback(this, initiatePaymentResponse));
            }
        } else {
            // The initiate request failed
            listener.onFailure(1403);
        }
    }

}
