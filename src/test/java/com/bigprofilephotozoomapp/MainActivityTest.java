/*
 * Launches MainActivity and taps each bottom-navigation item in turn, checking that the container
 * holds the matching fragment and that its main view field was bound once the transaction ran.
 * Returning to Search last shows that a screen can be reopened after leaving it.
 */
package com.bigprofilephotozoomapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.preview.HistoryFragment;
import app.preview.SearchFragment;
import app.preview.SettingsFragment;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsOnSearchAndNavigatesToEachScreen() {
        launch();
        assertTrue(screen() instanceof SearchFragment);
        assertNotNull(((SearchFragment) screen()).usernameField);

        assertTrue(open(R.id.nav_history) instanceof HistoryFragment);
        assertNotNull(((HistoryFragment) screen()).recyclerView);

        assertTrue(open(R.id.nav_settings) instanceof SettingsFragment);
        assertNotNull(((SettingsFragment) screen()).notificationSwitch);

        assertTrue(open(R.id.nav_search) instanceof SearchFragment);
    }
}
