package de.talbevia.admin.rijsge.uielements;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import de.talbevia.admin.rijsge.TitanApp;

import org.json.JSONObject;

/**
 * Text view of the app, drawn in the text colour of the app config unless the layout sets one.
 */
public class ApptitanTextView extends AppCompatTextView {

    public ApptitanTextView(Context context) {
        super(context);
        // Views made in code have no layout attributes, so they always take the config's text
        // colour.
        setTextColor(TitanApp.getInstance().getThemeColors().getTextColor());
    }

    public ApptitanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A textColor set in the layout wins. Only views without one take the config's text
        // colour.
        if (!ViewStyle.hasTextColor(attrs)) {
            setTextColor(TitanApp.getInstance().getThemeColors().getTextColor());
        }
    }

    /**
     * Shows a string; null shows nothing.
     * @param string The text
     */
    public void setString(String string) {
        setText(string);
    }

    /**
     * Applies a style object of the remote UI (see {@link ViewStyle#apply}).
     * @param style The style object
     */
    public void applyStyle(JSONObject style) {
        ViewStyle.apply(this, style);
    }
}
