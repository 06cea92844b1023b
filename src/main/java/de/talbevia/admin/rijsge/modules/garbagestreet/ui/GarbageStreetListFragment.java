package de.talbevia.admin.rijsge.modules.garbagestreet.ui;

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
import android.widget.RelativeLayout;
import android.widget.Toast;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.talbevia.admin.rijsge.config.JsonFileReader;
import de.talbevia.admin.rijsge.modules.municipal.garbage.street.adapter.StreetAdapter;
import de.talbevia.admin.rijsge.modules.garbagestreet.loader.StreetParseTask;
import de.talbevia.admin.rijsge.modules.garbagestreet.model.StreetItem;
import de.talbevia.admin.rijsge.modules.garbagestreet.request.StreetRequest;
import de.talbevia.admin.rijsge.uielements.fastScroller.FastScroller;
import de.opwoco.android.lunamas.response.ResponseCallbacks;
import de.opwoco.android.lunamas.util.FileCache;
import de.opwoco.android.lunamas.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user select his street. The streets are shown in a list
 * in which the user can search or scroll up and down.
 */

public class GarbageStreetListFragment extends Fragment implements StreetParseTask.StreetsParsedListener {

    /**
     * Cache key is this prefix, an underscore and the module id; it must match between the cached
     * read in setupViews and the save after a successful request.
     */
    private static String streetCachePrefix = "garbage_streets";
    private TitanApp app;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private List<StreetItem> streets;
    private String moduleId;
    private SearchView searchView;
    private Menu menu;
    private FastScroller fastScroller;
    private RelativeLayout rootLayout;
    /**
     * True only between onResume() and onPause(); every async callback checks it so results
     * arriving after the fragment left the foreground are dropped instead of touching views.
     */
    private boolean resumed;
    /**
     * Set when a result is dropped while paused, so onResume() loads the streets again.
     */
    private boolean reload;

    public static GarbageStreetListFragment newInstance(String moduleId) {
        GarbageStreetListFragment instance = new GarbageStreetListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("module_id", moduleId);

        // The module id travels in the arguments bundle so it is still there when the fragment is
        // recreated.
        instance.setArguments(bundle);

        return instance;
    }

