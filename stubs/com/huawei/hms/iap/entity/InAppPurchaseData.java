// Stand-in for com.huawei.hms.iap.entity.InAppPurchaseData (Huawei IAP, not served by Maven
// Central): reads productId and purchaseState from a purchase JSON. A missing state reads as -1,
// never as 0 (purchased).
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {

    private final String productId;

    private final int purchaseState;

    public InAppPurchaseData(String purchaseJson) throws JSONException {
        JSONObject json = new JSONObject(purchaseJson);
        this.productId = json.optString("productId", null);
        this.purchaseState = json.optInt("purchaseState", -1);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getProductId() {
        return productId;
    }
}
