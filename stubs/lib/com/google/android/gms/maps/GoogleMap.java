/*
 * Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services maps, which no
 * registry serves for the support library. Written from the app's callers (PoiMapFragment).
 * It draws no map: it keeps the markers and lists them, one row each, in the view of its
 * SupportMapFragment; tapping a row counts as a tap on that marker's info window.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map of a SupportMapFragment: markers, camera and info-window clicks.
 */
public final class GoogleMap {

    /**
     * Gets taps on a marker's info window.
     */
    public interface OnInfoWindowClickListener {

        /**
         * @param marker the marker whose info window was tapped
         */
        void onInfoWindowClick(Marker marker);
    }

    private final LinearLayout markerList;
    private final List<Marker> markers = new ArrayList<>();
    private OnInfoWindowClickListener infoWindowClickListener;
    private CameraUpdate camera;
    private boolean myLocationEnabled;

    /**
     * @param markerList the view the marker rows are added to
     */
    GoogleMap(LinearLayout markerList) {
        this.markerList = markerList;
    }

    /**
     * Places a marker and adds its row to the view
     * @param options the title, snippet and position
     * @return the marker
     */
    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        markers.add(marker);

        TextView row = new TextView(markerList.getContext());
        row.setPadding(24, 24, 24, 24);
        row.setText(options.getSnippet() == null ? options.getTitle() : options.getTitle() + "\n" + options.getSnippet());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performInfoWindowClick(marker);
            }
        });
        markerList.addView(row);
        return marker;
    }

    /**
     * Moves the camera at once
     * @param update the camera move
     */
    public void moveCamera(CameraUpdate update) {
        // The move is only stored. The library's moveCamera throws when given newLatLngBounds
        // before the map has a size; this stub never throws.
        this.camera = update;
    }

    /**
     * Shows or hides the own position; the stand-in only keeps the setting
     * @param enabled true to show it
     */
    public void setMyLocationEnabled(boolean enabled) {
        // Only stored. The library throws SecurityException here without location permission.
        this.myLocationEnabled = enabled;
    }

    /**
     * @param listener gets the taps on info windows, null for none
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    /**
     * Stand-in only (for tests and the start): the markers placed so far, in order
     * @return the markers
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /**
     * Stand-in only (for tests and the start): delivers a tap on the marker's info window, as a
     * tap on its row does
     * @param marker the marker
     */
    public void performInfoWindowClick(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
