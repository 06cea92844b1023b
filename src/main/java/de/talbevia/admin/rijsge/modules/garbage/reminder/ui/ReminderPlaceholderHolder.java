/*
 * Empty row holder wrapping the given layout; it binds no data and handles no clicks.
 */
package de.talbevia.admin.rijsge.modules.garbage.reminder.ui;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

public class ReminderPlaceholderHolder extends RecyclerView.ViewHolder {

    public ReminderPlaceholderHolder(LinearLayout layout) {
        super(layout);
    }
}
