/*
 * Shows one garbage district's collection schedule and lets the user choose which waste variants
 * get reminders. When the view is built, it reads the cached detail and reminder JSON for this
 * module and district. It marks checkedItems from the reminder titles through the cached
 * variantTitles map, runs a ScheduleLoadTask on the cached schedule, and then calls fetchDetails;
 * a successful response rewrites both caches and runs the task again. The task reports to
 * onSchedulesLoaded, which hands the entries to showSchedules. Asynchronous results that arrive
 * while the activity or fragment is paused are dropped; for loads, the reload flag makes onResume
 * fetch again. The variant dialog compares its selection with checkedItems to decide which
 * reminders to add and which to remove.
 */
package de.talbevia.admin.rijsge.modules.garbage.calendar.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.config.JsonFileReader;
import de.talbevia.admin.rijsge.modules.garbage.cache.GarbageCache;
import de.talbevia.admin.rijsge.modules.garbage.reminder.request.AddRemindersRequest;
import de.talbevia.admin.rijsge.modules.garbage.reminder.request.RemoveRemindersRequest;
import de.talbevia.admin.rijsge.modules.garbage.ui.adapter.GarbageScheduleAdapter;
import de.talbevia.admin.rijsge.modules.municipal.garbage.district.model.ScheduleEntry;
import de.talbevia.admin.rijsge.modules.municipal.garbage.district.request.DistrictDetailRequest;
import de.talbevia.admin.rijsge.modules.municipal.garbage.district.task.ScheduleLoadTask;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiErrorResponse;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiFailureResponse;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiResponse;
import de.opwoco.android.lunamas.util.FileCache;
import de.opwoco.android.lunamas.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Fragment pro prikaz detailu mistni casti
 */

public class GarbageDistrictDetailFragment extends Fragment implements ScheduleLoadTask.ScheduleListener {

    /**
     * Set from the TitanApp singleton in onCreateView, and used by every request and toast.
     */
    private TitanApp app;
    private MainActivity mainActivity;

    private LinearLayout rootLayout;

    private ApptitanTextView titleView;
    private ApptitanTextView descriptionView;
    private ApptitanTextView reminderButton;
    private RecyclerView scheduleList;

    /**
     * True between onResume and onPause. Each asynchronous callback checks it together with the
     * activity's isPaused before touching views.
     */
    private boolean isResumed;
    /**
     * Set when a schedule result is dropped while paused, so onResume() requests it again.
     */
    private boolean reload;

    /**
     * Rows for the adapter. loadSchedules empties it before each task run, and the task result
     * replaces it. showSchedules adds a placeholder row when it is empty.
     */
    private List<ScheduleEntry> schedules;
    /**
     * Variant id to title, loaded from GarbageCache for moduleId. Server reminders are matched to
     * ids by title, and the dialog lists titles in this map's iteration order. A dialog index is
     * therefore only meaningful against this exact map.
     */
    private Map<Integer, String> variantTitles;
    /**
     * Dialog indices of the ids in checkedItems, rebuilt by updateCheckedItems and passed to the
     * dialog as its preselection. An id missing from variantTitles leaves a null slot.
     */
    private Integer[] checkedPositions;
    /**
     * Variant ids that currently have a reminder, filled by updateReminders and replaced by the
     * dialog's selection.
     */
    private List<Integer> checkedItems;
    private JSONArray reminderJson;

    // Ids + title
    private String title;
    /**
     * Zero when the fragment was created without arguments.
     */
    private int districtId;
    /**
     * Null until the cached detail or a response has supplied the district title.
     */
    private String districtTitle;
    private String moduleId;

    // Used for bundled arguments
    public static String ARG_FRAG_TITLE = "frag_title";
    public static String ARG_DISTRICT_ID = "district_id";
    public static String ARG_MODULE_ID = "module_id";

    // Log tag and cache keys
    private static String TAG = "GarbageDistrictDetail";
    /**
     * Cache names are built as prefix, module id and district id joined by underscores; for
     * example, module "m1" and district 7 give "garbage_district_detail_m1_7". The reader and the
     * FileCache writes must use the same name.
     */
    private static String CACHE_DETAIL_PREFIX = "garbage_district_detail";
    private static String CACHE_REMINDER_PREFIX = "garbage_district_reminder";

