/*
 * Lists the vouchers of one module. The module JSON in the arguments supplies the cache key uuid,
 * the load parameter and optional header metadata. onCreateView shows any cached list straight
 * away. onResume and pull-to-refresh start a JsonLoadTask, whose result comes back through
 * onContentLoaded. A returned array rebuilds the rows, prunes voided uuids that no longer appear
 * and installs a fresh adapter. A null result falls back to the cache. Because responded is set by
 * then, an empty placeholder is shown even when no cache exists.
 */
package de.talbevia.admin.rijsge.modules.voucher.fragment;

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
import de.talbevia.admin.rijsge.modules.voucher.adapter.VoucherListAdapter;
import de.talbevia.admin.rijsge.modules.voucher.model.Voucher;
import de.talbevia.admin.rijsge.modules.voucher.prefs.VoucherPrefs;
import de.talbevia.admin.rijsge.services.JsonLoadTask;
import de.talbevia.admin.rijsge.services.LoadingIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherListFragment extends Fragment implements JsonLoadTask.ContentLoadListener {
    private TitanApp app;
    private JSONObject moduleJson;
    private String uuid;

    private String title;
    private String parameter;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Becomes true at the first load result and is never reset. It lets loadCachedVouchers render
     * an empty list instead of waiting when there is no cache.
     */
    private boolean responded;

    private List<Voucher> vouchers;
    private JSONObject meta;
    /**
     * True when row 0 of vouchers is a header built from the meta object rather than a real
     * voucher.
     */
    private boolean hasHeader;

    public static VoucherListFragment newInstance(String title, JSONObject jsonObject) {
        VoucherListFragment fragment = new VoucherListFragment();

        Bundle args = new Bundle();
        args.putString("fragTitle", title);
        args.putString("itemJsonObject", jsonObject.toString());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String jsonString = getArguments().getString("itemJsonObject");
            try {
                moduleJson = new JSONObject(jsonString);
                // optString yields an empty string for missing keys, so uuid and parameter are
                // never null after a successful parse.
                uuid = moduleJson.optString("uuid");
                parameter = moduleJson.optString("parameter");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            title =  getArguments().getString("fragTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(
                R.layout.fragment_module_voucher,
                container,
                false
        );
        app = TitanApp.getInstance();

        recyclerView = (RecyclerView) layout.findViewById(R.id.voucher_module_list_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchVouchers(true);
            }
        });

        // The indicator is hidden only in refreshAdapter, so it stays until some list has been
        // rendered.
        LoadingIndicator.show(app.getActivity());
        // On this first call responded is false, so without a cache nothing is shown until the
        // network answers.
        loadCachedVouchers();

        return layout;
    }

    @Override public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);

        // Each resume issues a non-forced load, while pull-to-refresh passes true.
        fetchVouchers(false);
    }

    private void setVouchers(JSONArray jsonArray) {
        // The row list is rebuilt from scratch on every call, so earlier rows are discarded.
        vouchers = new ArrayList<>();

        meta = moduleJson.optJSONObject("meta");

        if (meta != null && meta.optJSONObject("header_image") != null) {
            // The whole meta object becomes the header row, but only when meta.header_image has a
            // "src" value.
            if (meta.optJSONObject("header_image").optString("src", null) != null) {
                hasHeader = true;
                vouchers.add(new Voucher(meta));
            }
            else {
                hasHeader = false;
            }
        }
        else {
            hasHeader = false;
        }

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.optJSONObject(i);
                // Array entries that are not objects are skipped.
                if (item != null) {
                    vouchers.add(new Voucher(item));
                }
            }
        }

        // Runs after the header row is added, so the meta object's uuid also counts as present
        // when pruning voided entries. Without a list (failed load, no cache) nothing is pruned.
        if (jsonArray != null) VoucherPrefs.pruneVouchers(vouchers);
        // Pruning runs before refreshAdapter may append the placeholder Voucher(null), so
        // pruneVouchers never sees that entry.
        refreshAdapter();
    }

    private void loadCachedVouchers() {
        // Cached lists are keyed by the module uuid.
        JSONArray cachedArray = new JsonFileReader().readArray(uuid);

        if (cachedArray != null) {
            setVouchers(cachedArray);
        } else if (responded) {
            setVouchers(null);
        }
    }

    private void fetchVouchers(boolean refresh) {
        // The spinner is cleared in refreshAdapter, or directly when a load returns null.
        refreshLayout.setRefreshing(true);

        JsonLoadTask jsonLoadTask = new JsonLoadTask(app, uuid, refresh);
        jsonLoadTask.listener = this;
        jsonLoadTask.execute(new String[] {parameter});
    }

    private void refreshAdapter() {
        // Adds a placeholder entry when there are no vouchers to show
        if (vouchers.size() == 0 || hasHeader && vouchers.size() == 1) {
            // && binds tighter than ||. A header with no vouchers (size 1) gets a placeholder
            // appended as row 1, and an empty list without a header gets one as row 0.
            vouchers.add(new Voucher(null));
        }

        // A new adapter is installed on each refresh instead of updating the old one.
        adapter = new VoucherListAdapter(vouchers, hasHeader);
        recyclerView.setAdapter(adapter);

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        LoadingIndicator.hide();
    }

    /**
     * Only array results are handled, so object results are ignored.
     */
    @Override
    public void onContentLoaded(JSONObject jsonObject) {

    }

    @Override
    public void onContentLoaded(JSONArray jsonArray) {
        responded = true;

        // A null array is treated as a failed load, and the cached list is shown instead.
        if (jsonArray != null) {
            setVouchers(jsonArray);
        } else {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }

            loadCachedVouchers();
        }
    }
}
