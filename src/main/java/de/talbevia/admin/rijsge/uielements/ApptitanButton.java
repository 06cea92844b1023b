package de.talbevia.admin.rijsge.uielements;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Plain button of the app.
 */
public class ApptitanButton extends AppCompatButton {

    /**
     * Only the inflation constructor exists, so the button comes from layouts.
     */
    public ApptitanButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
