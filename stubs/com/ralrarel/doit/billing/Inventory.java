// Stand-in for the app store's in-app billing inventory (Inventory), which can't be had here.
// It holds no purchase; only a test's own call to setBoughtByTest records one.
package com.ralrarel.doit.billing;

import java.util.HashSet;
import java.util.Set;

public class Inventory {
    private static final Set<String> bought = new HashSet<String>();

    /**
     * For tests only: records (or, with false, forgets) a purchase of the given sku.
     */
    public static void setBoughtByTest(String sku, boolean isBought) {
        if (isBought) {
            bought.add(sku);
        } else {
            bought.remove(sku);
        }
    }

    public Purchase getPurchase(String sku) {
        return bought.contains(sku) ? new Purchase(sku) : null;
    }
}
