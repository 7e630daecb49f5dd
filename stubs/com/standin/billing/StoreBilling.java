package com.standin.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the store's purchase flow (billing). It takes no payment: every purchase ends
 * cancelled, unless a test has called payNextPurchase, and then that one purchase is paid.
 */
public final class StoreBilling {
    public interface PurchaseListener {
        void onPurchased(String purchaseToken);

        void onUnpaid(String reason, boolean cancelled);
    }

    private static boolean payNext;

    private StoreBilling() {
    }

    /** For a test only: the next purchase is paid. */
    public static void payNextPurchase() {
        payNext = true;
    }

    public static void purchase(Activity activity, String productId, PurchaseListener listener) {
        boolean paid = payNext;
        payNext = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paid) listener.onPurchased(UUID.randomUUID().toString());
            else listener.onUnpaid("The purchase of " + productId + " was cancelled", true);
        });
    }
}
