package de.talbevia.admin.rijsge.config;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.dashboard.DashboardItem;
import de.talbevia.admin.rijsge.database.dao.ModuleUpdatedAt;
import de.talbevia.admin.rijsge.database.dao.ModuleUpdatedAtDao;
import de.talbevia.admin.rijsge.fragments.DashboardFragment;
import de.talbevia.admin.rijsge.services.ConfigValidator;
import de.talbevia.admin.rijsge.transition.ModuleType;
import de.talbevia.admin.rijsge.transition.TransitionMode;
import de.talbevia.admin.rijsge.uielements.ApptitanTabbar;
import de.opwoco.android.lunamas.util.FileCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class to handle the navigationstyle of the app 
 */
public class NavigationHandler {

	private JSONArray moduleArray = null;
	private JSONObject config = null;

	private ApptitanTabbar tabbar;

	private List<DashboardItem> tabItems, menuItems, allItems;

	private ActionBar actionBar;

	private TitanApp app;

	private ModuleUpdatedAtDao moduleUpdatedAtDao;
	private MainActivity activity;

	/**
	 * 
	 * Constructor
	 */
	public NavigationHandler() {
		this.app = TitanApp.getInstance();
	}

	/**
	 * Initialize the app navigation as tabs or dashboard
	 * @return true if the modules were set up, false if no modules were set
     */
	public boolean initialize() {
		Fragment fragment;

		// Try to get the activity (may be null, if not yet loaded)
		this.activity = this.app.getActivity();

		// Check if a moduleArray has successfully been loaded
		if (this.moduleArray != null) {

			// Firstly, reset all modules
			this.moduleUpdatedAtDao = this.app.getDao().getModuleUpdatedAtDao();
			// Every stored module is marked as not in the config first; registerModule sets the
			// flag again for valid ones, and cleanupStaleModules deletes the rest.
			List<ModuleUpdatedAt> entries = this.moduleUpdatedAtDao.loadAll();
			for (ModuleUpdatedAt entry : entries) {
				entry.setIsInConfig(false);
				this.moduleUpdatedAtDao.update(entry);
			}

			// Validator for the module entries
			ConfigValidator validator = new ConfigValidator();
			ModuleFactory moduleFactory = this.app.getModuleFactory();

			// Sets the used navigationstyle
			final String style;
			if (this.config != null) {
				// A missing style defaults to "tabs"; any other style adds items only to allItems.
				style = this.config.optString("style", "tabs");
			} else {
				style = "tabs";
			}
			
			// Parse modules and populate navigation with them
			this.allItems = new ArrayList<DashboardItem>();
			this.tabItems = new ArrayList<DashboardItem>();
			this.menuItems = new ArrayList<DashboardItem>();

			// With four tabs, the fifth valid module adds one "more" MENU tab and goes into the
			// menu; all later modules go to the menu only.
			int maxTabs = 4;
			// Counts the valid modules only
			int validCount = 0;
			for (int i = 0; i < moduleArray.length(); i++) {
				JSONObject tab = moduleArray.optJSONObject(i);
				// optJSONObject can give null for a non-object entry, and tab.optString would then
				// throw.
				ModuleType type = moduleFactory.parseModuleType(tab.optString("type"));

				// Only add valid elements
				if (validator.isValidModule(tab, type)) {

					if (style.equals("tabs") && validCount < maxTabs) {
						this.tabItems.add(new DashboardItem(tab, type, false));
					} else if (style.equals("tabs") && validCount == maxTabs) {
						this.tabItems.add(new DashboardItem(new JSONObject(),
								ModuleType.MENU, true));
						this.menuItems.add(new DashboardItem(tab, type, false));
					} else if (style.equals("tabs")) {
						this.menuItems.add(new DashboardItem(tab, type, false));
					}

					// Register modules de-/activation to DB
					this.registerModule(tab, type, false);
					validCount++;
				} else {
					Log.d(tab.optString("title"), "is not valid");
				}
			}

			// Start with empty fragment
			fragment = new Fragment();

			// If we got an activity, then drop all opened fragments
			if(this.activity!=null && !this.activity.isPaused()) {

				FragmentManager fragmentManager = this.activity.getSupportFragmentManager();

				// Every current fragment is removed one by one, so the new start module begins
				// with an empty stack.
				List<Fragment> fragmentList = fragmentManager.getFragments();

				if (fragmentList != null) {
					for (Fragment frag : fragmentList) {

						if (frag != null) {
							Log.d("NAVHANDLER", "Remove frag " + frag.getClass());
							FragmentTransaction transaction = fragmentManager.beginTransaction();
							transaction.remove(frag);
							transaction.commit();
							// Pending transactions are run right away, so each removal is done
							// before the next one.
							fragmentManager.executePendingTransactions();
						}
					}
				}
			}

			switch (style) {

				// Start with dashboard and remove tabbar
				case "dashboard":{
					fragment = DashboardFragment.newInstance();
					this.app.setBackStackThreshold(0);

					if (this.tabbar != null) {
						this.tabbar.removeAllViews();
						this.setTabbarVisibility(View.GONE);
					}

					break;
				}

				// Start with tabs and create the tab-navigation
				case "tabs":{

					// Set the startup module (first item in tabbar)
					this.app.setBackStackThreshold(0);
					this.setupTabs();
					// The first valid module opens at start; without a valid module there is none to open.
					if (this.allItems.isEmpty()) {
						return false;
					}
					fragment = moduleFactory.createModule(this.allItems.get(0));
					break;
				}
			}

			// Add the fragment to the view
			if (!this.app.getSessionManager().isInitialized() && !style.equals("tabs")) {
				Log.e("NAVHANDLER", "Füge nichttab-Startmodul hinzu");
				this.activity.showFragment(fragment, TransitionMode.REPLACE);
			} else {
				Log.e("NAVHANDLER","Füge nichttab-Startmodul NICHT hinzu");
			}

			// Call a specific module
			String paramModuleUuid = this.activity.getIntent().getStringExtra("moduleUuid");

			if (paramModuleUuid != null) {
				DashboardItem item = null;
				// With duplicate uuids, the last match wins.
				for (DashboardItem candidate : this.allItems) {
					if (candidate.getUuid().equals(paramModuleUuid)) {
						item = candidate;
					}
				}

				if (item != null) {
					if (style.equals("tabs")) {
						this.tabbar.selectItem(item.getUuid());
					}

					fragment = moduleFactory.createModule(item);

					this.activity.showFragment(fragment,
							TransitionMode.REPLACE_WITH_BACKSTACK);
				}

				// remove specific module call
				this.activity.getIntent().removeExtra("moduleUuid");
			}

			// Alle alten Daten in Datenbank löschen
			this.cleanupStaleModules();

			// Register this initialisation in sessionmanager -> we already did this, shouldn't be done twice
			this.app.getSessionManager().setInitialized(true);

			return true;

		} else {

			// Stop the init process, returns false -> invalid
			return false;
		}
	}

