/*
 * Opens VoucherListActivity for a store against the stub and checks its two tabs, each a
 * WebViewFragment whose HTML is read back from the shadow web view. It also checks the commands a
 * page sends through its bridge. open waits until both tabs and both pages are loaded, send
 * selects a tab and calls that tab's bridge directly, and called searches the stub's recorded
 * calls for one call that contains all the given parts. The tests cover choosing the default
 * store, filling a missing service method, load failure, and the claim, show and call commands.
 */
package au.com.bralenor.offers.voucherlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import au.com.bralenor.offers.AppTestBase;
import au.com.bralenor.offers.InAppOLOActivity;
import au.com.bralenor.offers.R;
import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.application.IntentHelper;
import au.com.bralenor.offers.application.OffersApp;
import au.com.bralenor.offers.delivery.DeliveryAddressSearchActivity;
import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.model.Summary;
import au.com.bralenor.offers.model.results.GetNavigationGraphResult;
import au.com.bralenor.offers.model.results.GetStoreVouchersResult;
import au.com.bralenor.offers.vouchers.AddMissingSummaries;
import au.com.bralenor.offers.webinterface.JavaScriptInterface;
import au.com.bralenor.offers.webview.WebViewFragment;

import com.googlecode.totallylazy.Sequences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubservice.OffersStubService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A store's voucher list and the commands of its pages. */
public class VoucherListActivityTest extends AppTestBase {
    /**
     * Set by open, or directly in the failure test, and read by the helpers, so a screen must be
     * opened before page, webView or send run.
     */
    private VoucherListActivity activity;
    private TabLayout tabs;

    private static Store store(int number, String name) {
        Store store = new Store();
        store.StoreNo = number;
        store.StoreName = name;
        return store;
    }

    private void open(Store store, boolean fromNotification) throws Exception {
        Intent intent = IntentHelper.getVoucherListActivityIntent(app, store, fromNotification);
        activity = Robolectric.buildActivity(VoucherListActivity.class, intent).setup().get();
        tabs = (TabLayout) activity.findViewById(R.id.tabs);
        // Tests read or send to both pages, so both tabs and both pages' HTML must be ready first.
        idleUntil(() -> tabs.getTabCount() == 2 && page(0) != null && page(1) != null);
    }

