/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing). The real
 * client talks to the Play Store's billing service, which cannot run here, so this one acts as a
 * store that answers unpaid: it lists a small product catalog, never charges anyone, and holds
 * only the purchases that a test completes with completePurchaseForTesting.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The purchases the store holds for each device (application), shared by its clients. */
    private static final Map<Context, List<Purchase>> stores = new WeakHashMap<>();
    /** The client whose listener hears about purchases completed by a test. */
    private static BillingClient activeClient;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Purchase> heldPurchases;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
        this.heldPurchases = store(context);
    }

    private static List<Purchase> store(Context context) {
        synchronized (stores) {
            return stores.computeIfAbsent(context.getApplicationContext(), key -> new ArrayList<>());
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This builds even when setListener or enablePendingPurchases was skipped, where the real
         * builder throws IllegalArgumentException in either case.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        activeClient = this;
        // Setup always succeeds at once, and onBillingServiceDisconnected is never called here,
        // unlike the real client, which reports a lost connection through it.
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
        if (activeClient == this) {
            activeClient = null;
        }
    }

    /**
     * Neither this nor the other calls look at ready, so they answer after endConnection too,
     * where the real client answers SERVICE_DISCONNECTED.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = ProductDetails.fromCatalog(product.productId);
            if (details != null) {
                found.add(details);
            }
        }
        handler.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        // The product type in params is ignored, so every held purchase comes back for INAPP and
        // SUBS alike, where the real client returns only purchases of the asked type.
        List<Purchase> purchases;
        synchronized (heldPurchases) {
            purchases = new ArrayList<>(heldPurchases);
        }
        handler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases));
    }

    /**
     * Nobody is charged: the flow ends as if the user closed the payment sheet, or with
     * ITEM_ALREADY_OWNED while an earlier purchase of the product is still unconsumed.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetails.getProductId();
        // The match is on product id alone, so a pending purchase also gives ITEM_ALREADY_OWNED.
        int code = findHeldPurchase(heldPurchases, productId) != null ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.USER_CANCELED;
        handler.post(() -> listener.onPurchasesUpdated(new BillingResult(code, "No payment was made"), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean removed;
        synchronized (heldPurchases) {
            removed = heldPurchases.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        }
        BillingResult result = new BillingResult(removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, "");
        handler.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    /**
     * For tests only: completes a purchase of the product in the given Purchase.PurchaseState and
     * reports it to the connected client's listener, as the store does after a payment.
     */
    public static Purchase completePurchaseForTesting(Context context, String productId, int purchaseState) {
        Purchase purchase = Purchase.create(productId, purchaseState);
        List<Purchase> heldPurchases = store(context);
        synchronized (heldPurchases) {
            heldPurchases.add(purchase);
        }
        BillingClient client = activeClient;
        if (client != null && client.heldPurchases == heldPurchases) {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            client.handler.post(() -> client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases));
        }
        return purchase;
    }

    private static Purchase findHeldPurchase(List<Purchase> heldPurchases, String productId) {
        synchronized (heldPurchases) {
            for (Purchase purchase : heldPurchases) {
                if (purchase.getProducts().contains(productId)) {
                    return purchase;
                }
            }
        }
        return null;
    }
}
