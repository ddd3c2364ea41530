/*
 * Checks analytics through what ends up in the logs and at the service. Opening the eClub screen
 * logs an event under the AdXConnect tag and a screen hit under Tracker, and both are compared as
 * exact text. trackEvent posts a JSON body that the test service records in CALLS. The default
 * tracker clears its screen name and location once a hit is sent.
 */
package au.com.bralenor.offers;

import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.service.tracking.TrackEvent;

import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import stubservice.OffersStubService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Screen hits and events (Google Analytics and AdX stand-ins) and events posted to the Tracking service. */
public class AnalyticsTest extends AppTestBase {

    @Before
    public void appSetForAnalytics() {
        // JUnit runs the superclass's @Before methods first, so app has already been set by
        // AppTestBase when this line runs.
        AppAnalytics.setApplication(app);
    }

    /**
     * Takes the message of the newest entry logged under the tag. If nothing was logged under it,
     * get(-1) throws and the test fails.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void screensSendHitsAndEventsAndTrackEventPostsToTracking() throws Exception {
        Robolectric.buildActivity(EclubActivity.class).setup();
        assertEquals("event EClub data= extra1= extra2=", lastLog("AdXConnect"));
        assertEquals("UA-000000-00 hit {type=screenview} screen=eClub Registration location=", lastLog("Tracker"));

        new ServiceProxy().trackEvent(TrackEvent.EventType.NOTIFICATION_OPENED, "device-2",
                TrackEvent.propertiesForOrderEvent(101, "Pickup", "10001"));
        // The post runs asynchronously, so the loop drives the main looper until the service has
        // recorded at least one call. The test then expects the first recorded call to be this
        // post.
        idleUntil(() -> !OffersStubService.CALLS.isEmpty());
        String call = OffersStubService.CALLS.get(0);
        // The call text is used as the assertion message, so a failure shows the whole posted
        // body.
        assertTrue(call, call.startsWith("TrackEvent ") && call.contains("\"Country\":\"AU\"")
                && call.contains("\"EventType\":\"NOTIFICATION_OPENED\"") && call.contains("\"DeviceId\":\"device-2\"")
                && call.contains("\"StoreNo\":\"101\"") && call.contains("\"ServiceMethod\":\"Pickup\"")
                && call.contains("\"VoucherCode\":\"10001\""));
    }

    @Test
    public void trackerHitsClearScreenAndLocationAfterSending() {
        Tracker tracker = AppAnalytics.getDefaultTracker();
        tracker.setScreenName("Voucher List");
        tracker.setLocation("PARRAMATTA");
        AppAnalytics.sendAnalytics(tracker);
        assertEquals("UA-000000-00 hit {type=screenview} screen=Voucher List location=PARRAMATTA", lastLog("Tracker"));
        // This event hit has an empty screen and location, although both were set before the
        // previous hit. That shows the earlier send cleared them from the tracker.
        AppAnalytics.sendAnalyticsEvent("Delivery", "ui.voucher.claim", "20001", tracker);
        assertEquals("UA-000000-00 hit {type=event, category=Delivery, action=ui.voucher.claim, label=20001} screen= location=",
                lastLog("Tracker"));
    }
}
