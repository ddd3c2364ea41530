// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Play services, not available here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
