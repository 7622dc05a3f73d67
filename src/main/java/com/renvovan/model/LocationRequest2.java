package com.renvovan.model;

import android.location.Location;

import com.renvovan.callback.AddressCallback;

/**
 * Input to AddressResolver: location must be non-null, while addressListener may be null.
 */
public final class LocationRequest2 {
    public Location location;
    public AddressCallback addressListener;

    public LocationRequest2(Location location, AddressCallback addressListener) {
        this.location = location;
        this.addressListener = addressListener;
    }
}
