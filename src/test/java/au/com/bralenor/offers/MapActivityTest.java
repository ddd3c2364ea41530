/*
 * Tests the store map and the store search in MapActivity against the stub's listing of four
 * stores. openMap starts the screen, answers any location permission request with a denial, drops
 * activities started during setup and waits for the markers. Tests then work through the shared
 * activity and map fields. Taps are simulated through the map's listeners or the search result
 * list.
 */
package au.com.bralenor.offers;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.voucherlist.VoucherListActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stores' map and the store search. */
public class MapActivityTest extends AppTestBase {
    /**
     * Set by openMap or directly by a test. awaitMarkers reads it to find the map fragment.
     */
    private MapActivity activity;
    /**
     * Filled by the getMapAsync callback and null until the map is ready.
     */
    private GoogleMap map;

    /** Starts the map screen, answers (and forgets) the permission request when one is made, and waits for the markers. */
    private void openMap() throws Exception {
        activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        // A request is pending only when the permission was not yet granted. It is answered with a
        // denial under request code 200, the code the first test asserts, so the screen goes on
        // without a location.
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    new int[]{PackageManager.PERMISSION_DENIED});
        }
        // Without this, nextStartedActivity in a test could return an activity started during
        // setup.
        shadowOf(app).clearNextStartedActivities();
        awaitMarkers();
    }

    /** Waits for the map and the marker of each of the listing's four stores. */
    private void awaitMarkers() throws Exception {
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(m -> map = m);
        // Four markers means the whole listing is on the map, including the hidden store at 0,0.
        idleUntil(() -> map != null && map.getMarkers().size() == 4);
    }

    @Test
    public void showsStoresAndOpensTheTappedStoresVouchers() throws Exception {
        openMap();
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        Marker parramatta = map.getMarkers().get(1);
        assertEquals("PARRAMATTA", parramatta.getTitle());
        assertTrue(parramatta.isVisible());
        // The fourth store's coordinates are 0,0; it gets a marker, but that marker is not
        // visible.
        assertFalse("the store at 0,0 is hidden", map.getMarkers().get(3).isVisible());
        // With no user location the camera shows the whole country at zoom 4. Only the latitude is
        // compared, to within 1e-6.
        assertEquals(new LatLng(-23.6835, 133.8797).latitude, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(4f, map.getCameraPosition().zoom, 0);

        // The info window shows the store name in title case and a See offers caption.
        View info = map.getInfoWindowAdapter().getInfoContents(parramatta);
        assertEquals("Parramatta", ((TextView) info.findViewById(R.id.ic_store_name)).getText().toString());
        assertEquals("See offers", ((TextView) info.findViewById(R.id.ic_select)).getText().toString());

        map.getOnInfoWindowClickListener().onInfoWindowClick(parramatta);
        // Idling on a condition that is already true lets the main looper run the start posted by
        // the click, so it gets recorded.
        idleUntil(() -> true);
        Intent intent = nextStartedActivity();
        assertEquals(VoucherListActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped marker is the listing's second store, number 102.
        assertEquals(102, ((Store) intent.getSerializableExtra("Store")).StoreNo);
    }

    @Test
    public void framesTheStoreClosestToTheUser() throws Exception {
        // With permission granted and a GPS fix near the second store, the camera centres on that
        // store's coordinates. Only that store's info window opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.83);
        here.setLongitude(151.01);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(here);

        openMap();
        // Once the permission is granted no request is made, so openMap skips the denial.
        assertNull("no request once granted", shadowOf(activity).getLastRequestedPermission());
        assertTrue(map.isMyLocationEnabled());
        Marker parramatta = map.getMarkers().get(1);
        assertEquals(-33.8150, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(151.0036, map.getCameraPosition().target.longitude, 1e-6);
        assertTrue(parramatta.isInfoWindowShown());
        assertFalse(map.getMarkers().get(0).isInfoWindowShown());
    }

    @Test
    public void malformedListingOffersTryAgainWhichReloads() throws Exception {
        // A cached HTML page instead of a listing makes the load fail with a Try again and Cancel
        // dialog. The empty arrays answer the permission request without granting anything.
        ServiceProxy.setCachedElement("<html>not a listing</html>");
        activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        activity.onRequestPermissionsResult(200, new String[0], new int[0]);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Try again", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Clearing the cache before Try again lets the reload fetch the real listing, so all four
        // markers appear.
        ServiceProxy.clearCache();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitMarkers();
    }

    @Test
    public void searchListsStoresAndOpensTheChosenOne() throws Exception {
        openMap();
        SearchView search = searchView();
        // Submitting "ryde" matches only North Ryde, shown in title case.
        search.setQuery("ryde", true);
        ListView results = (ListView) activity.findViewById(R.id.search_results);
        idleUntil(() -> results.getVisibility() == View.VISIBLE);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("North Ryde", results.getAdapter().getItem(0).toString());

        // Choosing the row hides the list and zooms to 13 on the store. It also opens the info
        // window of the first marker, North Ryde, and starts the voucher list for store 101.
        results.performItemClick(null, 0, 0);
        idleUntil(() -> true);
        assertEquals(View.INVISIBLE, results.getVisibility());
        assertEquals(13f, map.getCameraPosition().zoom, 0);
        assertEquals(-33.7967, map.getCameraPosition().target.latitude, 1e-6);
        assertTrue(map.getMarkers().get(0).isInfoWindowShown());
        Intent intent = nextStartedActivity();
        assertEquals(VoucherListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(101, ((Store) intent.getSerializableExtra("Store")).StoreNo);
    }

    @Test
    public void searchShowsNoResultsRowAndShortTextHidesTheList() throws Exception {
        openMap();
        SearchView search = searchView();
        ListView results = (ListView) activity.findViewById(R.id.search_results);
        // A query that matches nothing shows a single No Stores Found row, and tapping that row
        // opens nothing.
        search.setQuery("zzz", true);
        idleUntil(() -> results.getVisibility() == View.VISIBLE);
        assertEquals("No Stores Found", results.getAdapter().getItem(0).toString());
        results.performItemClick(null, 0, 0);
        idleUntil(() -> true);
        assertNull("the no-results row opens nothing", nextStartedActivity());

        // The latest dialog is kept before a two-character query. The same dialog still being
        // latest afterwards shows that no progress dialog appeared, so no search ran, and the list
        // hides at once.
        AlertDialog lastProgress = ShadowAlertDialog.getLatestAlertDialog();
        search.setQuery("ry", true);
        assertEquals(View.INVISIBLE, results.getVisibility());
        assertSame("no search for two characters", lastProgress, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * The search view is the action view of the toolbar's search menu item.
     */
    private SearchView searchView() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }
}
