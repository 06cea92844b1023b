/*
 * Stand-in for com.google.android.gms.maps.model.LatLngBounds of Google Play services maps, which
 * no registry serves for the support library. Written from the app's callers (PoiMapFragment).
 */
package com.google.android.gms.maps.model;

/**
 * The smallest rectangle of latitudes and longitudes that holds a set of positions.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    private LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * Collects positions and builds the bounds around them.
     */
    public static final class Builder {

        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        /**
         * Widens the bounds so they hold the position
         * @param point the position
         * @return this builder
         */
        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            // Plain min and max here; the library takes the shorter span across the 180° meridian.
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        /**
         * @return the bounds of the included positions
         * @throws IllegalStateException when no position was included
         */
        public LatLngBounds build() {
            if (south > north) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
