/*
 * Offers in-app products of one purchase type to the UI and starts purchases through a
 * BillingRepository. The repository's connections open in init and close in onCleared, so they
 * last as long as this view model. The product details map from the repository is narrowed to
 * product IDs of the given type and turned into PurchaseItems whose state shows whether a purchase
 * is pending.
 */
package com.thegrizzlylabs.geniusfax.ui.purchase

import android.app.Activity
import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import com.android.billingclient.api.ProductDetails
import com.thegrizzlylabs.geniusfax.billing.BillingRepository
import com.thegrizzlylabs.geniusfax.model.InAppProduct

open class PurchaseViewModel(
    application: Application,
    private val purchaseType: InAppProduct.PurchaseType
) : AndroidViewModel(application) {

    companion object {
        val TAG: String = PurchaseViewModel::class.java.simpleName
    }

    private val repository = BillingRepository(application)
    /**
     * Computed once at construction from all InAppProduct values whose purchaseType matches.
     */
    private val productIdsWithCorrectType = InAppProduct.values()
        .filter { it.purchaseType == purchaseType }
        .map { it.productId }

    /**
     * Each map value is a pending flag: true gives PENDING, false gives AVAILABLE, so a key of
     * another type is dropped before mapping.
     */
    open val purchaseItemsLiveData: LiveData<List<PurchaseItem>> = repository.productDetailsLiveData.map {
        val filteredMap = it.filterKeys { productDetails ->
            productIdsWithCorrectType.contains(productDetails.productId)
        }

        filteredMap.map { entry ->
            PurchaseItem(entry.key, if (entry.value) PurchaseItem.State.PENDING else PurchaseItem.State.AVAILABLE)
        }
    }

    open val errorMessageLiveData = repository.userMessageLiveData

    /**
     * Ignores modelClass and always builds a PurchaseViewModel; requireActivity throws if the
     * fragment is not attached to an activity.
     */
    class Factory(private val fragment: Fragment, private val purchaseType: InAppProduct.PurchaseType): ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val application = fragment.requireActivity().application

            return PurchaseViewModel(application, purchaseType) as T
        }
    }

    init {
        // Runs after the property initializers above, so repository already exists here.
        repository.startDataSourceConnections()
    }

    override fun onCleared() {
        super.onCleared()
        repository.endDataSourceConnections()
    }

    open fun makePurchase(activity: Activity, productDetails: ProductDetails) {
        repository.launchBillingFlow(activity, productDetails)
    }
}
