/*
 * Stand-in for Play In-App Review's ReviewInfo (a Play Store service, not rebuilt).
 */
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
