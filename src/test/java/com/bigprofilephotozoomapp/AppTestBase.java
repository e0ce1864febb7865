/*
 * Gives every test a fresh local profile server and helpers to drive MainActivity under
 * Robolectric. startServer runs before each test and must precede launch, because it points
 * SearchFragment at the server's port, grants storage permission and creates Picasso's provider;
 * stopServer shuts the server afterwards. The helpers share the activity and app fields set there,
 * and those that read the screen idle the main looper first, since fragment transactions and
 * posted work run only when it turns.
 */
package com.bigprofilephotozoomapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.preview.SearchFragment;

import com.bigprofilephotozoomapp.Activity.MainActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ProfileServer;

/** Starts the profile service stand-in and MainActivity as the host would, and waits for results. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ProfileServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back with getPort; the two names are the
        // only account and post code the server answers for.
        server = new ProfileServer(0, "alice", "post1");
        server.start();
        // Requests built from this base reach the local server on whatever port it got.
        SearchFragment.profileBaseUrl = "http://127.0.0.1:" + server.getPort() + "/instagram.com/";
        app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // PicassoProvider records the application context that Picasso builds its default instance
        // from.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected MainActivity launch() {
        // setup() runs create, start, post-create, resume and visible, so the Search screen's
        // commit is queued but not yet applied; idle() applies it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps a bottom-navigation item and returns the screen it shows. */
    protected Fragment open(int navigationItem) {
        // The click fires the navigation listener; idling then applies the fragment transaction so
        // screen() returns the new fragment.
        activity.findViewById(navigationItem).performClick();
        idle();
        return screen();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("hafiza", Context.MODE_PRIVATE);
    }

    protected void setMember() {
        // commit writes synchronously, so the flag is stored before the next step of the test
        // reads it.
        prefs().edit().putBoolean("uyelikt\u00fcr\u00fc", true).commit();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, moving the clock, until the condition holds or 10 s have passed. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time because the server answers on real threads; each pass
        // moves Robolectric's clock by 100 ms so delayed posts fire, then sleeps 20 ms to let
        // those threads progress. The final assert fails the test on timeout instead of letting it
        // continue with the condition false.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
