package au.com.bralenor.offers.fixing;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

/**
 * Listens to the device's location on every enabled provider and reports each fix. The caller
 * must hold the location permission before start and stop.
 */
public class LocationMonitor implements LocationListener {

    private static final long MIN_TIME_MS = 10 * 1000;
    private static final float MIN_DISTANCE_M = 10;

    private LocationManager locationManager;
    private LocationMonitorLocated callback;
    private LatLng lastLocation;

    public LocationMonitor(Activity activity, LocationMonitorLocated callback) {
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        this.callback = callback;
    }

    /**
     * Reports the newest last known fix of the enabled providers, or noLastLocation when there is
     * none, then listens for updates.
     */
    public LocationMonitor start() {
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }

        if (best != null) {
            onLocationChanged(best);
        } else {
            callback.noLastLocation();
        }

        // The passive provider only repeats the other providers' fixes.
        for (String provider : locationManager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
            }
        }
        return this;
    }

    public void stop() {
        locationManager.removeUpdates(this);
    }

    /**
     * Null until a fix has been reported.
     */
    public LatLng getLastLocation() {
        return lastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = new LatLng(location.getLatitude(), location.getLongitude());
        callback.atLocation(lastLocation);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public interface LocationMonitorLocated {
        void atLocation(LatLng latlng);

        void noLastLocation();
    }
}
