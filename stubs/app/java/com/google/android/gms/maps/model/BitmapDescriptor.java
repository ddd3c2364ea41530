// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services, not
// available here): a marker icon, which nothing here draws.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
