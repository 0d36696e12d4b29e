/*
 * Holds the callback type for the completion request.
 */
package network;

import api.ApiResponse;

/** The completion request (ApiClient.put). */
public final class CompletionTask {
    private CompletionTask() {}

    /** Gets a PaymentCompletionResponse body; NETWORK_ERROR when no verdict came. */
    public interface ApiCallback {
        void onResponse(ApiResponse response, Exception e);
    }
}
