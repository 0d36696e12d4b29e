// Stand-in for the billing service's product details result.
package com.android.billingclient.api;

import java.util.List;

public class h_2 {
    private final List<f_2> details;

    h_2(List<f_2> details) {
        this.details = details;
    }

    public List<f_2> a() {
        return details;
    }
}
