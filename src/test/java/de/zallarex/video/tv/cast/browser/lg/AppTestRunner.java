package de.zallarex.video.tv.cast.browser.lg;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric's runner, with the content providers that the app's manifest declares created as the
 * application starts, as Android does. Each test's application starts in the same class loader, so
 * lifecycle-process's once-a-process set-up and its count of started activities begin again here,
 * as in a new process.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        ((AtomicBoolean) field(loader.loadClass("androidx.lifecycle.LifecycleDispatcher"), "sInitialized").get(null)).set(false);
        Class<?> processOwner = loader.loadClass("androidx.lifecycle.ProcessLifecycleOwner");
        Object owner = processOwner.getMethod("get").invoke(null);
        field(processOwner, "mStartedCounter").setInt(owner, 0);
        field(processOwner, "mResumedCounter").setInt(owner, 0);
        field(processOwner, "mPauseSent").setBoolean(owner, true);
        field(processOwner, "mStopSent").setBoolean(owner, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
