/*
 * Checks the text that each screen's share action puts into its ACTION_SEND intent. share presses
 * the menu item, takes started activities until a chooser appears, and unwraps the send intent
 * inside it. The landing and voucher list screens share fixed texts. The voucher details share the
 * title and code of the voucher on screen, or a text without them on the second page.
 */
package au.com.bralenor.offers.sharing;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import au.com.bralenor.offers.AppTestBase;
import au.com.bralenor.offers.MainActivity;
import au.com.bralenor.offers.R;
import au.com.bralenor.offers.application.IntentHelper;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.voucherlist.VoucherListActivity;
import au.com.bralenor.offers.vouchers.VoucherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The share action of the landing screen, the voucher list and the voucher details. */
public class SharingTest extends AppTestBase {

    private static Store northRyde() {
        Store store = new Store();
        store.StoreNo = 101;
        store.StoreName = "NORTH RYDE";
        return store;
    }

    /** Taps the share action, then returns the text of the share that the chooser offers. */
    private String share(Activity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent[] chooser = new Intent[1];
        // Activities started before the chooser are taken and skipped; the array lets the lambda
        // keep the chooser.
        idleUntil(() -> {
            Intent next = nextStartedActivity();
            if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
                chooser[0] = next;
            }
            return chooser[0] != null;
        });
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void landingAndVoucherListShareTheirText() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> true);
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share));
        assertEquals("Get the pizza offers of Australia on your phone.", share(main));

        VoucherListActivity list = Robolectric.buildActivity(VoucherListActivity.class,
                IntentHelper.getVoucherListActivityIntent(app, northRyde(), false)).setup().get();
        assertEquals("Have a look at the pizza offers of my store.", share(list));
    }

    @Test
    public void voucherDetailsShareTheShownVoucherUnlessRestricted() throws Exception {
        VoucherActivity activity = Robolectric.buildActivity(VoucherActivity.class,
                IntentHelper.getVoucherActivityIntent(app, "20001", northRyde(), "Delivery", true)).setup().get();
        // The share text follows the pager's current page, so the pager must exist before sharing.
        idleUntil(() -> activity.findViewById(R.id.voucherPager) != null);
        assertEquals("Have a look at this pizza offer: Free delivery on orders over $30, voucher code 20001.", share(activity));

        ((ViewPager) activity.findViewById(R.id.voucherPager)).setCurrentItem(1);
        // On the second voucher, the share text has no title or code.
        assertEquals("Have a look at this pizza offer.", share(activity));
    }
}
