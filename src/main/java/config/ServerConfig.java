/*
 * Builds the payments API base URL from Connection951's current server and keeps the shop id given
 * at construction.
 */
package config;

import com.nordetec.mobile951.Connection951;

/**
 * Where the payments API is: the game server Connection951 currently points at, and the shop (the
 * game name).
 */
public class ServerConfig {
    private final String shopId;

    public ServerConfig(String shopId) {
        this.shopId = shopId;
    }

    public String getBaseUrl() {
        return "http://" + Connection951.server() + "/";
    }

    public String getShopId() {
        return shopId;
    }
}
