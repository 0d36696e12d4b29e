/*
 * A plain enum of four verdicts; it carries no data and no mapping to server codes.
 */
package com.allabex.mobilesdk.payments.model;

/**
 * A payments API verdict on an initiate or a completion. NETWORK_ERROR is never sent by the server:
 * the client sets it on a completion that got no answer.
 */
public enum CompletionStatus {
    SUCCESS,
    SUCCESS_CUSTOMER_MISMATCH,
    FAILED,
    NETWORK_ERROR
}
