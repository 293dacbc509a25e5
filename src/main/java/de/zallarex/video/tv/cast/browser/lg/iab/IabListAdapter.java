/*
 * Supplies shop rows to a list widget, building one IabItemView per position. The data comes
 * either from SkuDetails plus owned SKU ids or from ProductInfo plus purchase JSON strings,
 * depending on which constructor ran. A product counts as bought when its id matches an owned SKU
 * or, for the JSON records, a parsed purchase in state 0. getView fills a cache in order up to the
 * requested position, so each row is created once and then reused, and convertView is ignored. The
 * product list and imageNames are indexed by the same position as the rows.
 */
package de.zallarex.video.tv.cast.browser.lg.iab;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.billingclient.api.SkuDetails;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.ProductInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class IabListAdapter extends BaseAdapter {

    protected List skuDetails; // google play store only
    protected List productInfos; // huawei app gallery only
    protected List purchaseJsons; // huawei app gallery only
    protected ArrayList ownedSkus;
    protected Context context;
    /**
     * Cache index equals row position; an entry is null where createItemView returned null.
     */
    protected List viewCache;

    /**
     * Only its size is read, as the upper bound on positions that get a row.
     */
    protected ArrayList itemKeys;
    protected ArrayList imageNames;
    protected boolean locked;
    /**
     * When false, getCount leaves out the last four SkuDetails entries; it has no effect on the
     * ProductInfo count.
     */
    protected boolean fullList;

    public IabListAdapter(Context context, List skuDetails, ArrayList ownedSkus, ArrayList itemKeys, ArrayList imageNames, boolean locked, boolean fullList) {
        this.context = context;
        this.skuDetails = skuDetails;
        this.ownedSkus = ownedSkus;
        this.itemKeys = itemKeys;
        this.imageNames = imageNames;
        this.locked = locked;
        this.fullList = fullList;
        initCache();
    }

    public IabListAdapter(Context context, List productInfos, List purchaseJsons,  ArrayList itemKeys, ArrayList imageNames, boolean locked, boolean fullList) {
        this.context = context;
        this.productInfos = productInfos;
        this.purchaseJsons = purchaseJsons;
        this.itemKeys = itemKeys;
        this.imageNames = imageNames;
        this.locked = locked;
        this.fullList = fullList;
        initCache();
    }

    public View createItemView(int position) {

        // A position at or beyond itemKeys.size() yields null instead of a row.
        if (position < this.itemKeys.size()) {

            if (this.skuDetails != null) {
                //google play store
                SkuDetails skuDetail = (SkuDetails) this.skuDetails.get(position);
                // check user purchases
                boolean purchased = false;
                // The loop does not stop at the first match, so duplicate owned ids just set the
                // flag again.
                for (int p = 0; p < this.ownedSkus.size(); p++) {
                    if (((String) this.ownedSkus.get(p)).equals(skuDetail.getSku())) {
                        purchased = true;
                    }
                }

                return new IabItemView(this.context, skuDetail,
                        (String) this.imageNames.get(position), purchased, this.locked);
            } else {
                //huawei app gallery
                ProductInfo productInfo = (ProductInfo) this.productInfos.get(position);
                // check user purchases

                boolean purchased = false;
                for (int p = 0; p < this.purchaseJsons.size(); p++) {
                    try {
                        // Every purchase string is parsed again for each row. A string that fails
                        // to parse is skipped and does not stop the remaining checks.
                        InAppPurchaseData inAppPurchaseData = new InAppPurchaseData((String) this.purchaseJsons.get(p));
                        // purchase state 0: purchased
                        if (inAppPurchaseData.getPurchaseState() == 0) {
                            if (productInfo.getProductId().equals(inAppPurchaseData.getProductId())) {
                                purchased = true;
                            }
                        }
                    } catch (JSONException ex) {
                        //nothing todo
                    }
                }
                return new IabItemView(this.context, productInfo,
                        (String) this.imageNames.get(position), purchased, this.locked);
            }
        }

        return null;
    }

    protected void initCache() {
        this.viewCache = new ArrayList();
    }

    @Override
    public int getCount() {
        if (this.skuDetails != null) {
            // For example, 10 SkuDetails with fullList false gives 6 rows, hiding the final four.
            return (this.fullList ? this.skuDetails.size() : this.skuDetails.size() - 4);
        } else {
            return productInfos.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int count = this.viewCache.size();

        // Example: with 2 cached views and position 4 requested, rows 2, 3 and 4 are created in
        // order, keeping index and position aligned. A negative position skips the loop and is
        // rejected by the check below.
        for (int j = count; j < position + 1; ++j) {
            this.viewCache.add(j, this.createItemView(j));
        }
        if (position < 0 || position >= this.viewCache.size()) {
            return null;
        }

        return (View) this.viewCache.get(position);
    }
}
