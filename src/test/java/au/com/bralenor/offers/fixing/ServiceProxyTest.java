/*
 * Exercises ServiceProxy against the stub. A navigation graph result is served from cache until it
 * is fifteen minutes old or clearCache runs, and callers waiting at the same time share one
 * download and its failure. CallbacksToNofityList spreads one completion to every waiting
 * callback. Setting Cookies.Country before clearCache makes the next request return different
 * data, and country XX makes it fail, which lets the tests tell a fresh download from a cached
 * one.
 */
package au.com.bralenor.offers.fixing;

import au.com.bralenor.offers.AppTestBase;
import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.model.results.GetNavigationGraphResult;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** ServiceProxy's cache and shared queues, and CallbacksToNofityList. */
public class ServiceProxyTest extends AppTestBase {

    @Test
    public void resultsAreCachedForFifteenMinutesUntilCleared() throws Exception {
        List<GetNavigationGraphResult> got = new ArrayList<>();
        ServiceProxy proxy = new ServiceProxy();
        proxy.getNavigationGraph(got::add);
        idleUntil(() -> got.size() == 1);
        // The second call answers at once from cache with the same instance, so the size is 2
        // without waiting.
        proxy.getNavigationGraph(got::add);
        assertEquals(2, got.size());
        assertSame(got.get(0), got.get(1));

        long now = System.currentTimeMillis();
        // The window is 15 × 60 × 1000 = 900000 ms. A result 890000 ms old is delivered, one
        // exactly 900000 ms old is refused, and a null result is refused, so only one more result
        // arrives, making 3.
        assertTrue(proxy.tryCache(got.get(0), now - 15 * 60 * 1000 + 10000, got::add));
        assertFalse(proxy.tryCache(got.get(0), now - 15 * 60 * 1000, got::add));
        assertFalse(proxy.<GetNavigationGraphResult>tryCache(null, now, got::add));
        assertEquals(3, got.size());

        Cookies.Country.set("NZ", app);
        ServiceProxy.clearCache();
        proxy.getNavigationGraph(got::add);
        // After the cache is cleared, the call returns without delivering, so the size is still 3.
        assertEquals(3, got.size());
        idleUntil(() -> got.size() == 4);
        // The later result comes from the NZ graph, which is recognised by its Suburb caption.
        assertEquals("Suburb or town", got.get(3).getView("Address").getCaption("Suburb"));
    }

    @Test
    public void waitingCallersShareOneRequestAndItsFailure() throws Exception {
        List<GetNavigationGraphResult> got = new ArrayList<>();
        new ServiceProxy().getNavigationGraph(got::add);
        new ServiceProxy().getNavigationGraph(got::add);
        idleUntil(() -> got.size() == 2);
        assertSame(got.get(0), got.get(1));

        // Country XX makes the stub fail: both waiting callers get the one failure, and a later
        // caller also gets a failure, while no result is delivered to anyone.
        Cookies.Country.set("XX", app);
        ServiceProxy.clearCache();
        List<Exception> failures = new ArrayList<>();
        new ServiceProxy().getNavigationGraph(got::add, failures::add);
        new ServiceProxy().getNavigationGraph(got::add, failures::add);
        idleUntil(() -> failures.size() == 2);
        new ServiceProxy().getNavigationGraph(got::add, failures::add);
        idleUntil(() -> failures.size() == 3);
        assertEquals(2, got.size());
    }

    @Test
    public void callbackListNotifiesEveryWaiterOnceAndCachesTheResult() {
        CallbacksToNofityList<String> list = new CallbacksToNofityList<>();
        List<String> log = new ArrayList<>();
        list.add(result -> log.add("a " + result), e -> log.add("a failed"));
        // Only the first add reports that the download should start; later adds just wait for it.
        assertTrue(list.isDownloadStarted());
        list.add(result -> log.add("b " + result), e -> log.add("b failed"));
        assertFalse(list.isDownloadStarted());
        // Completing notifies each waiter once and stores the result in ServiceProxy, so
        // getOnlineStores answers "cached stores" at once.
        list.notifyAllCallbacksOnCompleted(new ServiceProxy()).onCompleted(null, "stores");
        new ServiceProxy().getOnlineStores(result -> log.add("cached " + result), null);
        assertEquals(Arrays.asList("a stores", "b stores", "cached stores"), log);

        log.clear();
        list.add(result -> log.add("c " + result), e -> log.add("c failed"));
        // The list is empty again after a completion, so the next add starts a new download.
        assertTrue(list.isDownloadStarted());
        // A null result with no error counts as a failure, and an error takes precedence over a
        // late value.
        list.notifyAllCallbacksOnCompleted(new ServiceProxy()).onCompleted(null, null);
        list.add(result -> log.add("d " + result), e -> log.add("d failed: " + e.getMessage()));
        list.notifyAllCallbacksOnCompleted(new ServiceProxy()).onCompleted(new Exception("timeout"), "late");
        assertEquals(Arrays.asList("c failed", "d failed: timeout"), log);
    }
}
