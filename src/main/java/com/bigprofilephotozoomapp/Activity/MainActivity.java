/*
 * Hosts the app's screens in one container: onCreate inflates activity_main, then routes each
 * bottom-navigation choice to showScreen, which swaps a newly built fragment into R.id.container.
 * Every tap builds a new fragment, so a screen keeps no state between visits. Search is added only
 * on a first start, because after a re-creation the fragment manager restores the last shown
 * screen itself.
 */
package com.bigprofilephotozoomapp.Activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.preview.HistoryFragment;
import app.preview.SearchFragment;
import app.preview.SettingsFragment;

import com.bigprofilephotozoomapp.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Launcher: hosts the Search, History and Settings screens, switched by the bottom navigation.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            // Returning true marks the tapped item as selected; an id outside the switch returns
            // false, so the bar keeps its current selection and the container is untouched.
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_search:
                        showScreen(new SearchFragment());
                        return true;
                    case R.id.nav_history:
                        showScreen(new HistoryFragment());
                        return true;
                    case R.id.nav_settings:
                        showScreen(new SettingsFragment());
                        return true;
                }
                return false;
            }
        });
        // A non-null bundle means the fragment manager has already restored the previous screen,
        // and adding Search here would replace it.
        if (savedInstanceState == null) {
            showScreen(new SearchFragment());
        }
    }

    /**
     * replace keeps exactly one screen in the container, and nothing is added to the back stack,
     * so Back leaves the activity. commit runs on a later main-looper pass, which is why the tests
     * idle the looper before reading the container.
     */
    public void showScreen(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
