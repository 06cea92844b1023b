/*
 * Shows a district's garbage overview: a fixed overview card followed by upcoming collection
 * entries. onCreateView seeds the card and calls loadGarbageData. Without network, that binds the
 * adapter with only the card; otherwise it queues a NextClearanceRequest. On success the adapter
 * is bound, the variants are saved in GarbageCache, and collectionDates go to a ScheduleParseTask,
 * whose onParsed appends one row per entry. Every callback acts only while the activity is not
 * paused and this fragment is resumed; otherwise it sets reload, and the next onResume runs
 * loadGarbageData again.
 */
package de.talbevia.admin.rijsge.modules.garbage.fragment2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.garbage.adapter2.GarbageOverviewAdapter;
import de.talbevia.admin.rijsge.modules.garbage.cache.GarbageCache;
import de.talbevia.admin.rijsge.modules.garbage.model.DistrictSelection;
import de.talbevia.admin.rijsge.modules.garbage.parse.ScheduleParseTask;
import de.talbevia.admin.rijsge.modules.garbage.request.NextClearanceRequest;
import de.talbevia.admin.rijsge.modules.municipal.garbage.district.model.ScheduleEntry;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiErrorResponse;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiFailureResponse;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiResponse;
import de.opwoco.android.lunamas.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarbageOverviewFragment
        extends Fragment
        implements ScheduleParseTask.ParseListener {

    private static final String KEY_ITEM_JSON = "itemJsonObject";
    private static final String KEY_FRAG_TITLE = "fragTitle";

    private LinearLayout rootView;

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private TitanApp app;

    private String title;

    private JSONObject itemJson;

    private String uuid;

    private String parameter;

    private List<DistrictSelection> items;

    private GarbageOverviewAdapter adapter;

    /**
     * True between onResume and onPause; checked by every request and parse callback.
     */
    private boolean resumed;

    /**
     * Set when a result is dropped while paused, so onResume() loads the data again.
     */
    private boolean reload;


    public GarbageOverviewFragment() {
        // Required empty public constructor
    }


    public static GarbageOverviewFragment newInstance(String title, JSONObject json) {
        GarbageOverviewFragment fragment = new GarbageOverviewFragment();
        Bundle args = new Bundle();
        args.putString(KEY_FRAG_TITLE, title);
        args.putString(KEY_ITEM_JSON, json.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the argument string does not parse, the stack trace is printed and uuid and parameter
        // stay null; title is read either way.
        if (getArguments() != null) {
            try {
                itemJson = new JSONObject(getArguments().getString(KEY_ITEM_JSON));
                uuid = itemJson.optString("uuid");
                parameter = itemJson.optString("parameter");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            title = getArguments().getString(KEY_FRAG_TITLE);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (reload) {
            loadGarbageData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Hidden on pause so the indicator does not outlive this screen; a later reload from
        // onResume does not show it again.
        LoadingIndicator.hide();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_garbage_overview, container, false);
        app = TitanApp.getInstance();

        // The indicator shown here is hidden by bindAdapter, which every outcome of
        // loadGarbageData reaches unless a callback is dropped.
        LoadingIndicator.show(app.getActivity());
        setupRecyclerView();

        return rootView;
    }

    private void setupRecyclerView() {
        /* Initialize recycler view and LayoutManager */
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_garbage_overview_recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        initItems();
    }

    private void bindAdapter() {
        // A new adapter is made over the same items list each time; showProgress true makes its
        // first bind hide the card's loading bar.
        adapter = new GarbageOverviewAdapter(items, true);
        recyclerView.setAdapter(adapter);

        /* Restore the last scroll position */
        restoreScrollPosition();

        LoadingIndicator.hide();
    }

    private void initItems() {
        items = new ArrayList<>();

        /* Add overview card (view type 0) */
        final DistrictSelection overviewSelection = new DistrictSelection();
        // The card stores the uuid as its title and uses id 0, which the adapter maps to the
        // overview view type; it always sits at position 0.
        overviewSelection.setTitle(uuid);
        overviewSelection.setId(0);
        items.add(overviewSelection);

        loadGarbageData();
    }

    private void parseSchedules(JSONArray collectionDates) {
        /* Parse received data asynchronously */
        ScheduleParseTask scheduleParseTask = new ScheduleParseTask(collectionDates, uuid);
        // The listener is set before execute so the parsed entries come back to onParsed.
        scheduleParseTask.listener = this;
        scheduleParseTask.execute("");
    }

    private void loadGarbageData() {
        // Cleared first, so that only a callback dropped during this load can request another one.
        reload = false;
        if (!NetworkUtils.isNetworkAvailable(app)) {
            Toast.makeText(app.getActivity(),
                    app.getActivity().getResources().getString(R.string.network_unavailable_short),
                    Toast.LENGTH_SHORT).show();
            bindAdapter();
        } else {
            /* Request DistrictSelections and schedules from server */
            NextClearanceRequest clearanceRequest = new NextClearanceRequest(app, uuid) {
                @Override
                public void onSuccess(ApiResponse response) {
                    /* Don't do anything if app is paused or this instance is not resumed */
                    if (!app.getActivity().isPaused() && resumed) {
                        // The adapter is bound before parsing starts, so adapter is already set
                        // when onParsed calls addItem.
                        bindAdapter();
                        JSONObject json = response.getJson();

                        try {
                            /* Fetch data variables from response JSON */
                            JSONArray collectionDates = json.getJSONArray("collectionDates");
                            // getJSONArray throws when a key is missing, and collectionDates is
                            // read first. If either key is missing, the catch prints the trace,
                            // nothing is cached or parsed, and only the overview card is shown.
                            JSONArray variantsArray = json.getJSONArray("variants");

                            /* Store the variants */
                            new GarbageCache().save(uuid, variantsArray);

                            /* Parse the collection dates into schedule entries */
                            parseSchedules(collectionDates);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        reload = true;
                    }
                }

                @Override
                public void onError(ApiErrorResponse response) {
                    /* Don't do anything if app is paused or this instance is not resumed */
                    if (!app.getActivity().isPaused() && resumed) {
                        // The message joins three string resources, with two spaces between the
                        // first two; the adapter is still bound so the overview card appears.
                        String errorMessage = app.getActivity().getResources().getString(R.string.general_error) + "  "
                                + app.getActivity().getResources().getString(R.string.garbage_schedules_error) + " "
                                + app.getActivity().getResources().getString(R.string.general_error_try_later);
                        Toast.makeText(app.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();

                        bindAdapter();
                    } else {
                        reload = true;
                    }
                }

                @Override
                public void onFailure(ApiFailureResponse response) {
                    /* Don't do anything if app is paused or this instance is not resumed */
                    if (!app.getActivity().isPaused() && resumed) {
                        // Failures are handled like errors: the same toast, then the adapter with
                        // only the overview card.
                        String errorMessage = app.getActivity().getResources().getString(R.string.general_error) + "  "
                                + app.getActivity().getResources().getString(R.string.garbage_schedules_error) + " "
                                + app.getActivity().getResources().getString(R.string.general_error_try_later);
                        Toast.makeText(app.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();

                        bindAdapter();
                    } else {
                        reload = true;
                    }
                }
            };

            app.getDefaultConfig().getRequestQueue().add(clearanceRequest);
        }
    }

    private void restoreScrollPosition() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The position comes from the fragment arguments and defaults to 0, since newInstance
            // does not store last_position. Any value up to the last index scrolls; with only the
            // overview card, for example, just 0 qualifies.
            int lastPosition = bundle.getInt("last_position", 0);
            if (lastPosition <= (items.size() - 1)) {
                layoutManager.scrollToPosition(lastPosition);
            }
        }
    }

    @Override
    public void onParsed(List<ScheduleEntry> entries) {
        /* Don't do anything if app is paused or this instance is not resumed */
        if (!app.getActivity().isPaused() && resumed) {
            // An empty parse hides the card's clearance container and stops its loading bar, since
            // no row will be added.
            if (entries.size() == 0) {
                /* Stops spinner */
                adapter.setNextClearanceVisible(false);
                adapter.hideProgress();
            }

            for (ScheduleEntry entry : entries) {
                /* Schedule entries use view type 1 */
                DistrictSelection selection = new DistrictSelection();
                // Each entry becomes an id 1 row, shown as a next-clearance row unless its
                // schedule is a date row, which the adapter shows as a section.
                selection.setId(1);
                selection.setSchedule(entry);

                // addItem also shows the clearance container, hides the loading bar and notifies a
                // full data change for every entry appended.
                adapter.addItem(selection);
            }
        } else {
            reload = true;
        }
    }
}
