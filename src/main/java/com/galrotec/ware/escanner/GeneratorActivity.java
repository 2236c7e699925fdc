/*
 * Menu screen for choosing what a QR code will hold: free text, the current location, a contact or
 * an app. The free-text and app rows open their screens directly. The contact and location rows
 * first check runtime permissions, and onRequestPermissionsResult resumes the same path, matched
 * by request code, once the user answers the dialog. For location, the system location mode is
 * checked next, and the user is sent to location settings when it is off; otherwise
 * getCurrentLocation registers this activity for updates and reads the last known fix, which it
 * forwards as text to QRCodePreviewActivity.
 */
package com.galrotec.ware.escanner;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TableRow;
import android.widget.Toast;

import com.galrotec.ware.escanner.Helpers.Utils;

public class GeneratorActivity extends AppCompatActivity implements LocationListener {

    private LocationManager locationManager;
    /**
     * Minimum interval in milliseconds and minimum distance in meters between updates, both passed
     * to requestLocationUpdates.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000; //1 sec
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; //10 meters
    /**
     * Request codes echoed back to onRequestPermissionsResult; they must differ so the two
     * permission answers can be told apart.
     */
    public final int LOCATION_PERMISSION = 1;
    public final int CONTACTS_PERMISSION = 2;

    /**
     * Overwritten by each successful read in getCurrentLocation.
     */
    private double latitude;
    private double longitude;

