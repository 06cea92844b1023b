package de.talbevia.admin.rijsge.transition;

/**
 * Mode to add fragment to the viewGroup
 */
public enum TransitionMode {
    /**
     * The fragment is added to the container. If the container
     * is already in use, the fragment is hidden above this
     * container. */
    ADD,

    /**
     * Same like {@link #ADD} but with backstack
     */
    ADD_WITH_BACKSTACK,

    /**
     * The fragment is replaces the container. If the container
     * is already in use, the container is replaced by the new
     * fragment
     */
    REPLACE,

    /**
     * Same like {@link #REPLACE} but with backstack
     */
    REPLACE_WITH_BACKSTACK
}
