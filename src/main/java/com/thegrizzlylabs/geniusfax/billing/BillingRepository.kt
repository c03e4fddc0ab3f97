/*
 * Connects to Google Play Billing, publishes in-app product details with an owned flag, and turns
 * completed purchases into backend purchase records that are then consumed.
 * startDataSourceConnections creates the client, and the setup callback queries product details
 * and existing purchases. New purchases arrive through onPurchasesUpdated. Both purchase paths go
 * through processPurchases, which posts each purchased item to the backend; the purchase is
 * consumed only after that call succeeds, and consumption triggers another product-details
 * refresh. startDataSourceConnections must run before the other public methods because the client
 * field is lateinit, and results reach callers only through the two LiveData fields.
 */
package com.thegrizzlylabs.geniusfax.billing

import android.app.Activity
import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import bolts.Task
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.thegrizzlylabs.common.LogUtil
import com.thegrizzlylabs.common.billing.BillingClientFactory
import com.thegrizzlylabs.geniusfax.api.ApiUtil
import com.thegrizzlylabs.geniusfax.api.GeneralCallback
import com.thegrizzlylabs.geniusfax.api.model.ApiPurchase
import com.thegrizzlylabs.geniusfax.model.InAppProduct

/**
 * Serves as both the purchase-update listener and the connection-state listener, so passing this
 * when creating and connecting the client wires up both callbacks.
 */
