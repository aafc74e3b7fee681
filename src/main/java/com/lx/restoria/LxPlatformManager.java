/*
 * Wraps two Play services: the in-app review flow and a Crashlytics test crash. init creates the
 * static ReviewManager from the application context. openReview needs that manager and returns
 * silently when init has not run.
 */
package com.lx.restoria;

import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class LxPlatformManager {
    public static ReviewManager manager;
    private static ReviewInfo reviewInfo;

    public static void init() {
        Log.d("LxDRestaurant", "LxPlatformManager init");
        manager = ReviewManagerFactory.create(LxDRestaurant.ms_LxDRestaurant.getApplicationContext());
    }

    public static void openReview() {
        Log.d("LxDRestaurant", "LxPlatformManager openReview");
        if(manager ==null) return;

        // Review info is requested first, and the review UI is launched only when that task
        // succeeds. A failed request shows a toast and launches nothing.
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if(task.isSuccessful()) {
                    reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(LxDRestaurant.ms_LxDRestaurant, reviewInfo);
                    flow.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Toast.makeText(LxDRestaurant.ms_LxDRestaurant,"Rating Failed",Toast.LENGTH_SHORT).show();
                        }
                    }).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Toast.makeText(LxDRestaurant.ms_LxDRestaurant,"Review Completed, Thank You!",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(LxDRestaurant.ms_LxDRestaurant,"In-App Request Failed",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Logs a message to Crashlytics, then throws. The RuntimeException propagates to the caller
     * and, if uncaught, ends the app with a crash that Crashlytics can record.
     */
    public static void onCrashApp() {
        FirebaseCrashlytics.getInstance().log("Crash test!");
        throw new RuntimeException("Test Crash");
    }
}
