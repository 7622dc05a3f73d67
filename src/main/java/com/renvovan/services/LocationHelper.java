/*
 * Wraps the fused location client for the two location services. createRequest builds the shared
 * request, and requestUpdates starts updates only when the app's location preference is on and
 * fine location is granted; removeUpdates stops them. One callback object, held in a field,
 * forwards results and availability changes to the listener given at construction, so
 * removeUpdates unregisters the same object that requestUpdates registered. When either check
 * fails, the listener gets onLocationUnavailable at once instead.
 */
package com.renvovan.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.renvovan.utils.PreferenceStore;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

public final class LocationHelper {
    private FusedLocationProviderClient client;
    private final Context context;
    /**
     * May be null, and every forward below checks it first.
     */
    final LocationListener listener;

    public LocationHelper(Context context, LocationListener listener) {
        this.listener = listener;
        this.context = context;
        client = LocationServices.getFusedLocationProviderClient(context);
    }

    public static LocationRequest createRequest() {
        LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // 300000 ms is a five-minute interval. With the 40 m minimum displacement, a device that
        // moves less than 40 m between fixes gets no update.
        request.setInterval(300000L);
        request.setSmallestDisplacement(40.0F);
        return request;
    }

    public final void requestUpdates(LocationRequest request) {
        if (PreferenceStore.isLocationEnabled(context) && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Looper looper = Looper.myLooper();
            // Callbacks are bound to the calling thread's Looper. On a thread without one the
            // request fails with the Looper.prepare() message.
            // Registers the shared callback field, so repeated calls keep using the same callback
            // object.
            client.requestLocationUpdates(request, callback, looper);
            return;
        } else if (listener != null) {
            listener.onLocationUnavailable();
        }
    }

    public final void removeUpdates() {
        client.removeLocationUpdates(callback);
    }

    @SuppressLint("MissingPermission")
    public final Task<Location> getLastLocation() {
        return client.getLastLocation();
    }

    public interface LocationListener {
        void onLocationAvailability(LocationAvailability availability);

        void onLocationResult(LocationResult result);

        void onLocationUnavailable();
    }

    /**
     * Initialized when the helper is constructed, so it exists before any requestUpdates call. It
     * never calls onLocationUnavailable, which only requestUpdates triggers.
     */
    private LocationCallback callback = new LocationCallback() {

        @Override
        public final void onLocationResult(LocationResult locationResult) {
            if (listener != null) {
                listener.onLocationResult(locationResult);
            }
        }

        @Override
        public final void onLocationAvailability(LocationAvailability locationAvailability) {
            if (listener != null) {
                listener.onLocationAvailability(locationAvailability);
            }
        }
    };
}
