/*
 * Robolectric tests that open VoucherActivity with a store and a service method, let setup() run
 * its lifecycle, and wait for the pager fragment and the back fragment before acting. Commands
 * reach the activity the way page scripts send them: through the JavaScriptInterface registered on
 * a voucher's WebView. Results are read from started intents, dialogs, toasts and the call strings
 * that OffersStubService records. The helpers share the controller and activity fields, so open
 * must run before any other helper.
 */
package au.com.bralenor.offers.vouchers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import au.com.bralenor.offers.AllergenInfoWebActivity;
import au.com.bralenor.offers.AppTestBase;
import au.com.bralenor.offers.R;
import au.com.bralenor.offers.application.FragmentHelper;
import au.com.bralenor.offers.application.IntentHelper;
import au.com.bralenor.offers.delivery.DeliveryAddressSearchActivity;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.voucherlist.VoucherListActivity;
import au.com.bralenor.offers.webinterface.JavaScriptInterface;
import au.com.bralenor.offers.webview.WebViewFragment;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubservice.OffersStubService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voucher details opened from a notification, the commands of its pages, and its fragments kept once. */
public class VoucherActivityTest extends AppTestBase {
    /**
     * Kept so a test can pause, resume or recreate the same activity; after recreate, activity
     * must be read again from it.
     */
    private ActivityController<VoucherActivity> controller;
    private VoucherActivity activity;

    /**
     * setup() takes the activity through create, start and resume. The result is also stored in
     * activity, which the other helpers read.
     */
    private VoucherActivity open(int storeNo, String code, String serviceMethod) {
        Store store = new Store();
        store.StoreNo = storeNo;
        store.StoreName = "NORTH RYDE";
        Intent intent = IntentHelper.getVoucherActivityIntent(app, code, store, serviceMethod, true);
        controller = Robolectric.buildActivity(VoucherActivity.class, intent).setup();
        return activity = controller.get();
    }

    /**
     * Null until the pager fragment has been added under its simple class name as tag.
     */
    private Fragment pagerFragment() {
        return activity.getSupportFragmentManager().findFragmentByTag(VoucherPagerFragment.class.getSimpleName());
    }

