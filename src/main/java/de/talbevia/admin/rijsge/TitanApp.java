package de.talbevia.admin.rijsge;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import de.talbevia.admin.rijsge.activity.MainActivity;

/**
 * The application: holds the shared services of the app.
 */
public class TitanApp extends Application {

    private static TitanApp instance;

    private MainActivity activity;

    public static TitanApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
    }

    /**
     * @return the main activity, null if not yet created
     */
    public MainActivity getActivity() {
        return activity;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }
}