    /**
     * Stores the values in the argument bundle; onCreate reads them back under the same keys.
     */
    public static GarbageDistrictDetailFragment newInstance(String title, int districtId, String moduleId) {
        GarbageDistrictDetailFragment fragment = new GarbageDistrictDetailFragment();

        // Pass parameters
        Bundle args = new Bundle();
        args.putString(ARG_FRAG_TITLE, title);
        args.putInt(ARG_DISTRICT_ID, districtId);
        args.putString(ARG_MODULE_ID, moduleId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the ids before any view work, because bindViews builds its cache names and
        // requests from them.
        super.onCreate(savedInstanceState);

        // Load arguments
        if (getArguments() != null) {
            title = getArguments().getString(ARG_FRAG_TITLE);
            districtId = getArguments().getInt(ARG_DISTRICT_ID);
            moduleId = getArguments().getString(ARG_MODULE_ID);
        }

        // The retained instance keeps schedules, checked items and flags across configuration
        // changes, while onCreateView rebuilds the views each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Resource file
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_garbage_district_detail, container, false);

        app = TitanApp.getInstance();
        mainActivity = app.getActivity();

        // Shown at once. It is hidden in showSchedules, which every load path reaches unless a
        // callback is dropped while paused; onPause() hides it in that case.
        LoadingIndicator.show(app.getActivity());

        bindViews();

        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set before the reload check, so a fetch started here is not dropped by its own
        // callbacks.
        isResumed = true;
        if (reload) {
            fetchDetails();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        isResumed = false;
        // A callback dropped while paused never reaches showSchedules, so the indicator is hidden
        // here instead.
        LoadingIndicator.hide();
    }

    /**
     * Binds the views, then shows whatever is cached, then starts a fresh fetch. The cached
     * schedule appears first and is replaced when the response arrives.
     */
    private void bindViews() {
        // Find views by id
        titleView = (ApptitanTextView) rootLayout.findViewById(R.id.fragment_garbage_district_detail_title_textview);
        descriptionView = (ApptitanTextView) rootLayout.findViewById(R.id.fragment_garbage_district_detail_description_textview);
        reminderButton = (ApptitanTextView) rootLayout.findViewById(R.id.fragment_garbage_district_detail_reminder_button);
        scheduleList = (RecyclerView) rootLayout.findViewById(R.id.fragment_garbage_district_detail_list);

        // Instantiate recyclerview layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Set manager to recyclerview
        scheduleList.setLayoutManager(layoutManager);
        scheduleList.setHasFixedSize(true);

        // Read cache file
        JsonFileReader jsonFileReader = new JsonFileReader();

        // Returns null when there is no cache file, which skips the cached schedule below.
        JSONObject detailJson = jsonFileReader.readObject(
                CACHE_DETAIL_PREFIX + "_" + moduleId + "_" + districtId
        );

        reminderJson = jsonFileReader.readArray(
                CACHE_REMINDER_PREFIX + "_" + moduleId + "_" + districtId
        );

        // Load variants from cache
        // Loaded before updateReminders runs, because reminder titles are turned into ids through
        // this map.
        variantTitles = new GarbageCache().load(moduleId);

        // If there's saved reminder for this item, make sure to set it checked
        if (reminderJson != null) {
            // Runs only after variantTitles is loaded; an empty map leaves checkedItems empty.
            updateReminders(reminderJson);
        }

        if (detailJson != null) {
            try {
                // Districtname and collection schedule data
                JSONObject districtJson = detailJson.getJSONObject("district");
                districtTitle = districtJson.getString("title");

                // The cached file keeps the whole response, so the schedule is read under the
                // same "collectionDates" key as in fetchDetails.
                JSONArray collectionJsonArr = detailJson.getJSONArray("collectionDates");
                loadSchedules(collectionJsonArr);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Always runs, whether or not the cache was readable. Offline, it shows the cached
        // schedule once the task has finished, or only the placeholder if the task has not
        // finished yet.
        fetchDetails();
    }

    /**
     * Final step of every load path: it renders schedules and the title and hides the indicator.
     * The reminder button gets its listener only here, so it does nothing before the first load
     * ends.
     */
    private void showSchedules() {
        reminderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVariantPicker();
            }
        });

        // An empty or missing schedule becomes a single empty row with the empty-list title, so
        // the list is never blank.
        if (schedules == null) {
            schedules = new ArrayList<>();
        }
        // For example, a district with no collection dates shows one row flagged as empty,
        // carrying the empty-list title.
        if (schedules.size() == 0) {
            ScheduleEntry fallback = new ScheduleEntry();
            fallback.setEmptyRow(true);
            fallback.setDistrict(getString(R.string.apptitan_empty_list_title));
            schedules.add(fallback);
        }

        // Set adapter to recyclerview
        GarbageScheduleAdapter adapter = new GarbageScheduleAdapter(schedules);
        // A new adapter on each call replaces the previous list completely.
        scheduleList.setAdapter(adapter);

        // districtTitle is null until the cache or a response has set it, and then only the label
        // is shown.
        titleView.setString(app.getResources().getString(R.string.service_garbage_district) + " " + (districtTitle != null ? districtTitle : ""));

        // Hides the indicator shown in onCreateView.
        LoadingIndicator.hide();
    }

