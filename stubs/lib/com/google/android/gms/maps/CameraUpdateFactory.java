/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory of Google Play services maps, which
 * no registry serves for the support library. Written from the app's callers (PoiMapFragment).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes camera moves.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * @param bounds the area the camera shows
     * @param padding the space in pixels between the area and the map's edges
     * @return the camera move
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
