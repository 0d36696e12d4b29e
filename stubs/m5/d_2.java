// Stand-in for the in-app review service's factory: gives the review manager for an app.
package m5;

import android.content.Context;

public final class d_2 {
    public static c_2 a(Context context) {
        return new c_2(context.getPackageName());
    }
}
