/*
 * Every field starts non-null, as empty image strings and an empty category list, so a newly built
 * Shop holds no nulls and no categories.
 */
package com.allabex.mobilesdk.payments.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A shop as the server sends it: its images and its categories in the server's order.
 */
public class Shop {
    private String imageBackground = "";
    private String imageLogo = "";
    private List<JagexCategory> categories = new ArrayList<>();

    public String getImageBackground() {
        return imageBackground;
    }

    public String getImageLogo() {
        return imageLogo;
    }

    public List<JagexCategory> getCategories() {
        return categories;
    }
}
