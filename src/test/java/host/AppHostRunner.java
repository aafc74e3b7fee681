package host;

import java.lang.reflect.Method;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric as the Android host: it installs the manifest's content providers before
 * Application.onCreate, as ActivityThread does (Robolectric 4.18.1's
 * AndroidTestEnvironment.setInstallContentProviders), after resetting the androidx statics that
 * outlive a test inside one sandbox.
 */
public class AppHostRunner extends RobolectricTestRunner {
    public AppHostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        sandbox.getRobolectricClassLoader()
                .loadClass("host.ProcessLifecycleTestSupport")
                .getMethod("resetStatics")
                .invoke(null);
        Object env = ((AndroidSandbox) sandbox).getTestEnvironment();
        env.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(env, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
