/*
 * Checks where SplashActivity sends the user on launch, based on the login and first-business
 * flags stored through BusinessPrefs, and which launch extras it passes on. Each test runs the
 * splash through route, which waits for the next started activity and returns its intent. The last
 * test checks that a messaging token ends up in preferences.
 */
package com.lorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Sets up the splash with the given launch intent and runs the main looper until it has
     * started something. It then requires the splash to be finishing and consumes the started
     * intent.
     */
    private Intent route(Intent launch) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void loggedOutOpensLogin() {
        Intent next = route(new Intent());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInWithoutBusinessOpensBusinessTypes() {
        Context context = RuntimeEnvironment.getApplication();
        BusinessPrefs.setLoggedIn(true, context);
        Intent next = route(new Intent());
        assertEquals(BusinessTypeActivity.class.getName(), next.getComponent().getClassName());
        // With a default of true, this passes only if is_add_more is present and false.
        assertFalse(next.getBooleanExtra("is_add_more", true));
    }

    @Test
    public void loggedInWithBusinessOpensMainWithFestivalExtras() {
        Context context = RuntimeEnvironment.getApplication();
        BusinessPrefs.setLoggedIn(true, context);
        BusinessPrefs.setFirstBusinessExist(true, context);
        // The extras go in as strings; the assertions expect is_festival read back as a boolean,
        // is_category dropped and id passed on as the string "7".
        Intent launch = new Intent().putExtra("is_festival", "true").putExtra("is_category", "true").putExtra("id", "7");
        Intent next = route(launch);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_festival", false));
        assertFalse(next.hasExtra("is_category"));
        assertEquals("7", next.getStringExtra("id"));
    }

    @Test
    public void storesTheMessagingToken() {
        route(new Intent());
        // Polls rather than checking once, since the token may be written after routing has
        // finished.
        TestSupport.waitFor(() -> !BusinessPrefs.getStringPref("firebase_token", RuntimeEnvironment.getApplication()).isEmpty());
    }
}
