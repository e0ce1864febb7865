/*
 * Clears library caches at every Application start: FileProvider's static map of path strategies
 * keyed by authority, which would keep directories resolved for an earlier test; Picasso's
 * singleton, which holds the earlier context; and Glide through tearDown. A reflection failure
 * becomes an AssertionError, so a renamed field fails every test at start-up instead of leaking
 * state.
 */
package com.bigprofilephotozoomapp;

import android.app.Application;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric builds a new Application for every test, but keeps one class loader (so every static)
 * for all tests of the same SDK/graphics configuration, across test classes. Reset the library
 * singletons that remember an earlier test's Application or temp directories.
 */
public class TestApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            Field picasso = Picasso.class.getDeclaredField("singleton");
            picasso.setAccessible(true);
            picasso.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Glide.tearDown();
    }
}
