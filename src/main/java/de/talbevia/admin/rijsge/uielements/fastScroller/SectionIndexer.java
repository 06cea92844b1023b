package de.talbevia.admin.rijsge.uielements.fastScroller;

/**
 * Implemented by list adapters that name the section of a position, shown by the {@link FastScroller}.
 */
public interface SectionIndexer {

    /**
     * @param position An adapter position
     * @return The name of its section (e.g. the first letter)
     */
    String getSectionName(int position);
}
