package de.talbevia.admin.rijsge.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.events.AppEventListener;
import de.talbevia.admin.rijsge.fragments.LoadingFragment;
import de.talbevia.admin.rijsge.modules.web.WebModuleFragment;
import de.talbevia.admin.rijsge.transition.TransitionMode;

/**
 * The only activity: shows the modules' fragments in its container.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The title of the app, from the config
     */
    public String title;

    /**
     * True between onPause and onResume
     */
    private boolean paused = false;

    /**
     * Each activity instance has its own tracker.
     */
    private final ScreenTracker tracker = new ScreenTracker();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TitanApp app = TitanApp.getInstance();
        // Registered before the config is loaded, so the listener can reach this activity when it
        // builds the navigation.
        app.setActivity(this);
        this.title = getString(R.string.app_name);
        // A new activity builds the navigation from the start
        app.getSessionManager().setInitialized(false);
        // Not on the back stack, so back never returns to the loading screen.
        showFragment(LoadingFragment.newInstance(), TransitionMode.REPLACE);

        // Load the config; the listener builds the navigation from it
        app.getDefaultConfig().getConfigLoader().load(new AppEventListener(app));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on resume so the app refers to the activity in the foreground.
        TitanApp.getInstance().setActivity(this);
        this.paused = false;
    }

    @Override
    protected void onPause() {
        this.paused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only cleared while it is still this instance, so destroying an older activity never
        // clears a newer one's reference.
        if (TitanApp.getInstance().getActivity() == this) {
            TitanApp.getInstance().setActivity(null);
        }
        super.onDestroy();
    }

    /**
     * The active web module goes back in its history first, then the back stack is popped down to
     * the threshold, else the app is closed.
     */
    @Override
    public void onBackPressed() {
        TitanApp app = TitanApp.getInstance();
        WebModuleFragment webModule = app.getActiveModule();
        // goBack returning true means the web module used the press itself.
        if (webModule != null && webModule.goBack()) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Example: with threshold 1 and 3 entries, two presses pop down to 1 entry and the third
        // closes the app.
        if (fragmentManager.getBackStackEntryCount() > app.getBackStackThreshold()) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Shows a fragment in the container
     * @param fragment The fragment
     * @param mode ADD puts it on top, REPLACE replaces the content; *_WITH_BACKSTACK also pushes the back stack
     */
    public void showFragment(Fragment fragment, TransitionMode mode) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every other mode, including REPLACE, replaces the container's content.
        if (mode == TransitionMode.ADD || mode == TransitionMode.ADD_WITH_BACKSTACK) {
            transaction.add(R.id.fragment_container, fragment);
        } else {
            transaction.replace(R.id.fragment_container, fragment);
        }
        if (mode == TransitionMode.ADD_WITH_BACKSTACK || mode == TransitionMode.REPLACE_WITH_BACKSTACK) {
            transaction.addToBackStack(null);
        }
        // Unlike commit(), this does not throw after the state was saved. A change made then can
        // be lost if the state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * @return true while the activity is paused (not in the foreground)
     */
    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * @return the tracker of the shown screens
     */
    public ScreenTracker getTracker() {
        return tracker;
    }

    /**
     * Logs the screens the user opens
     */
    public static class ScreenTracker {

        /**
         * @param screenName The name of the opened screen
         */
        public void trackScreen(String screenName) {
            Log.i("ScreenTracker", "Screen: " + screenName);
        }
    }
}
