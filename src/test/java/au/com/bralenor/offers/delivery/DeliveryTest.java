/*
 * Drives the delivery screens under Robolectric against OffersStubService. openSearch fills the
 * search form, submit presses it, and started waits for the next launched screen and checks its
 * class. The tests follow the chain from search to results to store check, and from there to the
 * fallback or the in-app order page. Along the way they assert dialog texts, the extras each
 * intent carries, the order URL built from store, voucher and address, and the tracking call the
 * stub records.
 */
package au.com.bralenor.offers.delivery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import au.com.bralenor.offers.AppTestBase;
import au.com.bralenor.offers.InAppOLOActivity;
import au.com.bralenor.offers.R;
import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.application.IntentHelper;
import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.model.Address;
import au.com.bralenor.offers.model.Customer;
import au.com.bralenor.offers.model.Field;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.model.results.ServiceLocationsResult;
import au.com.bralenor.offers.validation.TextFieldValidator;
import au.com.bralenor.offers.voucherlist.VoucherListActivity;
import au.com.bralenor.offers.widget.TextField;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Collections;

import stubservice.OffersStubService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Delivery address search, results and store check, fallback; the rules they rest on. */
public class DeliveryTest extends AppTestBase {
    /**
     * The screens open for NORTH_RYDE, while the store-check tests expect the stub to answer
     * Parramatta addresses with PARRAMATTA, which is what makes a fallback happen.
     */
    private static final Store NORTH_RYDE = store(101, "NORTH RYDE");
    private static final Store PARRAMATTA = store(102, "PARRAMATTA");
    /**
     * Referral parameters that each expected order URL in this class carries between the address
     * part and the utm_content and utm_term pair.
     */
    private static final String UTM = "&utm_source=offersapp&utm_campaign=androidOffers&utm_medium=referral";
    /**
     * Base address returned by OffersStubService.start(); the expected order URLs begin with it.
     */
    private String base;

    /** The landing screen has loaded the navigation graph before any delivery screen opens. */
    @Before
    public void loadGraph() throws Exception {
        base = OffersStubService.start();
        // A one-element array lets the lambda record completion, because locals captured by a
        // lambda must be effectively final.
        boolean[] loaded = {false};
        new ServiceProxy().getNavigationGraph(result -> loaded[0] = true);
        idleUntil(() -> loaded[0]);
    }

    private static Store store(int number, String name) {
        Store store = new Store();
        store.StoreNo = number;
        store.StoreName = name;
        return store;
    }

    private static Address address(String unit, String number, String street, String suburb, String state, String postcode) {
        Address address = new Address();
        address.UnitNo = unit;
        address.StreetNo = number;
        address.StreetName = street;
        address.Suburb = suburb;
        address.State = state;
        address.PostalCode = postcode;
        return address;
    }

    /**
     * Opens the search screen for NORTH_RYDE with the codes 20001 and X20001. It then types the
     * given values into the form's children in order; passing fewer values leaves the later fields
     * as the screen built them.
     */
    private DeliveryAddressSearchActivity openSearch(String... typed) {
        DeliveryAddressSearchActivity activity = Robolectric.buildActivity(DeliveryAddressSearchActivity.class,
                IntentHelper.getDeliveryAddressSearchActivityIntent(app, NORTH_RYDE, "20001", "X20001")).setup().get();
        LinearLayout form = (LinearLayout) activity.findViewById(R.id.form_container);
        // Each child is cast to TextField and filled by position: unit, street number, street
        // name, suburb, postcode, matching the hint order asserted in the first test.
        for (int i = 0; i < typed.length; i++) {
            ((TextField) form.getChildAt(i)).setText(typed[i]);
        }
        return activity;
    }

    private void submit(DeliveryAddressSearchActivity activity) {
        activity.findViewById(R.id.submit_delivery_address_search).performClick();
    }

