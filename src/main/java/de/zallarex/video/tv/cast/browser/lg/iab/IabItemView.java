/*
 * Shows one shop row with a product's drawable, title, description and either its price or a
 * "Purchased" label. The row is built from either a Play Billing SkuDetails or a Huawei IAP
 * ProductInfo. Each constructor sets only one of the two product fields, and every text getter
 * checks skuDetails first, then productInfo, and returns null if neither is set. Both constructors
 * inflate the layout, store their arguments and look up the child views, then call onViewsBound
 * and then bindData. Those hooks therefore run inside super construction, before any subclass
 * field initialisers.
 */
package de.zallarex.video.tv.cast.browser.lg.iab;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.huawei.hms.iap.entity.ProductInfo;

import de.zallarex.video.tv.cast.browser.lg.R;

public class IabItemView extends LinearLayout {

    protected Context context;
    /**
     * Read only by getText2, where either this flag or locked replaces the price with "Purchased".
     */
    protected boolean purchased;
    protected boolean locked;
    /**
     * Name of a drawable resource, resolved by name in bindData rather than loaded as a file or
     * URL.
     */
    protected String imageName;

    protected SkuDetails skuDetails; //google play store
    protected ProductInfo productInfo; //huawei app gallery

    protected ImageView imageView;
    protected LinearLayout thumbInfoContainer;
    protected TextView titleView;
    protected TextView text1View;
    protected TextView text2View;

    public IabItemView(Context context, SkuDetails skuDetails, String imageName, boolean purchased, boolean locked) {
        super(context);
        // Passing this as root attaches the layout's children directly to this LinearLayout, so
        // the findViewById calls below search this view's own hierarchy.
        LayoutInflater.from(context).inflate(R.layout.view_iab_item, this);
        this.context = context;
        this.skuDetails = skuDetails;
        this.imageName = imageName;
        this.purchased = purchased;
        this.locked = locked;
        this.imageView = findViewById(R.id.sku_img);
        this.thumbInfoContainer = findViewById(R.id.thumb_info_cont);
        this.titleView = findViewById(R.id.thumb_title);
        this.text1View = findViewById(R.id.thumb_text1);
        this.text2View = findViewById(R.id.thumb_text2);
        // Runs before bindData so a subclass can adjust the freshly found views before text and
        // image are applied.
        onViewsBound();
        bindData();
    }

