/*
 * Checks AddressResolver against Robolectric's shadow geocoder and the app's location table. A
 * first lookup goes to the geocoder and its answer is written to the table. Later lookups close by
 * are answered from the table even when the geocoder returns nothing. A lookup with no usable
 * answer yields "Unknown location!". The resolve helper turns one coordinate pair into one
 * blocking call.
 */
package com.renvovan.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Location;

import com.renvovan.Host;
import com.renvovan.database.FamilyLocatorDB;
import com.renvovan.model.AddressRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/** Addresses: a stored place nearby first, else the geocoder, whose answer is kept. */
@RunWith(RobolectricTestRunner.class)
public class AddressResolverTest {
    private AddressResolver resolver;

    @Before
    public void start() {
        Host.start();
        resolver = new AddressResolver(Host.app());
    }

    @Test
    public void geocodedAddressIsStoredAndAnswersNearbyLocationsNext() {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Unter den Linden 1");
        shadowOf(resolver.geocoder).setFromLocation(Arrays.asList(address));
        assertEquals("Unter den Linden 1", resolve(Host.LAT, Host.LON));
        // The stored row is found by getNearby in scaled units, LAT times 69 and LON times 61.25,
        // the same scale MembersTest uses to seed a place.
        assertEquals(1, FamilyLocatorDB.getInstance().locationDao().getNearby(Host.LAT * 69, Host.LON * 61.25).size());

        shadowOf(resolver.geocoder).setFromLocation(Collections.emptyList());
        // With the geocoder emptied, 0.0005 degrees north is still answered by the stored row,
        // while 0.01 degrees north is not and falls through to the unknown text.
        assertEquals("Unter den Linden 1", resolve(Host.LAT + 0.0005, Host.LON));
        assertEquals("Unknown location!", resolve(Host.LAT + 0.01, Host.LON));
    }

    @Test
    public void geocoderMatchWithoutAddressLinesIsUnknown() {
        shadowOf(resolver.geocoder).setFromLocation(Arrays.asList(new Address(Locale.US)));
        assertEquals("Unknown location!", resolve(Host.LAT, Host.LON));
    }

    private String resolve(double lat, double lon) {
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lon);
        // A one-element array lets the callback lambda hand its result out; the await covers an
        // answer delivered after resolveAddress returns.
        String[] answer = new String[1];
        resolver.resolveAddress(new AddressRequest(location, address -> answer[0] = address));
        Host.await("the address", () -> answer[0] != null);
        return answer[0];
    }
}