    /** Sends the command through the bridge of the voucher page that shows the code, as its script does. */
    private void send(String code, String command, String argument) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The code is matched inside single quotes, so a code of 1000 would not match a page
            // holding '10002'. The first matching page wins.
            if (fragment instanceof WebViewFragment && fragment.getArguments().getString("html").contains("'" + code + "'")) {
                // The fragment's root view is the WebView whose bridge the page's script would
                // call.
                WebView page = (WebView) fragment.getView();
                ((JavaScriptInterface) shadowOf(page).getJavascriptInterface("AndroidJavascriptBridge")).send(command, argument);
                return;
            }
        }
        // Fails the test here instead of letting the command reach no page.
        throw new AssertionError("no page for " + code);
    }

    private Intent started() throws Exception {
        // peekNextStartedActivity only looks, so waiting does not use up the intent that is
        // returned below.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return nextStartedActivity();
    }

    private static void finishFlip() {
        // Moves the main looper's clock one second on, so delayed steps of the flip run. A flip
        // that takes longer would still be under way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void opensAtTheVoucherFlipsAndClaims() throws Exception {
        open(101, "10002", "Pickup");
        idleUntil(() -> pagerFragment() != null && pagerFragment().getView() != null);
        ViewPager pager = activity.getViewPager();
        assertEquals("only the Pickup vouchers", 2, pager.getAdapter().getCount());
        // The opened voucher 10002 is the second of the two Pickup vouchers, so the pager starts
        // at index 1.
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(pagerFragment().getView().findViewById(R.id.indicator));
        idleUntil(() -> FragmentHelper.getBackFragment(activity.getSupportFragmentManager()) != null);
        // The opening is reported to the service as a JSON body that carries both the code and the
        // service method.
        idleUntil(() -> OffersStubService.CALLS.stream().anyMatch(call -> call.contains("NOTIFICATION_OPENED")
                && call.contains("\"VoucherCode\":\"10002\"") && call.contains("\"ServiceMethod\":\"Pickup\"")));

        send("10002", "ui.voucher.flip", "");
        finishFlip();
        assertTrue(pagerFragment().isHidden());
        View back = FragmentHelper.getBackFragment(activity.getSupportFragmentManager()).getView();
        assertEquals(View.VISIBLE, back.getVisibility());
        assertTrue(shadowOf((WebView) back).getLastLoadDataWithBaseURL().data.contains("Premium pizzas cost $3 more"));
        // Back while the disclaimer shows flips to the front instead of finishing, as the
        // isFinishing check below confirms.
        activity.onBackPressed();
        finishFlip();
        assertFalse(pagerFragment().isHidden());
        // The back view is left INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertFalse(activity.isFinishing());

        send("10002", "ui.voucher.claim", "10002");
        Intent order = started();
        assertEquals(Intent.ACTION_VIEW, order.getAction());
        // Pickup claims open the order page in a browser. The store number 101 is sent as
        // storepulseid.
        assertEquals(OffersStubService.start() + "estore/au/order?vc=10002&servicemethod=Pickup&storepulseid=101", order.getDataString());
        idleUntil(() -> OffersStubService.CALLS.stream().anyMatch(call -> call.contains("ORDER_NOW")
                && call.contains("\"VoucherCode\":\"10002\"")));

        String allergens = OffersStubService.start() + "pages/au/allergens.html";
        // The argument is JSON with the target in href, and it leads to AllergenInfoWebActivity
        // rather than a browser.
        send("10002", "ui.link.open", "{\"href\":\"" + allergens + "\"}");
        Intent link = started();
        assertEquals(AllergenInfoWebActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(allergens, link.getStringExtra("Link"));
    }

    @Test
    public void swipingMovesTheDisclaimerAndDeliveryClaimOpensTheAddressSearch() throws Exception {
        open(101, "20001", "Delivery");
        idleUntil(() -> pagerFragment() != null && pagerFragment().getView() != null
                && FragmentHelper.getBackFragment(activity.getSupportFragmentManager()) != null);
        ViewPager pager = activity.getViewPager();
        ((CirclePageIndicator) pagerFragment().getView().findViewById(R.id.indicator)).setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("20002", activity.getVoucherCode());
        assertTrue(FragmentHelper.getBackFragment(activity.getSupportFragmentManager()).getContent().contains("Members' offer"));

        send("20002", "ui.voucher.claim", "20002");
        Intent search = started();
        // For Delivery, a claim asks for an address first and passes the voucher code along as an
        // extra.
        assertEquals(DeliveryAddressSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("20002", search.getStringExtra("VoucherCode"));
    }

    private static long count(FragmentManager manager, Class<?> type) {
        // type::isInstance also counts subclasses of type.
        return manager.getFragments().stream().filter(type::isInstance).count();
    }

    @Test
    public void resumingOrRecreatingKeepsOneContainerPagerAndDisclaimer() throws Exception {
        open(101, "10002", "Pickup");
        idleUntil(() -> pagerFragment() != null && FragmentHelper.getBackFragment(activity.getSupportFragmentManager()) != null);
        // Resuming must not add a second page to the container.
        controller.pause().resume();
        idleUntil(() -> true);
        assertEquals(1, count(activity.getFragmentContainerManager(), WebViewFragment.class));

        // Taken before recreating, so the wait below can tell the recreated activity's dialog from
        // this one.
        AlertDialog firstWait = ShadowAlertDialog.getLatestAlertDialog();
        activity = controller.recreate().get();
        // Waits until a new dialog has appeared and is no longer showing.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != firstWait && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, count(activity.getSupportFragmentManager(), FragmentContainer.class));
        assertEquals(1, count(activity.getSupportFragmentManager(), VoucherPagerFragment.class));
        assertEquals(1, count(activity.getFragmentContainerManager(), WebViewFragment.class));
        // The recreated activity keeps one of each fragment and comes back at voucher index 1.
        assertEquals(1, activity.getViewPager().getCurrentItem());
    }

    @Test
    public void unknownVoucherLeadsBackToTheListAndNoVouchersShowsAToast() throws Exception {
        // Code 99999 is not among the store's vouchers, so the activity shows a dialog.
        open(101, "99999", "Pickup");
        // The wait message is an AlertDialog too (a ProgressDialog), shown before the vouchers come.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Offer not found", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent list = started();
        assertEquals(VoucherListActivity.class.getName(), list.getComponent().getClassName());
        // The list is opened for the same store, and the voucher activity finishes.
        assertEquals(101, ((Store) list.getSerializableExtra("Store")).StoreNo);
        assertTrue(activity.isFinishing());

        // A fresh open replaces controller and activity. Store 104 yields the "No vouchers
        // received." toast.
        open(104, "10001", "Pickup");
        idleUntil(() -> "No vouchers received.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
