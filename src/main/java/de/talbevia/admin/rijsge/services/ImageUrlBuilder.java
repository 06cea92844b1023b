package de.talbevia.admin.rijsge.services;

import de.opwoco.android.lunamas.url.UrlResolver;
import de.opwoco.android.toolbox.media.image.model.ImageSize;
import de.talbevia.admin.rijsge.TitanApp;

import java.util.Locale;

/**
 * Builds the urls of images on the server
 */
public class ImageUrlBuilder {

    /**
     * Resolves an image path against the server and asks for the given size
     * @param path The image path, relative to the server ("/images/a.png") or an absolute http(s) url
     * @param size The size the server should deliver
     * @return the url with the parameter size (e.g. "?size=thumbnail"), null for a null path
     */
    public static String buildUrl(String path, ImageSize size) {
        if (path == null) {
            return null;
        }
        String url = UrlResolver.resolve(TitanApp.getInstance().getDefaultConfig(), path);
        // Uses "&" when the url already has a query, e.g. "a.png?v=2" becomes
        // "a.png?v=2&size=thumbnail". Locale.US keeps the lower-casing independent of the device
        // language.
        return url + (url.contains("?") ? "&" : "?") + "size=" + size.name().toLowerCase(Locale.US);
    }
}
