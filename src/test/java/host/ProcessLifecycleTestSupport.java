/*
 * Resets the androidx startup and process-lifecycle singletons by reflection. AppHostRunner loads
 * this class through the sandbox class loader and calls resetStatics before each test, so every
 * launch starts from a fresh state.
 */
package host;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Puts AppInitializer, LifecycleDispatcher and ProcessLifecycleOwner back to their first state
 * (field names of lifecycle-process 2.4.1 / startup-runtime 1.1.1), since Robolectric keeps the
 * sandbox, and so these statics, from test to test.
 */
public final class ProcessLifecycleTestSupport {
    private ProcessLifecycleTestSupport() {
    }

    public static void resetStatics() {
        try {
            set(null, AppInitializer.class, "sInstance", null);
            // Clearing this flag lets the dispatcher initialize again on the next start.
            Field dispatcher = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
            dispatcher.setAccessible(true);
            ((AtomicBoolean) dispatcher.get(null)).set(false);
            // get() returns the process-wide owner, whose counters and flags are set as for a
            // process with no started or resumed activity.
            ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
            set(owner, ProcessLifecycleOwner.class, "mStartedCounter", 0);
            set(owner, ProcessLifecycleOwner.class, "mResumedCounter", 0);
            set(owner, ProcessLifecycleOwner.class, "mPauseSent", true);
            set(owner, ProcessLifecycleOwner.class, "mStopSent", true);
            set(owner, ProcessLifecycleOwner.class, "mRegistry", new LifecycleRegistry(owner));
        } catch (ReflectiveOperationException e) {
            // A renamed field surfaces as a test failure rather than leaving stale state behind.
            throw new AssertionError(e);
        }
    }

    /**
     * Pass a null target for static fields, as done for sInstance.
     */
    private static void set(Object target, Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
