/*
 * A ListView subclass that adds no behaviour of its own; both constructors only hand their
 * arguments to ListView.
 */
package de.talbevia.admin.rijsge.uielements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List view of the app.
 */
public class ApptitanListView extends ListView {

    public ApptitanListView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor, so the layout's attributes reach ListView
     * unchanged.
     */
    public ApptitanListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
