/*
 * Connects to the Play billing client, queries the one upgrade product, shows it in the main
 * screen's list and launches purchase flows. startConnection must run first: its setup callback
 * marks the manager connected and calls querySkuDetails, whose result is cached, bound to a
 * ProductAdapter and passed to productListener. Together, connected and statusMessage gate
 * purchases through isReady. A setup or query failure sets statusMessage, and only a later
 * successful setup clears it. When launchPurchase finds a step missing, it reports the error to
 * the activity and retries that step.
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

class BillingManager(mainActivity: MainActivity) {

    private val TAG = BillingManager::class.java.name
    /**
     * Assigned only in startConnection, so querySkuDetails or acknowledgePurchase called before it
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient
    private val mainActivity: MainActivity = mainActivity
    private var adapter: ProductAdapter? = null
    /**
     * The last successful query result: null until a query succeeds, and empty if the store
     * returned no products.
     */
    private var skuDetailsListSaved: List<SkuDetails>? = null

    /** Receives the queried products, or the status message when setup or the query fails (the shop screen). */
    interface ProductListener {
        fun onProducts(list: List<SkuDetails>)
        fun onStatus(message: String)
    }

    var productListener: ProductListener? = null

    companion object {
        /**
         * Read from the activity's static instance when BillingManager is initialized, so
         * MainActivity.instance must already be set by then.
         */
        private val upgradeSkus: List<String> = listOf(MainActivity.instance.getString(R.string.upgrade_sku))
    }

    private fun showProducts(list: List<SkuDetails>) {
        // Clicking a row launches the billing flow for that row's product.
        adapter = ProductAdapter(list) {
            val flowParams = BillingFlowParams.newBuilder().setSkuDetails(it).build()
            billingClient.launchBillingFlow(mainActivity, flowParams)
        }
        mainActivity.deviceList.adapter = adapter
    }

    fun acknowledgePurchase(purchaseToken: String) {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams
            .newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult: BillingResult ->
            // the result is read but not acted upon
            billingResult.responseCode
            billingResult.debugMessage
        }
    }

    fun hasSkuDetails(): Boolean{
        return !(skuDetailsListSaved.isNullOrEmpty())
    }

    private var connected = false
    private var statusMessage = ""

    /**
     * True only after a successful setup and while no setup or query error message is pending.
     */
    val isReady: Boolean
        get() = connected && statusMessage.isEmpty()

    fun querySkuDetails() {
        if (billingClient.isReady) {
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(upgradeSkus)
                .setType("inapp")
                .build()

            billingClient.querySkuDetailsAsync(params
            ) { billingResult: BillingResult, skuDetailsList: List<SkuDetails>? ->
                when(billingResult.responseCode){
                    // Code 0 is success: the list is shown, cached for launchPurchase, then
                    // reported to the listener.
                    0 -> {
                        showProducts(skuDetailsList as List<SkuDetails>)
                        skuDetailsListSaved = skuDetailsList
                        productListener?.onProducts(skuDetailsList)
                    }
                    else -> {
                        // This message also makes isReady false, so launchPurchase refuses until
                        // setup succeeds again.
                        statusMessage = "Load - Query error: ${billingResult.responseCode}"
                        productListener?.onStatus(statusMessage)
                    }
                }
            }

        } else {
            statusMessage = "Load - Not Ready"
            productListener?.onStatus(statusMessage)
        }
    }

    fun startConnection() {
        // Purchase updates go to the activity as the billing listener, and each call builds a new
        // client that replaces the previous one.
        this.billingClient = BillingClient.newBuilder(mainActivity).enablePendingPurchases().setListener(mainActivity).build()
        billingClient.startConnection(
            object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {}

                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    when(billingResult.responseCode){
                        0 -> {
                            connected = true
                            statusMessage = ""

                            // Products are queried right after setup, so the list fills without a
                            // separate call.
                            querySkuDetails()
                        }
                        else -> {
                            statusMessage = "Setup - Connection Error: ${billingResult.responseCode}"
                            productListener?.onStatus(statusMessage)
                        }
                    }
                }
            }
        )
    }

    fun launchPurchase(withUpgrade: Boolean) {
        if (isReady) {
            if (this::billingClient.isInitialized) {
                if (hasSkuDetails()) {
                    // Only upgradeSkus is queried, so the list may hold one entry: withUpgrade takes
                    // the second entry only when there is one.
                    val list = skuDetailsListSaved!!
                    val flowParams =
                            BillingFlowParams.newBuilder()
                                    .setSkuDetails(list[if (withUpgrade && list.size > 1) 1 else 0])
                                    .build()
                    billingClient.launchBillingFlow(mainActivity, flowParams)
                } else {
                    // Null means no query has succeeded yet, and empty means the store returned
                    // nothing; both cases report the error and query again.
                    if (skuDetailsListSaved == null) {
                        mainActivity.showPurchaseError("Purchase - List not initialized")
                        querySkuDetails()

                    } else if (skuDetailsListSaved!!.isEmpty()) {
                        mainActivity.showPurchaseError("Purchase - List empty")
                        querySkuDetails()
                    }
                }
            } else {
                mainActivity.showPurchaseError("Purchase - Setup - Billing not initialized")
                startConnection()
            }
        } else {
            mainActivity.showPurchaseError("Purchase - ${statusMessage}")
            // Not ready covers a missing connection or a pending error, so the whole setup
            // restarts, and a successful setup queries products again.
            startConnection()
        }
    }
}
