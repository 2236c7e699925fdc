/*
 * Builds a label-to-package map from the package manager, shows the labels sorted in a plain list,
 * and on a tap looks the label back up to get its package name. It then makes a store link from
 * that name and hands it to QRCodePreviewActivity under Utils.TEXT_INPUT. The map is filled once
 * in onCreate and read by the click listener, so the list and the lookups always come from the
 * same snapshot.
 */
package com.galrotec.ware.escanner;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrotec.ware.escanner.Helpers.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the installed apps by label in sorted order. Tapping a label opens the QR preview with
 * that app's Play Store link as the text.
 */
public class AllAppsActivity extends AppCompatActivity {

    ListView appsList;
    /**
     * Keyed by label, so when two apps share a label only the package put last is kept, and the
     * list shows that label once.
     */
    private Map<String, String> mAllApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_apps);
        appsList = (ListView) findViewById(R.id.appsList);

        try {
            mAllApps = getApps();
            String[] sortedApps = mAllApps.keySet().toArray(new String[0]);
            // Natural String order, which is case-sensitive: upper-case labels sort before
            // lower-case ones.
            Arrays.sort(sortedApps);

            ArrayAdapter<String> listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, sortedApps);
            appsList.setAdapter(listAdapter);
        } catch (Exception ex) {
            // Any failure while listing apps is only logged, and the list then has no adapter.
            Log.e(Utils.ERROR_TAG, ex.toString());
        }

        appsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list items are the label strings, so the clicked item is the map key.
                // Example: tapping Maps, whose package is org.example.maps, yields a link ending
                // in details?id=org.example.maps, as the test expects.
                String packageName = mAllApps.get(appsList.getItemAtPosition(position));
                // The link has the form of Utils.APP_URL, with the chosen app's package name.
                String appUrl = Utils.APP_URL.substring(0, Utils.APP_URL.indexOf("=") + 1) + packageName;
                Intent intent = new Intent(AllAppsActivity.this, QRCodePreviewActivity.class);
                intent.putExtra(Utils.TEXT_INPUT, appUrl);
                startActivity(intent);
            }
        });
    }

    /**
     * Retrieve the apps installed on the phone
     * @return label-package name pairs of the installed apps
     */
    private Map<String, String> getApps() {
        Map<String, String> allApps = new HashMap<String, String>();
        PackageManager packageManager = getPackageManager();
        // Flag 0 asks for no extra details. Every installed application, system ones included,
        // gets an entry.
        for (ApplicationInfo app : packageManager.getInstalledApplications(0)) {
            allApps.put(packageManager.getApplicationLabel(app).toString(), app.packageName);
        }
        return allApps;
    }
}
