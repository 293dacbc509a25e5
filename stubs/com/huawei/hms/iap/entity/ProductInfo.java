// Stand-in for com.huawei.hms.iap.entity.ProductInfo (Huawei IAP, not served by Maven Central): a
// data holder for a store product. With no Huawei store nothing fills it.
package com.huawei.hms.iap.entity;

public class ProductInfo {

    private String productId;

    private String productName;

    private String productDesc;

    private String price;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getPrice() {
        return price;
    }
}
