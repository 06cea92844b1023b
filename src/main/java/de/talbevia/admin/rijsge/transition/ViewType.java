package de.talbevia.admin.rijsge.transition;

/**
 * All available viewtypes
 */
public enum ViewType {
    /**
     * The viewtype used for headerbars
     */
    TYPE_HEADER,

    /**
     * The viewtype used for standard items
     */
    TYPE_ITEM,

    /**
     * The viewtype used for different types of section-headers
     */
    TYPE_SECTION,

    /**
     * The viewtype used for category headers
     */
    TYPE_CATEGORY,

    /**
     * The viewtype used for empty items
     */
    TYPE_EMPTY,

    /**
     * The viewtype used for user message view
     */
    TYPE_CHAT_USER,

    /**
     * The viewtype used for moderator message view
     */
    TYPE_CHAT_MODERATOR
}
