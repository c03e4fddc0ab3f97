/*
 * Stand-in for Google Play Billing's ProductDetails. The store's catalog is the small table
 * below: only the products it lists are found.
 */
package com.android.billingclient.api;

public class ProductDetails {

    private static final String[][] CATALOG = {
            {"com.thegrizzlylabs.geniusfax.fax.1", "1 fax credit", "Send one fax page", "$0.99"},
            {"com.thegrizzlylabs.geniusfax.fax.10", "10 fax credits", "Send ten fax pages", "$7.99"},
            {"com.thegrizzlylabs.geniusfax.fax.50", "50 fax credits", "Send fifty fax pages", "$29.99"},
            {"com.thegrizzlylabs.geniusfax.subscription.month.1", "Fax number, 1 month", "Receive faxes for one month", "$4.99"},
            {"com.thegrizzlylabs.geniusfax.subscription.month.3", "Fax number, 3 months", "Receive faxes for three months", "$12.99"},
            {"com.thegrizzlylabs.geniusfax.subscription.month.6", "Fax number, 6 months", "Receive faxes for six months", "$22.99"},
    };

    private final String productId;
    private final String title;
    private final String description;
    private final OneTimePurchaseOfferDetails offerDetails;

    private ProductDetails(String productId, String title, String description, String formattedPrice) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.offerDetails = new OneTimePurchaseOfferDetails(formattedPrice);
    }

    static ProductDetails fromCatalog(String productId) {
        for (String[] entry : CATALOG) {
            if (entry[0].equals(productId)) {
                return new ProductDetails(entry[0], entry[1], entry[2], entry[3]);
            }
        }
        return null;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offerDetails;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ProductDetails && ((ProductDetails) other).productId.equals(productId);
    }

    @Override
    public int hashCode() {
        return productId.hashCode();
    }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
