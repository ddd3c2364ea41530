package au.com.bralenor.offers;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.notifications.NotificationHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubservice.OffersStubService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in service runs, ServiceProxy's caches are empty and the stored
 * country is AU before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void startServiceAndClearCaches() throws Exception {
        OffersStubService.start();
        OffersStubService.CALLS.clear();
        ServiceProxy.clearCache();
        // A new process starts with no registration running; the sandbox keeps the flag that an earlier
        // test's registration (one without a device id never ends) left set.
        Field executing = NotificationHelper.class.getDeclaredField("isExecuting");
        executing.setAccessible(true);
        executing.set(null, false);
        app = RuntimeEnvironment.getApplication();
        Cookies.Country.set("AU", app);
    }

    /**
     * Runs the main looper until the condition holds (the service answers on it), failing after 20 s. Each turn
     * lets one frame (16 ms) pass, as a screen does, so that work waiting for a draw (Picasso's fit()) starts.
     */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int tries = 0; !condition.call(); tries++) {
            assertTrue("condition not met in time", tries < 2000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the app started last, or null. */
    protected Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }
}
