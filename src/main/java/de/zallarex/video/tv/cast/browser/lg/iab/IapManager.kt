/*
 * Wraps the Play Billing client for one-time in-app products. connectBilling builds the client
 * with the activity as purchase listener and starts a connection. On success it sets setupFinished
 * and queries product details, whose result fills an adapter on the activity's deviceList, where
 * tapping a row starts that product's billing flow. launchPurchase reads the shared setupFinished,
 * errorMessage and skuDetailsList state, then either opens the billing flow or reports an error
 * and reconnects or reloads.
 */
package de.zallarex.video.tv.cast.browser.lg.iab

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import de.zallarex.video.tv.cast.browser.lg.MainActivity
import de.zallarex.video.tv.cast.browser.lg.R

class IapManager(mainActivity: MainActivity)  {

    companion object {
        /**
         * Evaluated once, when the companion object is first initialized, from the string resource
         * through MainActivity.appContext.
         */
        private val upgradeSkus =
            listOf(MainActivity.appContext.getString(R.string.upgrade_sku))

        private fun logBillingResult(billingResult: BillingResult) {
            val id = billingResult.responseCode
            val message = billingResult.debugMessage
        }
    }

    private val tag = IapManager::class.java.name
    private var activity: MainActivity = mainActivity
    /**
     * Empty means no error. Setup and load failures set it, and only successful setup clears it,
     * so after a load failure canPurchase stays false until connectBilling succeeds again.
     */
    private var errorMessage = ""
    /**
     * Assigned only in connectBilling, so loadProducts and acknowledgePurchase need that call
     * first.
     */
    private lateinit var billingClient: BillingClient
    private lateinit var skuDetailsList: List<SkuDetails>
    private var setupFinished = false
    private var productAdapter: de.zallarex.video.tv.cast.browser.lg.iab.ProductAdapter? = null

    /**
     * Replaces whatever adapter deviceList held, and each row click launches the billing flow for
     * the SkuDetails of that row.
     */
    private fun initProductAdapter(skuDetailsList: List<SkuDetails>) {
       productAdapter =  de.zallarex.video.tv.cast.browser.lg.iab.ProductAdapter(skuDetailsList) {
            val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(it).build()
            billingClient.launchBillingFlow(activity, billingFlowParams)
        }
        activity.deviceList.adapter = productAdapter
    }

    private fun handleSkuDetails(billingResult: BillingResult, list: List<SkuDetails>?) {
        // Response code 0 is the billing library's OK code.
        if (billingResult.responseCode == 0) {
            initProductAdapter(list as List<SkuDetails>)
            skuDetailsList = list
        } else {
            errorMessage = "Load - Query error: " + billingResult.responseCode
        }
    }

    fun acknowledgePurchase(purchaseToken: String) {
        val acknowledgeParams =
            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
        billingClient.acknowledgePurchase(acknowledgeParams) { logBillingResult(it) }
    }

    fun hasSkuDetails(): Boolean {
        // The isInitialized check keeps this from throwing before the first successful query.
        return this::skuDetailsList.isInitialized && skuDetailsList.isNotEmpty()
    }

    fun canPurchase(): Boolean {
        return setupFinished && errorMessage.isEmpty()
    }

    /**
     * The query is asynchronous, so hasSkuDetails stays false until handleSkuDetails runs in the
     * callback.
     */
    fun loadProducts() {
        if (billingClient.isReady) {
            val params =
                SkuDetailsParams.newBuilder().setSkusList(upgradeSkus).setType(BillingClient.SkuType.INAPP).build()
            billingClient.querySkuDetailsAsync(params) { billingResult, list -> handleSkuDetails(billingResult, list) }
        } else {
            errorMessage = "Load - Not Ready"
        }
    }

    fun connectBilling() {
        // The activity receives purchase updates as the listener, and each call builds a fresh
        // client that replaces the previous one.
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(activity).build()
        billingClient.startConnection(object :
            BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == 0) {
                    setupFinished = true
                    errorMessage = ""
                    loadProducts()
                } else {
                    errorMessage = "Setup - Connection Error: " + billingResult.responseCode
                }
            }

            // A disconnect leaves setupFinished and errorMessage as they were.
            override fun onBillingServiceDisconnected() {}
        })
    }

    /**
     * isUpgrade picks the list entry by position: false takes index 0, true takes index 1.
     */
    fun launchPurchase(isUpgrade: Boolean) {
        if (canPurchase()) {
            if (!this::billingClient.isInitialized) {
                activity.showPurchaseError("Purchase - Setup - Billing not initialized")
                connectBilling()
            } else {
                if (hasSkuDetails()) {
                    val billingFlowParams =
                        BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList[if (isUpgrade) 1 else 0]).build()
                    billingClient.launchBillingFlow(activity, billingFlowParams)
                } else {
                    if (!this::skuDetailsList.isInitialized) {
                        activity.showPurchaseError("Purchase - List not initialized")
                        loadProducts()
                    } else if (skuDetailsList.isEmpty()) {
                        activity.showPurchaseError("Purchase - List empty")
                        loadProducts()
                    }
                }
            }
        } else {
            // When setup has not finished or an error is stored, the stored message is shown and a
            // reconnect is started, so a later call can succeed once setup completes.
            activity.showPurchaseError("Purchase - $errorMessage")
            connectBilling()
        }
    }
}
