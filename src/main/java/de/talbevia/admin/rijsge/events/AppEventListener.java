package de.talbevia.admin.rijsge.events;

import de.opwoco.android.lunamas.ConfigLoader;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.config.ConfigHolder;
import de.talbevia.admin.rijsge.config.NavigationHandler;
import de.talbevia.admin.rijsge.fragments.NoConfigFragment;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.talbevia.admin.rijsge.transition.TransitionMode;

import org.json.JSONObject;

/**
 * Receives the app config from the config loader and builds the app from it
 */
public class AppEventListener implements ConfigLoader.Listener {

    private TitanApp app;

    /**
     * Constructor
     * @param app The application
     */
    public AppEventListener(TitanApp app) {
        this.app = app;
    }

    /**
     * Holds the config (the cached one when the download failed), sets the colours and the title,
     * and builds the navigation; without a valid config the retry screen is shown.
     * @param config The downloaded config, null when it could not be loaded
     */
    @Override
    public void onConfigLoaded(JSONObject config) {
        ConfigHolder holder = this.app.getConfigHolder();
        MainActivity activity = this.app.getActivity();

        // The navigation is built only from a config that loaded; otherwise the retry screen
        // replaces the content.
        if (holder.load(config)) {
            this.app.getThemeColors().setColors(holder.getStyles().optJSONObject("colors"));
            // Keeps the current title when the config has no "title".
            activity.title = holder.getConfig().optString("title", activity.title);
            activity.getSupportActionBar().setTitle(activity.title);

            NavigationHandler navigationHandler = this.app.getNavigationHandler();
            navigationHandler.setConfig(holder.getNavigation());
            navigationHandler.setModules(holder.getTabs());
            // Runs after the config and the modules are set, because the navigation is built from
            // both.
            navigationHandler.initialize();
        } else {
            activity.showFragment(NoConfigFragment.newInstance(), TransitionMode.REPLACE);
        }

        // Hidden on both paths, so the indicator never outlives the config event.
        LoadingIndicator.hide();
    }
}
