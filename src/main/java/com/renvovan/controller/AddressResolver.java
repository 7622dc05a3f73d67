/*
 * Turns a location into address text away from the calling thread and hands it back through a
 * listener on the thread that built the resolver. Each resolveAddress call queues an AddressTask
 * on a two-thread pool. The task first looks in the local database for a saved place near the
 * scaled coordinates, then falls back to the platform Geocoder. It saves each geocoded address so
 * later lookups near that spot hit the database. The lat and lon scaling factors in run and
 * reverseGeocode must stay equal, or saved places will not match.
 */
package com.renvovan.controller;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.text.TextUtils;

import com.renvovan.database.FamilyLocatorDB;
import com.renvovan.database.LocationEntity;
import com.renvovan.model.AddressRequest;
import com.renvovan.model.PlaceResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class AddressResolver {
    Handler mainHandler;
    Geocoder geocoder;
    private ExecutorService executor;


    public AddressResolver(Context context) {
        geocoder = new Geocoder(context, Locale.getDefault());
        // A Handler built with no looper argument binds to the constructing thread's looper, so
        // the resolver must be built on a thread that has one. Every callback runs there.
        mainHandler = new Handler();
        executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                // Daemon threads do not keep the process alive while lookups are still queued.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void resolveAddress(AddressRequest request){
        executor.execute(new AddressTask(request));
    }



    public final class AddressTask implements Runnable {
        AddressRequest request;

        AddressTask(AddressRequest request) {
            this.request = request;
        }

        private String reverseGeocode() {
            List<Address> addressList = null;

            try {
                // Asks for at most one result. IOException from network trouble and
                // IllegalArgumentException from out-of-range coordinates are swallowed, leaving
                // the list null.
                addressList = geocoder.getFromLocation(request.location.getLatitude(), request.location.getLongitude(), 1);
            } catch (IOException e) {
                // catch network or other problems
            } catch (IllegalArgumentException e){}

            // A null list after an exception and an empty list both end as an empty string, which
            // run turns into the fallback text.
            if (addressList == null || addressList.size() == 0) return "";

            Address address = addressList.get(0);
            ArrayList<String> addressFragments = new ArrayList<>();

            // When the address has no lines the max index is -1, so nothing is added and the next
            // check returns an empty string.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            if (addressFragments.isEmpty()) return "";

            // save it as place to use next time

            LocationEntity locationEntity = new LocationEntity();
            // Only the first address line is stored and returned; the others are collected but
            // dropped.
            locationEntity.address = addressFragments.get(0);
            // Uses the same factors as run, so this row matches a later getNearby query made at
            // this spot.
            locationEntity.lat = request.location.getLatitude() * 69;
            locationEntity.lon = request.location.getLongitude() * 61.25;

            // Runs on the pool thread; each successful geocode inserts a new row.
            FamilyLocatorDB.getInstance().locationDao().insert(locationEntity);

            return addressFragments.get(0);

        }


        @Override
        public final void run() {
            // Look up saved places near this location.
            LocationEntity locationEntity = new LocationEntity();
            locationEntity.lat = request.location.getLatitude() * 69;
            locationEntity.lon = request.location.getLongitude() * 61.25;

            String address;
            List<PlaceResult> results = FamilyLocatorDB.getInstance().locationDao().getNearby(locationEntity.lat, locationEntity.lon);

            // The first row returned by getNearby wins, so that query's ordering decides which
            // saved place is used.
            if (results.size() > 0) {
                // A saved row with a null or empty address goes to the fallback text, not to the
                // Geocoder.
                address = results.get(0).address;
            } else {
                address = reverseGeocode();
            }

            if(TextUtils.isEmpty(address)){
                address = "Unknown location!";
            }

            // Trigger the callback
            if (request.addressListener != null) {
                // Copied into a final local so the anonymous Runnable can capture it.
                final String resolved = address;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.addressListener.onAddressResolved(resolved);
                    }
                });
            }

        }
    }
}