    /**
     * Reads the module id from the arguments.
     */

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            moduleId = getArguments().getString("module_id");
        }
        // Keeps this instance across configuration changes.
        setRetainInstance(true);
    }

    /**
     * Inflates the layout and sets up the street list.
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootLayout = (RelativeLayout)inflater.inflate(R.layout.fragment_garbage_street_list, container, false);

        app = TitanApp.getInstance();
        setHasOptionsMenu(true);

        setupViews();

        return rootLayout;

    }

    /**
     * Marks the fragment as active, so that loaded results get shown, and loads the streets again
     * when a result was dropped while paused.
     */

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (reload) {
            loadStreets();
        }
    }

    /**
     * Stores the scroll position in the arguments and hides the loading indicator.
     */

    @Override
    public void onPause() {
        super.onPause();

        if (getArguments() != null && layoutManager != null) {

            // Saved into the arguments rather than the saved state, so the position survives going
            // to a detail screen and coming back via the back stack.
            int position = layoutManager.findFirstVisibleItemPosition();
            getArguments().putInt("last_position", position);
        }

        // The request or parse may still be running; hiding here keeps the indicator from staying
        // up, since their callbacks return early while not resumed.
        LoadingIndicator.hide();

        resumed = false;
    }

    /**
     * Adds the search action; typing filters the streets, submitting a query collapses it again.
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.search, menu);

        this.menu = menu;
        MenuItem searchItem = menu.findItem(R.id.action_menu_search);

        searchView = (SearchView) searchItem.getActionView();

        if (searchView != null) {
            searchView.setQueryHint(getResources().getString(R.string.search_hint));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    GarbageStreetListFragment.this.menu.findItem(R.id.action_menu_search).collapseActionView();
                    // Returning false lets the SearchView continue its own handling after the
                    // action view is collapsed.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filters the adapter shown now, which each reload replaces; before the first
                    // list is shown there is none.
                    if (recyclerView.getAdapter() != null) {
                        ((StreetAdapter) recyclerView.getAdapter()).getFilter().filter(newText);
                    }
                    return true;
                }

            });
        }
    }

    /**
     * Consumes clicks on the search action.
     */

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        boolean value;

        switch (item.getItemId()) {

            case R.id.action_menu_search:

                // Consumed here so the click does not reach other menu handlers; expanding the
                // action view is left to the SearchView itself.
                value = true;
                break;

            default:
                value = super.onOptionsItemSelected(item);
                break;
        }

        return value;

    }

    /**
     * Shows the cached streets first and then loads them from the server.
     */

    private void setupViews() {

        fastScroller = (FastScroller) rootLayout.findViewById(R.id.fragment_garbage_street_scroll_container);
        recyclerView = (RecyclerView) rootLayout.findViewById(R.id.fragment_garbage_street_list);

        fastScroller.setRecyclerView(recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Cached streets are shown right away so the list is not empty while the network request
        // runs; an empty or missing cache skips this.
        JSONArray streets = new JsonFileReader().readArray(streetCachePrefix + "_" + moduleId);
        if (streets != null && streets.length() > 0) {
            parseStreets(streets);
        }

        LoadingIndicator.show(app.getActivity());
        // The server request always follows, even after a cache hit, so the list is refreshed and
        // the cache rewritten.
        loadStreets();

    }

    /**
     * Shows the streets, or a placeholder entry when there are none.
     */
    private void showStreets() {

        // Reached on network errors before any parse has finished, when streets may still be null.
        if (streets == null) {

            streets = new ArrayList<StreetItem>();

        }

        // A single placeholder entry keeps the list from being blank; it is added to the same
        // list, so streets is no longer empty afterwards.
        if (streets.size() == 0) {

            StreetItem item = new StreetItem();
            item.setPlaceholder(true);
            item.setTitle(getString(R.string.apptitan_empty_list_title));
            streets.add(item);

        }

        StreetAdapter adapter = new StreetAdapter(streets);
        recyclerView.setAdapter(adapter);
        restoreScrollPosition();

        LoadingIndicator.hide();

    }

    private void restoreScrollPosition() {

        Bundle bundle = getArguments();

        if (bundle != null) {

            int position = bundle.getInt("last_position", 0);

            // A position beyond the current list, for example 40 on a list now holding 10 streets,
            // is ignored and the list stays at the top.
            if (position <= streets.size() - 1) {

                layoutManager.scrollToPosition(position);

            }

        }

    }

    private void parseStreets(JSONArray array) {

        // Reset before the task starts; the task fills its own list, which replaces this one in
        // onStreetsParsed.
        streets = new ArrayList<StreetItem>();

        StreetParseTask task = new StreetParseTask(array, moduleId);
        task.listener = this;
        task.execute(new String[]{""});
    }

    /**
     * Loads the streets from the server and caches them; when offline or on
     * errors the current list is shown instead.
     */
    private void loadStreets() {

        reload = false;

        if (!NetworkUtils.isNetworkAvailable(app)) {

            Toast.makeText(app.getActivity(), app.getActivity().getResources().getString(R.string.network_unavailable_short), Toast.LENGTH_SHORT).show();
            showStreets();


        } else {


            StreetRequest request = new StreetRequest(app, moduleId) {

                @Override
                public void onSuccess(ResponseCallbacks.ApiResponse response) {

                    // The activity may be gone or the fragment paused by the time the response
                    // arrives; handling it then would touch detached views.
                    if (app.getActivity().isPaused() || !resumed) { reload = true; return; }

                    JSONObject json = response.getJson();
                    JSONArray jsonArray = null;

                    try {

                        jsonArray = json.getJSONArray("streets");

                        FileCache fileCache = FileCache.getInstance(app.getDefaultConfig(), app);
                        // The raw streets array is cached, not the whole response, matching what
                        // setupViews reads back with readArray.
                        fileCache.write( streetCachePrefix + "_" + moduleId, "json", jsonArray.toString().getBytes());

                        // Shown only after parsing, through onStreetsParsed; the loading indicator
                        // stays up until then.
                        parseStreets(jsonArray);


                    } catch (JSONException e) {

                        Log.e("TrashCalendarbyStreet", "Error: " + e);
                        showStreets();

                    }

                }

                @Override
                public void onError(ResponseCallbacks.ApiErrorResponse error) {

                    if (app.getActivity().isPaused() || !resumed) { reload = true; return; }

                    String errorMessage = app.getActivity().getResources().getString(R.string.general_error) + "  " + app.getActivity().getResources().getString(R.string.garbage_street_error) + " " + app.getActivity().getResources().getString(R.string.general_error_try_later);
                    Toast.makeText(app.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    showStreets();

                }

                @Override
                public void onFailure(ResponseCallbacks.ApiFailureResponse failure) {

                    if (app.getActivity().isPaused() || !resumed) { reload = true; return; }

                    String errorMessage = app.getActivity().getResources().getString(R.string.general_error) + "  " + app.getActivity().getResources().getString(R.string.garbage_street_error) + " " + app.getActivity().getResources().getString(R.string.general_error_try_later);
                    Toast.makeText(app.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    showStreets();

                }

            };

            app.getDefaultConfig().getRequestQueue().add(request);

        }

    }

    @Override
    public void onStreetsParsed(List<StreetItem> streets) {
        // A cached parse and a server parse can both land here; each one replaces the list shown.
        if (app.getActivity().isPaused() || !resumed) { reload = true; return; }
        this.streets = streets;
        showStreets();
    }
}
