/*
 * Holds the callback type for the payment initiate request.
 */
package network;

import api.ApiResponse;

/** The initiate request (ApiClient.post). */
public final class InitiateTask {
    private InitiateTask() {}

    /** Gets an InitiatePaymentResponse body, or the failure. */
    public interface InitiateApiCallback {
        void onResponse(ApiResponse response, Exception e);
    }
}
