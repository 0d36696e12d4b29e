// Stand-in for the analytics service's event logger: writes each event, with its parameters, to the device log (tag "Analytics").
package analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class EventLogger {
    public static void logEvent(Context context, String name, Map<String, String> params) {
        Log.i("Analytics", name + " " + params);
    }
}
