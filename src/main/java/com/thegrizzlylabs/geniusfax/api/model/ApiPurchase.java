/*
 * Describes a store purchase as a product ID, an area code and a nested receipt carrying the
 * purchase's original JSON and signature. Gson's SerializedName annotations map the camel-case
 * fields to snake-case keys. Two purchases count as equal when their receipts hold the same
 * original data.
 */
package com.thegrizzlylabs.geniusfax.api.model;

import com.android.billingclient.api.Purchase;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiPurchase implements Serializable {

    @SerializedName("product_id")
    public String productId;

    @SerializedName("area_code")
    public String areaCode;

    public ApiReceipt receipt = new ApiReceipt();

    public ApiPurchase() {
    }

    public ApiPurchase(Purchase purchase, String areaCode) {
        // Only the first SKU listed on the purchase is kept.
        this.productId = purchase.getSkus().get(0);
        this.areaCode = areaCode;
        this.receipt = new ApiReceipt(purchase);
    }

    public boolean equals(Object purchase) {
        return purchase instanceof ApiPurchase && this.receipt.equals(((ApiPurchase) purchase).receipt);
    }

    public class ApiReceipt implements Serializable {

        /**
         * This default and itemType below are kept by both receipt constructors, since neither one
         * assigns them.
         */
        public String type = "google";

        @SerializedName("original_data")
        public String originalData;

        @SerializedName("item_type")
        public String itemType = "inapp";

        public String signature;

        public ApiReceipt() {}

        public ApiReceipt(Purchase purchase) {
            this.originalData = purchase.getOriginalJson();
            this.signature = purchase.getSignature();
        }

        public boolean equals(Object purchase) {
            return purchase instanceof ApiReceipt && this.originalData.equals(((ApiReceipt) purchase).originalData);
        }
    }
}