    /**
     * Runs the conversion in a ScheduleLoadTask; its result comes back through onSchedulesLoaded,
     * not through a return value. Until then, schedules is empty.
     */
    private void loadSchedules(JSONArray collectionJsonArr) {
        schedules = new ArrayList<>();
        ScheduleLoadTask scheduleLoadTask = new ScheduleLoadTask(collectionJsonArr, districtId, districtTitle, moduleId);
        scheduleLoadTask.listener = this;

        // The string argument is passed to execute but not read by the shown code.
        scheduleLoadTask.execute("");
    }

    /**
     * Rebuilds checkedItems from scratch. For each reminder it reads variant.title and adds every
     * variant id with that title. Two variants with the same title both become checked, and an
     * entry without variant or title is skipped.
     */
    private void updateReminders(JSONArray reminderJson) {
        if (reminderJson != null) {
            // Set active reminders
            checkedItems = new ArrayList<>();

            for (int i = 0; i < reminderJson.length(); i++) {
                try {
                    JSONObject variantJson = reminderJson.getJSONObject(i).getJSONObject("variant");
                    String title = variantJson.getString("title");

                    // Traverse variants and set matching ones selected
                    Iterator it = variantTitles.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();

                        if(pair.getValue().equals(title)) {
                            checkedItems.add((Integer) pair.getKey());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void fetchDetails() {
        // Cleared first, so a callback dropped during this fetch can set it again.
        reload = false;

        // Connectivity check
        if (!NetworkUtils.isNetworkAvailable(app)) {
            // Inform the user about network unavailability
            Toast.makeText(
                    app.getActivity(),
                    app.getActivity().getResources().getString(R.string.network_unavailable_short),
                    Toast.LENGTH_SHORT
            ).show();

            // Populate list
            showSchedules();

            return;
        }

        DistrictDetailRequest request = new DistrictDetailRequest(app, districtId, moduleId) {
            @Override
            public void onSuccess(ApiResponse response) {
                // A result that arrives while paused is discarded and fetched again in onResume,
                // so views are never updated behind a paused screen.
                if (app.getActivity().isPaused() || !isResumed) {
                    reload = true;
                    return;
                }

                JSONObject json = response.getJson();
                JSONObject districtJson;
                JSONArray collectionJsonArr;
                JSONArray reminderJsonArr;

                try {
                    districtJson = json.getJSONObject("district");

                    // Cache the response
                    FileCache cache = FileCache.getInstance(
                            app.getDefaultConfig(),
                            app
                    );

                    // The full response is cached before "collectionDates" and "reminder" are
                    // read. If either key is missing, the detail cache is still rewritten, and the
                    // catch shows the schedules already loaded.
                    cache.write(
                            CACHE_DETAIL_PREFIX + "_" + moduleId + "_" + districtId,
                            "json",
                            json.toString().getBytes()
                    );

                    // Districtname and collection schedule data
                    districtTitle = districtJson.getString("title");
                    collectionJsonArr = json.getJSONArray("collectionDates");
                    // A missing "reminder" array also throws, so the reminder cache and checked
                    // items stay as they were.
                    reminderJsonArr = json.getJSONArray("reminder");

                    // Cache reminder json
                    FileCache reminderCache = FileCache.getInstance(
                            app.getDefaultConfig(),
                            app
                    );

                    reminderCache.write(
                            CACHE_REMINDER_PREFIX + "_" + moduleId + "_" + districtId,
                            "json",
                            reminderJsonArr.toString().getBytes()
                    );

                    // Update reminder display
                    updateReminders(reminderJsonArr);

                    // Populate list
                    loadSchedules(collectionJsonArr);

                } catch (JSONException e) {
                    // Parsing failed, so the last loaded schedule, or the placeholder, is shown.
                    Log.d(TAG, "Error: " + e);

                    // Populate list
                    showSchedules();
                }

            }

            @Override
            public void onError(ApiErrorResponse response) {
                if (app.getActivity().isPaused() || !isResumed) {
                    reload = true;
                    return;
                }

                // Joins a general error, a schedule-specific message and a "try later" hint.
                String errorMessage = app.getActivity().getResources().getString(R.string.general_error) + "  ";
                errorMessage += app.getActivity().getResources().getString(R.string.garbage_schedules_error) + " ";
                errorMessage += app.getActivity().getResources().getString(R.string.general_error_try_later);

                Toast.makeText(
                        app.getActivity(),
                        errorMessage,
                        Toast.LENGTH_SHORT
                ).show();

                // Populate list
                showSchedules();
            }

            @Override
            public void onFailure(ApiFailureResponse response) {
                if (app.getActivity().isPaused() || !isResumed) {
                    reload = true;
                    return;
                }

                String errorMessage = app.getActivity().getResources().getString(R.string.general_error) + "  ";
                errorMessage += app.getActivity().getResources().getString(R.string.garbage_schedules_error) + " ";
                errorMessage += app.getActivity().getResources().getString(R.string.general_error_try_later);

                Toast.makeText(
                        app.getActivity(),
                        errorMessage,
                        Toast.LENGTH_SHORT
                ).show();

                // Populate list
                showSchedules();
            }
        };

        app.getDefaultConfig().getRequestQueue().add(request);
    }

    /**
     * Sends the newly selected variant ids. On success, the response's data.reminder array
     * replaces the reminder cache and checkedItems. Results dropped while paused are not retried,
     * because no reload flag is set.
     */
    private void addReminders(List<Integer> syncAdd) {
        // Request api
        AddRemindersRequest addRequest = new AddRemindersRequest(app, districtId, syncAdd, moduleId) {
            @Override
            public void onSuccess(ApiResponse response) {
                if (app.getActivity().isPaused() || !isResumed) {
                    return;
                }

                JSONObject responseJson = response.getJson();

                try {
                    JSONObject dataJson = responseJson.getJSONObject("data");
                    JSONArray reminderJsonArr = dataJson.getJSONArray("reminder");

                    // Synchronize reminder cache file
                    FileCache cache = FileCache.getInstance(
                            app.getDefaultConfig(),
                            app
                    );

                    // The cache is rewritten from the server's list, so the next bindViews sees
                    // the state the server confirmed.
                    cache.write(
                            CACHE_REMINDER_PREFIX + "_" + moduleId + "_" + districtId,
                            "json",
                            reminderJsonArr.toString().getBytes()
                    );

                    // Update checked reminders
                    updateReminders(reminderJsonArr);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiErrorResponse response) {
                if (app.getActivity().isPaused() || !isResumed) {
                    return;
                }

                // Inform user
                String errorMessage = app.getActivity().getResources().getString(R.string.general_error) + "  ";
                errorMessage += app.getActivity().getResources().getString(R.string.garbage_reminder_add_error) + " ";
                errorMessage += app.getActivity().getResources().getString(R.string.general_error_try_later);

                Toast.makeText(
                        app.getActivity(),
                        errorMessage,
                        Toast.LENGTH_SHORT
                ).show();
            }

            @Override
            public void onFailure(ApiFailureResponse response) {
                if (app.getActivity().isPaused() || !isResumed) {
                    return;
                }

                // Inform user
                String errorMessage = app.getActivity().getResources().getString(R.string.general_error) + "  ";
                errorMessage += app.getActivity().getResources().getString(R.string.garbage_reminder_add_error) + " ";
                errorMessage += app.getActivity().getResources().getString(R.string.general_error_try_later);

                Toast.makeText(
                        app.getActivity(),
                        errorMessage,
                        Toast.LENGTH_SHORT
                ).show();
            }
        };

        app.getDefaultConfig().getRequestQueue().add(addRequest);
    }

    /**
     * Sends the variant ids whose reminders should be dropped. A successful response rewrites the
     * reminder cache and, while the screen is active, checkedItems, just as addReminders does.
     */
    private void removeReminders(List<Integer> syncRemove) {
        // Request api
        RemoveRemindersRequest removeRequest = new RemoveRemindersRequest(app, districtId, syncRemove, moduleId) {
            @Override
            public void onSuccess(ApiResponse response) {
                if (app.getActivity().isPaused() || !isResumed) {
                    return;
                }

                JSONObject responseJson = response.getJson();

                try {
                    JSONObject dataJson = responseJson.getJSONObject("data");
                    JSONArray reminderJsonArr = dataJson.getJSONArray("reminder");

                    // Synchronize reminder cache file
                    FileCache cache = FileCache.getInstance(
                            app.getDefaultConfig(),
                            app
                    );

                    cache.write(
                            CACHE_REMINDER_PREFIX + "_" + moduleId + "_" + districtId,
                            "json",
                            reminderJsonArr.toString().getBytes()
                    );

                    // Update checked reminders
                    if (!app.getActivity().isPaused() && isResumed) {
                        updateReminders(reminderJsonArr);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiErrorResponse response) {
                if (app.getActivity().isPaused() || !isResumed) {
                    return;
                }

                // Inform user
                String errorMessage = app.getActivity().getResources().getString(R.string.general_error) + "  ";
                errorMessage += app.getActivity().getResources().getString(R.string.garbage_reminder_remove_error) + " ";
                errorMessage += app.getActivity().getResources().getString(R.string.general_error_try_later);

                Toast.makeText(
                        app.getActivity(),
                        errorMessage,
                        Toast.LENGTH_SHORT
                ).show();
            }

            @Override
            public void onFailure(ApiFailureResponse response) {
                if (app.getActivity().isPaused() || !isResumed) {
                    return;
                }

                // Inform user
                String errorMessage = app.getActivity().getResources().getString(R.string.general_error) + "  ";
                errorMessage += app.getActivity().getResources().getString(R.string.garbage_reminder_remove_error) + " ";
                errorMessage += app.getActivity().getResources().getString(R.string.general_error_try_later);

                Toast.makeText(
                        app.getActivity(),
                        errorMessage,
                        Toast.LENGTH_SHORT
                ).show();
            }
        };

        app.getDefaultConfig().getRequestQueue().add(removeRequest);
    }

    /**
     * Called when a ScheduleLoadTask finishes. If the screen is paused the entries are discarded
     * and reload is set, so onResume fetches the details again instead of reusing them.
     */
    @Override
    public void onSchedulesLoaded(List<ScheduleEntry> schedules) {
        if (app.getActivity().isPaused() || !isResumed) {
            reload = true;
            return;
        }

        this.schedules = schedules;
        showSchedules();
    }

    /**
     * Opens a multi-choice dialog of variant titles with the current reminders preselected. When
     * the dialog closes, the differences are sent to the server.
     */
    private void showVariantPicker() {
        // Shows a fixed toast when no variants are cached, and opens no dialog.
        if (variantTitles.size() == 0) {
            Toast.makeText(
                    app.getActivity(),
                    "Aktuell sind keine Müllarten verfügbar. Versuchen Sie es später erneut.",
                    Toast.LENGTH_SHORT
            ).show();

            return;
        }

        // Compute indices of the currently checked variants
        updateCheckedItems();
        // Index i here is the i-th entry of variantTitles, the same order that updateCheckedItems
        // uses, so the preselected indices line up with these titles.
        final String[] titles = new String[variantTitles.size()];

        int position = 0;
        for (Map.Entry<Integer, String> entry : variantTitles.entrySet()) {
            titles[position] = entry.getValue();
            position++;
        }

        // Show dialog
        new MaterialDialog.Builder(app.getActivity())
                .title(R.string.service_garbage_reminder_title)
                .content(R.string.service_garbage_district_detail_dialog_description)
                .cancelable(true)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs whenever the dialog closes, including when it is cancelled, so the
                        // current selection is always synced. Offline, nothing is sent and the
                        // checked state is kept.
                        if (!NetworkUtils.isNetworkAvailable(app)) {
                            // Inform the user about network unavailability
                            Toast.makeText(
                                    app.getActivity(),
                                    app.getActivity().getResources().getString(R.string.network_unavailable_short),
                                    Toast.LENGTH_SHORT
                            ).show();

                            return;
                        }
                        
                        // Selection received
                        Integer[] selected = ((MaterialDialog)dialog).getSelectedIndices();

                        // Synchronization containers
                        List<Integer> selectionList = new ArrayList<>();
                        // Null selection is treated as no variants chosen, so every current
                        // reminder is removed.
                        if (selected != null) {
                            Collections.addAll(selectionList, selected);
                        }
                        List<Integer> syncAdd = new ArrayList<>();
                        Integer variantId = -1;

                        // Populate synchronization containers
                        for (Integer positionItem : selectionList) {
                            // A selected index maps back to its title, and the title is matched to
                            // a variant id below.
                            String title = titles[positionItem];

                            // Traverse variants and check for matching title
                            Iterator it = variantTitles.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry pair = (Map.Entry) it.next();

                                if(pair.getValue().equals(title)) {
                                    variantId = (Integer) pair.getKey();
                                }
                            }

                            // Prepare containers
                            if (variantId != -1) {
                                // This item stays selected, so it is not removed
                                checkedItems.remove(variantId);

                                // Selected items are synced as added
                                syncAdd.add(variantId);
                            }
                        }

                        // Add reminders
                        if (syncAdd.size() > 0) {
                            // After the loop, checkedItems holds only the ids that were checked
                            // before but are no longer selected. remove(Integer) removes by value.
                            // For example, checked [3, 5] and a new selection of [5, 8] give
                            // syncAdd [5, 8] and leave checkedItems at [3]. Already-present ids
                            // are sent as additions too.
                            addReminders(syncAdd);
                        }

                        // Remove reminders
                        if (checkedItems.size() > 0) {
                            // This list object is handed to the request; checkedItems is pointed
                            // at a new list right after, so the request's list is not changed
                            // here.
                            removeReminders(checkedItems);
                        }

                        // Inform user about success
                        Toast.makeText(
                                app.getActivity(),
                                getString(R.string.service_garbage_district_detail_reminder_dialog_toast_message),
                                Toast.LENGTH_SHORT
                        ).show();

                        // In any case remember variant selection
                        checkedItems = syncAdd;
                        // Rebuilds the dialog indices from the new selection, so the next dialog
                        // opens with it preselected before any server reply arrives.
                        updateCheckedItems();
                    }
                })
                .items(titles)
                .itemsCallbackMultiChoice(checkedPositions, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        // Returning true accepts every change to the checkboxes; the result is
                        // read only when the dialog is dismissed.
                        return true;
                    }
                })
                .build()
                .show();

    }

    /**
     * Converts checkedItems ids into dialog indices by counting entries of variantTitles in
     * iteration order. For example, an order of 2, 4, 9 with checkedItems [9, 2] gives [2, 0].
     */
    private void updateCheckedItems() {
        if (checkedItems == null) {
            checkedItems = new ArrayList<>();
        }

        // Populate indexes of selected variants
        checkedPositions = new Integer[checkedItems.size()];

        // Traverse checkedItems
        for (int i = 0; i < checkedItems.size(); i++) {
            int positionItem = 0;

            // Traverse variantTitles
            for (Map.Entry<Integer, String> entry : variantTitles.entrySet()) {

                // If variantId in checkedItems == variantId in variantTitles
                if (entry.getKey().equals(checkedItems.get(i))) {
                    // Set index to checkedPositions
                    checkedPositions[i] = positionItem;

                    // Stops at the first matching key, so positionItem holds that entry's index.
                    break;
                }
                positionItem++;
            }
        }
    }

}
