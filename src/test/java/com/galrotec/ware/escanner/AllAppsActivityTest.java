/*
 * Checks the app list end to end under Robolectric. Fake packages are installed, the list is
 * reached through GeneratorActivity's app row, and a tap is followed to the QR preview. The intent
 * the generator starts is reused to build AllAppsActivity, so the test also covers how that row
 * launches the list.
 */
package com.galrotec.ware.escanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListAdapter;

import com.galrotec.ware.escanner.Helpers.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllAppsActivityTest {

    /**
     * Registers a package with the shadow package manager. Because there is no label resource,
     * nonLocalizedLabel is the label getApplicationLabel returns.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void listsInstalledAppsSortedAndTapOpensPreviewOfLink() {
        install("org.example.zebra", "Zebra");
        // Installed out of order, so a sorted list shows that sorting happened.
        install("org.example.alpha", "Alpha");
        install("org.example.maps", "Maps");
        GeneratorActivity generator = Robolectric.buildActivity(GeneratorActivity.class).setup().get();
        generator.appTableRow.performClick();
        Intent started = shadowOf(generator).getNextStartedActivity();
        AllAppsActivity activity = Robolectric.buildActivity(AllAppsActivity.class, started).setup().get();

        ListAdapter adapter = activity.appsList.getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add((String) adapter.getItem(i));
        }
        // Only relative order is checked, so other packages in the list do not affect the result.
        assertTrue(labels.indexOf("Alpha") >= 0);
        assertTrue(labels.indexOf("Alpha") < labels.indexOf("Maps"));
        assertTrue(labels.indexOf("Maps") < labels.indexOf("Zebra"));

        shadowOf(activity.appsList).performItemClick(labels.indexOf("Maps"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRCodePreviewActivity.class.getName(), intent.getComponent().getClassName());
        // The expected link is the store prefix with the tapped app's package name appended.
        assertEquals("https://play.google.com/store/apps/details?id=org.example.maps", intent.getStringExtra(Utils.TEXT_INPUT));
    }
}
