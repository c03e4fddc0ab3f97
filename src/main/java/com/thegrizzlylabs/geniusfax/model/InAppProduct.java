/*
 * Lists the store product ids the app sells, each tagged either as a credit pack or as a
 * fax-number subscription.
 */
package com.thegrizzlylabs.geniusfax.model;

public enum InAppProduct {

	CREDIT_1("com.thegrizzlylabs.geniusfax.fax.1", PurchaseType.CREDIT_PURCHASE),
	CREDIT_10("com.thegrizzlylabs.geniusfax.fax.10", PurchaseType.CREDIT_PURCHASE),
	CREDIT_50("com.thegrizzlylabs.geniusfax.fax.50", PurchaseType.CREDIT_PURCHASE),

	NUMBER_1_MONTH("com.thegrizzlylabs.geniusfax.subscription.month.1", PurchaseType.NUMBER_SUBSCRIPTION),
	NUMBER_3_MONTH("com.thegrizzlylabs.geniusfax.subscription.month.3", PurchaseType.NUMBER_SUBSCRIPTION),
	NUMBER_6_MONTH("com.thegrizzlylabs.geniusfax.subscription.month.6", PurchaseType.NUMBER_SUBSCRIPTION),
	;

	public String productId;
	public PurchaseType purchaseType;

	InAppProduct(String productId, PurchaseType purchaseType) {
		this.productId = productId;
		this.purchaseType = purchaseType;
	}

	/**
	 * Tests the id text rather than the enum, so any id containing "subscription" counts,
	 * including ids not listed here. A null id throws NullPointerException.
	 */
	public static boolean isProductIdSubscription(String productId) {
		return productId.contains("subscription");
	}

	public enum PurchaseType {
		CREDIT_PURCHASE,
		NUMBER_SUBSCRIPTION
	}
}
