/*
 * Stand-in for com.google.android.gms.maps.model.MarkerOptions of Google Play services maps, which
 * no registry serves for the support library. Written from the app's callers (PoiMapFragment).
 */
package com.google.android.gms.maps.model;

/**
 * The title, snippet and position of a marker to add to a map.
 */
public final class MarkerOptions {

    private String title;
    private String snippet;
    private LatLng position;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }
}
