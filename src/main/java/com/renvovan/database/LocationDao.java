/*
 * Writes resolved places to the places table and reads back those within NEARBY of a point,
 * ordered by distance. Callers must pass coordinates scaled the same way as the stored ones, or
 * the threshold has no meaning.
 */
package com.renvovan.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.renvovan.model.PlaceResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Places resolved before. Coordinates come scaled to about miles (latitude x 69, longitude x
 * 61.25), so distances between them are in miles too.
 */
public final class LocationDao {
    /** A stored place this close, in scaled units (about 100 m), answers for a location. */
    private static final double NEARBY = 0.06;
    private final FamilyLocatorDB db;

    LocationDao(FamilyLocatorDB db) {
        this.db = db;
    }

    public void insert(LocationEntity location) {
        ContentValues values = new ContentValues();
        values.put("lat", location.lat);
        values.put("lon", location.lon);
        values.put("address", location.address);
        db.getWritableDatabase().insert("places", null, values);
    }

    /** Stored places within NEARBY of (lat, lon), nearest first. */
    public List<PlaceResult> getNearby(double lat, double lon) {
        List<PlaceResult> places = new ArrayList<>();
        // The arguments fill the placeholders in order: lat twice and lon twice for the squared
        // terms, then the squared threshold, 0.06 x 0.06 = 0.0036.
        String[] args = {String.valueOf(lat), String.valueOf(lat), String.valueOf(lon), String.valueOf(lon),
                String.valueOf(NEARBY * NEARBY)};
        // The query compares squared distance with the squared threshold, so no root is taken in
        // SQL. The CAST turns the text-bound argument into a number, because a REAL compared with
        // TEXT would not compare numerically.
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT lat, lon, address, "
                + "(lat - ?) * (lat - ?) + (lon - ?) * (lon - ?) AS distance FROM places "
                + "WHERE distance <= CAST(? AS REAL) ORDER BY distance", args);
        try {
            while (cursor.moveToNext()) {
                PlaceResult place = new PlaceResult();
                place.lat = cursor.getDouble(0);
                place.lon = cursor.getDouble(1);
                place.address = cursor.getString(2);
                // The root is taken of the squared value: a place 0.03 north and 0.04 east gives
                // 0.0025, which is within 0.0036, so its distance is 0.05.
                place.distance = Math.sqrt(cursor.getDouble(3));
                places.add(place);
            }
        } finally {
            cursor.close();
        }
        return places;
    }
}
