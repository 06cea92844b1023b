package de.talbevia.admin.rijsge.uielements;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatButton;
import android.view.Gravity;

import de.talbevia.admin.rijsge.TitanApp;

import org.json.JSONObject;

/**
 * Button of the remote UI whose title may start with a FontAwesome glyph, so it uses the icon
 * font; white text on the button colour unless a style object says otherwise.
 */
public class StyledButton extends AppCompatButton {

    public StyledButton(Context context) {
        super(context);
        // The icon font is needed for a leading glyph, and the whole title is drawn in it.
        setTypeface(ViewStyle.iconFont(context));
        // Start alignment keeps a leading glyph at the left edge, followed by its text.
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Titles keep the case they were given instead of being upper-cased.
        setAllCaps(false);
        setBackgroundColor(TitanApp.getInstance().getThemeColors().getButtonColor());
        setTextColor(Color.WHITE);
    }

    /**
     * Applies a style object of the remote UI (see {@link ViewStyle#apply}).
     * @param style The style object
     */
    public void applyStyle(JSONObject style) {
        ViewStyle.apply(this, style);
    }
}
