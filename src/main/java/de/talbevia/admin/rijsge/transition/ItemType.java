package de.talbevia.admin.rijsge.transition;

/**
 * All available itemtypes, subcomponents of any view
 */

public enum ItemType {

    /**
     * The itemtype used for any ListView
     */
    LIST("list"),

    /**
     * The itemtype used for any SeparatorView
     */
    SEPARATOR("separator"),

    /**
     * The itemtype used for any LabelView
     */
    LABEL("label"),

    /**
     * The viewtype used for any ImageView
     */
    IMAGE("image"),

    /**
     * The viewtype used for any ButtonView (actions)
     */
    BUTTON("button");


    /**
     * The stored value is never read in this enum.
     */
    private String value;

    ItemType(String value) {
        this.value = value;
    }

    /**
     *
     * Convert a string to it's itemType
     * @param string The String to convert
     * @return The itemType, which equals the given string or null
     */
    public static ItemType fromString(String string){
        // The input is upper-cased, so "label" and "Label" both map to LABEL; a null input throws
        // a NullPointerException.
        String name = string.toUpperCase(java.util.Locale.US);
        ItemType type = null;

        // Unknown names end in the empty catch, so callers must handle a null result.
        try {
            type = ItemType.valueOf(name);
        } catch (IllegalArgumentException e) {
        }

        return type;
    }
}
