/*
 * Exercises GeneratorActivity's free-text, location and contacts rows under Robolectric.
 * Permissions are driven by hand: a tap records a permission request, the test grants what it
 * wants on the shadow application, and then it calls onRequestPermissionsResult itself. After that
 * it reads the next started activity or the latest toast. Location comes from the shadow
 * LocationManager, whose last known fixes and provider switches are set before the taps. Contacts
 * come from a stub content provider registered under the contacts authority.
 */
package com.galrotec.ware.escanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.ListAdapter;

import com.galrotec.ware.escanner.Helpers.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GeneratorActivityTest {

    /**
     * Fine, then coarse: the order the activity is expected to request them in, and the order the
     * result arrays below follow.
     */
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * One result for each entry of LOCATION_PERMISSIONS, both refused.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    /** Stands in for the device's contacts provider: one phone row a contact. */
    public static class PhoneContactsProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection and filters, and always returns the same three rows in a
         * fresh cursor. The rows are unsorted and one name is lower-case, so the list's sort order
         * becomes visible.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{"bob", "555 0101"});
            cursor.addRow(new Object[]{"Alice", "555 0102"});
            cursor.addRow(new Object[]{"Carol", "555 0103"});
            return cursor;
        }
        /**
         * The write methods do nothing, because the tests only read.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /**
     * Creates, starts and resumes a fresh activity each time.
     */
    private GeneratorActivity generator() {
        return Robolectric.buildActivity(GeneratorActivity.class).setup().get();
    }

    /**
     * Fetched anew from the application's location service on each call. The service is the same,
     * so settings made through one call are seen by the next.
     */
    private ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * A fix with only the provider and coordinates set, which is all the expected preview text
     * contains.
     */
    private static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void rowsOpenFreeTextOrAskForMissingPermissions() {
        GeneratorActivity activity = generator();

        // Free text needs no permission, so the tap starts its screen at once.
        activity.freeTextTableRow.performClick();
        assertEquals(FreeTextGeneratorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // No permission is held yet, so these taps only ask. Each request carries the activity's
        // own request code, which the result callback later receives.
        activity.gpsTableRow.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(LOCATION_PERMISSIONS, request.requestedPermissions);
        assertEquals(activity.LOCATION_PERMISSION, request.requestCode);
        activity.contactTableRow.performClick();
        request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
        assertEquals(activity.CONTACTS_PERMISSION, request.requestCode);

        // Dropped so that an activity started earlier cannot make the null check below fail.
        shadowOf(activity).clearNextStartedActivities();
        // Refusing contacts shows a message and starts nothing.
        activity.onRequestPermissionsResult(activity.CONTACTS_PERMISSION, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.contacts_permission_needed_message), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void locationFixGoesToPreviewFromGpsElseNetwork() {
        // Both providers are on with different fixes, so the chosen provider can be read from the
        // preview text.
        locationManager().setLocationEnabled(true);
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 52.5, 13.4));
        locationManager().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 48.1, 11.6));
        GeneratorActivity activity = generator();

        // asked, then granted
        activity.gpsTableRow.performClick();
        // Recorded on the application before the callback, so the activity finds the permissions
        // held whenever it checks them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION_PERMISSIONS);
        activity.onRequestPermissionsResult(activity.LOCATION_PERMISSION, LOCATION_PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRCodePreviewActivity.class.getName(), intent.getComponent().getClassName());
        // The GPS fix wins while one exists, formatted as Latitude:<lat>, Longitude:<lon>.
        assertEquals("Latitude:52.5, Longitude:13.4", intent.getStringExtra(Utils.TEXT_INPUT));
        shadowOf(activity).clearNextStartedActivities();

        // With no GPS fix left, the network fix is used. The permissions are already held, so this
        // tap goes straight to the preview without asking.
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        activity.gpsTableRow.performClick();
        assertEquals("Latitude:48.1, Longitude:11.6", shadowOf(activity).getNextStartedActivity().getStringExtra(Utils.TEXT_INPUT));
    }

    @Test
    public void coarseLocationAloneIsEnoughAndUpdatesStopAtDestroy() {
        locationManager().setLocationEnabled(true);
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 52.5, 13.4));
        // The controller is kept so the activity can be destroyed at the end.
        ActivityController<GeneratorActivity> controller = Robolectric.buildActivity(GeneratorActivity.class).setup();
        GeneratorActivity activity = controller.get();

        // only approximate location granted in the dialog, then on a later tap
        activity.gpsTableRow.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Only the second entry, coarse, is granted, and that is enough to get the GPS fix.
        activity.onRequestPermissionsResult(activity.LOCATION_PERMISSION, LOCATION_PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Latitude:52.5, Longitude:13.4", shadowOf(activity).getNextStartedActivity().getStringExtra(Utils.TEXT_INPUT));
        // A later tap with only coarse location held also goes to the preview without a new
        // request.
        activity.gpsTableRow.performClick();
        assertEquals("Latitude:52.5, Longitude:13.4", shadowOf(activity).getNextStartedActivity().getStringExtra(Utils.TEXT_INPUT));

        controller.destroy();
        // No location listener may remain registered once the activity is destroyed.
        assertEquals(0, locationManager().getLocationUpdateListeners().size());
    }

    @Test
    public void locationRefusalsAndOffSwitchesShowTheirOutcome() {
        GeneratorActivity activity = generator();

        // permissions refused
        activity.gpsTableRow.performClick();
        shadowOf(activity).clearNextStartedActivities();
        // Both permissions refused: a message appears and no fix is taken.
        activity.onRequestPermissionsResult(activity.LOCATION_PERMISSION, LOCATION_PERMISSIONS, DENIED);
        assertEquals(activity.getString(R.string.location_permission_needed_message), ShadowToast.getTextOfLatestToast());

        // granted, but location mode off: the location settings are opened
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION_PERMISSIONS);
        // Permissions are held but location mode is off, so the tap opens the system location
        // settings.
        locationManager().setLocationEnabled(false);
        activity.gpsTableRow.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // location mode on, no provider on
        locationManager().setLocationEnabled(true);
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Mode is on but neither provider is: a message appears and nothing is started. The
        // settings intent was already consumed by the previous assertion, so the null check sees
        // only this tap.
        activity.gpsTableRow.performClick();
        assertEquals(activity.getString(R.string.gps_off_message), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void contactsListedSortedAndTapGoesToPreview() {
        // Every contacts query is answered with the stub's three rows.
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        GeneratorActivity generator = generator();
        generator.contactTableRow.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        generator.onRequestPermissionsResult(generator.CONTACTS_PERMISSION, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(generator).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), started.getComponent().getClassName());
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class, started).setup().get();

        ListAdapter adapter = activity.contactsList.getAdapter();
        // Sorted case-sensitively: upper-case Alice and Carol come before lower-case bob.
        assertEquals(3, adapter.getCount());
        assertEquals("Alice", adapter.getItem(0));
        assertEquals("Carol", adapter.getItem(1));
        assertEquals("bob", adapter.getItem(2));

        shadowOf(activity.contactsList).performItemClick(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRCodePreviewActivity.class.getName(), intent.getComponent().getClassName());
        // Tapping position 1, Carol, encodes her name and number separated by a newline.
        assertEquals("Carol\n555 0103", intent.getStringExtra(Utils.TEXT_INPUT));
    }
}