    /** The HTML that the web view of the tab at index shows, or null before it is loaded. */
    private String page(int index) {
        WebView view = webView(index);
        // This stays null until loadDataWithBaseURL has been called on the view, which lets open's
        // wait poll it.
        return view == null || shadowOf(view).getLastLoadDataWithBaseURL() == null
                ? null : shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    private WebView webView(int index) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Each fragment is matched by its "index" argument, which ties its web view to a tab.
            if (fragment instanceof WebViewFragment && fragment.getArguments().getInt("index") == index) {
                return (WebView) fragment.getView();
            }
        }
        return null;
    }

    /** Selects the tab, then sends the command through the bridge of its page, as the page's script does. */
    private void send(int tab, String command, String argument) {
        tabs.getTabAt(tab).select();
        ((JavaScriptInterface) shadowOf(webView(tab)).getJavascriptInterface("AndroidJavascriptBridge")).send(command, argument);
    }

    private Intent started() throws Exception {
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return nextStartedActivity();
    }

    /**
     * Returns true only if a single recorded call contains every part; parts spread over different
     * calls do not count.
     */
    private static boolean called(String... parts) {
        for (String call : OffersStubService.CALLS) {
            boolean all = true;
            for (String part : parts) {
                all &= call.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsATabPerServiceMethodAndMakesTheStoreTheDefault() throws Exception {
        // A fixed ANDROID_ID lets the device-info call be matched by its DeviceId.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Opened from a notification, the store becomes the default and a toast says so; the
        // device info is updated with StoreNo 101, and NOTIFICATION_OPENED is tracked.
        open(store(101, "NORTH RYDE"), true);
        assertEquals("Delivery", tabs.getTabAt(0).getText());
        assertEquals("Pickup", tabs.getTabAt(1).getText());
        assertTrue(page(0).contains("Delivery offers") && page(0).contains("'ui.voucher.claim', '20002'"));
        assertTrue(page(1).contains("Pickup offers") && page(1).contains("'ui.voucher.claim', '10002'"));
        assertEquals("North Ryde is now your store", ShadowToast.getTextOfLatestToast());
        assertEquals(101, Cookies.DefaultStore.get(app).StoreNo);
        idleUntil(() -> called("UpdateUserDeviceInfo", "\"StoreNo\":101", "\"DeviceId\":\"device-1\""));
        idleUntil(() -> called("TrackEvent", "NOTIFICATION_OPENED", "\"StoreNo\":\"101\""));
    }

    @Test
    public void storeWithoutDeliveryGetsTheNoOffersTabAndLeavesTheDefaultStore() throws Exception {
        // When a default store is already set and the screen is not opened from a notification,
        // opening store 103 keeps the default, shows no toast and tracks no notification event.
        Cookies.DefaultStore.set(store(101, "NORTH RYDE"), app);
        open(store(103, "MELBOURNE CENTRAL"), false);
        assertEquals("Delivery", tabs.getTabAt(0).getText());
        // Store 103 has no delivery offers, so the Delivery tab still appears and shows the
        // no-offers text.
        assertTrue(page(0).contains("This store has no delivery offers right now."));
        assertTrue(page(1).contains("'ui.voucher.claim', '10001'"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(101, Cookies.DefaultStore.get(app).StoreNo);
        assertFalse(called("NOTIFICATION_OPENED", "\"StoreNo\":\"103\""));
    }

    @Test
    public void addMissingSummariesMatchesServiceMethodsIgnoringCase() throws Exception {
        GetNavigationGraphResult[] graph = new GetNavigationGraphResult[1];
        new ServiceProxy().getNavigationGraph(result -> graph[0] = result);
        idleUntil(() -> graph[0] != null);
        GetStoreVouchersResult vouchers = new GetStoreVouchersResult();
        vouchers.Summaries = new ArrayList<>();
        vouchers.Summaries.add(new Summary("pickup", "<p>offers</p>"));

        // "pickup" matches Pickup ignoring case, so only a Delivery summary with the no-offers
        // text is appended after it.
        Sequences.sequence("Delivery", "Pickup").forEach(new AddMissingSummaries(graph[0], vouchers));
        assertEquals(2, vouchers.Summaries.size());
        assertEquals("Delivery", vouchers.Summaries.get(1).ServiceMethod);
        assertTrue(vouchers.Summaries.get(1).Content.contains("no delivery offers"));
    }

    @Test
    public void failureOffersTryAgainOrCancelWhichClosesTheScreen() throws Exception {
        // Country XX makes the voucher load fail; the dialog offers Try again, and its negative
        // button finishes the screen.
        Cookies.Country.set("XX", app);
        activity = Robolectric.buildActivity(VoucherListActivity.class,
                IntentHelper.getVoucherListActivityIntent(app, store(101, "NORTH RYDE"), false)).setup().get();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Try again", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> activity.isFinishing());
    }

    @Test
    public void claimsOpenTheOrderPageOnPickupAndTheAddressSearchOnDelivery() throws Exception {
        // Both claim tests set this flag before opening; with it set, a pickup claim opens
        // InAppOLOActivity.
        OffersApp.isChromeCustomTabSupported = true;
        open(store(101, "NORTH RYDE"), false);
        // A pickup claim on tab 1 builds the order URL with the code, Pickup and store 101, and it
        // tracks ORDER_NOW.
        send(1, "ui.voucher.claim", "10001");
        Intent order = started();
        assertEquals(InAppOLOActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(OffersStubService.start() + "estore/au/delivery?vc=10001&servicemethod=Pickup&storepulseid=101"
                + "&utm_source=offersapp&utm_campaign=androidOffers&utm_medium=referral&utm_content=10001"
                + "&utm_term=NORTHRYDE-Pickup", order.getStringExtra("InAppOLOUrl"));
        idleUntil(() -> called("TrackEvent", "ORDER_NOW", "\"VoucherCode\":\"10001\"", "\"ServiceMethod\":\"Pickup\""));

        // The encrypted argument is split at ';' into the plain code 20001 and the encrypted code,
        // and a delivery claim opens the address search with both codes and the store.
        send(0, "ui.voucher.claim.encrypted", "20001;Zx9");
        Intent search = started();
        assertEquals(DeliveryAddressSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("20001", search.getStringExtra("VoucherCode"));
        assertEquals("Zx9", search.getStringExtra("EncryptedVoucherCode"));
        assertEquals(101, ((Store) search.getSerializableExtra("Store")).StoreNo);
    }

    @Test
    public void pickupClaimPrefersTheEncryptedCodeUntilAPlainClaim() throws Exception {
        OffersApp.isChromeCustomTabSupported = true;
        open(store(101, "NORTH RYDE"), false);
        // The encrypted part goes into vc and utm_content, while tracking uses the plain code
        // 10002.
        send(1, "ui.voucher.claim.encrypted", "10002;Zx9");
        assertTrue(started().getStringExtra("InAppOLOUrl").contains("?vc=Zx9&servicemethod=Pickup&storepulseid=101&"
                + "utm_source=offersapp&utm_campaign=androidOffers&utm_medium=referral&utm_content=Zx9&"));
        // A later plain claim uses its own code again.
        send(1, "ui.voucher.claim", "10001");
        assertTrue(started().getStringExtra("InAppOLOUrl").contains("?vc=10001&"));
        idleUntil(() -> called("TrackEvent", "ORDER_NOW", "\"VoucherCode\":\"10002\""));
    }

    @Test
    public void showIsTrackedAndCallOffersTheDialler() throws Exception {
        open(store(101, "NORTH RYDE"), false);
        // ui.voucher.show logs a Voucher Open entry under the Tracker tag with the code and
        // Pickup.
        send(1, "ui.voucher.show", "10002");
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("Voucher Open")
                && log.msg.contains("10002") && log.msg.contains("Pickup")));

        // The argument is JSON with telephone and message, and confirming dials tel: followed by
        // the number.
        send(1, "ui.voucher.call", "{\"telephone\":\"0298765432\",\"message\":\"Call the store?\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Call the store?", shadowOf(dialog).getMessage().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0298765432", dial.getDataString());

        // An argument that is not JSON is ignored, so the latest dialog is still the earlier one.
        send(1, "ui.voucher.call", "not json");
        assertEquals("a malformed call shows nothing", dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
