/*
 * Shows the garbage reminder list for one module. If districts JSON from an earlier visit is
 * cached, it is parsed first. A network request is then always sent: its districts are written to
 * the file cache and parsed off the main thread by GarbageReminderLoadTask, whose onLoaded
 * callback passes the list to showItems. showItems adds an empty row when needed and a header row,
 * then attaches a new GarbageListAdapter. Every async callback checks both resumed and the
 * activity's paused state. A result that arrives while paused is dropped, and reload makes
 * onResume fetch again.
 */
package de.talbevia.admin.rijsge.modules.garbage.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.config.JsonFileReader;
import de.talbevia.admin.rijsge.modules.garbage.adapter.GarbageListAdapter;
import de.talbevia.admin.rijsge.modules.garbage.reminder.model.GarbageReminder;
import de.talbevia.admin.rijsge.modules.garbage.reminder.request.FetchRemindersRequest;
import de.talbevia.admin.rijsge.modules.garbage.task.GarbageReminderLoadTask;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.opwoco.android.lunamas.response.ResponseCallbacks;
import de.opwoco.android.lunamas.util.FileCache;
import de.opwoco.android.lunamas.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarbageReminderFragment extends Fragment implements GarbageReminderLoadTask.ReminderListener {

    /**
     * Key prefix for the cached districts JSON, joined with "_" and the module id so each module
     * keeps its own entry; module "7" uses "garbage_reminder_7".
     */
    private static String CACHE_PREFIX = "garbage_reminder";
    private static String DISTRICT_PREFIX = "garbage_district_reminder";

    private LinearLayout root;
    private TitanApp app;

    private MainActivity activity;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private String moduleId;

    /**
     * List shared with the adapter. It stays null until the first load, is replaced by each
     * onLoaded, and is changed in place by showItems.
     */
    private List<GarbageReminder> items;

    /**
     * True only between onResume and onPause; callbacks read it to decide whether they may update
     * the views.
     */
    private boolean resumed;
    /**
     * Set when a result is dropped while paused, so onResume() loads the reminders again.
     */
    private boolean reload;

    /**
     * The module id goes into the arguments so that onCreate can read it back when the fragment is
     * recreated.
     */
    public static GarbageReminderFragment newInstance(String moduleId) {
        GarbageReminderFragment fragment = new GarbageReminderFragment();

        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            moduleId = getArguments().getString("module_id");
        }

        // Retained instances keep fields such as items, moduleId and reload across configuration
        // changes, while onCreateView rebuilds the views each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (LinearLayout) inflater.inflate(R.layout.fragment_garbage_reminder, container, false);
        app = TitanApp.getInstance();
        activity = app.getActivity();

        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        setupRecyclerView();

        JsonFileReader jsonFileReader = new JsonFileReader();
        // Reads the same key that the successful request writes. A cached copy is parsed at once,
        // so the list can appear before the network answers. With no cache, the full-screen
        // loading indicator is shown instead.
        JSONArray districts = jsonFileReader.readArray(CACHE_PREFIX + "_" + moduleId);
        if (districts == null || districts.length() == 0) {
            LoadingIndicator.show(app.getActivity());
        } else {
            refreshLayout.setRefreshing(true);
            loadReminders(districts);
        }

        // The fetch runs whether or not cached data was found.
        loadData();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Callbacks check this flag so results that arrive after the fragment paused do not touch
        // its views; a dropped result is loaded again here.
        resumed = true;
        if (reload) {
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        LoadingIndicator.hide();
        // Both indicators are cleared here because a callback that arrives while paused only sets
        // reload and never reaches showItems to hide them.
        refreshLayout.setRefreshing(false);

        resumed = false;
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) root.findViewById(R.id.fragment_garbage_reminder_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Called on every outcome (loaded, offline, error, failure), so it must also cope with items
     * being null or empty.
     */
    private void showItems() {
        if (items == null) {
            items = new ArrayList<>();
        }

        // An empty list gets one empty-row item so the adapter shows its empty-view row instead
        // of nothing.
        if (items.size() == 0) {
            GarbageReminder nothing = new GarbageReminder();
            nothing.setEmptyRow(true);
            nothing.setDistrictName(getString(R.string.apptitan_empty_list_title));
            items.add(nothing);
        }

        // Inserts the header-row item at the top once; the check keeps repeated calls on the
        // same list from adding a second header.
        if (!items.get(0).isHeaderRow()) {
            GarbageReminder header = new GarbageReminder();
            header.setHeaderRow(true);
            items.add(0, header);
        }

        // A new adapter is built on each call rather than notifying the old one.
        GarbageListAdapter adapter = new GarbageListAdapter(items);
        recyclerView.setAdapter(adapter);

        LoadingIndicator.hide();
        refreshLayout.setRefreshing(false);
    }

    private void loadData() {
        // Cleared first, so that a reload requested earlier is used up by this fetch and does not
        // trigger another one.
        reload = false;
        if (!NetworkUtils.isNetworkAvailable(app)) {
            Toast.makeText(app.getActivity(), app.getActivity().getResources().getString(R.string.network_unavailable_short), Toast.LENGTH_SHORT).show();

            // When offline, shows whatever items already holds: an earlier list, or just the empty
            // and header rows.
            showItems();
        } else {
            FetchRemindersRequest request = new FetchRemindersRequest(app, moduleId) {
                @Override
                public void onSuccess(ResponseCallbacks.ApiResponse response) {
                    // Both the activity and the fragment must be active. Otherwise nothing is
                    // parsed, and the next onResume fetches again.
                    if (!app.getActivity().isPaused() && resumed) {
                        JSONObject json = response.getJson();
                        try {
                            JSONArray districts = json.getJSONArray("districts");
                            // Saves the raw districts array before parsing, so the next
                            // onCreateView can show it straight away.
                            FileCache.getInstance(app.getDefaultConfig(), app).write(CACHE_PREFIX + "_" + moduleId, "json", districts.toString().getBytes());
                            loadReminders(districts);
                        } catch (JSONException e) {
                            // A response without a "districts" array falls back to the items
                            // already held.
                            showItems();
                            e.printStackTrace();
                        }
                    } else {
                        reload = true;
                    }
                }

                @Override
                public void onError(ResponseCallbacks.ApiErrorResponse response) {
                    if (!app.getActivity().isPaused() && resumed) {
                        // Builds the message from three string resources, separated by two spaces
                        // and then by one space.
                        String content = app.getActivity().getResources().getString(R.string.general_error)
                                + "  "
                                + app.getActivity().getResources().getString(R.string.garbage_reminder_error)
                                + " "
                                + app.getActivity().getResources().getString(R.string.general_error_try_later);
                        Toast.makeText(app.getActivity(), content, Toast.LENGTH_SHORT).show();
                        showItems();
                    } else {
                        reload = true;
                    }
                }

                @Override
                public void onFailure(ResponseCallbacks.ApiFailureResponse response) {
                    // Handled exactly like onError: the same message and fallback, or a deferred
                    // reload while paused.
                    if (!app.getActivity().isPaused() && resumed) {
                        String content = app.getActivity().getResources().getString(R.string.general_error)
                                + "  "
                                + app.getActivity().getResources().getString(R.string.garbage_reminder_error)
                                + " "
                                + app.getActivity().getResources().getString(R.string.general_error_try_later);
                        Toast.makeText(app.getActivity(), content, Toast.LENGTH_SHORT).show();
                        showItems();
                    } else {
                        reload = true;
                    }
                }
            };

            // The callbacks above run later, when the queue delivers the response.
            app.getDefaultConfig().getRequestQueue().add(request);
        }
    }

    /**
     * Parsing happens in a background task. This fragment is its listener, so the result comes
     * back through onLoaded.
     */
    private void loadReminders(JSONArray json) {
        GarbageReminderLoadTask task = new GarbageReminderLoadTask(json, moduleId);
        task.listener = this;
        // The argument array reaches parseReminders, which does not read it.
        task.execute(new String[]{""});
    }

    @Override
    public void onLoaded(List<GarbageReminder> items) {
        // The same gate as the request callbacks applies, because the parse task may finish after
        // the fragment has paused.
        if (!app.getActivity().isPaused() && resumed) {
            this.items = items;
            showItems();
        } else {
            reload = true;
        }
    }
}
