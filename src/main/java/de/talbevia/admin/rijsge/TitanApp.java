package de.talbevia.admin.rijsge;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import de.opwoco.android.lunamas.LunamasConfig;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.config.ConfigHolder;
import de.talbevia.admin.rijsge.config.FeatureFlags;
import de.talbevia.admin.rijsge.config.ModuleFactory;
import de.talbevia.admin.rijsge.config.ModuleManager;
import de.talbevia.admin.rijsge.config.NavigationHandler;
import de.talbevia.admin.rijsge.config.SessionManager;
import de.talbevia.admin.rijsge.config.ThemeColors;
import de.talbevia.admin.rijsge.dashboard.DashboardItem;
import de.talbevia.admin.rijsge.database.dao.DaoMaster;
import de.talbevia.admin.rijsge.database.dao.DaoSession;
import de.talbevia.admin.rijsge.modules.web.WebModuleFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The application: holds the shared services of the app.
 */
public class TitanApp extends Application {

    /**
     * Name of the app's SQLite database
     */
    private static final String DATABASE_NAME = "titan-db";

    /**
     * Set in onCreate only, so it is null until Application.onCreate has run, and every shared
     * service below depends on that.
     */
    private static TitanApp instance;

    /**
     * MainActivity sets this in onCreate and onResume. It clears it in onDestroy only while it
     * still points at that activity.
     */
    private MainActivity activity;

    private LunamasConfig defaultConfig;
    private ConfigHolder configHolder;
    private ThemeColors themeColors;
    private FeatureFlags featureFlags;
    private SessionManager sessionManager;
    private ModuleManager moduleManager;
    private Bus bus;
    private ModuleFactory moduleFactory;
    private NavigationHandler navigationHandler;
    private DaoSession daoSession;
    private RequestQueue volleyQueue;

    /** The web module shown at the moment, asked first on back */
    private WebModuleFragment activeModule;
    /** Back stack entries that stay when back is pressed */
    private int backStackThreshold = 0;
    /** The modules listed by the "more" tab */
    private List<DashboardItem> dashboardItems = new ArrayList<>();

    public static TitanApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the services are built, so getInstance returns this app for the rest of
        // its life.
        instance = this;
        // Fresco has to be initialized before any of its views are inflated. This config also
        // turns off the pipeline's native code.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());

        this.defaultConfig = new LunamasConfig(this, getString(R.string.server_url));
        // Opens the database on the calling thread. The first run creates the tables through
        // OpenHelper.onCreate, and a higher schema version recreates them.
        this.daoSession = new DaoMaster(new DaoMaster.OpenHelper(this, DATABASE_NAME).getWritableDatabase()).newSession();
        this.configHolder = new ConfigHolder();
        this.themeColors = new ThemeColors();
        this.featureFlags = new FeatureFlags();
        this.sessionManager = new SessionManager();
        this.moduleManager = new ModuleManager(this);
        // ThreadEnforcer.ANY lets events be posted and handlers registered from any thread. Otto
        // runs handlers on the posting thread.
        this.bus = new Bus(ThreadEnforcer.ANY);
        this.moduleFactory = new ModuleFactory();
        this.navigationHandler = new NavigationHandler();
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

    /**
     * Checks a text for content
     * @param text The text
     * @return true if the text is not null, not blank and not "null"
     */
    public boolean hasText(String text) {
        // Examples: null, "" and "  " give false, and so does "null", which is what a JSON null
        // turns into as a string.
        return text != null && !text.trim().isEmpty() && !text.equals("null");
    }

    /**
     * @return the library config that points at the server (string resource server_url)
     */
    public LunamasConfig getDefaultConfig() {
        return defaultConfig;
    }

    /**
     * @return the holder of the loaded app config
     */
    public ConfigHolder getConfigHolder() {
        return configHolder;
    }

    /**
     * @return the colours of the app config
     */
    public ThemeColors getThemeColors() {
        return themeColors;
    }

    /**
     * @return the preview mode flags
     */
    public FeatureFlags getFeatureFlags() {
        return featureFlags;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * @return the push tags of the device
     */
    public ModuleManager getModuleManager() {
        return moduleManager;
    }

    /**
     * @return the event bus of the app
     */
    public Bus getBus() {
        return bus;
    }

    /**
     * @return the navigation built from the config
     */
    public NavigationHandler getNavigationHandler() {
        return navigationHandler;
    }

    /**
     * @return the factory of the module fragments
     */
    public ModuleFactory getModuleFactory() {
        return moduleFactory;
    }

    /**
     * @return the database session
     */
    public DaoSession getDao() {
        return daoSession;
    }

    /**
     * Sets the web module that gets back presses first
     * @param module The module, null to clear it
     */
    public void setActiveModule(WebModuleFragment module) {
        this.activeModule = module;
    }

    public WebModuleFragment getActiveModule() {
        return activeModule;
    }

    /**
     * onBackPressed pops while the entry count is above this value, so 0 lets every entry be
     * popped.
     */
    public void setBackStackThreshold(int threshold) {
        this.backStackThreshold = threshold;
    }

    public int getBackStackThreshold() {
        return backStackThreshold;
    }

    public void setDashboardItems(List<DashboardItem> items) {
        // The list is kept as given, not copied, so later changes by the caller show here.
        this.dashboardItems = items;
    }

    public List<DashboardItem> getDashboardItems() {
        return dashboardItems;
    }

    /**
     * Formats a date for display
     * @param date The date
     * @param fullDay true shows the day only, false the day and the time
     * @return the formatted date
     */
    public String formatDate(Date date, boolean fullDay) {
        // Both formats use the device locale, so the output differs per device.
        DateFormat format = fullDay
                ? DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
                : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
        return format.format(date);
    }

    /**
     * Formats a server date ("yyyy-MM-dd HH:mm:ss" in the given time zone) for display
     * @param date The date string
     * @param timezone The time zone id of the date, e.g. "Europe/Berlin"
     * @param withTime true adds the time
     * @return the formatted date, or the date string as it is when it can't be parsed
     */
    public String formatDateTime(String date, String timezone, boolean withTime) {
        // Locale.US keeps the digits and fields parsing the same in every device locale. Without a
        // time zone the device's default zone is used.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        if (hasText(timezone)) {
            parser.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        try {
            // withTime is negated because formatDate's flag means "day only".
            return formatDate(parser.parse(date), !withTime);
        } catch (ParseException e) {
            // Text that can't be parsed is shown as it is rather than dropped.
            return date;
        }
    }

    /**
     * Sends a plain volley request
     * @param request The request
     */
    public void addRequest(Request<?> request) {
        // The queue is created on the first request and reused after that.
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(this);
        }
        volleyQueue.add(request);
    }
}
