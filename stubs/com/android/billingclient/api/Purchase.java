// Stand-in for the billing service's purchase: the purchase data (JSON), its signature and whether it is acknowledged.
package com.android.billingclient.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String json;
    private final String signature;
    private final JsonObject data;
    boolean acknowledged;

    public Purchase(String json, String signature) {
        this.json = json;
        this.signature = signature;
        this.data = JsonParser.parseString(json).getAsJsonObject();
        JsonElement acknowledged = data.get("acknowledged");
        this.acknowledged = acknowledged != null && acknowledged.getAsBoolean();
    }

    public String getOriginalJson() {
        return json;
    }

    /**
     * Reads only "productId"; the billing library also reads a "productIds" array, so one purchase
     * can list several products.
     */
    public List<String> getProducts() {
        return Collections.singletonList(data.get("productId").getAsString());
    }

    public String getPurchaseToken() {
        return data.get("purchaseToken").getAsString();
    }

    public String getSignature() {
        return signature;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
