package de.talbevia.admin.rijsge.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.talbevia.admin.rijsge.R;

/**
 * Fragment for Loadingscreen
 */
public class LoadingFragment extends Fragment {

    /**
     * This function creates a new instance of this class
     * @return The fragment
     **/
    public static LoadingFragment newInstance() {
        LoadingFragment fragment = new LoadingFragment();

        Bundle args = new Bundle();
        // An empty arguments bundle is attached, as in the other fragment factories.
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * This function inflates the view
     * @param inflater The inflater
     * @param container The viewgroup to be inflated
     * @param savedInstanceState The saved instance
     * @return The view
     **/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is a static layout only; this fragment has no state and no listeners.
        return inflater.inflate(R.layout.fragment_loading,
                container, false);
    }

}