	/**
	 * 
	 * Set the module array from config
	 * @param modules
	 */
	public void setModules(JSONArray modules) {
		this.moduleArray = modules;
	}
	
	/**
	 * 
	 * Set the config objects, necessary for styles
	 * @param config
	 */
	public void setConfig(JSONObject config) {
		this.config = config;
	}

	/**
	 * Register Module to module_ui_element-DB for de-/activation
	 * @param tab
	 * @param type
     * @param isMoreMenu
     */
	private void registerModule(JSONObject tab, ModuleType type, boolean isMoreMenu) {
		String moduleUuid = tab.optString("uuid");
		ModuleUpdatedAt entry = new ModuleUpdatedAt();

		entry.setUuid(moduleUuid);
		// The update time is reset to null, and the stored entry is marked as present in the
		// config.
		entry.setUpdatedAt(null);
		entry.setIsInConfig(true);
		this.moduleUpdatedAtDao.insertOrReplace(entry);

		this.allItems.add(new DashboardItem(tab, type, isMoreMenu));
	}

	/**
	 * 
	 * Delete outdated modules from DB
	 */
	private void cleanupStaleModules() {
		FileCache fc = FileCache.getInstance(this.app.getDefaultConfig(), this.app);

		// Get all modules with is_in_config == false
		for (ModuleUpdatedAt delEntry : this.moduleUpdatedAtDao.queryBuilder()
				.where(ModuleUpdatedAtDao.Properties.IsInConfig.eq(false)).build().list()) {
			// The module's cached JSON file is deleted together with its database row.
			fc.getFile(delEntry.getUuid(), "json").delete();
			this.moduleUpdatedAtDao.delete(delEntry);
		}
	}

	/**
	 * Return all items
	 * @return
     */
	public List<DashboardItem> getItems() {
		return this.allItems;
	}

	/**
	 * Setup tabbar depending on given settings
	 */
	private void setupTabs() {
		this.actionBar = this.activity.getSupportActionBar();

		this.tabbar = (ApptitanTabbar) this.activity.findViewById(R.id.sliding_tabs);
		this.tabbar.removeAllViews();

		this.tabbar.setItems(tabItems, true);

		this.tabbar.render();

		// Set items for handling "More-items" (in resume)
		this.app.setDashboardItems(menuItems);

		// Show navigationtabs
		this.setTabbarVisibility(View.VISIBLE);

		// The home button is enabled, with a transparent icon.
		this.actionBar.setHomeButtonEnabled(true);
		this.actionBar.setIcon(R.drawable.px_transparent);

	}

	/**
	 * 
	 * Custom setter for tabbar visibility (hidden or visible)
	 * @param visibility
	 */
	public void setTabbarVisibility(int visibility) {
		if(this.tabbar!=null) {
			this.tabbar.setVisibility(visibility);
		}
	}

	/**
	 * 
	 * Getter for tabbar reference
	 * @return
	 */
	public ApptitanTabbar getTabbar() {
		return this.tabbar;
	}
}
