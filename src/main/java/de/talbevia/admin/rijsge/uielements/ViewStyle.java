package de.talbevia.admin.rijsge.uielements;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Shared helpers of the apptitan views: the icon font and the style objects of the remote UI.
 */
final class ViewStyle {

    /** Path of the icon font inside the assets. */
    static final String ICON_FONT = "fonts/FontAwesome.otf";

    /** Namespace of the android attributes in layout files. */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /** The icon font, loaded once. */
    private static Typeface iconFont;

    private ViewStyle() {
    }

    /**
     * Returns the FontAwesome typeface from the assets.
     * @param context Any context of the app
     * @return The icon typeface
     */
    static Typeface iconFont(Context context) {
        // The font is cached so each icon view does not read the asset again.
        if (iconFont == null) {
            iconFont = Typeface.createFromAsset(context.getAssets(), ICON_FONT);
        }
        return iconFont;
    }

    /**
     * Tells whether the layout sets the text colour itself.
     * @param attrs The attributes from the layout, null for views created in code
     * @return true if android:textColor is given
     */
    static boolean hasTextColor(AttributeSet attrs) {
        // Only an explicit android:textColor in the layout is seen. A colour that comes from a
        // style or theme counts as absent.
        return attrs != null && attrs.getAttributeValue(ANDROID_NS, "textColor") != null;
    }

    /**
     * Applies the keys of a style object to a view: "background_color" ("#RRGGBB") on every view,
     * "color" ("#RRGGBB"), "font_size" (sp) and "align" ("left", "center", "right") on text views.
     * @param view The view to style
     * @param style The style object, may be null (nothing is applied then)
     */
    static void apply(View view, JSONObject style) {
        if (style == null) {
            return;
        }
        // A missing key yields the empty string, which skips it.
        String background = style.optString("background_color", "");
        if (!background.isEmpty()) {
            // Color.parseColor throws IllegalArgumentException for a value it cannot read, and
            // that exception leaves apply.
            view.setBackgroundColor(Color.parseColor(background));
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String color = style.optString("color", "");
            if (!color.isEmpty()) {
                textView.setTextColor(Color.parseColor(color));
            }
            double size = style.optDouble("font_size", 0);
            // A zero, negative or missing size keeps the current size.
            if (size > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) size);
            }
            String align = style.optString("align", "");
            // Any other align value, or none, keeps the current gravity.
            if (align.equals("left")) {
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            } else if (align.equals("center")) {
                textView.setGravity(Gravity.CENTER);
            } else if (align.equals("right")) {
                textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            }
        }
    }
}
