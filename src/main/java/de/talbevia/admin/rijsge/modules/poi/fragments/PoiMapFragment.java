package de.talbevia.admin.rijsge.modules.poi.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.modules.poi.models.PoiItem;
import de.talbevia.admin.rijsge.transition.TransitionMode;

import java.util.ArrayList;

/**
 * Map screen for the given POIs; as map-ready callback it places markers and fits the camera, and
 * as marker listener it opens the detail screen for a tapped marker.
 */
public class PoiMapFragment extends Fragment implements com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

    private TitanApp app;
    private SupportMapFragment mapFragment;
    private com.google.android.gms.maps.GoogleMap googleMap;
    private String title;
    private ArrayList<PoiItem> pois;

    /**
     * The title and items live only in fields, not in the arguments bundle, so they are lost if
     * the system recreates the fragment.
     */
    public static PoiMapFragment newInstance(String title, ArrayList<PoiItem> items){
        PoiMapFragment fragment = new PoiMapFragment();
        fragment.pois = items;
        fragment.title = title;
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_module_poi_maps, container, false);

        app = TitanApp.getInstance();
        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);

        // The map is looked up or created only while no map is held; onPause clears it, so each resume
        // after a pause attaches the map again.
        if(googleMap == null) {
            // fragment manager to look up the map fragment
            FragmentManager fm = getChildFragmentManager();
            // get map fragment
            mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
            // if map fragment is null – create new one
            if(mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                // A new map fragment is placed into the R.id.map container through this fragment's
                // child manager.
                fm.beginTransaction().replace(R.id.map, mapFragment).commit();
            }
            // event map ready
            mapFragment.getMapAsync(this);

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the map fragment on pause and nulling the map field makes the next onResume build a
        // fresh one.
        SupportMapFragment f = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);
        if (f != null) {
            getChildFragmentManager().beginTransaction().remove(f).commit();
            googleMap = null;
        }
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        this.googleMap = googleMap;
        if(googleMap != null) {
            googleMap.setMyLocationEnabled(true);
            // create new map boundaries
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            boolean hasPosition = false;

            // Add each poi item as a marker to the map
            for (PoiItem item : pois) {
                // Only items of type 1 get a marker.
                if(item.getType() == PoiListFragment.ROW_ITEM){
                    double lat = item.getLat();
                    double lng = item.getLng();
                    // -1 is the default PoiItem returns for missing coordinates, so such items are
                    // skipped; a real coordinate of exactly -1 would be skipped as well.
                    if(lat != -1 && lng != -1) {
                        // create new position on map
                        LatLng position = new LatLng(lat, lng);
                        // create map marker
                        com.google.android.gms.maps.model.MarkerOptions marker = new com.google.android.gms.maps.model.MarkerOptions();
                        marker.title(item.getTitle());
                        marker.snippet(getString(R.string.poimodule_maps_infowindow_snippet));
                        marker.position(position);
                        // add map marker to map and add that position to the bounds of the map
                        googleMap.addMarker(marker);
                        // Every placed marker widens the bounds so the camera can frame all of
                        // them.
                        boundsBuilder.include(position);
                        hasPosition = true;
                    }
                }
            }
            // bounds can only be built from at least one position
            if (hasPosition) {
                // camera update from the bounds
                final com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100);
                // The map can be ready before its view is laid out, and bounds with padding need the map's size, so
                // the camera moves after the pending layout pass.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        // add it to the googleMap
                        googleMap.moveCamera(cameraUpdate);
                    }
                });
            }
            // register this fragment as marker listener
            this.googleMap.setOnInfoWindowClickListener(this);
        }
    }

    /**
     * Markers are matched to items by title, so the first item whose title equals the marker's opens
     * its detail screen.
     */
    @Override
    public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
        for(PoiItem item : pois) {

            if(marker.getTitle().equals(item.getTitle())) {
                PoiDetailFragment fragment = PoiDetailFragment.newInstance(item.getTitle(), item);
                app.getActivity().showFragment(fragment, TransitionMode.REPLACE_WITH_BACKSTACK);
                break;
            }
        }
    }
}
