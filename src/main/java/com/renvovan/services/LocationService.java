package com.renvovan.services;

import android.location.Location;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.renvovan.utils.PreferenceStore;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

/**
 * Job that takes a single location fix, stores it and stops its updates.
 */
public class LocationService extends JobService implements LocationHelper.LocationListener {

    private LocationHelper locationHelper;
    private JobParameters jobParameters;

    @Override
    public final void onLocationAvailability(LocationAvailability availability) {
        // When the location is available, the last known location may end the job before any update
        // arrives.
        if (availability.isLocationAvailable()) { // use the last known location
            Task<Location> task = locationHelper.getLastLocation();
            task.addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public final void onSuccess(Location location) {
                    // Stored only at 40 m accuracy or better. A coarser fix leaves updates running
                    // and the job open.
                    if (location != null && location.getAccuracy() <= 40.0f) {
                        PreferenceStore.sendLocationUpdate(LocationService.this, location.getLatitude(), location.getLongitude());
                        locationHelper.removeUpdates();
                        jobFinished(jobParameters, false);
                    }
                }
            });
        }
    }

    @Override
    public final void onLocationResult(LocationResult locationResult) {
        if (locationResult != null) {
            Location bestLocation = null;
            // A lower getAccuracy() is a tighter fix, so the smallest wins. Example: 25, 12 and 60
            // give the fix at 12.
            for (Location location : locationResult.getLocations()) {
                if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = location;
                }
            }
            // The best fix is stored only at 40 m or better. The updates stop and the job finishes
            // whether or not it was stored.
            if (bestLocation.getAccuracy() <= 40) {
                PreferenceStore.sendLocationUpdate(this, bestLocation.getLatitude(), bestLocation.getLongitude());
            }
        }
        // one-shot request: stop updates after the first result
        locationHelper.removeUpdates();
        jobFinished(jobParameters, false);
    }

    @Override
    public final void onLocationUnavailable() {
        // Also reached when requestUpdates fails the preference or permission check, so the job
        // still finishes.
        jobFinished(jobParameters, false);
        locationHelper.removeUpdates();
    }

    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        // Kept so the callbacks, which run later, can pass the same parameters to jobFinished.
        this.jobParameters = jobParameters;
        LocationRequest request = LocationHelper.createRequest();
        locationHelper.requestUpdates(request);
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationHelper = new LocationHelper(this, this);
    }

    @Override
    public final boolean onStopJob(JobParameters job) {
        return true;
    }
}
