// Stand-in for Play services' LocationRequest: the interval and displacement that
// FusedLocationProviderClient hands to LocationManager. Every request is served by GPS, so
// priority and fastest interval change nothing here.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000L;
    float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /**
     * A negative distance is kept here; Play services rejects it with an IllegalArgumentException.
     */
    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }
}
