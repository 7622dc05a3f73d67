/*
 * One location sample: time, coordinates, address, battery and duration.
 */
package com.renvovan.model;

public class LocationData {
    public long timeStamp;
    public double lat;
    public double lon;
    public String address;
    public int battery;
    public long duration;
}
