/*
 * Saved place row from getNearby; AddressResolver uses the first one's address.
 */
package com.renvovan.model;

public final class PlaceResult {
    public double lat;
    public double lon;
    public double distance;
    public String address;
}
