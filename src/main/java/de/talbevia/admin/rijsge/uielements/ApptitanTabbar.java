package de.talbevia.admin.rijsge.uielements;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.dashboard.DashboardItem;
import de.talbevia.admin.rijsge.transition.TransitionMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab bar of the tab navigation: one tab per module (icon glyph and title) on the primary colour,
 * the selected tab in full white, the others dimmed. Tapping a tab opens its module.
 */
public class ApptitanTabbar extends LinearLayout {

    /** FontAwesome "bars", the icon of the "more" tab. */
    private static final char MORE_ICON = '\uf0c9';

    /** Alpha of the tabs not selected. */
    private static final float DIMMED = 0.6f;

    /** The tab items. */
    private List<DashboardItem> items = new ArrayList<>();

    /** Whether the next render opens the first tab. */
    private boolean openFirst;

    /** Index of the selected tab, -1 for none. */
    private int selectedIndex = -1;

    public ApptitanTabbar(Context context) {
        super(context);
        init();
    }

    public ApptitanTabbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    /**
     * Sets the tab items; shown by {@link #render()}.
     * @param items The tab items, the "more" item included
     * @param openFirst true to select and open the first tab on render
     */
    public void setItems(List<DashboardItem> items, boolean openFirst) {
        this.items = items;
        this.openFirst = openFirst;
        this.selectedIndex = -1;
    }

    /**
     * Builds one tab per item; opens the first tab if {@link #setItems} asked for it.
     */
    public void render() {
        // The colours are read here, once the config is loaded, not when the bar is inflated.
        setBackgroundColor(TitanApp.getInstance().getThemeColors().getPrimaryColor());
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // A width of 0 with weight 1 gives every tab an equal share of the bar. With four
            // tabs, each gets a quarter.
            addView(createTab(i), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // This applies the selection to the freshly built views. After setItems the index is -1,
        // so all tabs start dimmed unless selectItem or openTab sets it.
        highlight();

        if (openFirst && !items.isEmpty()) {
            // The flag is cleared before opening, so later renders do not open the first tab
            // again.
            openFirst = false;
            openTab(0);
        }
    }

    /**
     * Highlights the tab of a module; opens nothing. Uuids of modules without a tab are ignored.
     * @param uuid The module uuid
     */
    public void selectItem(String uuid) {
        for (int i = 0; i < items.size(); i++) {
            // The more item is never matched. The uuid must not be null.
            if (!items.get(i).isMoreMenu() && uuid.equals(items.get(i).getUuid())) {
                selectedIndex = i;
                highlight();
                return;
            }
        }
    }

    /**
     * Builds the view of one tab.
     * @param index The tab index
     * @return The tab view
     */
    private View createTab(final int index) {
        Context context = getContext();
        DashboardItem item = items.get(index);
        float density = getResources().getDisplayMetrics().density;

        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        // This is 6 dp of padding, for example 12 px at density 2.
        int padding = (int) (6 * density);
        tab.setPadding(padding, padding, padding, padding);

        ApptitanIconView icon = new ApptitanIconView(context);
        icon.setGravity(Gravity.CENTER);
        icon.setTextColor(Color.WHITE);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

        ApptitanTextView title = new ApptitanTextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);

        if (item.isMoreMenu()) {
            icon.setText(Character.toString(MORE_ICON));
            title.setString(context.getString(R.string.tab_more_title));
        } else {
            // The cast keeps only the low 16 bits of the icon code, so only code points up to
            // U+FFFF show as their glyph.
            icon.setText(Character.toString((char) item.getIconCode()));
            title.setString(item.getTitle());
        }

        tab.addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tab.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads items when tapped. After setItems without render, a tap opens the new
                // list's item at this index.
                openTab(index);
            }
        });
        return tab;
    }

    /**
     * Selects a tab and shows its module in place of the current screen, dropping the back stack
     * of the previous tab.
     * @param index The tab index
     */
    private void openTab(int index) {
        selectedIndex = index;
        highlight();

        TitanApp app = TitanApp.getInstance();
        MainActivity activity = app.getActivity();
        Fragment fragment = app.getModuleFactory().createModule(items.get(index));
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // With a null name and INCLUSIVE, every entry is popped, so Back from the new tab does
            // not return into screens of the previous tab.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // REPLACE puts the module in place of the current screen.
        activity.showFragment(fragment, TransitionMode.REPLACE);
    }

    /**
     * Draws the selected tab in full, the others dimmed.
     */
    private void highlight() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            // Selected state lets state-list backgrounds react as well.
            tab.setSelected(i == selectedIndex);
            // Alpha marks the selection because every tab draws white on the same primary colour.
            tab.setAlpha(i == selectedIndex ? 1f : DIMMED);
        }
    }
}
