/*
 * Shows a module's events in a RecyclerView, sorted by start date with a month header row before
 * each month's first event. onCreateView shows the loading indicator and any cached JSON array
 * stored under the item's uuid; every onResume, and every pull-to-refresh with force set, starts a
 * JsonLoadTask on the item's "parameter" string with this fragment as listener. onContentLoaded
 * sets loaded and renders the new array, or falls back to the cache when the load returned null.
 * showEvents rebuilds the whole adapter each time and clears both the refresh spinner and the
 * loading indicator.
 */
package de.talbevia.admin.rijsge.modules.event.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.config.JsonFileReader;
import de.talbevia.admin.rijsge.modules.event.adapter.EventListAdapter;
import de.talbevia.admin.rijsge.modules.event.model.EventListItem;
import de.talbevia.admin.rijsge.services.JsonLoadTask;
import de.talbevia.admin.rijsge.services.LoadingIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event list of one module, sorted by start and grouped in one section per month. It shows the
 * cache first, then refreshes from the module's parameter URL.
 */
public class EventListFragment extends Fragment implements JsonLoadTask.ContentLoadListener {
    private TitanApp app;
    private String title;
    private String uuid;
    private String parameter;
    /**
     * Becomes true at the first onContentLoaded and is never reset, so when the view is rebuilt
     * after a load, a missing cache shows the empty placeholder right away.
     */
    private boolean loaded;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    public static EventListFragment newInstance(String title, JSONObject itemJson) {
        EventListFragment fragment = new EventListFragment();
        Bundle args = new Bundle();
        args.putString("fragTitle", title);
        args.putString("itemJsonObject", itemJson.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                JSONObject itemJson = new JSONObject(getArguments().getString("itemJsonObject"));
                // uuid is both the cache key for JsonFileReader and the key passed to
                // JsonLoadTask.
                uuid = itemJson.optString("uuid");
                parameter = itemJson.optString("parameter");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            title = getArguments().getString("fragTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_module_event, container, false);
        app = TitanApp.getInstance();

        recyclerView = (RecyclerView) layout.findViewById(R.id.event_module_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        refreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchEvents(true);
            }
        });

        // Hidden in showEvents; with no cache it stays up until the server answers.
        LoadingIndicator.show(app.getActivity());
        loadFromCache();

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);

        // Runs on every resume, including a return from another fragment, so the list is reloaded
        // without force each time it becomes visible.
        fetchEvents(false);
    }

    /**
     * With no cache, nothing is shown until the server has answered; after that an empty list.
     */
    private void loadFromCache() {
        JSONArray cache = new JsonFileReader().readArray(uuid);

        if (cache != null) {
            showEvents(cache);
        } else if (loaded) {
            showEvents(null);
        }
    }

    /**
     * force is true only for pull-to-refresh.
     */
    private void fetchEvents(boolean force) {
        // The spinner shows for automatic loads too; showEvents or onContentLoaded turns it off.
        refreshLayout.setRefreshing(true);
        JsonLoadTask loadTask = new JsonLoadTask(app, uuid, force);
        loadTask.listener = this;
        loadTask.execute(parameter);
    }

    /**
     * Sorts the events by start (events without a start last) and puts a section row titled with
     * the month before the first event of each month.
     */
    private void showEvents(JSONArray jsonArray) {
        List<EventListItem> events = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject eventJson = jsonArray.optJSONObject(i);
                if (eventJson != null) {
                    events.add(new EventListItem(getActivity(), eventJson, false, false));
                }
            }
        }

        Collections.sort(events, new Comparator<EventListItem>() {
            @Override
            public int compare(EventListItem a, EventListItem b) {
                // Only when a date is missing: a null start counts as 1 and a set one as 0, so for
                // a null and b set the result is 1 - 0 = 1 and a sorts after b; two nulls give 0.
                if (a.getStartDate() == null || b.getStartDate() == null) {
                    return (a.getStartDate() == null ? 1 : 0) - (b.getStartDate() == null ? 1 : 0);
                }
                return a.getStartDate().compareTo(b.getStartDate());
            }
        });

        List<EventListItem> items = new ArrayList<>();
        // Uses the device locale, so header text follows the user's language, while EventListItem
        // parses with a fixed locale.
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        String sectionTitle = null;
        for (EventListItem event : events) {
            // Events without a start get no header and, being sorted last, end up under the last
            // month's header if there is one.
            if (event.getStartDate() != null) {
                String month = monthFormat.format(event.getStartDate());
                // As the events are sorted, each month appears once: starts on 3 and 20 March and
                // 1 April give header, event, event, header, event, five rows for three events.
                if (!month.equals(sectionTitle)) {
                    sectionTitle = month;
                    try {
                        items.add(new EventListItem(getActivity(), new JSONObject().put("title", month), true, false));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            items.add(event);
        }

        // One item without data stands for the empty list.
        if (items.isEmpty()) {
            items.add(new EventListItem(getActivity(), null, false, true));
        }

        recyclerView.setAdapter(new EventListAdapter(app, R.layout.item_module_event_list, items));

        refreshLayout.setRefreshing(false);
        LoadingIndicator.hide();
    }

    @Override
    public void onContentLoaded(JSONArray jsonArray) {
        // Set first, so that loadFromCache shows an empty list when there is no cache either.
        loaded = true;

        // A null array means the load produced nothing, so the cache is shown instead; with loaded
        // already true, no cache yields the empty placeholder.
        if (jsonArray != null) {
            showEvents(jsonArray);
        } else {
            refreshLayout.setRefreshing(false);
            loadFromCache();
        }
    }

    @Override
    public void onContentLoaded(JSONObject jsonObject) {
    }
}
