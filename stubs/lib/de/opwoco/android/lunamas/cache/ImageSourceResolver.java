/*
 * Stand-in for the image source helper of the maker's library "lunamas"
 * (de.opwoco.android.lunamas.cache.ImageSourceResolver), which no registry serves. Written from
 * its caller viewholder/HeaderImageViewHolder.
 */
package de.opwoco.android.lunamas.cache;

import de.opwoco.android.lunamas.LunamasConfig;
import de.opwoco.android.lunamas.url.UrlResolver;

/**
 * Turns an image source of the server's content into a loadable url.
 */
public class ImageSourceResolver {

    /**
     * @return an absolute http(s) source as is, else the source appended to the server root
     */
    public static String resolve(LunamasConfig config, String source) {
        return UrlResolver.resolve(config, source);
    }
}
