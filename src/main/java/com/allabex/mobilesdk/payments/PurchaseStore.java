/*
 * Each record is one SharedPreferences key: the purchase token prefixed by pending. or active.
 * Both kinds share one file and are told apart by that prefix. Writes use apply, which updates
 * memory at once and writes to disk in the background.
 */
package com.allabex.mobilesdk.payments;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Purchases kept in SharedPreferences so that they outlive a restart: each purchase token whose
 * completion is pending, with its payment reference, and the tokens of active subscriptions.
 */
public class PurchaseStore {
    private static final String PENDING = "pending.";
    private static final String ACTIVE = "active.";

    private final SharedPreferences preferences;

    public PurchaseStore(Context context) {
        preferences = context.getSharedPreferences("payments.purchases", Context.MODE_PRIVATE);
    }

    public void recordPurchase(String purchaseToken, String paymentReference) {
        // Recording the same token twice keeps only the later reference.
        preferences.edit().putString(PENDING + purchaseToken, paymentReference).apply();
    }

    public void clearPendingPurchase(String purchaseToken) {
        preferences.edit().remove(PENDING + purchaseToken).apply();
    }

    /** The payment reference of a purchase whose completion is pending, or null. */
    public String getPendingReference(String purchaseToken) {
        return preferences.getString(PENDING + purchaseToken, null);
    }

    public void markSubscriptionActive(String purchaseToken) {
        // This class only sets active marks and never clears them, so once one token is marked,
        // hasActiveSubscription stays true.
        preferences.edit().putBoolean(ACTIVE + purchaseToken, true).apply();
    }

    public boolean hasActiveSubscription() {
        // Scans every stored key, so the cost grows with the number of records.
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(ACTIVE)) return true;
        }
        return false;
    }
}
