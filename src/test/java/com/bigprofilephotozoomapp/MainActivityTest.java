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

        activity.findViewById(R.id.nav_history).performClick();
        idle();
        assertTrue(screen() instanceof HistoryFragment);
        assertNotNull(((HistoryFragment) screen()).recyclerView);

        activity.findViewById(R.id.nav_settings).performClick();
        idle();
        assertTrue(screen() instanceof SettingsFragment);
        assertNotNull(((SettingsFragment) screen()).notificationSwitch);

        activity.findViewById(R.id.nav_search).performClick();
        idle();
        assertTrue(screen() instanceof SearchFragment);
    }
}
