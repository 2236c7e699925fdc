/*
 * Follows MainActivity's rows under Robolectric. The generator and settings rows start their
 * screens, and the scan row starts the ZXing capture activity for a result. The scan outcome is
 * fed back through the shadow's receiveResult, which calls onActivityResult. The test then checks
 * whether ScanResultActivity was started and what it shows.
 */
package com.galrotec.ware.escanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void rowsOpenGeneratorAndSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.generatorTableRow).performClick();
        assertEquals(GeneratorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.settingsTableRow).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scannedTextEndsOnTheResultScreen() {
        // Written under the literal key scan_sound, which the activity reads through its
        // scan_sound string resource. commit stores it before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("scan_sound", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.scanTableRow).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The default is false, so only an explicit true extra passes.
        assertTrue(scan.intent.getBooleanExtra("BEEP_ENABLED", false));

        // The result intent carries the text under SCAN_RESULT, where the integrator's parser
        // looks for it.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "some text"));
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());

        ScanResultActivity resultActivity = Robolectric.buildActivity(ScanResultActivity.class, result).setup().get();
        // The result screen shows the scanned text in a TextView as the first child of its preview
        // layout.
        assertEquals("some text", ((TextView) resultActivity.previewLayout.getChildAt(0)).getText().toString());
    }

    @Test
    public void cancelledScanOpensNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.scanTableRow).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // the beep setting was never saved
        assertFalse(scan.intent.getBooleanExtra("BEEP_ENABLED", true));

        // Cleared so that the null check below only sees what the cancelled result starts.
        shadowOf(activity).clearNextStartedActivities();
        // A cancelled result with an empty intent has no contents, so nothing is started.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, new Intent());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
