/*
 * Drives MainActivity under Robolectric against the stub service. It covers country detection from
 * the SIM, landing captions, the buttons that open the map or a store's voucher list, the dialogs
 * for no network or a failed navigation graph, and the home image or video kept in Cookies. Most
 * tests start through startLanding, which waits for the local-store label to be filled. Since work
 * finishes asynchronously, tests wait on labels, logs, Cookies values or private fields read by
 * reflection instead of fixed delays.
 */
package au.com.bralenor.offers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.application.OffersApp;
import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.voucherlist.VoucherListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubservice.OffersStubService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and country, the landing screen and the home media. */
public class MainActivityTest extends AppTestBase {

    /**
     * Setup returns before the captions arrive, so this waits until the store label has text.
     * Asserting any earlier would see empty labels.
     */
    private MainActivity startLanding() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView label = activity.findViewById(R.id.my_local_store_label);
        idleUntil(() -> label.getText().length() > 0);
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean visible(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The latest alert other than the progress dialogs and the given one, once shown. */
    private static AlertDialog errorDialogAfter(AlertDialog previous) throws Exception {
        // The alert is compared by reference. Passing null matches the first alert that is not a
        // progress dialog; passing an earlier error dialog waits for a newer one, such as the
        // dialog shown after a retry.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String started() {
        return nextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void appStartsAndStoresTheSimCountry() throws Exception {
        // Checks state left by the application's start before any activity runs: the first-run
        // flag is set, the first AdXConnect log reports isUpdate=false, the image cache sits under
        // the cache dir, and MainActivity is the launcher.
        assertTrue(Cookies.FirstRun.get(app));
        assertTrue(ShadowLog.getLogsForTag("AdXConnect").get(0).msg.contains("isUpdate=false"));
        assertEquals(app.getCacheDir() + File.separator + "picasso-cache", OffersApp.HomescreenImagePath);
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());

        // With no stored country the SIM country is used. Its lower-case "au" is stored as "AU".
        Cookies.Country.clear(app);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("au");
        MainActivity activity = startLanding();
        assertEquals("AU", Cookies.Country.get(app));
        assertEquals("My local store", text(activity, R.id.my_local_store_label));
    }

    @Test
    public void threeLetterSimCountriesAreMappedAndOthersOpenChooseCountry() {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        Cookies.Country.clear(app);
        // Only create() is run, which is enough for the country decision. The three-letter "nzl"
        // is already stored as "NZ" after it.
        shadowOf(telephony).setSimCountryIso("nzl");
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals("NZ", Cookies.Country.get(app));

        Cookies.Country.clear(app);
        // "us" gives no stored country. ChooseCountryActivity is started instead and the landing
        // activity finishes itself.
        shadowOf(telephony).setSimCountryIso("us");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertNull(Cookies.Country.get(app));
        assertEquals(ChooseCountryActivity.class.getName(), started());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void landingScreenShowsCaptionsAndOpensMapOrStore() throws Exception {
        MainActivity activity = startLanding();
        assertEquals("Choose My Store", text(activity, R.id.my_store_button));
        assertEquals("Travelling around Australia?", text(activity, R.id.travelling_label));
        assertEquals("Offers near me", text(activity, R.id.near_me_button));
        assertFalse(visible(activity, R.id.tvChangeMyStore));
        // The private static pair of store listings is read by reflection, with a null receiver
        // because the field is static. The test waits until its first element is set before
        // clicking the buttons.
        Field stores = ServiceProxy.class.getDeclaredField("onlineStoresResultLongPair");
        stores.setAccessible(true);
        idleUntil(() -> ((Pair<?, ?>) stores.get(null)).first != null);

        // With no default store saved, both buttons open the map.
        activity.findViewById(R.id.near_me_button).performClick();
        assertEquals(MapActivity.class.getName(), started());
        activity.findViewById(R.id.my_store_button).performClick();
        assertEquals(MapActivity.class.getName(), started());

        // A fresh activity is started after a default store is saved. It shows the name in title
        // case, so "NORTH RYDE" becomes "North Ryde offers", and a Change store link appears.
        Store store = new Store();
        store.StoreNo = 101;
        store.StoreName = "NORTH RYDE";
        Cookies.DefaultStore.set(store, app);
        activity = startLanding();
        assertEquals("North Ryde offers", text(activity, R.id.my_store_button));
        assertEquals("Change store", text(activity, R.id.tvChangeMyStore));
        activity.findViewById(R.id.my_store_button).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(VoucherListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(store, intent.getSerializableExtra("Store"));
        // Change store also clears the saved default store, besides opening the map.
        activity.findViewById(R.id.tvChangeMyStore).performClick();
        assertEquals(MapActivity.class.getName(), started());
        assertNull(Cookies.DefaultStore.get(app));
    }

    @Test
    public void noNetworkShowsADialogThatClosesTheApp() throws Exception {
        // A null active network makes setup show the network error dialog. Its positive button
        // kills the app's own process, which ShadowProcess records.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_message_network), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void graphFailureOffersTryAgainOrClose() throws Exception {
        // "XX" makes the navigation graph load fail. The first error dialog cannot be cancelled
        // and offers Try again. The retry fails again, and the second dialog's negative Close
        // button ends the process.
        Cookies.Country.set("XX", app);
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog first = errorDialogAfter(null);
        assertFalse(shadowOf(first).isCancelable());
        assertEquals("Try again", first.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog second = errorDialogAfter(first);
        assertEquals("Close", second.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void homeImageIsShownAndRememberedInTheCookies() throws Exception {
        MainActivity activity = startLanding();
        // After the cached URL cookie is set, the URL, type and update stamp of the stub's AU
        // image are all stored. The promotion image has also replaced the default.
        idleUntil(() -> Cookies.CachedMediaUrl.isSet(app));
        assertEquals(OffersStubService.start() + "media/au/home-mdpi.png", Cookies.CachedMediaUrl.get(app));
        assertEquals("image", Cookies.CachedMediaType.get(app));
        assertEquals("2018-04-01T09:00:00", Cookies.LastMediaUpdate.get(app));
        assertTrue(visible(activity, R.id.promotion_image));
        assertFalse(visible(activity, R.id.image_default));
    }

    @Test
    public void homeVideoIsDownloadedAndPlayed() throws Exception {
        // For NZ the stub announces a video. It is downloaded, and the path of the local file, not
        // the remote URL, is stored in CachedMediaUrl.
        Cookies.Country.set("NZ", app);
        MainActivity activity = startLanding();
        idleUntil(() -> Cookies.CachedMediaUrl.isSet(app));
        assertEquals("video", Cookies.CachedMediaType.get(app));
        assertEquals("2018-03-15T12:30:00", Cookies.LastMediaUpdate.get(app));
        assertTrue(new File(Cookies.CachedMediaUrl.get(app)).exists());
        assertTrue(visible(activity, R.id.promotion_video));
        assertFalse(visible(activity, R.id.image_default));
    }

    @Test
    public void aFailedVideoDownloadShowsTheCacheAndLeavesTheVideoToBeTriedAgain() throws Exception {
        MainActivity activity = startLanding();
        idleUntil(() -> Cookies.CachedMediaUrl.isSet(app));
        // JUnit would not see a crash on a background thread. The default uncaught exception
        // handler is therefore swapped for one that records crashes in a thread-safe list. The
        // finally block restores it, so later tests keep the usual handler.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // What checkForMedia posts when the service announces new media: here a video that can't be had.
            Field field = MainActivity.class.getDeclaredField("mHandler");
            field.setAccessible(true);
            Handler handler = (Handler) field.get(activity);
            Bundle media = new Bundle();
            // This update stamp is later than the cached one and the URL points to a file the stub
            // lacks, so the download is attempted and fails.
            media.putString("lastUpdate", "2019-01-01T00:00:00");
            media.putString("mediaType", "video");
            media.putString("mediaUrl", OffersStubService.start() + "missing.mp4");
            Message message = handler.obtainMessage(2);
            message.setData(media);
            handler.sendMessage(message);
            // Download threads are recognised by a class name that starts with "MainActivity$".
            // The wait ends only after an "Exception:" log line has appeared and no such thread is
            // still alive, so the asserts see the final state.
            String downloader = MainActivity.class.getName() + "$";
            idleUntil(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.startsWith("Exception:"))
                    && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(downloader)));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // The failure is logged, not thrown. No crash is recorded, the old update stamp is kept so
        // the video will be fetched again, and the cached image is still shown.
        assertEquals(Collections.emptyList(), crashes);
        assertEquals("2018-04-01T09:00:00", Cookies.LastMediaUpdate.get(app));
        assertTrue(visible(activity, R.id.promotion_image));
    }

    @Test
    public void unchangedMediaUsesTheCacheAndAFailedImageShowsTheDefault() throws Exception {
        String missing = OffersStubService.start() + "missing.png";
        // The cookies hold the same update stamp the stub serves, so the media counts as unchanged
        // and the cached URL is used. That URL is missing, so the default image is shown while the
        // cookie keeps the missing URL.
        Cookies.CachedMediaType.set("image", app);
        Cookies.CachedMediaUrl.set(missing, app);
        Cookies.LastMediaUpdate.set("2018-04-01T09:00:00", app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.startsWith("handleMessage - Media:"))
                && visible(activity, R.id.image_default));
        assertEquals(missing, Cookies.CachedMediaUrl.get(app));
        assertFalse(visible(activity, R.id.promotion_image));
    }
}
