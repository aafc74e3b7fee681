/*
 * Stand-in for Play In-App Review's ReviewManager (a Play Store service, not rebuilt). No review
 * card is shown: requestReviewFlow succeeds unless the setting review.available is false (no Play
 * Store), and launchReviewFlow completes as the service does. Each call is written to the Android
 * log under the tag "PlayReview".
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        Log.i("PlayReview", "requestReviewFlow");
        if (!Boolean.parseBoolean(System.getProperty("review.available", "true"))) {
            return Tasks.forException(new IllegalStateException("The Play Store app is not installed"));
        }
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("PlayReview", "launchReviewFlow");
        return Tasks.forResult(null);
    }
}
