/*
 * Shows three switches that mirror three boolean preferences in the default SharedPreferences,
 * each keyed by a string resource: interpretation, which ScanResultActivity reads, scan sound and
 * extra result display. setSavedValues loads the stored values into the switches before the
 * listeners are attached, and after that each toggle writes its new value at once.
 */
package com.galrotec.ware.escanner;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.galrotec.ware.escanner.Helpers.Utils;

public class SettingsActivity extends AppCompatActivity {

    Switch interpretationSwitch, beepSwitch, displayResultSwitch;
    SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        interpretationSwitch = (Switch) findViewById(R.id.intelligentInterpretationSwitch);
        beepSwitch = (Switch) findViewById(R.id.beepSwitch);
        displayResultSwitch = (Switch) findViewById(R.id.displayResultSwitch);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Must run before the listeners are set, so that loading the saved states does not write
        // them back.
        setSavedValues();

        interpretationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(getString(R.string.intelligent_interpretation), isChecked);
                // commit writes synchronously, so the new value is stored before another screen
                // reads it.
                editor.commit();
            }
        });

        beepSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(getString(R.string.scan_sound), isChecked);
                editor.commit();
            }
        });

        displayResultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(getString(R.string.result_extra_display), isChecked);
                editor.commit();
            }
        });
    }

    /**
     * Set the settings to the saved settings values
     */
    private void setSavedValues() {
        try {
            // A missing key reads as false, the same default ScanResultActivity uses for the
            // interpretation setting.
            interpretationSwitch.setChecked(sharedPref.getBoolean(getString(R.string.intelligent_interpretation), false));
            beepSwitch.setChecked(sharedPref.getBoolean(getString(R.string.scan_sound), false));
            displayResultSwitch.setChecked(sharedPref.getBoolean(getString(R.string.result_extra_display), false));
        } catch (Exception ex) {
            // On failure the switches keep the state the layout gives them.
            Log.e(Utils.ERROR_TAG, ex.toString());
        }
    }

}
