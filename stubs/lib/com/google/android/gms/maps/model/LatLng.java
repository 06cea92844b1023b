/*
 * Stand-in for com.google.android.gms.maps.model.LatLng of Google Play services maps, which no
 * registry serves for the support library. Written from the app's callers (PoiMapFragment).
 */
package com.google.android.gms.maps.model;

/**
 * A geographic position in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * @param latitude the latitude in degrees
     * @param longitude the longitude in degrees
     */
    public LatLng(double latitude, double longitude) {
        // Stored as given; the library clamps latitude and wraps longitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
