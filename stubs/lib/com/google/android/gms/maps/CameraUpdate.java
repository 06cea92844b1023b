/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate of Google Play services maps, which no
 * registry serves for the support library. Written from the app's callers (PoiMapFragment).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move, made by CameraUpdateFactory and applied with GoogleMap.moveCamera.
 */
public final class CameraUpdate {

    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
