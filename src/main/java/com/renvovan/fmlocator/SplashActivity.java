/*
 * Startup screen that decides where the app goes first. If location is off, it asks the Play
 * services settings client to enable it; otherwise it checks Play services and the fine location
 * permission. Once both pass, a 500 ms delayed task opens DashboardActivity when a session id is
 * stored, or LoginActivity otherwise, and then finishes the splash. The Play services dialog, the
 * permission request and the location callbacks re-enter through the result and listener methods.
 * These rerun the checks, route the same way or close the splash.
 */
package com.renvovan.fmlocator;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.renvovan.services.LocationHelper;
import com.renvovan.utils.LocationSettingsListener;
import com.renvovan.utils.PreferenceStore;
import com.renvovan.utils.SessionManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;

import java.util.Iterator;

public class SplashActivity extends AppCompatActivity implements LocationHelper.LocationListener {
    private LocationHelper locationHelper;


    /**
     * Continues only when Play services report success (0). A user-resolvable error shows the Play
     * dialog with request code 125, which onActivityResult handles. If any listed permission is
     * not granted, the list is passed to ActivityCompat.requestPermissions and no navigation is
     * scheduled.
     */
    private void checkPlayServicesAndPermissions() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        boolean playServicesAvailable;
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                // The dialog is shown only for errors the user can fix; in either case the method
                // stops without navigating.
                apiAvailability.getErrorDialog(this, resultCode, 125, null).show();
            }
            playServicesAvailable = false;
        } else playServicesAvailable = true;
        if (playServicesAvailable) {
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            int length = permissions.length;
            int i = 0;
            boolean granted = true;
            // Walks the permission list and stops at the first one not granted, which leads to the
            // request below.
            while (true) {
                if (i >= length) {
                    if (granted) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs after onCreate has returned, and so after restoreSession; a
                                // non-empty session id means a logged-in user.
                                if (SessionManager.getInstance().getSessionId().length() > 0) {
                                    startActivity(new Intent(SplashActivity.this, DashboardActivity.class));
                                } else
                                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                finish();
                            }
                        }, 500);
                    }
                    return;
                }
                if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
                i++;
            }
            // Request code 99 is what onRequestPermissionsResult matches.
            ActivityCompat.requestPermissions(this, permissions, 99);
        }

    }

    @Override
    public final void onLocationAvailability(LocationAvailability availability) {
    }

    @Override
    public final void onLocationResult(LocationResult result) {
        if (result == null) return;
        Iterator<Location> iterator = result.getLocations().iterator();
        Location location;
        // Takes the first location with accuracy of 40 m or better: accuracies 65 then 30 pick the
        // second, and if none qualifies it returns without navigating.
        do {
            if (!iterator.hasNext()) {
                return;
            }
            location = iterator.next();
        } while(!(location.getAccuracy() <= 40.0D));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SessionManager.getInstance().getSessionId().length() > 0)
                {
                    Intent intent = new Intent(SplashActivity.this, DashboardActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        }, 500);
        // Updates stop at once, while navigation still waits the 500 ms.
        // Nothing here registers for updates, so there may be none to remove.
        if (this.locationHelper != null)
            this.locationHelper.removeUpdates();
    }

    @Override
    public final void onLocationUnavailable() {
        // Without location the splash still moves on, with the same 500 ms delay and session-based
        // choice.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SessionManager.getInstance().getSessionId().length() > 0)
                {
                    Intent intent = new Intent(SplashActivity.this, DashboardActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        }, 500);
        if (this.locationHelper != null)
            this.locationHelper.removeUpdates();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        boolean resultOk = true;

        // Code 2154 with RESULT_OK reruns the checks; 2154 with any other result, and any code
        // other than 125, does nothing.
        if (requestCode != 125) {
            if (requestCode != 2154) {
            } else {
                if (resultCode != RESULT_OK) {
                    resultOk = false;
                }
                if (resultOk) {
                    checkPlayServicesAndPermissions();
                    return;
                }
            }
            return;
        }

        // Reached only for code 125, the Play services error dialog: any outcome of it closes the
        // splash.
        Toast.makeText(this, "Google Play Service is not available", Toast.LENGTH_SHORT).show();

        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        // When location is off, the settings result goes to
        // LocationSettingsListener, and checkPlayServicesAndPermissions is
        // not called directly.
        if(!PreferenceStore.isLocationEnabled(this)){
            // Ask the location settings API to turn on location first
            LocationRequest request = LocationRequest.create();
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(request);
            builder.setAlwaysShow(true);
            SettingsClient settingsClient = LocationServices.getSettingsClient(this);
            LocationSettingsRequest settingsRequest = builder.build();
            settingsClient.checkLocationSettings(settingsRequest)
                    .addOnCompleteListener(new LocationSettingsListener(this));
        } else {
            checkPlayServicesAndPermissions();
        }
        // Restores the session before any delayed navigation task can read it.
        SessionManager.getInstance().restoreSession();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 99 with its first entry granted continues; a denial leaves the splash open
        // with nothing scheduled.
        if (requestCode != 99) return;
        if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) return;
        // The rerun now finds the permission granted and, if Play services still pass, schedules
        // navigation.
        checkPlayServicesAndPermissions();
    }
}
