/*
 * Has no setters and no constructor, so only code that sets fields directly, such as a reflective
 * JSON reader, fills it. A field that is absent stays null.
 */
package com.allabex.mobilesdk.payments.model;

/**
 * The server's answer to an initiate: its verdict, and the payment reference that the completion
 * sends back.
 */
public class InitiatePaymentResponse {
    private CompletionStatus initiateStatus;
    private String purchaseToken;

    public CompletionStatus getInitiateStatus() {
        return initiateStatus;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
