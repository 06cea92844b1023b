/*
 * Shows one route: its title, its address, a static map and a button that hands the coordinates to
 * an external map app. The route JSON travels as a string through the fragment arguments. onCreate
 * takes its uuid and parameter, and onCreateView shows any copy cached under that uuid plus the
 * header image from "meta". Each onResume then starts a JsonLoadTask whose reply arrives in
 * onContentLoaded. showRoute fills the views and stops both the loading indicator and the
 * pull-to-refresh spinner. The bound views, lat, lng and dataReceived are shared across these
 * steps.
 */
package de.talbevia.admin.rijsge.modules.route.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.melnykov.fab.FloatingActionButton;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.config.JsonFileReader;
import de.talbevia.admin.rijsge.services.ImageUrlBuilder;
import de.talbevia.admin.rijsge.services.JsonLoadTask;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteFragment extends Fragment implements JsonLoadTask.ContentLoadListener {

    private SwipeRefreshLayout rootView;
    private SwipeRefreshLayout refreshLayout;

    private TitanImageView headerImage;

    private TitanImageView mapImage;

    private ApptitanTextView titleView;
    private ApptitanTextView addressView;

    private FloatingActionButton navigateButton;

    /**
     * Parsed route from the arguments; stays null if there were no arguments or the string did not
     * parse.
     */
    private JSONObject routeJson;

    private String parameter;
    private String fragTitle;
    private String uuid;

    /**
     * Coordinates of the last shown route, -1 when missing; the navigate dialog reads them at
     * click time, not at bind time.
     */
    private double lat;
    private double lng;

    /**
     * Set by the first network reply; it tells loadRoute that, even without a cache, it must still
     * close the indicators.
     */
    private boolean dataReceived;

    private TitanApp app;

    /**
     * routeJsonObject must not be null. It is stored as its string form because a Bundle holds no
     * JSONObject, and onCreate parses it back.
     */
    public static RouteFragment newInstance(String fragmentTitle, JSONObject routeJsonObject) {
        RouteFragment fragment = new RouteFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fragTitle",fragmentTitle);
        bundle.putString("itemJsonObject", routeJsonObject.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            fragTitle = getArguments().getString("fragTitle");
            String jsonString = getArguments().getString("itemJsonObject");
            try {
                routeJson = new JSONObject(jsonString);
                // optString yields an empty string, not null, for a missing uuid or parameter.
                uuid = routeJson.optString("uuid");
                parameter = routeJson.optString("parameter");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_module_route, container, false);
        app = TitanApp.getInstance();


        // Pull-to-refresh forces a network load that skips the cache.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchRoute(true);
            }
        });

        // The indicator stays up until showRoute runs, either now from the cache or later from the
        // network reply.
        LoadingIndicator.show(app.getActivity());
        this.bindViews();
        // Views must be bound before loadRoute, since a cached route is drawn into them at once.
        this.loadRoute();

        try {
            // getJSONObject throws when "meta" is absent, so a route without it leaves the header
            // image unset through the catch.
            JSONObject metaJson = routeJson.getJSONObject("meta");
            if (metaJson != null) {
                this.showHeaderImage(metaJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return rootView;
    }

    private void bindViews(){

        headerImage = (TitanImageView) rootView.findViewById(R.id.route_detail_header_image);

        mapImage = (TitanImageView) rootView.findViewById(R.id.route_map_image);
        
        titleView = (ApptitanTextView) rootView.findViewById(R.id.route_title);

        addressView = (ApptitanTextView) rootView.findViewById(R.id.route_address);

        navigateButton = (FloatingActionButton) rootView.findViewById(R.id.route_navigate_button);
        
    }

    private void showHeaderImage(JSONObject meta){
        // The image loads only when meta has "header_image" with a "src"; otherwise the view is
        // left as it is.
        JSONObject headerImageJson = meta.optJSONObject("header_image");
        if(headerImageJson != null){
            String headerImageSrc = headerImageJson.optString("src", null);
            if(headerImageSrc != null){
                String imageUrl = ImageUrlBuilder.buildUrl(headerImageSrc, de.opwoco.android.toolbox.media.image.model.ImageSize.SCALE_TO_WIDTH);
                headerImage.load(imageUrl)
                        .scaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .show();
            }
        }
    }

    /**
     * Draws a route object into the views. With null it only stops the spinner and the loading
     * indicator, which is how loadRoute and onContentLoaded close them when there is nothing to
     * show.
     */
    private void showRoute(JSONObject jsonObject){

        if(jsonObject != null) {

            // -1 marks a missing coordinate; both the map and the navigate button test against it.
            lat = jsonObject.optDouble("lat",-1);

            lng = jsonObject.optDouble("lng",-1);

            // The zoom defaults to 14 and is used only for the static map.
            int zoom = jsonObject.optInt("zoom", 14);

            // app, not the fragment, gives the string: a late network reply may come after the fragment was detached.
            String name = jsonObject.optString("name", app.getString(R.string.route_title_placeholder));

            titleView.setText(name);

            // The address is the street plus CRLF, then zip and city joined by a space, or
            // whichever of the two exists. Street S, no zip and city C give "S\r\nC"; with none of
            // them present the address is empty.
            String addressText = "";
            if(jsonObject.optString("street", null) != null) {
                addressText += jsonObject.optString("street", null) + "\r\n";
            }
            if(jsonObject.optString("zip_code",null) != null && jsonObject.optString("city",null) != null){
                addressText += jsonObject.optString("zip_code",null) + " " + jsonObject.optString("city",null);
            } else if (jsonObject.optString("zip_code",null) != null) {
                addressText += jsonObject.optString("zip_code",null);
            } else if (jsonObject.optString("city",null) != null) {
                addressText += jsonObject.optString("city",null);
            }

            addressView.setText(addressText);

            if (!(lat == -1) && !(lng == -1)){
                // Static map centred on the route with a red marker at the same point, 512x300 at
                // scale 2.
                String mapUrl = "http://maps.google.com/maps/api/staticmap?center=" + lat + "," + lng + "&zoom=" + zoom + "&size=512x300&scale=2&sensor=false&markers=color:red|" + lat + "," + lng;

                mapImage.load(mapUrl).show();
                // The map is only made visible here; without coordinates its visibility stays
                // whatever the layout or an earlier call set.
                mapImage.setVisibility(View.VISIBLE);

            }
            // Without both coordinates there is no place for the map app to show: the button goes with its label.
            ((View) navigateButton.getParent()).setVisibility((lat == -1 || lng == -1) ? View.GONE : View.VISIBLE);
            // The button takes the theme's primary colour, and its listener is replaced on every
            // showRoute.
            navigateButton.setColorNormal(app.getThemeColors().getPrimaryColor());
            navigateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks before leaving the app; setCancelable(false) means the back key does
                    // not dismiss the dialog, only its buttons do.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.poimodule_map_intent_alert_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.poimodule_map_intent_alert_yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Uses lat and lng as they are when clicked.
                                            // Zoom 16 is fixed for the external map app,
                                            // independent of the route's zoom value.
                                            Uri geo = Uri.parse("geo:" + lat + "," + lng + "?q=" + Uri.encode(lat + "," + lng) + "&z=" + 16);
                                            Intent geoIntent = new Intent(Intent.ACTION_VIEW, geo);
                                            startActivity(geoIntent);
                                        }
                                    })
                            .setNegativeButton(R.string.poimodule_map_intent_alert_no,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })
                            .create()
                            .show();
                }
            });


        }
        // Runs for null input too, so every showRoute call ends the refresh spinner and the
        // loading indicator.
        if(refreshLayout != null) { refreshLayout.setRefreshing(false); }
        LoadingIndicator.hide();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(fragTitle);

        // Each resume fetches again with the cache allowed, so returning to the fragment reloads
        // the route.
        this.fetchRoute(false);
    }

    /**
     * Shows the route cached under uuid. Without a cache it draws nothing until a network reply
     * has come, then calls showRoute(null) only to stop the indicators. On the first call from
     * onCreateView, dataReceived is still false.
     */
    private void loadRoute() {
        JsonFileReader fileReader = new JsonFileReader();
        JSONObject cacheObject = fileReader.readObject(uuid);

        if(cacheObject != null) {
            this.showRoute(cacheObject);
        } else if(dataReceived) {
            this.showRoute(null);
        }
    }

    private void fetchRoute(boolean ignoreCache) {

        refreshLayout.setRefreshing(true);
        JsonLoadTask loader = new JsonLoadTask(app, uuid, ignoreCache);
        // The listener must be set before execute so that the reply reaches onContentLoaded.
        loader.listener = this;
        loader.execute(parameter);
    }

    /**
     * Routes arrive as a single object, so an array reply is ignored.
     */
    @Override
    public void onContentLoaded(JSONArray itemArray) {

    }

    @Override
    public void onContentLoaded(JSONObject loadedObject) {

        // Set before the fallback so that loadRoute still closes the indicators: a null reply with
        // no cached copy ends in showRoute(null).
        dataReceived = true;
        if (loadedObject != null){
            this.showRoute(loadedObject);
        } else {
            if(refreshLayout != null) { refreshLayout.setRefreshing(false); }
            this.loadRoute();
        }

    }
}
