package au.com.bralenor.offers;

import android.app.Application;
import android.util.Log;

import au.com.bralenor.offers.application.OffersApp;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends Google Analytics hits through the tracker that the application object supplies. Everything
 * is static: setApplication must run first, or sendAnalytics(String) only logs and sends nothing.
 * Callers that hold a tracker can send screen views or events directly, after which the screen
 * name and location are cleared.
 */
public class AppAnalytics {
    private static final String TAG = "AppAnalytics";

    /**
     * Must be the OffersApp instance, because getDefaultTracker casts it.
     */
    private static Application sApp = null;
    private static Tracker mTracker;

    /**
     * Screen names that callers pass to sendAnalytics(String) and that appear in the analytics
     * reports.
     */
    public static final String ANALYTIC_SIDEBAR_ONLINE_ORDERING = "Web";
    public static final String ANALYTIC_SIDEBAR_CL = "Country and Language";
    public static final String ANALYTIC_SIDEBAR_ECLUB = "eClub Registration";
    public static final String ANALYTIC_SIDEBAR_PP = "Privacy Policy";
    public static final String ANALYTIC_SIDEBAR_TC = "Terms and Conditions";
    public static final String ANALYTIC_SIDEBAR_ABOUT = "About";

    public static final String ANALYTIC_HOME_PAGE = "Landing Page";
    public static final String ANALYTIC_LIST_LOCALOFFER_MYSTORE = "Voucher List";
    public static final String ANALYTIC_MAP_NEAROFFER_CHANGESTORE = "Store Search";
    public static final String ANALYTIC_VOUCHER_CLAIMED = "Order Now Screen";
    public static final String ANALYTIC_VOUCHER_VIEWED = "Voucher Detail";

    public static void setApplication(Application app) {
        sApp = app;
    }

    /**
     * Fetches the tracker again on each call, sets the screen name, blanks the location and sends
     * one screen-view hit.
     */
    public static void sendAnalytics(String screen) {
        if (sApp != null) {
            Log.i(TAG, "Setting screen name ##### " + screen);

            // Send screen change analytics
            mTracker = getDefaultTracker();
            mTracker.setScreenName(screen);
            mTracker.setLocation("");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else {
            Log.d(TAG, "AppAnalytics ##### Application is not set, call setApplication(getApplication()) to set ...");
        }
    }

    /**
     * Returns null when no application is set, so callers must handle a null tracker.
     */
    public static Tracker getDefaultTracker() {
        Tracker analyticsTracker = null;
        if (sApp != null) {
            // Obtain the shared Tracker instance.
            OffersApp application = (OffersApp) sApp;

            // retrieve the default tracker object for sending data to GA.
            analyticsTracker = application.getDefaultTracker();
        } else {
            Log.d(TAG, "AppAnalytics ##### Application is not set, call setApplication(getApplication()) to set ...");
        }

        return analyticsTracker;
    }

    /**
     * Sends a screen view with whatever screen name the caller already set on the tracker. It then
     * clears that name so a later hit does not reuse it.
     */
    public static void sendAnalytics(Tracker tracker) {
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        clearTrackerInfo(tracker);
    }

    private static void clearTrackerInfo(Tracker tracker) {
        tracker.setLocation("");
        tracker.setScreenName("");
    }

    /**
     * Sends one event hit, then blanks the tracker's screen name and location.
     */
    public static void sendAnalyticsEvent(String category, String action, String label, Tracker tracker) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());

        clearTrackerInfo(tracker);
    }
}
