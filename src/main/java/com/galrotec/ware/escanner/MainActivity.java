/*
 * Start screen with three rows: one starts a ZXing camera scan, and the others open
 * GeneratorActivity and SettingsActivity. The scan runs as a separate activity started for a
 * result. Its answer comes back through onActivityResult, which passes any scanned text to
 * ScanResultActivity under Utils.SCAN_RESULT. The beep setting is read on each tap, so a change
 * made in the settings applies to the next scan without restarting this screen.
 */
package com.galrotec.ware.escanner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TableRow;

import com.galrotec.ware.escanner.Helpers.Utils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Start screen: scan a code with the camera, open the generator menu or open the settings.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Each row is looked up once in onCreate and only gets a click listener.
     */
    public TableRow scanTableRow, generatorTableRow, settingsTableRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        scanTableRow = (TableRow) findViewById(R.id.scanTableRow);
        generatorTableRow = (TableRow) findViewById(R.id.generatorTableRow);
        settingsTableRow = (TableRow) findViewById(R.id.settingsTableRow);

        scanTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The beep follows the saved setting; a key that was never saved reads as false.
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
                integrator.setBeepEnabled(sharedPref.getBoolean(getString(R.string.scan_sound), false));
                // Starts the capture screen for a result, so the outcome arrives in
                // onActivityResult below.
                integrator.initiateScan();
            }
        });

        generatorTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, GeneratorActivity.class);
                startActivity(intent);
            }
        });

        settingsTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns null when the result does not belong to the integrator's request, and that
        // result then goes to the default handling.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (result.getContents() != null) {
            // A cancelled scan has no contents and opens nothing.
            Intent intent = new Intent(MainActivity.this, ScanResultActivity.class);
            // The raw text is passed on unchanged, and ScanResultActivity decides how to treat it.
            intent.putExtra(Utils.SCAN_RESULT, result.getContents());
            startActivity(intent);
        }
    }
}
