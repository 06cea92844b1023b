package de.talbevia.admin.rijsge.uielements;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import de.talbevia.admin.rijsge.TitanApp;

/**
 * Flat button: text in the primary colour on no background; when selected (a chosen filter) it is
 * filled with the primary colour and its text turns white.
 */
public class ApptitanButtonFlat extends AppCompatButton {

    public ApptitanButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The primary colour is read once. A later theme change does not reach buttons that
        // already exist.
        int primary = TitanApp.getInstance().getThemeColors().getPrimaryColor();

        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first matching state. Selected therefore beats pressed, and
        // the empty set must stay last as the fallback.
        background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(primary));
        // Pressed shows the primary colour at alpha 40 of 255, about 16 %.
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.argb(40, Color.red(primary), Color.green(primary), Color.blue(primary))));
        background.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        setBackground(background);

        // Selected text is white; every other state uses the primary colour.
        setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{Color.WHITE, primary}));
    }
}
