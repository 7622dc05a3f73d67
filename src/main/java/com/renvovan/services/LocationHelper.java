package com.renvovan.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.renvovan.utils.PreferenceStore;
import com.google.android.gms.common.api.internal.bv;
import com.google.android.gms.common.api.internal.i;
import com.google.android.gms.common.internal.af;
import com.google.android.gms.d.d.v;
import com.google.android.gms.f.g;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.aa;
import com.google.android.gms.location.b;
import com.google.android.gms.location.d;
import com.google.android.gms.location.e;
import com.google.android.gms.location.y;
import com.google.android.gms.location.z;

/**
 * Wraps one location client and one callback. Every registration made through this helper shares
 * that callback.
 */
public final class LocationHelper {
    private b client;
    private final Context context;
    final LocationListener listener;

    public LocationHelper(Context context, LocationListener listener) {
        this.listener = listener;
        this.context = context;
        client = e.a(context);
    }

    /**
     * Both services use this, so their request settings are identical.
     */
    public static LocationRequest createRequest() {
        LocationRequest request = new LocationRequest();
        request.a = 100;
        request.a(300000L);
        request.d = 40.0F;
        return request;
    }

    public final void requestUpdates(LocationRequest request) {
        // Needs location enabled in preferences and the ACCESS_FINE_LOCATION check to return 0,
        // the value of PackageManager.PERMISSION_GRANTED. Otherwise the listener is told the
        // location is unavailable.
        if (PreferenceStore.isLocationEnabled(context) && android.support.v4.a.b.a(context, "android.permission.ACCESS_FINE_LOCATION") == 0) {
            b client = this.client;
            d locationListener = callback;
            Looper looper = Looper.myLooper();
            v internalRequest = v.a(request);
            // Callbacks are bound to the calling thread's Looper. On a thread without one the
            // check below fails with the Looper.prepare() message.
            if (looper == null) {
                af.a(Looper.myLooper() != null, "Can't create handler inside thread that has not called Looper.prepare()");
                looper = Looper.myLooper();
            }
            String simpleName = d.class.getSimpleName();
            af.a(locationListener, "Listener must not be null");
            af.a(looper, "Looper must not be null");
            af.a((Object) simpleName, "Listener type must not be null");
            i<d> holder = new i<>(looper, locationListener, simpleName);
            // Registers the shared callback field, so repeated calls keep using the same callback
            // object.
            client.a(new z(holder, internalRequest, holder), new aa(client, holder.b));
            return;
        } else if (listener != null) {
            listener.onLocationUnavailable();
        }
    }

    public final void removeUpdates() {
        b client = this.client;
        // Must be the same callback instance that was registered, or removal would not match it.
        d locationListener = callback;
        String simpleName = d.class.getSimpleName();
        af.a(locationListener, "Listener must not be null");
        af.a((Object) simpleName, "Listener type must not be null");
        af.a(simpleName, "Listener type must not be empty");
        client.a(new i.a(locationListener, simpleName)).a(new bv());
    }

    @SuppressLint("MissingPermission")
    public final g<Location> getLastLocation() {
        b client = this.client;
        y operation = new y();
        return client.a(operation);
    }

    public interface LocationListener {
        void onLocationAvailability(LocationAvailability availability);

        void onLocationResult(LocationResult result);

        void onLocationUnavailable();
    }

    /**
     * Forwards both callbacks to the listener, and drops them when the listener is null.
     */
    private d callback = new d() {

        @Override
        public final void a(LocationResult locationResult) {
            if (listener != null) {
                listener.onLocationResult(locationResult);
            }
        }

        @Override
        public final void a(LocationAvailability locationAvailability) {
            if (listener != null) {
                listener.onLocationAvailability(locationAvailability);
            }
        }
    };
}
