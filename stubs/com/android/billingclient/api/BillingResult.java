// Stand-in for the billing service's result: a response code (0 OK, 1 user cancelled, 5 developer error, 7 already owned, 8 not owned, -1 disconnected).
package com.android.billingclient.api;

public class BillingResult {
    private final int code;

    public BillingResult(int code) {
        this.code = code;
    }

    public int getResponseCode() {
        return code;
    }
}