    public TableRow freeTextTableRow, gpsTableRow, contactTableRow, appTableRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generator);
        // Fetched before any listener can run; onDestroy uses it to remove the updates.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        freeTextTableRow = (TableRow) findViewById(R.id.freeTextTableRow);
        gpsTableRow = (TableRow) findViewById(R.id.gpsTableRow);
        contactTableRow = (TableRow) findViewById(R.id.contactTableRow);
        appTableRow = (TableRow) findViewById(R.id.appTableRow);

        freeTextTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GeneratorActivity.this, FreeTextGeneratorActivity.class);
                startActivity(intent);
            }
        });

        gpsTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the permission and location-mode checks instead of reading the
                // location directly.
                checkLocationPermissions();
            }
        });

        contactTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkContactsPermission();
            }
        });

        appTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GeneratorActivity.this, AllAppsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the updates that getCurrentLocation registered, so the providers are released.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    /**
     * Get the device's current location using GPS and Network
     */
    private void getCurrentLocation() {
        try {
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers disabled only a toast is shown, and no updates are requested.
            if (!isGPSEnabled && !isNetworkEnabled) {
                Toast.makeText(GeneratorActivity.this, getResources().getString(R.string.gps_off_message), Toast.LENGTH_LONG).show();
            } else {
                boolean canGetLocationGPS = false, canGetLocationNetwork = false;

                Location location;
                // GPS is tried first. A usable GPS fix returns early; otherwise control falls
                // through to the network branch, so the user can see a GPS toast followed by a
                // network result or toast.
                if (isGPSEnabled) {
                    if (!canGetLocationGPS) {
                        canGetLocationGPS = true;

                        // Fine and coarse are checked again here; if neither is granted, control
                        // goes back to checkLocationPermissions, which asks for them.
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            checkLocationPermissions();
                        } else {
                            // The fix is read straight afterwards with getLastKnownLocation, which
                            // gives null when the provider has no cached fix yet.
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                            Log.d(Utils.INFO_TAG, "GPS Enabled");

                            if (locationManager != null) {
                                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                if (location != null) {
                                    Log.d(Utils.INFO_TAG, "Location by GPS");
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                    // A fix with either coordinate exactly 0 counts as no fix and
                                    // shows gps_off_message2.
                                    if (latitude != 0 && longitude != 0) {
                                        // For 52.5 and 13.4 this gives "Latitude:52.5,
                                        // Longitude:13.4", the labelled form that
                                        // ScanResultActivity recognises by looking for "latitude:"
                                        // and "longitude:".
                                        String locationString = "Latitude:" + latitude + ", Longitude:" + longitude;
                                        Intent intent = new Intent(GeneratorActivity.this, QRCodePreviewActivity.class);
                                        intent.putExtra(Utils.TEXT_INPUT, locationString);
                                        startActivity(intent);
                                        // Returning here keeps the network branch from opening a
                                        // second preview.
                                        return;
                                    } else {
                                        Toast.makeText(GeneratorActivity.this, getResources().getString(R.string.gps_off_message2), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(GeneratorActivity.this, getResources().getString(R.string.no_gps_location_found_message), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
                // Reached when GPS is disabled or gave no usable fix, and follows the same steps
                // with the network provider.
                if (isNetworkEnabled) {
                    if (!canGetLocationNetwork) {
                        canGetLocationNetwork = true;

                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            checkLocationPermissions();
                        } else {
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                            Log.d("activity", "LOC Network Enabled");

                            if (locationManager != null) {
                                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                if (location != null) {
                                    Log.d("activity", "LOC by Network");
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                    if (latitude != 0 && longitude != 0) {
                                        String locationString = "Latitude:" + latitude + ", Longitude:" + longitude;
                                        Intent intent = new Intent(GeneratorActivity.this, QRCodePreviewActivity.class);
                                        intent.putExtra(Utils.TEXT_INPUT, locationString);
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(GeneratorActivity.this, R.string.gps_off_message2, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(GeneratorActivity.this, R.string.no_network_location_found_message, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure is only logged at debug level; the user sees no message.
            Log.d(Utils.ERROR_TAG, ex.toString());
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Check for contacts permission
     */
    private void checkContactsPermission() {
        // READ_CONTACTS must be granted before ContactsActivity can query the phone entries.
        int contactsPermissionCheck = ContextCompat.checkSelfPermission(GeneratorActivity.this, Manifest.permission.READ_CONTACTS);

        if (contactsPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult under CONTACTS_PERMISSION, which
            // opens ContactsActivity if it is granted.
            ActivityCompat.requestPermissions(GeneratorActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS_PERMISSION);
        } else if (contactsPermissionCheck == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(GeneratorActivity.this, ContactsActivity.class);
            startActivity(intent);

        }
    }

    /**
     * Check for location permissions
     */
    private void checkLocationPermissions() {
        // Check if location permissions are granted
        int permissionCheck = ContextCompat.checkSelfPermission(GeneratorActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int networkLocationPermissionCheck = ContextCompat.checkSelfPermission(GeneratorActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        // Both permissions are requested only when neither is granted. Either one is enough to
        // go on, as getCurrentLocation reads the location with either.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED && networkLocationPermissionCheck != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions(GeneratorActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION);
        } else if (permissionCheck == PackageManager.PERMISSION_GRANTED ||
                networkLocationPermissionCheck == PackageManager.PERMISSION_GRANTED) {
            // Starts at 0, the value of LOCATION_MODE_OFF, so if the setting cannot be read the
            // location counts as off and the settings screen opens.
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            // When the location mode is off, no location is read in this call; the user returns
            // from settings and taps the row again.
            if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                Toast.makeText(GeneratorActivity.this, R.string.gps_off_message3, Toast.LENGTH_LONG).show();
                Intent onGPS = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(onGPS);
            } else {
                getCurrentLocation();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each case repeats what the matching check method does once the permission is held.
        switch (requestCode) {
            case LOCATION_PERMISSION:
                // Index 0 is fine and index 1 is coarse, matching the order requested in
                // checkLocationPermissions. Either one granted is enough.
                if (grantResults.length > 0
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    // Same location-mode check as in checkLocationPermissions, with the same 0
                    // default meaning off.
                    int locationMode = 0;
                    try {
                        locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                        Toast.makeText(GeneratorActivity.this, R.string.gps_off_message3, Toast.LENGTH_LONG).show();
                        Intent onGPS = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(onGPS);
                    } else {
                        getCurrentLocation();
                    }
                } else {
                    Toast.makeText(GeneratorActivity.this, R.string.location_permission_needed_message, Toast.LENGTH_LONG).show();
                    return;
                }
                break;
            case CONTACTS_PERMISSION:
                // Only READ_CONTACTS was requested, so index 0 holds its result.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(GeneratorActivity.this, ContactsActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(GeneratorActivity.this, R.string.contacts_permission_needed_message, Toast.LENGTH_LONG).show();
                    return;
                }
                break;
            // Other request codes are ignored.
            default:
                break;
        }
    }

}
