/*
 * Inflates the premium layout and adds no behaviour of its own; the tests only check that other
 * screens start it.
 */
package com.bigprofilephotozoomapp.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bigprofilephotozoomapp.R;

/**
 * The screen non-members are sent to. Billing is not rebuilt here: it only states the membership
 * offer and sells nothing, so nothing in the app sets the membership flag ("uyeliktürü" in the
 * "hafiza" preferences).
 */
public class Premium extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium);
    }
}
