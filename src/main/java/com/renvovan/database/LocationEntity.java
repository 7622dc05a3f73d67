/*
 * Plain holder for one row of the places table, passed to LocationDao.insert.
 */
package com.renvovan.database;

/**
 * A resolved place; lat and lon are scaled as AddressResolver scales them.
 */
public final class LocationEntity {
    public double lat;
    public double lon;
    public String address;
}
