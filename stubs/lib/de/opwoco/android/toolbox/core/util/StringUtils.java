/*
 * Stand-in for the string helper of the maker's library "toolbox"
 * (de.opwoco.android.toolbox.core.util.StringUtils), which no registry serves. Written from its
 * caller viewholder/HeaderImageViewHolder.
 */
package de.opwoco.android.toolbox.core.util;

/**
 * String checks.
 */
public class StringUtils {

    /**
     * @return true if the text is not null and not empty
     */
    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
