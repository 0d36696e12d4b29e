/*
 * Filled from the server's JSON except for the id, which loadShop rewrites in place: position 3
 * becomes id 8. The name has no default and may be null, while the description and product list
 * start empty.
 */
package com.allabex.mobilesdk.payments.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A shop category. The server sends categoryID as a bit position; PaymentManager.loadShop turns it
 * into the bit value.
 */
public class JagexCategory {
    private int categoryID;
    private String name;
    private String longDescription = "";
    private List<JagexProduct> products = new ArrayList<>();

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public String getName() {
        return name;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public List<JagexProduct> getProducts() {
        return products;
    }

    public void setProducts(List<JagexProduct> products) {
        this.products = products;
    }
}
