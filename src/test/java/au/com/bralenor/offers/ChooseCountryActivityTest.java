/*
 * Tests choosing a country on ChooseCountryActivity's two layouts. The first-run layout has
 * country buttons only, while the from-menu layout also has radio buttons. Choosing a new country
 * stores it, clears the saved store, delivery address and cached home media, shows a toast, opens
 * MainActivity with CLEAR_TOP, finishes the screen and refetches captions for that country.
 * Choosing the country that is already stored keeps the saved store.
 */
package au.com.bralenor.offers;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.application.IntentHelper;
import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.model.Address;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.model.results.GetNavigationGraphResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubservice.OffersStubService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Choosing the country, on the first-run and the from-menu layouts. */
public class ChooseCountryActivityTest extends AppTestBase {

    /**
     * The lambda writes into a one-element array because a lambda cannot assign a local variable.
     * The test idles until the callback has filled it.
     */
    private GetNavigationGraphResult graph() throws Exception {
        GetNavigationGraphResult[] graph = new GetNavigationGraphResult[1];
        new ServiceProxy().getNavigationGraph(result -> graph[0] = result);
        idleUntil(() -> graph[0] != null);
        return graph[0];
    }

    @Test
    public void changingTheCountryClearsTheStoreAndCaches() throws Exception {
        Cookies.DefaultStore.set(new Store(), app);
        Cookies.DeliveryAddress.set(new Address(), app);
        Cookies.CachedMediaType.set("image", app);
        Cookies.CachedMediaUrl.set("http://127.0.0.1/home.png", app);
        Cookies.LastMediaUpdate.set("2018-04-01T09:00:00", app);
        // Fills the caption cache before the screen opens. The later graph() call has to return
        // the caption expected after the switch, which shows the cache was dropped and fetched
        // again.
        graph();

        Activity activity = Robolectric.buildActivity(ChooseCountryActivity.class).setup().get();
        // A missing rbAus shows that the first-run layout is in use.
        assertNull(activity.findViewById(R.id.rbAus));
        activity.findViewById(R.id.bNewZealand).performClick();

        assertEquals("NZ", Cookies.Country.get(app));
        assertNull(Cookies.DefaultStore.get(app));
        assertNull(Cookies.DeliveryAddress.get(app));
        assertNull(Cookies.CachedMediaType.get(app));
        assertNull(Cookies.CachedMediaUrl.get(app));
        assertNull(Cookies.LastMediaUpdate.get(app));
        assertEquals("Your country selection has been saved", ShadowToast.getTextOfLatestToast());
        Intent intent = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
        assertEquals("Suburb or town", graph().getView("Address").getCaption("Suburb"));
        // Changing the country also posts UpdateUserDeviceInfo asynchronously, so the test idles
        // until the service has recorded that call.
        idleUntil(() -> OffersStubService.CALLS.stream().anyMatch(line -> line.startsWith("UpdateUserDeviceInfo")));
    }

    /**
     * Opens the screen with the fromMenu view extra, the same one the drawer passes.
     */
    private Activity fromMenu() {
        return Robolectric.buildActivity(ChooseCountryActivity.class,
                IntentHelper.getChooseCountryActivityIntent(app, "fromMenu")).setup().get();
    }

    @Test
    public void fromMenuRadioButtonsChooseAndAnUnchangedCountryKeepsTheStore() {
        Activity activity = fromMenu();
        // The radio button for the stored country starts checked; here that is AU, set by the base
        // class.
        assertTrue(((RadioButton) activity.findViewById(R.id.rbAus)).isChecked());
        activity.findViewById(R.id.rbNZ).performClick();
        assertEquals("NZ", Cookies.Country.get(app));
        // Clears the MainActivity start left by the first choice, so the flags checked later
        // belong to the second one.
        nextStartedActivity();

        // NZ is now stored and a store is saved. Choosing NZ again keeps the store, still shows
        // the toast, and opens MainActivity with exactly NO_HISTORY and SINGLE_TOP.
        Cookies.DefaultStore.set(new Store(), app);
        activity = fromMenu();
        assertTrue(((RadioButton) activity.findViewById(R.id.rbNZ)).isChecked());
        activity.findViewById(R.id.bNewZealand).performClick();
        assertNotNull(Cookies.DefaultStore.get(app));
        assertEquals("Your country selection has been saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP, nextStartedActivity().getFlags());
    }
}
