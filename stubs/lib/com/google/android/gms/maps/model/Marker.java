/*
 * Stand-in for com.google.android.gms.maps.model.Marker of Google Play services maps, which no
 * registry serves for the support library. Written from the app's callers (PoiMapFragment).
 */
package com.google.android.gms.maps.model;

/**
 * A marker placed on a map; made by GoogleMap.addMarker from its options.
 */
public final class Marker {

    private final MarkerOptions options;

    /**
     * @param options the title, snippet and position of the marker
     */
    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }
}
