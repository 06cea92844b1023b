/*
 * Stand-in for the url helper of the maker's library "lunamas"
 * (de.opwoco.android.lunamas.url.UrlResolver), which no registry serves. Written from its caller
 * ContactListAdapter.
 */
package de.opwoco.android.lunamas.url;

import de.opwoco.android.lunamas.LunamasConfig;

/**
 * Turns paths of the server's content into urls.
 */
public class UrlResolver {

    /**
     * @return an absolute http(s) url as is, else the path appended to the server root
     */
    public static String resolve(LunamasConfig config, String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return config.getBaseUrl() + (path.startsWith("/") ? "" : "/") + path;
    }
}
