package de.talbevia.admin.rijsge.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import de.talbevia.admin.rijsge.AppTestBase;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startLoadsTheConfigAndShowsTheFirstTab() throws Exception {
        start("");
        assertTrue(texts().containsAll(java.util.Arrays.asList("Aktuelles", "Abfallkalender", "Veranstaltungen", "Rathaus")));
    }
}
