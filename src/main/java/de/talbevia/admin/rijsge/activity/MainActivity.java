package de.talbevia.admin.rijsge.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.fragments.LoadingFragment;
import de.talbevia.admin.rijsge.transition.TransitionMode;

/**
 * The only activity: shows the modules' fragments in its container.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TitanApp.getInstance().setActivity(this);
        showFragment(LoadingFragment.newInstance(), TransitionMode.REPLACE);
    }

    /**
     * Shows a fragment in the container
     * @param fragment The fragment
     * @param mode ADD puts it on top, REPLACE replaces the content; *_WITH_BACKSTACK also pushes the back stack
     */
    public void showFragment(Fragment fragment, TransitionMode mode) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mode == TransitionMode.ADD || mode == TransitionMode.ADD_WITH_BACKSTACK) {
            transaction.add(R.id.fragment_container, fragment);
        } else {
            transaction.replace(R.id.fragment_container, fragment);
        }
        if (mode == TransitionMode.ADD_WITH_BACKSTACK || mode == TransitionMode.REPLACE_WITH_BACKSTACK) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }
}