    /**
     * Waits until an activity start is queued, then takes it with nextStartedActivity and fails
     * unless it targets the given screen class.
     */
    private Intent started(Class<?> screen) throws Exception {
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = nextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Returns the first call the stub recorded, after waiting for there to be one; callers expect
     * it to be the tracking event of the order.
     */
    private String lastTrackEvent() throws Exception {
        idleUntil(() -> !OffersStubService.CALLS.isEmpty());
        return OffersStubService.CALLS.get(0);
    }

    /**
     * Reads the newest alert dialog, so dialogs shown earlier in the same test are ignored.
     */
    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void searchValidatesTheFieldsThenListsTheMatches() throws Exception {
        DeliveryAddressSearchActivity activity = openSearch();
        LinearLayout form = (LinearLayout) activity.findViewById(R.id.form_container);
        StringBuilder hints = new StringBuilder();
        for (int i = 0; i < form.getChildCount(); i++) {
            hints.append(((TextField) form.getChildAt(i)).getHint()).append('|');
        }
        // The hint order proves the children sit in the order that openSearch types into them.
        assertEquals("Unit (optional)|Street number|Street name|Suburb|Postcode|", hints.toString());

        // Submitting the empty form shows one dialog that joins each failing field's message with
        // newlines; the optional unit adds no message.
        submit(activity);
        assertEquals("Please enter the street number.\nPlease enter the street name.\n"
                + "The suburb needs at least 2 characters.\nPlease enter the postcode.", dialogMessage());
        // A failed validation must not store a Customer cookie.
        assertNull(Cookies.Customer.get(app));

        activity = openSearch("3", "30", "George St", "Parramatta", "2150");
        // deliveryAddressSearchString is private, so it is reached by reflection; it joins the
        // typed parts with single spaces, as in "3 30 George St Parramatta 2150".
        Method searchString = DeliveryAddressSearchActivity.class.getDeclaredMethod("deliveryAddressSearchString");
        searchString.setAccessible(true);
        assertEquals("3 30 George St Parramatta 2150", searchString.invoke(activity));
        submit(activity);
        Intent results = started(DeliveryAddressResultsActivity.class);
        // A valid search stores the customer before the results open, and the results intent
        // carries the unit number and the matched addresses as JSON.
        assertTrue(Cookies.Customer.isSet(app));
        assertEquals("3", results.getStringExtra("UnitNumber"));
        assertTrue(results.getStringExtra("DeliveryAddressResults").contains("\"StreetName\":\"George St\""));
    }

    @Test
    public void unchangedSavedAddressGoesStraightToTheStoreCheckAndOrders() throws Exception {
        // The saved address has an empty unit, so no customer.UnitNo appears in the URL. Nothing
        // is typed over it, so submit skips the results screen and opens the order page. Spaces
        // become + in the address, and the store name drops its space in the term, so NORTH RYDE
        // gives NORTHRYDE-Delivery.
        Cookies.DeliveryAddress.set(address("", "5", "Epping Rd", "North Ryde", "NSW", "2113"), app);
        submit(openSearch());
        Intent order = started(InAppOLOActivity.class);
        assertEquals(base + "estore/au/delivery?vc=X20001&servicemethod=Delivery&storepulseid=101&customer.StreetNo=5"
                + "&customer.Street=Epping+Rd&customer.Suburb=North+Ryde&customer.State=NSW&customer.PostCode=2113"
                + UTM + "&utm_content=X20001&utm_term=NORTHRYDE-Delivery", order.getStringExtra("InAppOLOUrl"));
        String event = lastTrackEvent();
        // The tracking event carries the plain code 20001, even though the URL uses X20001.
        assertTrue(event, event.contains("\"EventType\":\"ORDER_NOW\"") && event.contains("\"VoucherCode\":\"20001\""));
    }

    @Test
    public void searchWithoutMatchOrWithFailureStaysOnTheScreen() throws Exception {
        // No store serves Bondi 2026 in the stub, so the screen stays open and shows the no-store
        // dialog.
        submit(openSearch("", "1", "Nowhere St", "Bondi", "2026"));
        idleUntil(() -> dialogMessage().equals("We could not find a store that delivers to that address."));

        // Points the StoreLocator service at a local port that is not expected to answer, so the
        // next search fails and shows the generic error with a Cancel button.
        ServiceProxy.setCachedElement(new Gson().fromJson(
                "{ServiceLocations:[{ServiceCode:'StoreLocator',URL:'http://127.0.0.1:1'}]}", ServiceLocationsResult.class));
        submit(openSearch("", "30", "George St", "Parramatta", "2150"));
        idleUntil(() -> dialogMessage().equals(app.getString(R.string.error_message_generic)));
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cancel", failure.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // Clearing the cache before pressing the positive button restores the stub's service
        // locations, so the retry succeeds and opens the results.
        ServiceProxy.clearCache();
        failure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(DeliveryAddressResultsActivity.class);
    }

    /**
     * Opens the results screen with one match and unit "3" passed separately, checks the row's
     * first line, then taps the row to start the store check.
     */
    private DeliveryAddressResultsActivity pick(Address address, String voucherCode) {
        DeliveryAddressSearchResult result = new DeliveryAddressSearchResult();
        result.Address = address;
        DeliveryAddressResultsActivity activity = Robolectric.buildActivity(DeliveryAddressResultsActivity.class,
                IntentHelper.getDeliveryAddressResultsActivityIntent(app, new Customer(), Collections.singletonList(result),
                        NORTH_RYDE, voucherCode, "", "", "3")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.delivery_address_results);
        View row = list.getAdapter().getView(0, null, list);
        // The picked address has a null unit, so the first line is only the street number and
        // name.
        assertEquals("30 George St", ((TextView) row.findViewById(R.id.delivery_address_search_result_line1)).getText().toString());
        list.performItemClick(row, 0, 0);
        return activity;
    }

    @Test
    public void pickingAnAddressOfAnotherStoreOpensTheFallback() throws Exception {
        // The stub's delivering store for this Parramatta address is PARRAMATTA, not NORTH_RYDE,
        // and it has voucher 20001, so the fallback opens with AcceptsVoucher true. Its Address
        // has UnitNo "3" although the picked address had none, so the separately passed unit is
        // carried onto it.
        pick(address(null, "30", "George St", "Parramatta", "NSW", "2150"), "20001");
        Intent fallback = started(DeliveryAddressFallbackActivity.class);
        assertTrue(fallback.getBooleanExtra("AcceptsVoucher", false));
        assertEquals(PARRAMATTA, fallback.getSerializableExtra("DeliveryStore"));
        assertEquals("3", ((Address) fallback.getSerializableExtra("Address")).UnitNo);
    }

    @Test
    public void storeCheckOfAVoucherTheStoreLacksOrOfAnAddressNoStoreServes() throws Exception {
        pick(address(null, "30", "George St", "Parramatta", "NSW", "2150"), "20002");
        // The default of true makes sure a false result comes from a real extra: the delivering
        // store lacks voucher 20002.
        assertFalse(started(DeliveryAddressFallbackActivity.class).getBooleanExtra("AcceptsVoucher", true));

        // For an address no store serves, the screen shows a toast and starts no next screen.
        pick(address(null, "30", "George St", "Bondi", "NSW", "2026"), "20001");
        idleUntil(() -> "We could not find a store that delivers to that address.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Builds a fallback where NORTH_RYDE was chosen but PARRAMATTA delivers to the Parramatta
     * address; accepts decides whether the delivering store has the voucher.
     */
    private DeliveryAddressFallbackActivity openFallback(boolean accepts) {
        return Robolectric.buildActivity(DeliveryAddressFallbackActivity.class,
                IntentHelper.getDeliveryAddressFallbackActivityIntent(app, new Customer(),
                        address("3", "30", "George St", "Parramatta", "NSW", "2150"), NORTH_RYDE, PARRAMATTA,
                        "20001", "X20001", "", accepts)).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void fallbackOrdersAtTheDeliveryStoreOrShowsItsOffers() throws Exception {
        // Store names appear in title case, so NORTH RYDE reads as North Ryde. Ordering builds the
        // URL for store 102, including UnitNo 3, and tracks ORDER_NOW with store 102 and plain
        // code 20001.
        DeliveryAddressFallbackActivity activity = openFallback(true);
        assertEquals("North Ryde does not deliver to this address. Parramatta does, and it accepts this offer.",
                text(activity, R.id.tv_fallback_message));
        Button order = (Button) activity.findViewById(R.id.b_fallback_order);
        assertEquals("Order from Parramatta", order.getText().toString());
        order.performClick();
        assertEquals(base + "estore/au/delivery?vc=X20001&servicemethod=Delivery&storepulseid=102&customer.UnitNo=3"
                + "&customer.StreetNo=30&customer.Street=George+St&customer.Suburb=Parramatta&customer.State=NSW"
                + "&customer.PostCode=2150" + UTM + "&utm_content=X20001&utm_term=PARRAMATTA-Delivery",
                started(InAppOLOActivity.class).getStringExtra("InAppOLOUrl"));
        String event = lastTrackEvent();
        assertTrue(event, event.contains("\"ORDER_NOW\"") && event.contains("\"StoreNo\":\"102\"")
                && event.contains("\"VoucherCode\":\"20001\""));

        // Viewing the offers opens the voucher list for the delivering store and finishes the
        // fallback screen.
        activity.findViewById(R.id.b_fallback_view_vouchers).performClick();
        Intent vouchers = started(VoucherListActivity.class);
        assertEquals(PARRAMATTA, vouchers.getSerializableExtra("Store"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fallbackOfAVoucherTheStoreLacksHasNoOrderButton() {
        // When the delivering store lacks the voucher, the order button is gone and the offers
        // button is the only way forward.
        DeliveryAddressFallbackActivity activity = openFallback(false);
        assertEquals("North Ryde does not deliver to this address. Parramatta does, but it does not have this offer.",
                text(activity, R.id.tv_fallback_message));
        assertEquals(View.GONE, activity.findViewById(R.id.b_fallback_order).getVisibility());
        assertEquals("See the offers of Parramatta", text(activity, R.id.b_fallback_view_vouchers));
    }

    @Test
    public void validatorChecksLengthsThenMandatoryThenPattern() {
        Gson gson = new Gson();
        TextFieldValidator number = new TextFieldValidator(gson.fromJson("{MaxLength:3,MinLength:2,RegularExpression:'[0-9]+',"
                + "MediaItems:[{Tag:MaxLength,Text:max},{Tag:MinLength,Text:min},{Tag:RegularExpression,Text:pattern}]}", Field.class));
        assertEquals("max", number.validate("1234"));
        assertEquals("min", number.validate("1"));
        assertEquals("pattern", number.validate("1a"));
        assertNull(number.validate("123"));
        // An empty value fails a mandatory field, but a non-mandatory field or a null Field
        // accepts it.
        TextFieldValidator mandatory = new TextFieldValidator(gson.fromJson(
                "{IsMandatory:true,MediaItems:[{Tag:IsMandatory,Text:mandatory}]}", Field.class));
        assertEquals("mandatory", mandatory.validate(""));
        assertNull(mandatory.validate("x"));
        assertNull(new TextFieldValidator(gson.fromJson("{IsMandatory:false,MediaItems:[]}", Field.class)).validate(""));
        assertNull(new TextFieldValidator(null).validate(""));
    }

    @Test
    public void addressFormatsLeaveOutMissingParts() {
        assertEquals("3/30 George St", address("3", "30", "George St", "Parramatta", "NSW", "2150").unitStreetNumberAndName());
        assertEquals("Parramatta NSW 2150", address("3", "30", "George St", "Parramatta", "NSW", "2150").suburbStateAndPostCode());
        assertEquals("Ryde 2112", address(null, "17", "Smith St", "Ryde", null, "2112").suburbStateAndPostCode());
        assertEquals("Ryde NSW", address(null, "17", "Smith St", "Ryde", "NSW", null).suburbStateAndPostCode());
    }
}
