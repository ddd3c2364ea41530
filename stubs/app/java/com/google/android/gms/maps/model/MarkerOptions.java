// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Play services, not
// available here).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private String title;
    private LatLng position;
    private boolean visible = true;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** The icon is not kept: nothing draws it. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isVisible() {
        return visible;
    }
}
