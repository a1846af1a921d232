/*
 * Everything starts from startConnection: when setup reports OK it queries the products and then
 * calls onConnected. All later results arrive on billing-library callbacks and are passed out
 * through three optional listeners that the caller sets. The loaded product map is cached, so a
 * listener set late still receives it. Purchases reported by the purchase flow and by
 * checkExistingPurchases share one acknowledgement path, and non-OK results from launching the
 * flow, from purchase updates and from acknowledgement go to the error listener.
 */
package com.jalsabex.darkbrowser.support

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

/**
 * Google Play Billing for the support screen: loads the one-time products named by
 * SupportOption.productId, launches the purchase flow and acknowledges what was bought. Without the
 * Play billing service the connection never finishes setting up, so no products load.
 */
class BillingManager(context: Context) : PurchasesUpdatedListener {

    /**
     * Registering this class as the listener routes the outcome of every launchBillingFlow to
     * onPurchasesUpdated; pending purchases are enabled for one-time products.
     */
    private val billingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    /**
     * Null until the first successful product query, which tells "not loaded yet" apart from an
     * empty map.
     */
    private var productDetails: Map<String, ProductDetails>? = null
    /**
     * Listeners stay null until set; a result that arrives while its listener is null is dropped.
     */
    private var onProductsLoaded: ((Map<String, ProductDetails>) -> Unit)? = null
    private var onPurchaseAcknowledged: (() -> Unit)? = null
    private var onPurchaseError: ((BillingResult, List<Purchase>?) -> Unit)? = null

    fun startConnection(onConnected: () -> Unit) {
        // onConnected runs only on an OK setup. Any other code calls nothing, so does a later
        // disconnect, and nothing here reconnects.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryProducts()
                    // The product query is asynchronous and onConnected does not wait for it;
                    // products reach the caller through setOnProductsLoaded.
                    onConnected()
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    /** Products that arrived before this was set are handed over at once. */
    fun setOnProductsLoaded(callback: (Map<String, ProductDetails>) -> Unit) {
        onProductsLoaded = callback
        productDetails?.let(callback)
    }

    fun setOnPurchaseAcknowledged(callback: () -> Unit) {
        onPurchaseAcknowledged = callback
    }

    fun setOnPurchaseError(callback: (BillingResult, List<Purchase>?) -> Unit) {
        onPurchaseError = callback
    }

    private fun queryProducts() {
        // One in-app product entry per SupportOption, so a single request covers every option.
        val products = SupportOption.entries.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it.productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        billingClient.queryProductDetailsAsync(params) { billingResult, result ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Keyed by product id, so a SupportOption's productId looks up its details. A
                // failed query leaves any earlier map untouched and calls no listener.
                val details = result.productDetailsList.associateBy { it.productId }
                productDetails = details
                onProductsLoaded?.invoke(details)
            }
        }
    }

    /** Purchases made earlier but never acknowledged (the app was closed first) are finished now. */
    fun checkExistingPurchases() {
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        billingClient.queryPurchasesAsync(params) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                purchases.forEach { handlePurchase(it) }
            }
        }
    }

    /**
     * Only a failure to start the flow is reported here, with a null purchase list; the outcome of
     * the purchase itself arrives later in onPurchasesUpdated.
     */
    fun launchPurchase(activity: Activity, productDetails: ProductDetails) {
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
                )
            )
            .build()
        val billingResult = billingClient.launchBillingFlow(activity, flowParams)
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            onPurchaseError?.invoke(billingResult, null)
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // An OK code with a null list also counts as an error, and so does a user cancelling the
        // flow, which arrives as a non-OK code.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            purchases.forEach { handlePurchase(it) }
        } else {
            onPurchaseError?.invoke(billingResult, purchases)
        }
    }

    // Only a completed purchase that Play has not yet been told about is acknowledged; a pending
    // one is finished when Play reports it again as purchased.
    private fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged) return
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        billingClient.acknowledgePurchase(params) { billingResult ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                onPurchaseAcknowledged?.invoke()
            } else {
                // The purchase stays unacknowledged, so a later checkExistingPurchases tries it
                // again.
                onPurchaseError?.invoke(billingResult, listOf(purchase))
            }
        }
    }
}
