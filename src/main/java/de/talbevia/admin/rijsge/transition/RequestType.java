package de.talbevia.admin.rijsge.transition;

public enum RequestType {

    REQUEST("request"),

    PUSH_TAGS_REGISTER("push_tags_register"),

    PUSH_TAGS_UNREGISTER("push_tags_unregister");


    private String value;

    RequestType(String value) {
        this.value = value;
    }

    /**
     *
     * Convert a string to it's RequestType
     * @param string The String to convert
     * @return The RequestType, which equals the given string or null
     */
    public static RequestType fromString(String string){
        // Upper-casing makes the lookup case-insensitive, e.g. "push_tags_register" maps to
        // PUSH_TAGS_REGISTER; a null string throws here.
        String name = string.toUpperCase(java.util.Locale.US);
        RequestType type = null;

        // An unknown name is swallowed and null is returned.
        try {
            type = RequestType.valueOf(name);
        } catch (IllegalArgumentException e) {
        }

        return type;
    }
}
