/*
 * Stand-in for Google Play Billing's ProductDetails (the details of a product the store sells) (a billing service, not rebuilt).
 */
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
