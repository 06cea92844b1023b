package de.talbevia.admin.rijsge.uielements;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import de.talbevia.admin.rijsge.TitanApp;

import org.json.JSONObject;

/**
 * Raised button: white title on a rounded area in the button colour.
 */
public class ApptitanButtonRaised extends AppCompatButton {

    public ApptitanButtonRaised(Context context) {
        super(context);
        init();
    }

    public ApptitanButtonRaised(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Shared by both constructors. The button colour is read once, at construction.
     */
    private void init() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(TitanApp.getInstance().getThemeColors().getButtonColor());
        // A 2 dp radius, e.g. 4 px at density 2.0.
        background.setCornerRadius(2 * getResources().getDisplayMetrics().density);
        setBackground(background);
        setTextColor(Color.WHITE);
    }

    /**
     * Sets the title of the button.
     * @param title The title
     */
    public void setTitleText(String title) {
        // Same as setText.
        setText(title);
    }

    /**
     * Applies a style object of the remote UI (see {@link ViewStyle#apply}).
     * @param style The style object, may be null
     */
    public void applyStyle(JSONObject style) {
        ViewStyle.apply(this, style);
    }
}
