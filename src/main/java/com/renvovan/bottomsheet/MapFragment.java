package com.renvovan.bottomsheet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.h;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvovan.fmlocator.AppRequestManager;
import com.renvovan.fmlocator.R;
import com.renvovan.model.EventData;
import com.renvovan.model.EventItemData;
import com.renvovan.model.EventListData;
import com.renvovan.model.EventListUpdate;
import com.renvovan.model.PhotoLocationData;
import com.google.android.gms.common.internal.af;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.g;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.f;
import com.google.android.gms.maps.model.j;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MapFragment extends h
        implements com.google.android.gms.maps.e
{
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                                    Start private members                                   //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    // Stores the GoogleMaps instance
    private com.google.android.gms.maps.c googleMap;

    // The map fragment
    private SupportMapFragment mapFragment;

    // Tells if the google map is ready to use
    private boolean mapReady = false;

    // The marker title view
    private TextView titleView;

    // The marker time view
    private TextView timeView;

    // The marker profile image view
    private ImageView profileImageView;

    // The last added marker
    private com.google.android.gms.maps.model.e lastMarker;

    // Handler for UI updates
    private Handler handler;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                                     End private members                                    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    // Empty public constructor
    public MapFragment() {

    }

    /**
     * Callers only invoke this once mapReady is true. All map work is posted to handler, which was
     * created in a(Bundle), because events arrive on a background thread.
     */
    private void drawMarkers(final List<PhotoLocationData> photoLocationDataList, final boolean showPolyline, final boolean isSingle)
    {
        //Run on ui thread
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Clear the map
                if (mapReady) {
                    try {
                        googleMap.a.a();
                    } catch (RemoteException e) {
                        throw new j(e);
                    }
                }

                LatLngBounds.a latLngBuilder = new LatLngBounds.a();

                int nLocations = photoLocationDataList.size();

                for (int i = 0; i < nLocations; i++) {

                    //Get the marker data
                    final PhotoLocationData photoLocationData = photoLocationDataList.get(i);

                    final f markerOptions;

                    com.google.android.gms.maps.model.a icon;

                    // A custom image marker is used only for multi-location lists whose bitmap
                    // loaded; single-item and update draws, and failed loads, fall back to the
                    // default icon.
                    if(photoLocationData.bitmap != null && !isSingle) {
                        markerOptions = new f();
                        markerOptions.a_4 = new LatLng(photoLocationData.lat, photoLocationData.lon);
                        markerOptions.b_3 = photoLocationData.title;
                        Bitmap result = getMarkerBitmapFromView(h(), photoLocationData.bitmap);
                        icon = com.google.android.gms.maps.model.b.a(result);

                    } else {
                        markerOptions = new f();
                        markerOptions.a_4 = new LatLng(photoLocationData.lat, photoLocationData.lon);
                        markerOptions.b_3 = photoLocationData.title;
                        icon = com.google.android.gms.maps.model.b.a();
                    }

                    markerOptions.c_3 = icon;

                    lastMarker = googleMap.a(markerOptions);

                    // Attach the location data to the marker
                    try {
                        // The data rides on the marker so the info window callback can read it
                        // back as PhotoLocationData.
                        lastMarker.a.a(com.google.android.gms.c.d.a(photoLocationData));
                    } catch (RemoteException e) {
                        throw new j(e);
                    }

                    // Extend latLngBuilder to fit markerOptions
                    LatLng latLng = lastMarker.a();

                    // Latitude is a plain min/max range.
                    latLngBuilder.a = Math.min(latLngBuilder.a, latLng.a);
                    latLngBuilder.b = Math.max(latLngBuilder.b, latLng.a);

                    // Extend the longitude interval to include the new point
                    double value = latLng.b;

                    // NaN marks an empty longitude interval, so the first point sets both ends.
                    if (Double.isNaN(latLngBuilder.c)) {
                        latLngBuilder.c = value;
                        latLngBuilder.d = value;
                    } else {
                        boolean containsValue;
                        // c greater than d means the interval wraps across ±180. For example,
                        // c=170 and d=-170 contains 175 and -175 but not 0.
                        if (latLngBuilder.c <= latLngBuilder.d) {
                            containsValue = latLngBuilder.c <= value && value <= latLngBuilder.d;
                        } else {
                            containsValue = latLngBuilder.c <= value || value <= latLngBuilder.d;
                        }

                        // A point outside the interval moves exactly one end to it, chosen by
                        // comparing the two helper results.
                        if (!containsValue) {
                            if (LatLngBounds.a(latLngBuilder.c, value) < LatLngBounds.b(latLngBuilder.d, value)) {
                                latLngBuilder.c = value;
                            } else {
                                latLngBuilder.d = value;
                            }
                        }
                    }

                    if(showPolyline)
                    {
                        // Segments join each point to the one before it, so list order is drawing
                        // order.
                        if(i>0)
                        {
                            PhotoLocationData prePhotoLocationData = photoLocationDataList.get(i-1);
                            //Polyline
                            com.google.android.gms.maps.model.i polylineOptions = new com.google.android.gms.maps.model.i();
                            polylineOptions.b = Color.RED;
                            LatLng[] points = {new LatLng(prePhotoLocationData.lat, prePhotoLocationData.lon), markerOptions.a_4};
                            polylineOptions.a.addAll(Arrays.asList(points));

                            googleMap.a(polylineOptions);
                        }
                    }
                }

                if (googleMap != null) {
                    // Zero locations leave the camera where it was.
                    if (nLocations > 1) { //Show all markers
                        af.a(!Double.isNaN(latLngBuilder.c), "no included points");
                        LatLngBounds latLngBounds = new LatLngBounds(
                                new LatLng(latLngBuilder.a, latLngBuilder.c),
                                new LatLng(latLngBuilder.b, latLngBuilder.d));
                        googleMap.a(com.google.android.gms.maps.b.a(latLngBounds));
                    } else if (nLocations == 1)  { //Zoom into the only location
                        googleMap.a(com.google.android.gms.maps.b.a(lastMarker.a()));
                    }
                }
            }
        });
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                                   Start private methods                                    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /** Renders the custom marker layout with the given image into a scaled bitmap */
    private Bitmap getMarkerBitmapFromView(Context context, Bitmap bitmap) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customMarkerView = inflater.inflate(R.layout.layout_custom_marker, null);
        ImageView markerImageView = customMarkerView.findViewById(R.id.user_image_view);

        markerImageView.setImageBitmap(bitmap);

        // Only an unmeasured view is rendered; otherwise null is returned and the caller receives
        // no bitmap.
        if (customMarkerView.getMeasuredHeight() <= 0) {
            customMarkerView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // ARGB_8888 takes 4 bytes per pixel of the measured size before scaling.
            Bitmap b = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
            customMarkerView.draw(c);
            // Always scaled to 90x120 px regardless of the measured size, without filtering.
            return Bitmap.createScaledBitmap(b, 90, 120, false);
        }

        return null;
    }

    /**
     * Loads a marker profile image using Glide
     */
    private Bitmap loadBitmap(String image) {

        // future.get() blocks until the image loads, so this must run off the main thread; it is
        // only called from the background subscriber.
        Future<?> future = ((AppRequestManager) Glide.b(MapFragment.this.h()))
                .f()
                .b(image)
                .c();

        try {

            return (Bitmap) future.get();

        } catch (InterruptedException | ExecutionException e) {

            e.printStackTrace();
        }

        // A failed or interrupted load gives null, which makes drawMarkers use the default icon.
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                                    End private methods                                     //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public View a(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {

        // Create the View from the layout
        View mainView = inflater.inflate(R.layout.layout_map, container, false);

        return mainView;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        handler = new Handler();
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        // Get the map fragment
        mapFragment = (SupportMapFragment) k().a(R.id.map);

        // Request the map asynchronously
        af.b("getMapAsync must be called on the main thread.");
        // Either hands this callback over at once or queues it in d_4; the early return makes sure
        // only one of the two happens.
        SupportMapFragment.b lifecycleDelegate = mapFragment.a;
        if (lifecycleDelegate.a != null) {
            lifecycleDelegate.a.a(this);
            return;
        }
        lifecycleDelegate.d_4.add(this);
    }

    @Override
    public void a(com.google.android.gms.maps.c map) {
        // googleMap is assigned before mapReady is set, so code gated on mapReady finds a map.
        googleMap = map;

        // Sets the map ui settings
        g uiSettings = googleMap.a();

        try {
            uiSettings.a.a();
        } catch (RemoteException e) {
            throw new j(e);
        }

        mapReady = true;

        try {
            map.a.a(new com.google.android.gms.maps.j(new com.google.android.gms.maps.c.a() {
                @Override
                public View a(com.google.android.gms.maps.model.e marker) {

                    //Get the marker data
                    PhotoLocationData photoLocationData = ((PhotoLocationData) marker.c());

                    View mainView;
                    // A fresh view is inflated on every call and the three fields are rebound to
                    // it, so they always refer to the last window built.
                    mainView = p().inflate(R.layout.marker_window_layout, null);

                    profileImageView = mainView.findViewById(R.id.profile_img);
                    titleView = mainView.findViewById(R.id.marker_title);
                    timeView = mainView.findViewById(R.id.time);

                    titleView.setText(photoLocationData.title);

                    // Visibility is decided by the image URL; the bitmap shown is the one loaded
                    // in onMessageEvent.
                    if(photoLocationData.image == null)
                        profileImageView.setVisibility(View.GONE);
                    else {
                        profileImageView.setVisibility(View.VISIBLE);
                        profileImageView.setImageBitmap(photoLocationData.bitmap);
                    }

                    return mainView;
                }

                @Override
                public View b(com.google.android.gms.maps.model.e marker) {

                    if(marker.b()) {

                        try {
                            marker.a.c();
                        } catch (RemoteException e) {
                            throw new j(e);
                        }

                        try {
                            marker.a.b();
                        } catch (RemoteException e) {
                            throw new j(e);
                        }
                    }

                    return null;
                }
            }));
        } catch (RemoteException e) {
            throw new j(e);
        }

    }

    @Override
    public void d() {
        super.d();

        if(!EventBus.a().b(this)) {
            EventBus.a().a(this);
        }
    }

    @Override
    public void e() {
        super.e();

        if(EventBus.a().b(this)) {
            EventBus.a().c(this);
        }
    }

    /**
     * Runs on a background thread because loadBitmap blocks; drawing is then posted back through
     * handler. Events that arrive before the map is ready are dropped.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(EventData event){

        if(event instanceof EventListData) {

            if(mapReady) {//Only when the map is ready

                // Unchecked cast: the event data must be a list of PhotoLocationData.
                List<PhotoLocationData> photoLocationDataList = (List<PhotoLocationData>) event.getEventData();

                for (PhotoLocationData data : photoLocationDataList) {
                    // Images are fetched one after another, and each bitmap is stored on the
                    // posted data object itself.
                    data.bitmap = loadBitmap(data.image);
                }

                drawMarkers(photoLocationDataList,false,false); //Show with the user image
            }

        } else if(event instanceof EventItemData) {


            if(mapReady) {

                PhotoLocationData photoLocationData = (PhotoLocationData) event.getEventData();
                photoLocationData.bitmap = loadBitmap(photoLocationData.image);
                // Fixed-size list holding the single clicked location.
                List<PhotoLocationData> photoLocationDataList = Arrays.asList(photoLocationData);

                drawMarkers(photoLocationDataList,false,true); //Show with the default marker
            }

        } else if (event instanceof EventListUpdate){

            if(mapReady) {
                // No bitmaps are loaded for updates; isSingle gives default icons, and points are
                // joined by red lines.
                drawMarkers((List<PhotoLocationData>) event.getEventData(),true,true);
            }
        }
    }
} // End Class
