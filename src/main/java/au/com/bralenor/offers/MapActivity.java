/*
 * Shows the stores as pins on a Google map, lets the user search stores by text, and opens a
 * store's voucher list from a pin's info window or a search result. Setup runs in stages: onCreate
 * checks location permission and, if it is held, requests the map; onMapReady posts MAP_READY to a
 * main-looper handler, which configures the map and then fetches captions and the store list
 * through ServiceProxy. Markers are kept in two maps, one by store name and one by store number,
 * and the camera frames the store closest to the user's location, or a country default when no
 * location is known. Camera moves go through moveMapCameraWhenReady, which retries once after
 * layout if the map has no size yet. Each finished animation calls onFinish, which opens the
 * closest store's info window and limits the zoom.
 */
package au.com.bralenor.offers;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.bralenor.offers.analytics.AnalyticsHelper;
import au.com.bralenor.offers.application.Constants;
import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.application.IntentHelper;
import au.com.bralenor.offers.error.dialog.callbacks.DoNothingOnError;
import au.com.bralenor.offers.error.dialog.callbacks.ShowErrorDialogAndCloseApp;
import au.com.bralenor.offers.error.dialog.callbacks.ShowErrorDialogTryAgainOrCancel;
import au.com.bralenor.offers.fixing.LocationMonitor;
import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.model.results.GetNavigationGraphResult;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Map that pins all the stores on the map via Google's API, with an info window
 * to select a store
 * 
 */
