/*
 * Runs the app inside a Robolectric test to print what its landing screen shows. It starts the
 * test service, sets the SIM country, builds MainActivity and drives the main looper until the
 * local store label has text or 30 seconds pass. It then prints the resource name and text of each
 * visible landing view. It asserts nothing, so it passes even if the label is still empty.
 */
package au.com.bralenor.offers;

import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubservice.OffersStubService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here, against the stand-in service, and prints the landing
 * screen. Run it with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private static final int[] LANDING_VIEWS = {R.id.my_local_store_label, R.id.my_store_button,
            R.id.tvChangeMyStore, R.id.travelling_label, R.id.near_me_button};

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in service at " + OffersStubService.start());
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // The SIM country is set before the activity is built, so it is already in place when the
        // activity starts.
        shadowOf(telephony).setSimCountryIso("au");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView label = (TextView) activity.findViewById(R.id.my_local_store_label);
        long deadline = System.currentTimeMillis() + 30000;
        // The label only fills in after the service answers on the main looper. Each pass
        // therefore idles that looper and sleeps 10 ms so work on other threads can move on.
        while (label.getText().length() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        System.out.println("Landing screen of " + activity.getString(R.string.app_name) + ":");
        for (int id : LANDING_VIEWS) {
            TextView view = (TextView) activity.findViewById(id);
            // Only visible views are printed. Every listed id is cast to TextView, so adding an id
            // that is not a TextView would throw.
            if (view.getVisibility() == View.VISIBLE) {
                System.out.println("  " + activity.getResources().getResourceEntryName(id) + ": " + view.getText());
            }
        }
    }
}
