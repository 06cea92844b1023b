package de.talbevia.admin.rijsge.uielements.titanList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import de.opwoco.android.lunamas.url.UrlResolver;
import de.talbevia.admin.rijsge.TitanApp;

import org.json.JSONObject;

/**
 * Image view of the app on Fresco. An image is loaded with one chain: {@code load(..)} names the
 * source, modifiers ({@link #scaleType}, {@link #round}, {@link #fit}, {@link #defaultScaleType})
 * follow, and {@link #show()} starts loading, e.g.
 * {@code image.load(url).scaleType(ScalingUtils.ScaleType.FIT_CENTER).show();}
 */
public class TitanImageView extends SimpleDraweeView {

    /** The scale type the view was created with. */
    private ScalingUtils.ScaleType defaultScaleType;

    /** The source named by the last load. */
    private Uri source;

    /** The scale type for the next show, null for the default. */
    private ScalingUtils.ScaleType scaleType;

    /** Whether the next show draws the image as a circle. */
    private boolean rounded;

    public TitanImageView(Context context) {
        super(context);
        // This is read after inflation, so a scale type set in the layout becomes the default.
        defaultScaleType = getHierarchy().getActualImageScaleType();
    }

    public TitanImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultScaleType = getHierarchy().getActualImageScaleType();
    }

    /**
     * Names an image url as the source and resets the modifiers. A path without scheme ("/...")
     * is taken relative to the server.
     * @param url The image url, null for no image
     * @return this, for the modifiers and {@link #show()}
     */
    public TitanImageView load(String url) {
        Uri uri = null;
        if (url != null) {
            uri = Uri.parse(url);
            // For example, "/img/a.png" has no scheme and is resolved against the server, while an
            // http url stays as it is.
            if (uri.getScheme() == null) {
                uri = Uri.parse(UrlResolver.resolve(TitanApp.getInstance().getDefaultConfig(), url));
            }
        }
        return start(uri);
    }

    /**
     * Names a drawable resource as the source and resets the modifiers.
     * @param drawableRes The drawable
     * @return this, for the modifiers and {@link #show()}
     */
    public TitanImageView load(int drawableRes) {
        // A resource uri lets drawables go through the same Fresco pipeline as urls.
        return start(UriUtil.getUriForResourceId(drawableRes));
    }

    private TitanImageView start(Uri uri) {
        source = uri;
        // Each load starts a fresh chain, so modifiers of an earlier load never carry over.
        scaleType = null;
        rounded = false;
        return this;
    }

    /**
     * @param scaleType How the image is scaled into the view
     * @return this
     */
    public TitanImageView scaleType(ScalingUtils.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    /**
     * Scales the image to fit inside the view, centered.
     * @return this
     */
    public TitanImageView fit() {
        this.scaleType = ScalingUtils.ScaleType.FIT_CENTER;
        return this;
    }

    /**
     * Scales the image as the view was created (its layout's scale type, else Fresco's default).
     * @return this
     */
    public TitanImageView defaultScaleType() {
        this.scaleType = null;
        return this;
    }

    /**
     * Draws the image as a circle.
     * @return this
     */
    public TitanImageView round() {
        this.rounded = true;
        return this;
    }

    /**
     * Shows the source named by the last load, with the modifiers given since.
     */
    public void show() {
        // Scale and rounding are set on every show, so a view reused in a list keeps nothing from
        // its last image.
        getHierarchy().setActualImageScaleType(scaleType != null ? scaleType : defaultScaleType);
        // Null rounding params remove rounding from an earlier round().
        getHierarchy().setRoundingParams(rounded ? RoundingParams.asCircle() : null);
        // The old controller is handed over so Fresco can reuse it.
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(source)
                .setOldController(getController())
                .build());
    }

    /**
     * @return The view as drawn now, as a bitmap (e.g. for sharing)
     */
    public Bitmap getBitmap() {
        // Bitmap.createBitmap throws IllegalArgumentException for width or height 0, for example
        // before layout. ARGB_8888 takes 4 bytes per pixel, so 200 × 200 takes 160 000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Applies a style object of the remote UI: "background_color" ("#RRGGBB").
     * @param style The style object
     */
    public void applyStyle(JSONObject style) {
        // The style must not be null, and only background_color is read.
        String background = style.optString("background_color", "");
        if (!background.isEmpty()) {
            setBackgroundColor(Color.parseColor(background));
        }
    }
}
