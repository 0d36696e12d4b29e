/*
 * Holds the callback type for the shop load request.
 */
package network;

import api.ApiResponse;

/** The shop request (ApiClient.get). */
public final class ShopTask {
    private ShopTask() {}

    /** Gets a Shop body, or the failure. */
    public interface ShopCallback {
        void onResponse(ApiResponse response, Exception e);
    }
}
