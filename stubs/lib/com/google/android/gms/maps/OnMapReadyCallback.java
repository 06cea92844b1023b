/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback of Google Play services maps, which
 * no registry serves for the support library. Written from the app's callers (PoiMapFragment).
 */
package com.google.android.gms.maps;

/**
 * Gets the map once SupportMapFragment has made it.
 */
public interface OnMapReadyCallback {

    /**
     * @param googleMap the map, ready for markers and camera moves
     */
    void onMapReady(GoogleMap googleMap);
}
