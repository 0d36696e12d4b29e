// Stand-in for the analytics service: writes each call, with its parameters, to the device log (tag "Analytics").
package analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class Analytics {
    public static void init(Context context) {
        Log.i("Analytics", "init");
    }

    public static void sendEvent(Context context, String name, Map<String, Object> params) {
        Log.i("Analytics", name + " " + params);
    }
}
