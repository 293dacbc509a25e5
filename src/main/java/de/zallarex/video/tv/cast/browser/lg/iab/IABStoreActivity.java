package de.zallarex.video.tv.cast.browser.lg.iab;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import de.zallarex.video.tv.cast.browser.lg.MainActivity;
import de.zallarex.video.tv.cast.browser.lg.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.license.LicenseChecker;

/**
 * The shop: asks the Play store for the app's products (the ids IabItemView knows) and the ones
 * the user owns, and lists them with IabListAdapter. A tap starts the store's purchase flow; the
 * store's answer goes to MainActivity's purchase handler. When the store cannot be reached or
 * refuses, the screen shows the billing client's response code and message.
 */
public class IABStoreActivity extends Activity implements PurchasesUpdatedListener {

    static final List SKUS = Arrays.asList(
            "de.zallarex.video.tv.cast.browser.lg.aapremium",
            "de.zallarex.video.tv.cast.browser.lg.playbar",
            "de.zallarex.video.tv.cast.browser.lg.adblocker",
            "de.zallarex.video.tv.cast.browser.lg.fakeuseragent",
            "de.zallarex.video.tv.cast.browser.lg.home",
            "de.zallarex.video.tv.cast.browser.lg.bookmarks",
            "de.zallarex.video.tv.cast.browser.lg.removeads1",
            "de.zallarex.video.tv.cast.browser.lg.removeads2",
            "de.zallarex.video.tv.cast.browser.lg.removeads3",
            "de.zallarex.video.tv.cast.browser.lg.removeads4");

    BillingClient billingClient;
    TextView status;
    ListView productList;
    List products = new ArrayList();
    ArrayList ownedSkus = new ArrayList();
    boolean locked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screens_shop_title);
        setContentView(R.layout.activity_iab_store);
        status = (TextView) findViewById(R.id.iab_store_status);
        productList = (ListView) findViewById(R.id.iab_store_list);
        status.setText(R.string.screens_shop_loading);
        // With premium or the ultimate licence everything is unlocked and every row reads
        // "Purchased".
        locked = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("iabPurchasedPremium", false)
                || LicenseChecker.isUltimateUnlocked(getApplicationContext());
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SkuDetails skuDetails = (SkuDetails) products.get(position);
                if (locked || ownedSkus.contains(skuDetails.getSku())) {
                    return;
                }
                BillingResult result = billingClient.launchBillingFlow(IABStoreActivity.this,
                        BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    showStoreAnswer(result);
                }
            }
        });
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryOwnedAndProducts();
                } else {
                    showStoreAnswer(billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    void queryOwnedAndProducts() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                final ArrayList owned = new ArrayList();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            owned.addAll(purchase.getSkus());
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ownedSkus = owned;
                    }
                });
                queryProducts();
            }
        });
    }

    void queryProducts() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(SKUS).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && list != null && !list.isEmpty()) {
                            showProducts(list);
                        } else {
                            showStoreAnswer(billingResult);
                        }
                    }
                });
            }
        });
    }

    /** Lists the products in the order of SKUS; each row's image is the drawable named after its id. */
    void showProducts(List<SkuDetails> list) {
        List sorted = new ArrayList(list);
        Collections.sort(sorted, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                return SKUS.indexOf(((SkuDetails) a).getSku()) - SKUS.indexOf(((SkuDetails) b).getSku());
            }
        });
        ArrayList itemKeys = new ArrayList();
        ArrayList imageNames = new ArrayList();
        for (Object o : sorted) {
            String sku = ((SkuDetails) o).getSku();
            itemKeys.add(sku);
            imageNames.add(sku.substring(sku.lastIndexOf('.') + 1));
        }
        products = sorted;
        productList.setAdapter(new IabListAdapter(this, sorted, ownedSkus, itemKeys, imageNames, locked, true));
        status.setVisibility(View.GONE);
    }

    void showStoreAnswer(final BillingResult billingResult) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                status.setVisibility(View.VISIBLE);
                status.setText(getString(R.string.screens_shop_store_answer,
                        billingResult.getResponseCode(), billingResult.getDebugMessage()));
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // MainActivity records and acknowledges purchases; the list is then asked for again.
        if (MainActivity.instance != null) {
            MainActivity.instance.onPurchasesUpdated(billingResult, purchases);
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            queryOwnedAndProducts();
        } else {
            showStoreAnswer(billingResult);
        }
    }

    @Override
    protected void onDestroy() {
        billingClient.endConnection();
        super.onDestroy();
    }
}
