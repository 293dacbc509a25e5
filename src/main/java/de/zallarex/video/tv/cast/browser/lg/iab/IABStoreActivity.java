package de.zallarex.video.tv.cast.browser.lg.iab;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;

import de.zallarex.video.tv.cast.browser.lg.MainActivity;
import de.zallarex.video.tv.cast.browser.lg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop: lists with IabListAdapter the products that a BillingManager queries; a tap buys
 * through its launchPurchase, and the store's answer goes to MainActivity, the purchase listener.
 * When setup or the query fails, the screen shows the billing client's answer.
 */
public class IABStoreActivity extends Activity implements BillingManager.ProductListener {

    BillingManager billingManager;
    TextView status;
    ListView productList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screens_shop_title);
        setContentView(R.layout.activity_iab_store);
        status = findViewById(R.id.iab_store_status);
        productList = findViewById(R.id.iab_store_list);
        status.setText(R.string.screens_shop_loading);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // launchPurchase buys the first queried product, or the second with withUpgrade.
                billingManager.launchPurchase(position == 1);
            }
        });
        billingManager = new BillingManager(MainActivity.instance);
        billingManager.setProductListener(this);
        billingManager.startConnection();
    }

    @Override
    public void onProducts(final List<? extends SkuDetails> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList itemKeys = new ArrayList();
                ArrayList imageNames = new ArrayList();
                for (SkuDetails skuDetails : list) {
                    // Each row's image is the drawable named after the last part of its id.
                    String sku = skuDetails.getSku();
                    itemKeys.add(sku);
                    imageNames.add(sku.substring(sku.lastIndexOf('.') + 1));
                }
                // Premium, as MainActivity records it, shows every row as purchased.
                boolean locked = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("iabPurchasedPremium", false);
                productList.setAdapter(new IabListAdapter(IABStoreActivity.this, list, new ArrayList(), itemKeys, imageNames, locked, true));
                status.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onStatus(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                status.setVisibility(View.VISIBLE);
                status.setText(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        billingManager.setProductListener(null);
        super.onDestroy();
    }
}
