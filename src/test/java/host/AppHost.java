package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.os.SystemClock;


import com.lx.restoria.LxDRestaurant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import standin.StandInServer;

/**
 * The host's part, as Android plays it: the stand-in servers run, the manifest's install-time
 * permissions are granted, and the launcher activity of the manifest is launched and taken through
 * onCreate, onStart and onResume. Also waits for the stand-in GL thread and reads the engine's log.
 */
public final class AppHost {
    /** Permissions of the manifest that Android grants only at run time, on request. */
    private static final List<String> RUNTIME_PERMISSIONS = Arrays.asList(
            "android.permission.POST_NOTIFICATIONS", "android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.GET_ACCOUNTS");

    private AppHost() {
    }

    public static ActivityController<LxDRestaurant> launch() throws Exception {
        // the device's clock shows the time now (Robolectric's starts in the past)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        grantInstallPermissions(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        @SuppressWarnings("unchecked")
        ActivityController<LxDRestaurant> controller =
                (ActivityController<LxDRestaurant>) (ActivityController<?>) Robolectric.buildActivity(activity, launcher).setup().windowFocusChanged(true);
        idle();
        return controller;
    }

    private static void grantInstallPermissions(Application app) throws PackageManager.NameNotFoundException {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        List<String> install = new ArrayList<>();
        for (String permission : info.requestedPermissions) {
            if (!RUNTIME_PERMISSIONS.contains(permission)) {
                install.add(permission);
            }
            // the framework's permissions, which Robolectric's package manager does not know
            try {
                app.getPackageManager().getPermissionInfo(permission, 0);
            } catch (PackageManager.NameNotFoundException e) {
                PermissionInfo framework = new PermissionInfo();
                framework.name = permission;
                framework.packageName = "android";
                framework.protectionLevel = RUNTIME_PERMISSIONS.contains(permission)
                        ? PermissionInfo.PROTECTION_DANGEROUS : PermissionInfo.PROTECTION_NORMAL;
                shadowOf(app.getPackageManager()).addPermissionInfo(framework);
            }
        }
        shadowOf(app).grantPermissions(install.toArray(new String[0]));
    }

    /** Another app on the device whose activity opens VIEW intents of the scheme. */
    public static void installApp(String packageName, String scheme) throws Exception {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(main, filter);
    }

    /** Runs the main thread until the condition holds (at most 5 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the awaited state did not come");
        }
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the main thread, the GL thread and the network a moment, as a running game has. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            idle();
            Thread.sleep(60);
            drainGlThread();
        }
        idle();
    }

    /** Waits until the stand-in GL thread has run every event queued so far. */
    public static void drainGlThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        LxDRestaurant.m_glSurfaceView.queueEvent(done::countDown);
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("GL thread did not drain");
        }
    }

    /** The native calls made so far, as the engine stand-in logged them. */
    public static List<String> engineCalls() throws InterruptedException {
        drainGlThread();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LxEngine")) {
            calls.add(item.msg);
        }
        return calls;
    }
}
