/*
 * Runs once per process: it records whether this is the first launch, starts the AdX SDK with that
 * flag and sets the image cache path. Its static fields act as process-wide flags shared by the
 * screens. getAppContext returns the application context only after onCreate has run.
 */
package au.com.bralenor.offers.application;

import android.app.Application;
import android.content.Context;

import com.AdX.tag.AdXConnect;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

public class OffersApp extends Application {
    private static final String TAG = "OffersApp";
    private static Context context;
    public static boolean isVisible = false;
    public static boolean needFallbackToWebview = false;

    public static boolean isChromeCustomTabSupported = true;
    public static String HomescreenImagePath = "";
    public static boolean timeToReset = false;
    public static boolean isChromeCustomTabLaunched = false;


    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
        boolean isUpdate = true;
        // On the first launch the FirstRun cookie is unset, so isUpdate becomes false and the
        // cookie is then set; every later launch reports an update to AdX.
        if (!Cookies.FirstRun.isSet(this)) {
            isUpdate = false;
            Cookies.FirstRun.set(true, this);
        }
        //init AdX SDK
        AdXConnect.getAdXConnectInstance(getApplicationContext(), isUpdate, 0);
        // Points at a picasso-cache folder inside the app's cache directory.
        HomescreenImagePath = context.getCacheDir() + File.separator + "picasso-cache";
    }

    public static Context getAppContext() {
        return OffersApp.context;
    }

    private Tracker mTracker;

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Creates one tracker lazily and reuses it afterwards; synchronized stops two threads from
        // each creating their own.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-000000-00");
        }
        return mTracker;
    }
}
