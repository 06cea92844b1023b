package de.talbevia.admin.rijsge.modules.gallery.model;

/**
 * One image of the detail pager: its source, its description and whether it may be shared.
 */
public class GalleryImage2 {
    /**
     * Set once in the constructor and never changed. Null is accepted for either string.
     */
    private final String src;
    private final String description;
    private final boolean sharingAllowed;

    public GalleryImage2(String src, String description, boolean sharingAllowed) {
        this.src = src;
        this.description = description;
        this.sharingAllowed = sharingAllowed;
    }

    public String getSrc() {
        return src;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSharingAllowed() {
        return sharingAllowed;
    }
}
