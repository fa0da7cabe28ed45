/*
 * Checks PreferenceManager under Robolectric's application context: a stored string reads back,
 * remove makes the supplied default return, and a put with a null context reports false instead of
 * throwing.
 */
package com.prilafen.android.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {
    @Test
    public void putThenGetAndFalseOnNullContext() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(PreferenceManager.putString(context, PreferenceManager.KEY_READABILITY_TOKEN, "token"));
        assertEquals("token", PreferenceManager.getString(context, PreferenceManager.KEY_READABILITY_TOKEN, null));
        assertTrue(PreferenceManager.remove(context, PreferenceManager.KEY_READABILITY_TOKEN));
        // A non-null default is used here so that a missing key can be told apart from a stored
        // null.
        assertEquals("none", PreferenceManager.getString(context, PreferenceManager.KEY_READABILITY_TOKEN, "none"));
        assertFalse(PreferenceManager.putInt(null, PreferenceManager.KEY_CURRENT_HOME_BACKGROUND, 1));
    }
}
