package de.talbevia.admin.rijsge.services;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A drawable that shows one text glyph (e.g. of an icon font), centred
 */
public class IconDrawable extends Drawable {

    /**
     * Anti-aliasing smooths the glyph edges at small icon sizes.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    /**
     * Starts empty so that draw() always has a string, even before setText.
     */
    private String text = "";
    private int size;

    /**
     * Constructor
     * @param context The context, for the screen density
     */
    public IconDrawable(Context context) {
        // The density is read only once; later changes to the display metrics do not resize the
        // icon.
        this.density = context.getResources().getDisplayMetrics().density;
        // With CENTER alignment, the x passed to drawText is the middle of the glyph rather than
        // its left edge.
        this.paint.setTextAlign(Paint.Align.CENTER);
        setSize(24);
    }

    /**
     * @param text The glyph to draw
     */
    public void setText(String text) {
        this.text = text;
        invalidateSelf();
    }

    /**
     * @param sizeDp The size of the icon in dp
     */
    public void setSize(float sizeDp) {
        // Example: 24 dp at density 2.0 gives 48 px. That value is both the text size and the side
        // of the square bounds.
        this.size = Math.round(sizeDp * density);
        this.paint.setTextSize(this.size);
        // This replaces any bounds a container set earlier with a square at the origin.
        setBounds(0, 0, this.size, this.size);
        invalidateSelf();
    }

    /**
     * @param color The colour of the glyph
     */
    public void setColor(int color) {
        this.paint.setColor(color);
        invalidateSelf();
    }

    /**
     * @param typeface The font of the glyph
     */
    public void setTypeface(Typeface typeface) {
        this.paint.setTypeface(typeface);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative and descent positive. With ascent -38 and descent 10, the baseline is
        // centreY + 14, which centres the font box vertically.
        float baseline = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(text, bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the glyph pixels are painted, so the rest of the bounds stays see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