public class MapActivity extends BaseActivity implements SearchView.OnQueryTextListener, GoogleMap.OnInfoWindowClickListener,
		ListView.OnItemClickListener, MenuItemCompat.OnActionExpandListener, OnMapReadyCallback, GoogleMap.CancelableCallback {
	private static final String TAG = "MapActivity";
	/**
	 * Zoom used for single-store views, and the closest zoom left in place once an animated move
	 * finishes.
	 */
	private static final float DEFAULT_ZOOM = 13f;

	/**
	 * Receives MAP_READY and SERVER_RESPONSE_ERROR on the main thread; it is assigned after
	 * getMap() is called, and onMapReady sends through it.
	 */
	Handler mHandler;

	/**
	 * Store with no fields set, used only as a filler row in the empty-result list.
	 */
	private Store blank = new Store();
	/**
	 * First row shown when a search finds nothing; its StoreName is filled from the "NoResults"
	 * caption once the navigation graph arrives.
	 */
	private Store noSearchResult = new Store();
	/**
	 * Caption strings from the navigation graph; all three stay null until that call completes.
	 */
	private String searchQueryHint;
	private String waitMessage;
	private String select;

	private ServiceProxy serviceProxy;
	private SearchView searchView;

	/**
	 * Keyed by store name, which is also each marker's title, so info windows find their store via
	 * marker.getTitle(); two stores with the same name keep only the last one.
	 */
	private HashMap<String, Store> storeNameToStore;
	private View infoContentView;
	private GoogleMap mMap;
	/**
	 * Null until a store list has been received; atLocation uses that null to choose plain
	 * centring over closest-store framing.
	 */
	private HashMap<Integer, Marker> storeNoToMarker;
	private final int MAP_READY = 1;
	/**
	 * Posted when the store list cannot be parsed; showErrorDialog receives it but does not read
	 * it.
	 */
	private final int SERVER_RESPONSE_ERROR = 404;
	/**
	 * Selector for the permission helpers' switch; the code actually sent with the system request
	 * is 200.
	 */
	private final int LOCATION_PERMISSION = 100;
	private LocationMonitor locationMonitor;
	/**
	 * Eight rows: the "NoResults" row and seven copies of the blank store. onItemClick ignores
	 * rows with an empty name or a StoreNo of 0.
	 */
	private List<Store> noSearchResults = new ArrayList<Store>() {
		{
			add(noSearchResult);
			add(blank);
			add(blank);
			add(blank);
			add(blank);
			add(blank);
			add(blank);
			add(blank);
		}
	};

	/**
	 * Set by centerOnClosestStore; onFinish opens its info window after every camera animation
	 * until a new search replaces it.
	 */
	private Marker closestMarker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawer_map);
		// Inflated once and reused by every info window; getInfoContents rewrites its text each
		// time.
		infoContentView = getLayoutInflater().inflate(R.layout.map_info_content, null);

		// Without permission the system request is sent, and getMap runs later from
		// onRequestPermissionsResult.
		if (checkAndRequestPermission(LOCATION_PERMISSION)) {
			getMap();
		}

		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message inputMessage) {
				switch (inputMessage.what) {
					case MAP_READY:
						doPostMapStuff();
						break;

					// Opens a Try Again/Cancel dialog; Try Again reruns the whole store load.
					case SERVER_RESPONSE_ERROR:
						showErrorDialog(SERVER_RESPONSE_ERROR);
						break;
					default:
						super.handleMessage(inputMessage);
						break;
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppAnalytics.sendAnalytics("Store Search");
	}

	@Override
	public void onMapReady(GoogleMap map) {
		mMap = map;
		// Shows the country default at once, before stores or location are known; later moves
		// animate from here.
		mMap.moveCamera(getDefaultMapLocation());
		mHandler.sendMessage(getMessage(MAP_READY));
	}

	private Message getMessage(int what) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		return msg;
	}

	private void doPostMapStuff() {
		try {
			// Throws SecurityException when location permission is missing; the map still works
			// without the my-location layer.
			mMap.setMyLocationEnabled(true);
		}
		catch (SecurityException se) {
			Log.d(TAG, TAG + " - doPostMapStuff -- EXCEPTION:" + se.getMessage());
		}
		mMap.setOnInfoWindowClickListener(this);

		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				// Returning null keeps the default window frame and uses getInfoContents only for
				// the body.
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				Store store = storeNameToStore.get(marker.getTitle());

				TextView txtTitle = (TextView) infoContentView.findViewById(R.id.ic_store_name);
				txtTitle.setText(StringUtil.capitalize(store.StoreName));

				TextView txtSelect = (TextView) infoContentView.findViewById(R.id.ic_select);
				txtSelect.setText(select);

				return infoContentView;
			}
		});

		getStoresAndSetUpMap();
	}

	/**
	 * Also the Try Again target of both error dialogs; each run starts a fresh location monitor
	 * and ServiceProxy and then issues two independent requests, captions (errors ignored) and the
	 * store list.
	 */
	private void getStoresAndSetUpMap() {
		showProgressDialog();
		startLocationMonitor();
		serviceProxy = new ServiceProxy();

		serviceProxy.getNavigationGraph(
				new ServiceProxy.OnServiceSuccess<GetNavigationGraphResult>() {
					@Override
					public void onCompleted(GetNavigationGraphResult result) {
						try {
							// Any failing caption lookup shows a dialog that closes the app.
							au.com.bralenor.offers.model.View view = result.getView("Map");
							searchQueryHint = view.getCaption("QueryHint");
							waitMessage = result.getView("Status").getCaption("WaitMsg");
							select = view.getCaption("Select");
							// The search menu may be built before or after the captions arrive, so
							// the hint is also set in onCreateOptionsMenu.
							if (searchView != null) {
								searchView.setQueryHint(searchQueryHint);
							}
							noSearchResult.StoreName = view.getCaption("NoResults");
						}
						catch (Exception e) {
							Log.e(TAG, "##### MapActivity - Exception:" + e.getMessage());
							new ShowErrorDialogAndCloseApp(getSelf()).getAlert().show();
						}
					}
				},
				new DoNothingOnError());

		serviceProxy.getOnlineStores(
				new ServiceProxy.OnServiceSuccess<String>() {
					@Override
					public void onCompleted(String result) {
						hideProgressDialog();

						LatLng storeLocation;
						// Replaced before parsing, so from here on atLocation sees them as
						// non-null, even if parsing fails partway.
						storeNameToStore = new HashMap<String, Store>();
						storeNoToMarker = new HashMap<Integer, Marker>();

						try {
							JSONArray jsonArray = new JSONArray(result);

							for (int index = 0; index < jsonArray.length(); index++) {
								JSONObject jsonObject = jsonArray.getJSONObject(index);
								JSONObject childObject = jsonObject.getJSONObject("GeoCoordinates");
								Store store = new Store();
								// Number and coordinates arrive as strings; a missing key or
								// unparsable value ends the loop and posts SERVER_RESPONSE_ERROR,
								// keeping the markers already added.
								store.StoreNo = Integer.parseInt(jsonObject.getString("StoreNo"));
								store.StoreName = jsonObject.getString("Name");
								store.Latitude = Double.parseDouble(childObject.getString("Latitude"));
								store.Longitude = Double.parseDouble(childObject.getString("Longitude"));
								storeLocation = new LatLng(store.Latitude, store.Longitude);

								Marker marker = mMap.addMarker(new MarkerOptions()
										.title(store.StoreName)
										.position(storeLocation)
										.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_logopin))
										.visible(IsValidCoordinate(storeLocation)));

								storeNoToMarker.put(store.StoreNo, marker);
								storeNameToStore.put(store.StoreName, store);
							}

							// Frames the nearest store if a location is already known; otherwise
							// it animates to the default, and a later fix from the monitor can
							// still reframe.
							if (checkPermission(LOCATION_PERMISSION) && locationMonitor != null && locationMonitor.getLastLocation() != null) {
								centerOnClosestStore(locationMonitor.getLastLocation());
							}
							else {
								moveMapCameraWhenReady(getDefaultMapLocation());
							}

						}
						catch (Exception e) {
							Log.d(TAG, "Failed to get result:" + e.getMessage());
							mHandler.sendMessage(getMessage(SERVER_RESPONSE_ERROR));
						}
					}
				},
				new ShowErrorDialogTryAgainOrCancel(this, progress, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getStoresAndSetUpMap();
					}
				}));
	}

	private void stopLocationMonitor() {
		// A monitor is only ever created while permission is held, so the same check guards
		// stopping it.
		if (checkPermission(LOCATION_PERMISSION) && locationMonitor != null) {
			locationMonitor.stop();
		}
	}

	private void startLocationMonitor() {
		// A retry starts a new monitor, so the one before it stops.
		stopLocationMonitor();
		// Without permission no monitor exists and the camera goes to the country default.
		if (checkPermission(LOCATION_PERMISSION)) {
			locationMonitor = new LocationMonitor(this, new LocationMonitor.LocationMonitorLocated() {
				@Override
				public void atLocation(LatLng latlng) {
					// Before stores load there is nothing to frame, so the camera just centres on
					// the fix at DEFAULT_ZOOM.
					if (storeNoToMarker == null) {
						moveMapCameraWhenReady(CameraUpdateFactory.newLatLngZoom(latlng, DEFAULT_ZOOM));
					}
					else {
						centerOnClosestStore(latlng);
					}
				}

				@Override
				public void noLastLocation() {
					moveMapCameraWhenReady(getDefaultMapLocation());
				}
			}).start();
		}
		else {
			Log.d(TAG, TAG + " - startLocationMonitor: ##### Location PERMISSION required");
			moveMapCameraWhenReady(getDefaultMapLocation());
		}
	}

	/**
	 * The fragment reports to onMapReady; it is called from onCreate and again after every
	 * permission answer.
	 */
	private void getMap() {
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
	}

	private View getMapView() {
		return getSupportFragmentManager().findFragmentById(R.id.map).getView();
	}

	private void zoomTo(LatLng location, float zoom) {
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));
	}

	/**
	 * Picks the marker nearest to latlng by Location.distanceBetween. It then bounds the user and
	 * the point mirrored through that store, which puts the store at the centre. Example: user
	 * (-33.0, 151.0), store (-33.1, 151.2), mirror (-33.2, 151.4); the bounds span -33.2..-33.0 by
	 * 151.0..151.4 and are centred on the store. Padding is a tenth of the container's smaller
	 * side, so 1080x1920 gives 108 px. It does nothing until both the map and the markers exist.
	 */
	private void centerOnClosestStore(LatLng latlng) {
		if (mMap != null) {
			float shortestDistance = Float.MAX_VALUE;
			// Cleared first so an earlier pick is not reused when no markers exist.
			closestMarker = null;

			if (storeNoToMarker != null) {
				for (Map.Entry<Integer, Marker> entry : storeNoToMarker.entrySet()) {
					LatLng markerPosition = entry.getValue().getPosition();
					float[] results = new float[1];
					Location.distanceBetween(latlng.latitude, latlng.longitude, markerPosition.latitude, markerPosition.longitude, results);

					if (results[0] < shortestDistance) {
						shortestDistance = results[0];
						closestMarker = entry.getValue();
					}
				}

				if (closestMarker != null) {
					LatLng markerPos = closestMarker.getPosition();

					double mirrorLat = markerPos.latitude + (markerPos.latitude - latlng.latitude);
					double mirrorLng = markerPos.longitude + (markerPos.longitude - latlng.longitude);
					LatLng mirror = new LatLng(mirrorLat, mirrorLng);

					LatLngBounds bounds = (new LatLngBounds.Builder()).include(latlng).include(mirror).build();

					View view = findViewById(R.id.container);
					// Before layout this size is 0, giving zero padding.
					double smallestDimension = Math.min(view.getWidth(), view.getHeight());

					moveMapCameraWhenReady(CameraUpdateFactory.newLatLngBounds(bounds, (int) (smallestDimension / 10)));
				}
			}
		}
	}

	/**
	 * A newLatLngBounds update with padding throws IllegalStateException while the map view has no
	 * size yet. In that case the same update is retried once on the next global layout, and it is
	 * dropped if the map view or its observer is unavailable.
	 */
	private void moveMapCameraWhenReady(final CameraUpdate cameraUpdate) {
		try {
			moveMapCameraToPositionWithDefaultZoom(cameraUpdate);
		}
		catch (IllegalStateException e) {
			final View mapView = getMapView();
			if (mapView != null && mapView.getViewTreeObserver() != null && mapView.getViewTreeObserver().isAlive()) {
				mapView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								// One retry only: later layouts must not move the camera back here.
								mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								moveMapCameraToPositionWithDefaultZoom(cameraUpdate);
							}
						});
			}
		}
	}

	/**
	 * Length in milliseconds of every animated camera move.
	 */
	private static final int CAMERA_ANIMATION_DURATION = 2000;

	@Override
	public void onCancel() {
	}

	@Override
	public void onFinish() {
		if (closestMarker != null) {
			closestMarker.showInfoWindow();
		}

		if (mMap.getCameraPosition().zoom > DEFAULT_ZOOM) {
			mMap.animateCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
		}
	}

	private void moveMapCameraToPositionWithDefaultZoom(CameraUpdate cameraUpdate) {
		// Every animated move reports to this activity's onFinish or onCancel.
		mMap.animateCamera(cameraUpdate, CAMERA_ANIMATION_DURATION, this);
	}

	private void showErrorDialog(int err) {
		new ShowErrorDialogTryAgainOrCancel(this, progress, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getStoresAndSetUpMap();
			}
		}).getAlert().show();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the next store load starts a monitor again; onResume does not.
		stopLocationMonitor();
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Markers are found by title; a title not in the map is ignored.
		Store s = storeNameToStore.get(marker.getTitle());

		if (s != null) {
			AnalyticsHelper.send(getApplicationContext(), "Search", "Map");
			viewVouchersFor(s);
		}
	}

	private void viewVouchersFor(Store s) {
		// The receiver builds the same intent with true for the last argument.
		launchActivity(IntentHelper.getVoucherListActivityIntent(this, s, false), Constants.SLIDE_LEFT_TO_RIGHT);
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		getMenuInflater().inflate(R.menu.map, menu);
		final MenuItem searchItem = menu.findItem(R.id.action_search);
		MenuItemCompat.setOnActionExpandListener(searchItem, this);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		// The hint may still be null here; the captions callback sets it again.
		searchView.setQueryHint(searchQueryHint);
		searchView.setOnQueryTextListener(this);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		// Three or more characters are sent to the server: "ab" only hides the results, while
		// "abc" searches.
		if (shouldExecuteSearch(s)) {
			// This local dialog hides the inherited progress field and is dismissed on both
			// success and failure.
			final ProgressDialog progress = ProgressDialog.show(this, null, waitMessage, true);

			serviceProxy.pickupSearch(s,
					new ServiceProxy.OnServiceSuccess<List<Store>>() {
						@Override
						public void onCompleted(List<Store> stores) {
							progress.dismiss();
							showSearchResults(stores);
						}
					}, new ServiceProxy.OnServiceFailure() {
						@Override
						public void onFailure(Exception e) {
							progress.dismiss();
							displayConnectionError();
						}
					});

		}
		else {
			hideSearchResults();
		}

		return true;
	}

	@Override
	public boolean onQueryTextChange(String s) {
		// Any edit hides the previous results until the next submit.
		hideSearchResults();

		return true;
	}

	private boolean shouldExecuteSearch(String s) {
		return s.length() > 2;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Store s = (Store) adapterView.getAdapter().getItem(position);

		// Acts only on real stores that have a marker: placeholder rows and stores missing from
		// the loaded list do nothing.
		if (!s.StoreName.isEmpty() && s.StoreNo != 0 && storeNoToMarker != null && storeNoToMarker.get(s.StoreNo) != null) {
			// Passing false keeps setQuery from firing onQueryTextSubmit again.
			searchView.setQuery("", false);
			hideSearchResults();
			// It moves instantly, without animation.
			zoomTo(new LatLng(s.Latitude, s.Longitude), DEFAULT_ZOOM);
			storeNoToMarker.get(s.StoreNo).showInfoWindow();

			AnalyticsHelper.send(getApplicationContext(), "Search", "Text");
			viewVouchersFor(s);
		}
	}

	private void showSearchResults(List<Store> stores) {
		List<Store> list = stores;
		if (stores == null || stores.size() == 0) {
			list = noSearchResults;
		}

		ListView listview = getSearchResultListView();
		listview.setOnItemClickListener(this);
		// Each row shows the Store's toString() text.
		ArrayAdapter<Store> adapter = new ArrayAdapter<Store>(this, android.R.layout.simple_list_item_1, list);
		listview.setAdapter(adapter);
		listview.setVisibility(View.VISIBLE);
	}

	private void hideSearchResults() {
		// INVISIBLE rather than GONE keeps the list's layout space.
		getSearchResultListView().setVisibility(View.INVISIBLE);
	}

	private ListView getSearchResultListView() {
		return (ListView) findViewById(R.id.search_results);
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem menuItem) {
		return false;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem menuItem) {
		hideSearchResults();
		return false;
	}

	private boolean IsValidCoordinate(LatLng latLng) {
		// Only the exact point 0,0 is rejected; (0, 151.2) counts as valid.
		return latLng.latitude != 0 || latLng.longitude != 0;
	}

	private CameraUpdate getDefaultMapLocation() {
		// The Country cookie picks a fixed view: "AU" uses zoom 4, "NZ" uses zoom 5, and any other
		// value returns null.
		if (Cookies.Country.get(this).equals("AU")) {
			return CameraUpdateFactory.newLatLngZoom(new LatLng(-23.6835, 133.8797), 4f);
		}

		if (Cookies.Country.get(this).equals("NZ")) {
			return CameraUpdateFactory.newLatLngZoom(new LatLng(-41.6204, 172.7205), 5f);
		}

		return null;
	}

	protected boolean checkAndRequestPermission(int permission) {
		// True when fine or coarse location is granted, or when the LocationPermission cookie is
		// set. Otherwise it asks for coarse location with request code 200. Below Android M it is
		// always true, and it is false for any other selector.
		boolean check = false;

		switch (permission) {
			case LOCATION_PERMISSION: {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					check = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
							(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
							Cookies.LocationPermission.isSet(getApplicationContext());
					if (!check) {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 200);
					}
				}
				else {
					check = true;
				}
				break;
			}
		}
		return check;
	}

	protected boolean checkPermission(int permission) {
		// Same test without the cookie and without asking, so callers see only real grants.
		boolean check = false;

		switch (permission) {
			case LOCATION_PERMISSION: {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					check = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
							(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
				}
				else {
					check = true;
				}
				break;
			}
		}
		return check;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Reloads the map and sets the cookie whatever the answer, so later
		// checkAndRequestPermission calls return true without asking again; location features
		// still test real grants through checkPermission.
		getMap();
		Cookies.LocationPermission.set("yes", getApplicationContext());

		switch (requestCode) {
			case 200: {
				if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ||
						android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
				}
				else {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
						shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION);
					}
				}
				break;
			}
		}
	}
}
