// Stand-in for the in-app review service's manager: a request always gives a review info; launching writes to the device log (tag "Review").
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public final class ReviewManager {
    private final String packageName;

    ReviewManager(String packageName) {
        this.packageName = packageName;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        Log.i("Review", "requested for " + packageName);
        // Never fails here, unlike Google Play, where a request can fail with ReviewException.
        return new Task<>(new ReviewInfo(packageName), null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        Log.i("Review", "flow launched for " + info.packageName + " in " + activity.getClass().getSimpleName());
        return new Task<>(null, null);
    }
}
