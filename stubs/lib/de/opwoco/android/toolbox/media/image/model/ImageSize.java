/*
 * Stand-in for the image size modes of the maker's library "toolbox"
 * (de.opwoco.android.toolbox.media.image.model.ImageSize), which no registry serves. Written from
 * the app's callers of ImageUrlBuilder.
 */
package de.opwoco.android.toolbox.media.image.model;

/**
 * The size in which the server delivers an image.
 */
public enum ImageSize {

    /**
     * A small preview.
     */
    THUMBNAIL,

    /**
     * Scaled to the screen width.
     */
    SCALE_TO_WIDTH,

    /**
     * Scaled to fit the screen.
     */
    SCALE_TO_FIT
}
