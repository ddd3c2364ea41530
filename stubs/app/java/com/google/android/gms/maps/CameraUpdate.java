// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services, not available
// here): the camera's new target and zoom, null where the update leaves them as they are.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
