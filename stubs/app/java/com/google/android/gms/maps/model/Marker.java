// Stand-in for com.google.android.gms.maps.model.Marker (Google Play services, not available
// here): a marker made by GoogleMap.addMarker.
package com.google.android.gms.maps.model;

public final class Marker {
    /**
     * Title, position and visibility are fixed here. The real Marker has setters for them.
     */
    private final String title;
    private final LatLng position;
    private final boolean visible;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.title = options.getTitle();
        this.position = options.getPosition();
        this.visible = options.isVisible();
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

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
