/*
 * Lists the garbage districts of one module, with a search box that filters the list.
 * setupRecyclerView shows the cached districts through a DistrictLoadTask, or the loading
 * indicator if the cache is empty, and then requests fresh districts. A successful response
 * rewrites the cache and runs the task again; its onDistrictsLoaded callback fills the adapter.
 * Results that arrive while paused are dropped and set reload, which onResume honors. The first
 * visible position is saved into the argument bundle on pause and restored each time the adapter
 * is filled.
 */
package de.talbevia.admin.rijsge.modules.garbage.calendar.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.config.JsonFileReader;
import de.talbevia.admin.rijsge.modules.garbage.ui.adapter.GarbageListAdapter;
import de.talbevia.admin.rijsge.modules.municipal.garbage.district.model.District;
import de.talbevia.admin.rijsge.modules.municipal.garbage.district.request.DistrictsRequest;
import de.talbevia.admin.rijsge.modules.municipal.garbage.district.task.DistrictLoadTask;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiErrorResponse;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiFailureResponse;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiResponse;
import de.opwoco.android.lunamas.util.FileCache;
import de.opwoco.android.lunamas.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarbageDistrictListFragment extends Fragment implements DistrictLoadTask.DistrictListener {

    private TitanApp app;

    private LinearLayout rootLayout;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Set in onCreateOptionsMenu. If the adapter is filled before the menu exists, the search
     * listener is not attached on that pass.
     */
    private SearchView searchView;

    private Menu menu;

    private boolean isResumed;
    /**
     * Set when a result is dropped while paused, so onResume() requests the districts again.
     */
    private boolean reload;

    /**
     * Rows for the adapter. populateAdapter adds one placeholder row when the list is empty.
     */
    private List<District> districts;
    private String moduleId;

    /**
     * The cache name is this prefix plus "_" plus the module id, for example
     * "garbage_districts_m1".
     */
    private static String CACHE_PREFIX = "garbage_districts";

    public static GarbageDistrictListFragment newInstance(String moduleId) {
        GarbageDistrictListFragment fragment = new GarbageDistrictListFragment();

        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        // Arguments go into the fragment's bundle rather than a constructor, so the module id is
        // read back in onCreate() each time the fragment is created.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            moduleId = getArguments().getString("module_id");
        }

        // Keeps this instance across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_garbage_district_list, container, false);

        // Must be set before setupRecyclerView, which uses it for the indicator, the network check
        // and requests.
        app = TitanApp.getInstance();

        // Without this call, onCreateOptionsMenu is not called and no search box exists.
        setHasOptionsMenu(true);
        setupRecyclerView();

        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every async callback checks this flag and drops its result while the fragment is not
        // resumed, so it never touches views of a paused screen. A dropped result is requested
        // again here.
        isResumed = true;
        if (reload) {
            requestDistricts();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Save current scroll position
        if (getArguments() != null && layoutManager != null) {
            int position = layoutManager.findFirstVisibleItemPosition();

            getArguments().putInt("last_position", position);
        }

        // A result dropped while paused never reaches populateAdapter, so the indicator is hidden
        // here.
        LoadingIndicator.hide();
        isResumed = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater inflater) {
        inflater.inflate(R.menu.search, m);

        menu = m;
        // The search menu item's action view is the SearchView that populateAdapter wires up.
        searchView = (SearchView) menu.findItem(R.id.action_menu_search).getActionView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // The search item is handled here by returning true; every other item goes to the
            // default handling.
            case R.id.action_menu_search:
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView)rootLayout.findViewById(R.id.fragment_garbage_district_list);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        JsonFileReader jsonFileReader = new JsonFileReader();
        JSONArray districtJsonArr = jsonFileReader.readArray(CACHE_PREFIX + "_" + moduleId);

        // An empty cached array counts as no cache, so the indicator is shown instead.
        if (districtJsonArr != null && districtJsonArr.length() > 0) {
            parseDistricts(districtJsonArr);
        } else {
            LoadingIndicator.show(app.getActivity());
        }

        // Runs even when a cache exists, so the cached list is replaced by the server's once it
        // arrives.
        requestDistricts();
    }

    /**
     * Final step of every load path. It builds a new adapter and reattaches the search listener,
     * so filtering always acts on the adapter that is on screen.
     */
    private void populateAdapter() {
        if (districts == null) {
            districts = new ArrayList<>();
        }
        // An empty result still shows one placeholder row with the empty-list title, so the list
        // never shows up blank.
        if (districts.size() == 0) {
            District fallback = new District();
            fallback.setPlaceholder(true);
            fallback.setTitle(getString(R.string.apptitan_empty_list_title));
            districts.add(fallback);
        }
        GarbageListAdapter adapter = new GarbageListAdapter(districts);
        recyclerView.setAdapter(adapter);

        if (searchView != null) {
            searchView.setQueryHint(getResources().getString(R.string.search_hint));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Collapse the search widget
                    menu.findItem(R.id.action_menu_search).collapseActionView();
                    // Returning false leaves the SearchView's default submit handling in place
                    // after the item is collapsed.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Narrows the list to the districts whose title contains the query.
                    adapter.getFilter().filter(s);
                    return true;
                }
            });
        }

        // Restore last scroll position
        restoreScrollPosition();

        // Hides the indicator that setupRecyclerView shows when the cache is empty.
        LoadingIndicator.hide();
    }

    /**
     * Reads the position saved in onPause; with nothing saved it defaults to 0. For example, a
     * saved position of 12 on a 10-row list fails the check below, and the list is left at the
     * top.
     */
    private void restoreScrollPosition() {
        Bundle incomingArgs = getArguments();
        if (incomingArgs != null) {
            int lastPosition = incomingArgs.getInt("last_position", 0);

            // Only scroll to a position that exists in the list
            if (lastPosition <= districts.size() - 1) {
                layoutManager.scrollToPosition(lastPosition);
            }
        }
    }

    /**
     * Conversion runs in a DistrictLoadTask, and its result comes back through onDistrictsLoaded.
     * districts stays empty until then.
     */
    private void parseDistricts(JSONArray districtJsonArr) {
        districts = new ArrayList<>();

        DistrictLoadTask districtLoadTask = new DistrictLoadTask(districtJsonArr, moduleId);
        districtLoadTask.listener = this;

        districtLoadTask.execute("");
    }

    private void requestDistricts() {
        // Cleared first, so a callback dropped during this request can set it again.
        reload = false;

        // Offline, the list is filled with whatever is loaded. If the cached task has not finished
        // yet, that is only the placeholder row.
        if (!NetworkUtils.isNetworkAvailable(app)) {

            // Inform the user
            Toast.makeText(
                    app.getActivity(),
                    app.getActivity().getResources().getString(R.string.network_unavailable_short),
                    Toast.LENGTH_SHORT
            ).show();

            // Fill list
            populateAdapter();

            return;
        }

        DistrictsRequest request = new DistrictsRequest(app, moduleId) {
            @Override
            public void onSuccess(ApiResponse response) {
                // A result that arrives while paused is discarded and requested again in onResume.
                if (app.getActivity().isPaused() || !isResumed) {
                    reload = true;
                    return;
                }

                JSONObject json = response.getJson();

                try {
                    JSONArray districtsJSON = json.getJSONArray("districts");

                    FileCache cache = FileCache.getInstance(
                            app.getDefaultConfig(),
                            app
                    );

                    // The raw "districts" array is cached before parsing, so the next
                    // setupRecyclerView starts from it.
                    cache.write(
                            CACHE_PREFIX + "_" + moduleId,
                            "json",
                            districtsJSON.toString().getBytes()
                    );

                    parseDistricts(districtsJSON);

                } catch (JSONException e) {
                    // A missing "districts" key lands here, and the list keeps its current rows.
                    Log.e("TrashCalendarbyStreet", "Error: " + e);

                    // Fill list
                    populateAdapter();
                }
            }

            @Override
            public void onError(ApiErrorResponse response) {
                if (app.getActivity().isPaused() || !isResumed) {
                    reload = true;
                    return;
                }

                // Joins a general error, a district-specific message and a "try later" hint.
                String errorMessage = app.getActivity().getResources().getString(R.string.general_error) + "  ";
                errorMessage += app.getActivity().getResources().getString(R.string.garbage_district_error) + " ";
                errorMessage += app.getActivity().getResources().getString(R.string.general_error_try_later);

                // Inform the user
                Toast.makeText(
                        app.getActivity(),
                        errorMessage,
                        Toast.LENGTH_SHORT
                ).show();

                // Fill list
                populateAdapter();
            }

            @Override
            public void onFailure(ApiFailureResponse response) {
                if (app.getActivity().isPaused() || !isResumed) {
                    reload = true;
                    return;
                }

                String errorMessage = app.getActivity().getResources().getString(R.string.general_error) + "  ";
                errorMessage += app.getActivity().getResources().getString(R.string.garbage_district_error) + " ";
                errorMessage += app.getActivity().getResources().getString(R.string.general_error_try_later);

                // Inform the user
                Toast.makeText(
                        app.getActivity(),
                        errorMessage,
                        Toast.LENGTH_SHORT
                ).show();

                // Fill list
                populateAdapter();
            }
        };

        app.getDefaultConfig().getRequestQueue().add(request);
    }

    @Override
    public void onDistrictsLoaded(List<District> districts) {
        // A load task that finishes while paused is ignored, and onResume() requests the districts
        // again. The indicator was already hidden in onPause().
        if (app.getActivity().isPaused() || !isResumed) {
            reload = true;
            return;
        }

        // Replaces the list with the task's result before the adapter is rebuilt.
        this.districts = districts;

        populateAdapter();
    }

}
