// Stand-in for the app store's in-app billing helper (IabHelper), which can't be had here.
// It answers unpaid: setup succeeds, the inventory holds no purchase, and a purchase flow ends
// without one. Answers are posted to the main looper, as the real helper's are.
package com.ralrarel.doit.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface OnInventoryQueryListener {
        void onInventoryQueryFinished(IabResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final OnInventoryQueryListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInventoryQueryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), new Inventory());
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final OnPurchaseFinishedListener listener, String payload) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(new IabResult(IabResult.USER_CANCELLED, "User canceled."), null);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
