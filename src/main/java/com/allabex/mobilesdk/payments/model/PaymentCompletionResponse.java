/*
 * An immutable holder of one status with a public constructor, so client code can build one, such
 * as a NETWORK_ERROR result.
 */
package com.allabex.mobilesdk.payments.model;

/**
 * The server's answer to a completion.
 */
public class PaymentCompletionResponse {
    private CompletionStatus status;

    public PaymentCompletionResponse(CompletionStatus status) {
        this.status = status;
    }

    public CompletionStatus getStatus() {
        return status;
    }
}
