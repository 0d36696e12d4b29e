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

    public String a() {
        return json;
    }

    public List<String> b() {
        return Collections.singletonList(data.get("productId").getAsString());
    }

    public String c() {
        return data.get("purchaseToken").getAsString();
    }

    public String d() {
        return signature;
    }

    public boolean e() {
        return acknowledged;
    }
}
