package de.talbevia.admin.rijsge.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.adapter.ItemAdapter;
import de.talbevia.admin.rijsge.dashboard.DashboardItem;
import de.talbevia.admin.rijsge.transition.TransitionMode;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the dashboard fragment which shows all modules
 */
public class DashboardFragment extends Fragment {

    /**
     * The inflated root is kept so that onResume() can look up the grid after the view is created.
     */
    private View rootView;
    private TitanApp app;
    private GridView gridView;

    private ItemAdapter adapter;
    private List<DashboardItem> modules;
    private int currentPosition;
    /**
     * This function returns the instance of this class
     * @return the DashboardFragment
     **/
    public static DashboardFragment newInstance() {
        DashboardFragment fragment = new DashboardFragment();

        Bundle args = new Bundle();
        // An empty arguments bundle is attached so that "current_position" can be written to it
        // and read back later.
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * This function handles the creation of the fragment
     * @param savedInstanceState
     **/
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
        }
    }

    /**
     * This function inflates the view
     * @param inflater The inflater
     * @param container The viewgroup to be inflated
     * @param savedInstanceState The saved instance
     * @return The rootview
     **/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_dashboard,
                container, false);

        app = TitanApp.getInstance();
        // The position defaults to 0 on first show; later it comes from the last click stored in
        // the arguments.
        currentPosition = getArguments().getInt("current_position", 0);

        return rootView;
    }

    /**
     * Lifecycle callback, (re)initiates the views
     **/
    @Override
    public void onResume() {
        // The views are rebuilt on every onResume() call, so the grid and adapter are recreated each time
        // this fragment returns.
        super.onResume();

        initViews();
    }

    /**
     * This function initiates the views
     **/
    private void initViews() {
        gridView = (GridView) rootView.findViewById(R.id.dashboard_gridview);

        loadModules();
    }

    /**
     * This function sets up the adapter for the dashboardview
     **/
    private void setupAdapter() {
        adapter = new ItemAdapter(app, R.layout.item_dashboard_gridview, modules);

        // Assign adapter to view
        gridView.setAdapter(adapter);

        // Reset headline
        MainActivity mainActivity = (MainActivity)getActivity();
        // When the feature flags are enabled, their title replaces the activity's own title.
        String headline = app.getFeatureFlags().isEnabled() ? app.getFeatureFlags().getTitle() : mainActivity.title;
        mainActivity.getSupportActionBar().setTitle(headline);
    }

    /**
     * This function sets up the gridview and sets an onClickListener to swap to module page
     **/
    private void loadModules() {
        modules = new ArrayList<>();
        // The empty list created above is replaced at once by the navigation handler's items.
        modules = app.getNavigationHandler().getItems();

        if(gridView != null) {
            setupAdapter();

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The position indexes modules, so modules must match what the adapter shows.
                    DashboardItem item = modules.get(position);
                    // The clicked position is written into the arguments so that the grid scrolls
                    // back to it when this fragment is shown again.
                    getArguments().putInt("current_position", position);

                    Fragment fragment = app.getModuleFactory().createModule(item);
                    ((MainActivity)getActivity()).showFragment(fragment, TransitionMode.REPLACE_WITH_BACKSTACK);
                }
            });

            // The adapter is rebuilt with a fresh item list, which replaces the one set by
            // setupAdapter.
            modules = app.getNavigationHandler().getItems();
            adapter = new ItemAdapter(app, R.layout.item_dashboard_gridview, modules);
            gridView.setAdapter(adapter);

            adapter = (ItemAdapter) gridView.getAdapter();
            adapter.notifyDataSetChanged();

            // This restores the scroll position from the last click, or 0 on first show.
            gridView.setSelection(currentPosition);
        }

    }
}
