/*
 * Checks that each settings switch writes its own boolean preference on the click itself, leaving
 * the other keys alone. It also checks that a newly created SettingsActivity sets its switches
 * from the saved values.
 */
package com.galrotec.ware.escanner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void switchesSaveAtOnceAndShowSavedValuesWhenReopened() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Nothing is saved yet, so the switch starts off.
        assertFalse(activity.interpretationSwitch.isChecked());

        activity.interpretationSwitch.performClick();
        assertTrue(prefs.getBoolean("intelligent_interpretation", false));
        // Clicking one switch writes only its own key.
        assertFalse(prefs.contains("scan_sound"));
        activity.beepSwitch.performClick();
        assertTrue(prefs.getBoolean("scan_sound", false));
        activity.interpretationSwitch.performClick();
        assertFalse(prefs.getBoolean("intelligent_interpretation", true));
        activity.displayResultSwitch.performClick();
        assertTrue(prefs.getBoolean("result_extra_display", false));

        // A new instance must read back interpretation off after its second click, and the other
        // two switches on.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(reopened.interpretationSwitch.isChecked());
        assertTrue(reopened.beepSwitch.isChecked());
        assertTrue(reopened.displayResultSwitch.isChecked());
    }
}
