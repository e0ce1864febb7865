/*
 * Exercises SessionHelper directly on a bare Activity, checking its stored values through the
 * preferences and editor fields and the key names it exposes. One test checks that the quota
 * bottoms out at zero, the other that initPermissions keeps a stored flag.
 */
package com.bigprofilephotozoomapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.history.SessionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionHelperTest {

    private final SessionHelper session = new SessionHelper(Robolectric.buildActivity(android.app.Activity.class).setup().get());

    /**
     * Consuming 4 from a fresh quota returns and stores 0, not a negative count, and a further
     * consume stays at 0.
     */
    @Test
    public void spentQuotaStaysAtZero() {
        assertEquals(0, session.consumeQuota(4));
        assertEquals(0, session.consumeQuota(1));
        assertEquals(0, session.preferences.getInt(session.remainingQuotaKey, -1));
    }

    @Test
    public void storedPermissionFlagIsNotCleared() {
        session.editor.putBoolean(session.permissionsKey, true).commit();
        session.initPermissions();
        assertTrue(session.preferences.getBoolean(session.permissionsKey, false));
    }
}
