/*
 * Pairs a Location with an optional AddressCallback; the constructor only stores both, and either
 * public field may be reassigned later.
 */
package com.renvovan.model;

import android.location.Location;

import com.renvovan.callback.AddressCallback;

/**
 * Input to AddressResolver: location must be non-null, while addressListener may be null.
 */
public final class AddressRequest {
    public Location location;
    public AddressCallback addressListener;

    public AddressRequest(Location location, AddressCallback addressListener) {
        this.location = location;
        this.addressListener = addressListener;
    }
}
