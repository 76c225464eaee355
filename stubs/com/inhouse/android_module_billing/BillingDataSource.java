// Offline stand-in for the in-house billing module: it sells nothing, so every SKU is unpaid unless a
// test marks it owned through setPurchased.
package com.inhouse.android_module_billing;

import android.app.Application;

import java.util.HashSet;
import java.util.Set;

public class BillingDataSource {

    private static BillingDataSource instance;

    private final Set<String> ownedSkus = new HashSet<>();

    private BillingDataSource() {
    }

    public static synchronized BillingDataSource getInstance(Application app, String[] inAppSkus, String[] subsSkus,
                                                             String[] autoConsumeSkus, String base64PublicKey) {
        if (instance == null) {
            instance = new BillingDataSource();
        }
        return instance;
    }

    public synchronized boolean isPurchased(String sku) {
        return ownedSkus.contains(sku);
    }

    /** For tests only: marks sku as owned or not. */
    public synchronized void setPurchased(String sku, boolean owned) {
        if (owned) {
            ownedSkus.add(sku);
        } else {
            ownedSkus.remove(sku);
        }
    }
}
