// Stand-in for the in-app review service's manager: a request always gives a review info; launching writes to the device log (tag "Review").
package m5;

import android.app.Activity;
import android.util.Log;

public final class c_2 {
    private final String packageName;

    c_2(String packageName) {
        this.packageName = packageName;
    }

    public Task<b_2> b() {
        Log.i("Review", "requested for " + packageName);
        return new Task<>(new b_2(packageName), null);
    }

    public Task<Void> a(Activity activity, b_2 info) {
        Log.i("Review", "flow launched for " + info.packageName + " in " + activity.getClass().getSimpleName());
        return new Task<>(null, null);
    }
}
