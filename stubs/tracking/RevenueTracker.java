// Stand-in for the attribution service's revenue tracking: writes each revenue event to the device log (tag "RevenueTracker").
package tracking;

import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.Map;

public final class RevenueTracker {
    public static void trackCustomRevenue(String name, String currency, double amount, Map<String, String> params) {
        Log.i("RevenueTracker", name + " " + amount + " " + currency + " " + params);
    }

    public static void trackRevenue(String currency, double amount, Purchase purchase) {
        Log.i("RevenueTracker", "revenue " + amount + " " + currency + " " + purchase.getPurchaseToken());
    }
}
