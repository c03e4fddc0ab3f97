/*
 * Each call returns a new client that has not started its connection yet. Store purchase updates
 * reach the listener passed in, and pending purchases are accepted.
 */
package com.thegrizzlylabs.common.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;

/**
 * Builds the store's billing client with the given listener and pending purchases enabled.
 */
public class BillingClientFactory {

    public BillingClient createBillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        return BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
    }
}