class BillingRepository(private val application: Application) : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Assigned only in instantiateAndConnectToPlayBillingService, so calling launchBillingFlow or
     * endDataSourceConnections before startDataSourceConnections throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var playStoreBillingClient: BillingClient

    /**
     * Maps each queried product to whether any current INAPP purchase lists its id; with purchases
     * containing only product A, the posted map is {A: true, B: false}.
     */
    val productDetailsLiveData by lazy { MutableLiveData<Map<ProductDetails, Boolean>>() }

    /**
     * Carries user-facing text for pending purchases and backend failures, always set with
     * postValue because it is written from background and callback threads.
     */
    val userMessageLiveData: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    companion object {
        private const val TAG = "BillingRepository"
    }

    fun startDataSourceConnections() {
        instantiateAndConnectToPlayBillingService()
    }

    /**
     * Needs a prior startDataSourceConnections call to have created the client.
     */
    fun endDataSourceConnections() {
        playStoreBillingClient.endConnection()
    }

    /**
     * The outcome is not returned here; it arrives later through onPurchasesUpdated.
     */
    fun launchBillingFlow(activity: Activity, productDetails: ProductDetails) {

        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build()
        )
        val billingFlowParams =
            BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()
        playStoreBillingClient.launchBillingFlow(activity, billingFlowParams)
    }

    private fun instantiateAndConnectToPlayBillingService() {
        playStoreBillingClient = BillingClientFactory().createBillingClient(application.applicationContext, this)
        connectToPlayBillingService()
    }

    /**
     * Returns true when a connection attempt was started and false when the client is already
     * ready; no caller uses the result, and the attempt's outcome arrives in
     * onBillingSetupFinished.
     */
    private fun connectToPlayBillingService(): Boolean {
        LogUtil.log(TAG, "connectToPlayBillingService")
        if (!playStoreBillingClient.isReady) {
            playStoreBillingClient.startConnection(this)
            return true
        }
        return false
    }

    /**
     * Only OK starts the queries; other codes just log, so productDetailsLiveData keeps whatever
     * value it had, or none.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {

        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                LogUtil.log(TAG, "onBillingSetupFinished successfully")
                queryProductDetailsAsync()
                queryAndProcessPurchasesAsync()
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                LogUtil.log(TAG, billingResult.debugMessage)

            }
            else -> LogUtil.log(TAG, billingResult.debugMessage)
        }
    }

    /**
     * Each disconnect triggers exactly one new connection attempt, with no delay or retry limit.
     */
    override fun onBillingServiceDisconnected() {
        LogUtil.log(TAG, "onBillingServiceDisconnected")
        connectToPlayBillingService()
    }

    /**
     * Builds one INAPP entry per InAppProduct id, then nests a purchases query inside the success
     * branch so the owned flags reflect the purchases current at that moment.
     */
    private fun queryProductDetailsAsync() {
        LogUtil.log(TAG, "queryProductDetailsAsync for inapp")
        val productList = mutableListOf<QueryProductDetailsParams.Product>()
        for (product in ProductProvider.products) {
            productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(product)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )
        }
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
        playStoreBillingClient.queryProductDetailsAsync(
            params.build()
        ) { billingResult, productDetailsList ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // The result code of this inner query is ignored, so the map is posted even if
                    // the purchase list comes back empty after an error.
                    playStoreBillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
                    ) { _, purchases ->
                        productDetailsLiveData.postValue(productDetailsList.associateWith { productDetails ->
                            purchases.any { purchase ->
                                purchase.products.contains(productDetails.productId)
                            }
                        })
                    }
                }
                else -> LogUtil.log(TAG, billingResult.debugMessage)
            }
        }
    }

    /**
     * Runs at setup and on ITEM_ALREADY_OWNED to pick up purchases that were not yet sent to the
     * backend and consumed.
     */
    private fun queryAndProcessPurchasesAsync() {
        LogUtil.log(TAG, "queryPurchasesAsync called")
        playStoreBillingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        ) { _, purchasesList ->
            LogUtil.log(TAG, "queryPurchasesAsync INAPP results: ${purchasesList.size}")

            processPurchases(purchasesList.toSet())
        }
    }

    /**
     * Runs on a Bolts background task. PURCHASED items are collected, PENDING items only post a
     * message, and any other state is dropped without notice.
     */
    private fun processPurchases(purchasesResult: Set<Purchase>) {
        Task.callInBackground {
            LogUtil.log(TAG, "processPurchases called")
            val consumables = HashSet<Purchase>(purchasesResult.size)

            LogUtil.log(TAG, "processPurchases newBatch content $purchasesResult")
            for (purchase in purchasesResult) {
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> consumables.add(purchase)
                    Purchase.PurchaseState.PENDING -> {
                        LogUtil.log(TAG, "Received a pending purchase with products: ${purchase.products}")
                        userMessageLiveData.postValue("Your purchase is currently pending. Please wait for it to complete.")
                    }
                }
            }
            // The refresh starts before the backend calls, so a bought item can still show as
            // owned until its consumption finishes and queries again.
            queryProductDetailsAsync()

            handleConsumablePurchasesAsync(consumables)
        }
    }

    /**
     * Each purchase is sent independently, so a backend failure for one does not stop the others.
     */
    private fun handleConsumablePurchasesAsync(consumables: Collection<Purchase>) {
        LogUtil.log(TAG, "handleConsumablePurchasesAsync called")

        for (consumable in consumables) {
            LogUtil.log(TAG, "handleConsumablePurchasesAsync foreach it is $consumable")

            disburseConsumableEntitlements(consumable)
        }
    }

    /**
     * Only the first product id is checked, and an area code is attached only for subscription
     * ids. If the backend call fails, the purchase stays unconsumed and is picked up again by the
     * next purchase query.
     */
    private fun disburseConsumableEntitlements(consumable: Purchase) {
        val areaCode = if (InAppProduct.isProductIdSubscription(consumable.products[0])) {
            getLastUsedAreaCode()
        } else {
            null
        }

        val apiConsumable = ApiPurchase(consumable, areaCode)
        val purchaseService = ApiUtil.createService(
            application,
            ApiUtil.TimeOut.LONG
        )
        val call = purchaseService.createPurchase(apiConsumable)

        call.enqueue(object : GeneralCallback<Void> (application) {
            override fun onFailure(messageToDisplay: String?) {
                userMessageLiveData.postValue(messageToDisplay ?: "Unknown error")
            }

            override fun onSuccess(result: Void?) {
                consumePurchaseAsync(consumable.purchaseToken)
            }
        })
    }

    /**
     * Returns null when no area code has been stored under this key.
     */
    private fun getLastUsedAreaCode(): String? {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)
        return sharedPreferences.getString("LAST_USED_AREA_CODE", null)
    }

    /**
     * The product-details refresh runs whether or not consumption succeeded, so the owned flags
     * are re-read in both cases.
     */
    internal fun consumePurchaseAsync(purchaseToken: String) {
        // generating Consumption Params and containing the purchaseToken
        LogUtil.log(TAG, "consumePurchaseAsync for purchaseToken $purchaseToken")
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
        playStoreBillingClient.consumeAsync(consumeParams.build()) { billingResult, _ ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                LogUtil.log(TAG, "Successful consumption")
            } else {
                LogUtil.log(TAG, billingResult.debugMessage)
            }
            // initiate another round of queries to get the product list up to date
            queryProductDetailsAsync()
        }
    }

    /**
     * OK with a null list does nothing, and codes not listed here, such as a user cancellation,
     * are ignored. ITEM_ALREADY_OWNED re-queries purchases so that the owned item can be synced
     * and consumed.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        LogUtil.log(TAG, "onPurchasesUpdated called with message: ${billingResult.responseCode} ${billingResult.debugMessage}")

        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                purchases?.let {  processPurchases(purchases.toSet()) }
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> connectToPlayBillingService()
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> queryAndProcessPurchasesAsync()
        }
    }

    /**
     * Holds the product ids, computed once on first access in enum declaration order.
     */
    private object ProductProvider {

        val products: List<String> = InAppProduct.values().map { it.productId }
    }

}
