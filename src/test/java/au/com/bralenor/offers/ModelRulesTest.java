/*
 * Plain JUnit tests, without Robolectric, of pure helpers. They cover the rule for when the main
 * screen returns, word capitalisation, request key defaults, and lookups in Gson-parsed navigation
 * graph and service location results. Each expected value marks a boundary of those rules.
 */
package au.com.bralenor.offers;

import au.com.bralenor.offers.application.DateHelper;
import au.com.bralenor.offers.model.Request;
import au.com.bralenor.offers.model.RequestKey;
import au.com.bralenor.offers.model.View;
import au.com.bralenor.offers.model.results.GetNavigationGraphResult;
import au.com.bralenor.offers.model.results.ServiceLocationsResult;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** DateHelper, StringUtil, RequestKey, the navigation graph lookups and ServiceLocationsResult. */
public class ModelRulesTest {

    /**
     * Builds a local-time date in a fixed year and month with seconds set to zero. Milliseconds
     * keep whatever getInstance gave.
     */
    private static Date at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2018, Calendar.APRIL, day, hour, minute, 0);
        return calendar.getTime();
    }

    @Test
    public void mainScreenReturnsAfterTheNextSixAmAndFifteenIdleMinutes() {
        // After leaving before six and returning after it, the main screen shows when enough time
        // has passed: 5:40 to 6:01 is 21 minutes and shows, but 5:50 to 6:01 is 11 and does not.
        // On the same day after six it never shows, even 17 hours later, and a null last-use date
        // gives false.
        assertTrue(DateHelper.shouldShowMainScreen(at(1, 23, 50), at(2, 6, 5)));
        assertTrue(DateHelper.shouldShowMainScreen(at(1, 5, 40), at(1, 6, 1)));
        assertFalse(DateHelper.shouldShowMainScreen(at(1, 5, 50), at(1, 6, 1)));
        assertFalse(DateHelper.shouldShowMainScreen(at(1, 7, 0), at(1, 23, 59)));
        assertFalse(DateHelper.shouldShowMainScreen(null, at(2, 7, 0)));
    }

    @Test
    public void capitalizeStartsEachWordAndIsNullOrEmptyKeepsBlanks() {
        // Each word starts upper case and continues lower case. The apostrophe, hyphen, slash and
        // space each start a new word, so "o'NEIL" becomes "O'Neil". Only null and "" count as
        // empty; a single space does not.
        assertEquals("O'Neil-Smith/North Ryde", StringUtil.capitalize("o'NEIL-smith/NORTH RYDE"));
        assertTrue(StringUtil.isNullOrEmpty(null));
        assertTrue(StringUtil.isNullOrEmpty(""));
        assertFalse(StringUtil.isNullOrEmpty(" "));
    }

    @Test
    public void requestKeyDefaultsToAustraliaInEnglish() {
        // The key carries the given country, with culture en. A null or empty country falls back
        // to AU.
        JsonObject key = new Request("NZ").asJsonObject().getAsJsonObject("RequestKey");
        assertEquals("androidOffers", key.get("Application").getAsString());
        assertEquals("2.4", key.get("Version").getAsString());
        assertEquals("NZ", key.get("Country").getAsString());
        assertEquals("en", key.get("Culture").getAsString());
        assertEquals("AU", new RequestKey(null).Country);
        assertEquals("AU", new RequestKey("").Country);
    }

    @Test
    public void graphLookupsMatchExactCodesAndUnknownViewsGiveAPlaceholder() throws Exception {
        // Both views in this graph share the code Landing. getView returns the first, captions
        // match tags case-sensitively and take the first item with that tag, and a missing field
        // or item gives null. An unknown view yields a placeholder whose caption is the view code,
        // a space and the tag.
        GetNavigationGraphResult graph = new Gson().fromJson("{Views:["
                + "{ViewCode:'Landing',MediaItems:[{Tag:'Label',Text:'first'},{Tag:'Label',Text:'second'}],"
                + "Fields:[{FieldCode:'Suburb',MediaItems:[{Tag:'Hint',Text:'Suburb or town'}]}]},"
                + "{ViewCode:'Landing',MediaItems:[{Tag:'Label',Text:'other view'}],Fields:[]}]}", GetNavigationGraphResult.class);
        View landing = graph.getView("Landing");
        assertEquals("first", landing.getCaption("Label"));
        assertNull(landing.getCaption("label"));
        assertEquals("Suburb or town", landing.getField("Suburb").getMediaItem("Hint"));
        assertNull(landing.getField("Suburb").getMediaItem("Other"));
        assertNull(landing.getField("PostCode"));
        assertEquals("Menu About", graph.getView("Menu").getCaption("About"));
    }

    @Test
    public void serviceLocationsAreLookedUpByExactCode() {
        // Each getter returns the URL for one service code. With two Pricing entries the first
        // wins, giving "h" and not "later". Tracking is absent from the list and gives null.
        ServiceLocationsResult result = new Gson().fromJson("{ServiceLocations:["
                + "{ServiceCode:'StoreLocator',URL:'a'},{ServiceCode:'StoreListingAll',URL:'b'},"
                + "{ServiceCode:'HomescreenMedia',URL:'c'},{ServiceCode:'NavigationGraph',URL:'d'},"
                + "{ServiceCode:'StoreInfo',URL:'e'},{ServiceCode:'VoucherView',URL:'f'},"
                + "{ServiceCode:'CustomerService',URL:'g'},{ServiceCode:'Pricing',URL:'h'},"
                + "{ServiceCode:'Pricing',URL:'later'}]}", ServiceLocationsResult.class);
        assertEquals("abcdefgh", result.getStoreLocatorUrl() + result.getAllStoreLocatorUrl()
                + result.getHomescreenMediaUrl() + result.getNavigationGraphUrl() + result.getStoreInfoUrl()
                + result.getVoucherViewUrl() + result.getCustomerServiceUrl() + result.getPricingServiceUrl());
        assertNull(result.getTrackingUrl());
    }
}
