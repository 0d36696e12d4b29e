// Stand-in for the attribution service: writes each call, with its parameters, to the device log (tag "Attribution").
package attribution;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class Attribution {
    public static void init(Context context, String appToken, String appSecret) {
        Log.i("Attribution", "init " + appToken);
    }

    public static void setAccountId(String id) {
        Log.i("Attribution", "account " + id);
    }

    public static void setThirdPartyConsent(Context context, boolean requestDataSharing, boolean allowDataSharing, boolean requestTargetedAds) {
        Log.i("Attribution", "consent " + requestDataSharing + " " + allowDataSharing + " " + requestTargetedAds);
    }

    public static void sendEvent(String name, Map<String, Object> params) {
        Log.i("Attribution", name + " " + params);
    }
}
