// Stand-in for the app store's in-app billing purchase (Purchase), which can't be had here.
package com.ralrarel.doit.billing;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return "";
    }
}
