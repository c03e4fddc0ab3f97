/*
 * Holds the display fields of one billing ProductDetails for the purchase list, together with a
 * state that says whether the item can be bought yet.
 */
package com.thegrizzlylabs.geniusfax.ui.purchase;

import com.android.billingclient.api.ProductDetails;

public class PurchaseItem {

    public enum State {
        AVAILABLE,
        PENDING
    }

    String productId;
    String title;
    String description;
    String price;
    State state;
    ProductDetails productDetails;

    /**
     * Defaults to AVAILABLE, the only state in which PurchaseFragment shows a price and accepts
     * taps.
     */
    public PurchaseItem(ProductDetails productDetails) {
        this(productDetails, State.AVAILABLE);
    }

    public PurchaseItem(ProductDetails productDetails, State state) {
        this.productDetails = productDetails;
        this.productId = productDetails.getProductId();
        this.title = productDetails.getTitle();
        this.description = productDetails.getDescription();
        // Products without a one-time offer, such as those carrying only subscription offers, are
        // rejected with an exception, so a created item never has a null price.
        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            this.price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        } else {
            throw new NullPointerException("No one-time purchase details");
        }
        this.state = state;
    }
}