    public IabItemView(Context context, ProductInfo productInfo, String imageName, boolean purchased, boolean locked) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_iab_item, this);
        this.context = context;
        // skuDetails stays null here, so every getter falls through to its productInfo branch.
        this.productInfo = productInfo;
        this.imageName = imageName;
        this.purchased = purchased;
        this.locked = locked;
        this.imageView = findViewById(R.id.sku_img);
        this.thumbInfoContainer = findViewById(R.id.thumb_info_cont);
        this.titleView = findViewById(R.id.thumb_title);
        this.text1View = findViewById(R.id.thumb_text1);
        this.text2View = findViewById(R.id.thumb_text2);
        onViewsBound();
        bindData();
    }

    /**
     * Empty hook for subclasses.
     */
    protected void onViewsBound() {
        return;
    }

    protected void bindData() {

        // getIdentifier looks the drawable up by name at run time and yields 0 when no drawable
        // has that name.
        int resId = getResources().getIdentifier(this.imageName, "drawable", getContext().getPackageName());
        this.imageView.setImageResource(resId);

        this.titleView.setText(this.getTextTitle());
        this.text1View.setText(this.getText1());
        this.text2View.setText(this.getText2());

    }

    protected String getImageUrl() {
        return "";
    }

    /**
     * Maps known product ids to localised info strings and falls back to the store-supplied
     * description for any other id. The ProductInfo branch recognises only the first six ids, so
     * removeads ids from that store show the product description.
     */
    protected String getText1() {

        if (this.skuDetails != null) {
            if (skuDetails.getSku().equals("de.zallarex.video.tv.cast.browser.lg.aapremium")) {
                return getResources().getString(R.string.iab_shop_purchase_premium_info);
            } else if (skuDetails.getSku().equals("de.zallarex.video.tv.cast.browser.lg.playbar")) {
                return getResources().getString(R.string.iab_shop_purchase_playbar_info);
            } else if (skuDetails.getSku().equals("de.zallarex.video.tv.cast.browser.lg.adblocker")) {
                return getResources().getString(R.string.iab_shop_purchase_adblocker_info);
            } else if (skuDetails.getSku().equals("de.zallarex.video.tv.cast.browser.lg.fakeuseragent")) {
                return getResources().getString(R.string.iab_shop_purchase_useragent_info);
            } else if (skuDetails.getSku().equals("de.zallarex.video.tv.cast.browser.lg.home")) {
                return getResources().getString(R.string.iab_shop_purchase_homepage_info);
            } else if (skuDetails.getSku().equals("de.zallarex.video.tv.cast.browser.lg.bookmarks")) {
                return getResources().getString(R.string.iab_shop_purchase_bookmarks_info);
            } else if (skuDetails.getSku().equals("de.zallarex.video.tv.cast.browser.lg.removeads1")) {
                return getResources().getString(R.string.iab_shop_purchase_removeads_bronze_info);
            } else if (skuDetails.getSku().equals("de.zallarex.video.tv.cast.browser.lg.removeads2")) {
                return getResources().getString(R.string.iab_shop_purchase_removeads_silver_info);
            } else if (skuDetails.getSku().equals("de.zallarex.video.tv.cast.browser.lg.removeads3")) {
                return getResources().getString(R.string.iab_shop_purchase_removeads_gold_info);
            } else if (skuDetails.getSku().equals("de.zallarex.video.tv.cast.browser.lg.removeads4")) {
                return getResources().getString(R.string.iab_shop_purchase_removeads_platin_info);
            }

            return skuDetails.getDescription();

        } else if (this.productInfo != null) {
            //huawei app gallery
            if (productInfo.getProductId().equals("de.zallarex.video.tv.cast.browser.lg.aapremium")) {
                return getResources().getString(R.string.iab_shop_purchase_premium_info);
            } else if (productInfo.getProductId().equals("de.zallarex.video.tv.cast.browser.lg.playbar")) {
                return getResources().getString(R.string.iab_shop_purchase_playbar_info);
            } else if (productInfo.getProductId().equals("de.zallarex.video.tv.cast.browser.lg.adblocker")) {
                return getResources().getString(R.string.iab_shop_purchase_adblocker_info);
            } else if (productInfo.getProductId().equals("de.zallarex.video.tv.cast.browser.lg.fakeuseragent")) {
                return getResources().getString(R.string.iab_shop_purchase_useragent_info);
            } else if (productInfo.getProductId().equals("de.zallarex.video.tv.cast.browser.lg.home")) {
                return getResources().getString(R.string.iab_shop_purchase_homepage_info);
            } else  if (productInfo.getProductId().equals("de.zallarex.video.tv.cast.browser.lg.bookmarks")) {
                return getResources().getString(R.string.iab_shop_purchase_bookmarks_info);
            }

            return productInfo.getProductDesc();
        }

        return null;

    }

    protected String getText2() {

        if (this.skuDetails != null) {
            // Either flag wins over the price. For example, locked=true with purchased=false still
            // shows "Purchased", and only both false shows the store's formatted price string.
            return (this.locked || this.purchased ? "Purchased" : skuDetails.getPrice());
        } else if (this.productInfo != null) {
            //huawei app gallery
            return (this.locked || this.purchased ? "Purchased" : productInfo.getPrice());
        }
        return null;

    }

    protected String getTextTitle() {
        if (this.skuDetails != null) {
            // Removes each parenthesised group plus at most one following space. Because the match
            // is non-greedy, "A (x) B (y)" becomes "A B " rather than losing everything from the
            // first "(" to the last ")". A space before a bracket is kept, so "Playbar (App)"
            // becomes "Playbar ".
            return skuDetails.getTitle().replaceAll("\\(.*?\\) ?", "");
        } else if (this.productInfo != null) {
            // Same stripping as above, but for square-bracketed groups in the product name.
            return productInfo.getProductName().replaceAll("\\[.*?\\] ?", "");
        }

        return null;

    }

    protected String getThumbFieldName() {
        return "Thumb";
    }
}
