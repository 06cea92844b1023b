package de.talbevia.admin.rijsge.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.events.AppEventListener;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.opwoco.android.lunamas.util.NetworkUtils;

/**
 * This class represents the Noconfig-Fragment, which shows a button to retry loading the config
 */
public class NoConfigFragment extends Fragment {

    /**
     * This function creates a new instance of this class
     * @return The fragment
     **/
    public static NoConfigFragment newInstance() {
        NoConfigFragment fragment = new NoConfigFragment();

        Bundle args = new Bundle();
        // An empty arguments bundle is attached, as in the other fragment factories.
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * This function inflates the view and calls appropriate refresh
     * @param inflater The inflater
     * @param container The viewgroup to be inflated
     * @param savedInstanceState The saved instance
     * @return The view
     **/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_no_config,
                container, false);

        View reloadButton = rootView
                .findViewById(R.id.no_config_reload_button);

        reloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
                // The application instance is fetched on each click, not captured when the view is
                // created.
                TitanApp app = TitanApp.getInstance();

                // NetworkStatus prüfen
                if (NetworkUtils.isNetworkAvailable(app)) {

                    // Loading Indicator
                    LoadingIndicator.show(getActivity());

                    // Request the config again
                    app.getDefaultConfig().getConfigLoader().load(new AppEventListener(app));
                } else {
                    // When offline, nothing is requested; the user only sees a dialog and can tap
                    // again.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    // The dialog is not cancelable, so it can only be closed with the OK button.
                    builder.setTitle(R.string.network_unavailable_long)
                            .setMessage(R.string.network_unavailable_no_config)
                            .setCancelable(false)
                            .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    builder.create().show();
                }
			}
		});

        return rootView;
    }

}
