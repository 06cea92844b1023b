package de.talbevia.admin.rijsge.uielements;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text view that shows FontAwesome glyphs (icon code points as text).
 */
public class ApptitanIconView extends AppCompatTextView {

    public ApptitanIconView(Context context) {
        super(context);
        // The glyphs exist only in the icon font, so both constructors set it for views made in
        // code and from layouts.
        setTypeface(ViewStyle.iconFont(context));
    }

    public ApptitanIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ViewStyle.iconFont(context));
    }
}
