/*
 * Checks two platform hooks: openReview, whose review calls are read back from the "PlayReview"
 * log tag and whose outcome shows as a toast, and onCrashApp, which must throw after logging to
 * Crashlytics. The "review.available" system property switches the review to its failing path and
 * is cleared after each test so it cannot carry into the next.
 */
package com.lx.restoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import host.AppHost;
import host.AppHostRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The in-app review and the crash report. */
@RunWith(AppHostRunner.class)
public class ReviewAndCrashTest {
    @Before
    public void launch() throws Exception {
        AppHost.launch();
    }

    @After
    public void clearSettings() {
        System.clearProperty("review.available");
    }

    /**
     * Gathers the "PlayReview" log messages in the order they were logged, so a test can compare
     * the exact sequence of review calls.
     */
    private static List<String> reviewCalls() {
        List<String> calls = new ArrayList<>();
        ShadowLog.getLogsForTag("PlayReview").forEach(item -> calls.add(item.msg));
        return calls;
    }

    @Test
    public void reviewIsRequestedThenLaunched() {
        LxPlatformManager.openReview();
        AppHost.idle();
        assertEquals(List.of("requestReviewFlow", "launchReviewFlow"), reviewCalls());
        assertEquals("Review Completed, Thank You!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noStoreMeansAFailedRequest() {
        System.setProperty("review.available", "false");
        LxPlatformManager.openReview();
        AppHost.idle();
        // With the store marked unavailable only the request is logged; the launch never follows,
        // so the list holds one entry.
        assertEquals(List.of("requestReviewFlow"), reviewCalls());
        assertEquals("In-App Request Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void crashIsLoggedThenThrown() {
        assertThrows(RuntimeException.class, LxPlatformManager::onCrashApp);
        List<String> logs = FirebaseCrashlytics.getInstance().logs;
        // The crash message must be the newest Crashlytics entry, read at index size minus one.
        assertEquals("Crash test!", logs.get(logs.size() - 1));
    }
}
