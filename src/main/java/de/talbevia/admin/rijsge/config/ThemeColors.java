package de.talbevia.admin.rijsge.config;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * The colours of the app, from the config's styles.colors ("#RRGGBB"); defaults until a config is
 * loaded and for colours the config leaves out.
 */
public class ThemeColors {

    private int textColor = Color.parseColor("#333333");
    private int primaryColor = Color.parseColor("#1E6FB8");
    private int backgroundColor = Color.parseColor("#FFFFFF");
    private int accentColor = Color.parseColor("#F28C28");
    private int buttonColor = Color.parseColor("#1E6FB8");
    private int highlightColor = Color.parseColor("#F28C28");
    private int themeColor = Color.parseColor("#1E6FB8");

    /**
     * Takes the colours of the config
     * @param colors The styles.colors object of the config: text, primary, background, accent,
     *               button, highlight, theme; may be null
     */
    public void setColors(JSONObject colors) {
        // A null object keeps every current colour.
        if (colors == null) {
            return;
        }
        // A colour a config leaves out keeps the last value it had, which may come from an earlier
        // config rather than the default.
        textColor = parse(colors, "text", textColor);
        primaryColor = parse(colors, "primary", primaryColor);
        backgroundColor = parse(colors, "background", backgroundColor);
        accentColor = parse(colors, "accent", accentColor);
        buttonColor = parse(colors, "button", buttonColor);
        highlightColor = parse(colors, "highlight", highlightColor);
        themeColor = parse(colors, "theme", themeColor);
    }

    private int parse(JSONObject colors, String key, int current) {
        // A missing key gives "" and keeps the current colour.
        String value = colors.optString(key, "");
        try {
            // Color.parseColor also accepts "#AARRGGBB". A value like "#12" throws, and the
            // current colour is kept.
            return value.isEmpty() ? current : Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return current;
        }
    }

    public int getTextColor() {
        return textColor;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public int getThemeColor() {
        return themeColor;
    }
}
