/*
 * Draws location points on a map held in a child SupportMapFragment, driven by EventBus events.
 * The map arrives through getMapAsync in onMapReady, which sets mapReady and installs an info
 * window that reads each marker's tag; every event received before then is dropped. onMessageEvent
 * runs off the main thread, loads profile bitmaps there with blocking Glide calls, and then calls
 * drawMarkers, which posts all map work to the handler created in onCreate. A list event draws
 * image markers, a single item draws one default marker, and a list update draws default markers
 * joined by red lines.
 */
package com.renvovan.bottomsheet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MapFragment extends Fragment
        implements OnMapReadyCallback
{
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                                    Start private members                                   //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    // Stores the GoogleMaps instance
    private GoogleMap googleMap;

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
    private Marker lastMarker;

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
     * created in onCreate, because events arrive on a background thread.
     */
    private void drawMarkers(final List<PhotoLocationData> photoLocationDataList, final boolean showPolyline, final boolean isSingle)
    {
        //Run on ui thread
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Clear the map
                if (mapReady) {
                    // Clearing removes the markers and polylines of the previous draw, so each
                    // event replaces the whole picture.
                    googleMap.clear();
                }

                LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();

                int nLocations = photoLocationDataList.size();

                for (int i = 0; i < nLocations; i++) {

                    //Get the marker data
                    final PhotoLocationData photoLocationData = photoLocationDataList.get(i);

                    final MarkerOptions markerOptions;

                    BitmapDescriptor icon;

                    // An image marker is used only when a bitmap loaded and the call is not
                    // single; the else branch covers both a failed load and the single or update
                    // draws.
                    if(photoLocationData.bitmap != null && !isSingle) {
                        markerOptions = new MarkerOptions();
                        markerOptions.position(new LatLng(photoLocationData.lat, photoLocationData.lon));
                        markerOptions.title(photoLocationData.title);
                        Bitmap result = getMarkerBitmapFromView(getContext(), photoLocationData.bitmap);
                        icon = BitmapDescriptorFactory.fromBitmap(result);

                    } else {
                        markerOptions = new MarkerOptions();
                        markerOptions.position(new LatLng(photoLocationData.lat, photoLocationData.lon));
                        markerOptions.title(photoLocationData.title);
                        icon = BitmapDescriptorFactory.defaultMarker();
                    }

                    markerOptions.icon(icon);

                    lastMarker = googleMap.addMarker(markerOptions);

                    // Attach the location data to the marker
                    // The data rides on the marker so the info window callback can read it
                    // back as PhotoLocationData.
                    lastMarker.setTag(photoLocationData);

                    // Extend latLngBuilder to fit markerOptions
                    LatLng latLng = lastMarker.getPosition();

                    latLngBuilder.include(latLng);

                    if(showPolyline)
                    {
                        // Every point from the second one on gets a segment from the point before
                        // it, so n points give n-1 red two-point polylines.
                        if(i>0)
                        {
                            PhotoLocationData prePhotoLocationData = photoLocationDataList.get(i-1);
                            //Polyline
                            PolylineOptions polylineOptions = new PolylineOptions();
                            polylineOptions.color(Color.RED);
                            LatLng[] points = {new LatLng(prePhotoLocationData.lat, prePhotoLocationData.lon), markerOptions.getPosition()};
                            polylineOptions.add(points);

                            googleMap.addPolyline(polylineOptions);
                        }
                    }
                }

                if (googleMap != null) {
                    // With two or more points the camera fits their bounds with zero padding, one
                    // point is centred at the current zoom, and an empty list leaves the camera
                    // where it is.
                    if (nLocations > 1) { //Show all markers
                        LatLngBounds latLngBounds = latLngBuilder.build();
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
                    } else if (nLocations == 1)  { //Zoom into the only location
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(lastMarker.getPosition()));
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

        // Inflates the marker layout without a parent and sets the bitmap into its image view. A
        // freshly inflated view has a measured height of 0, so it is measured with WRAP_CONTENT
        // passed as the specs, laid out at its measured size and drawn into an ARGB_8888 bitmap.
        // null comes back only when the view already had a measured height.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customMarkerView = inflater.inflate(R.layout.layout_custom_marker, null);
        ImageView markerImageView = customMarkerView.findViewById(R.id.user_image_view);

        markerImageView.setImageBitmap(bitmap);

        if (customMarkerView.getMeasuredHeight() <= 0) {
            customMarkerView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Bitmap b = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
            customMarkerView.draw(c);
            // Scaling ignores the aspect ratio and uses no filtering, so any measured size ends up
            // 90 wide and 120 high.
            return Bitmap.createScaledBitmap(b, 90, 120, false);
        }

        return null;
    }

    /**
     * Loads a marker profile image using Glide
     */
    private Bitmap loadBitmap(String image) {

        // submit starts a Glide load, and future.get blocks until the bitmap is ready, so this
        // runs only from the background onMessageEvent. An interrupted or failed load prints the
        // stack trace and gives null.
        Future<Bitmap> future = ((AppRequestManager) Glide.with(getContext()))
                .asBitmap()
                .load(image)
                .submit();

        try {

            return future.get();

        } catch (InterruptedException | ExecutionException e) {

            e.printStackTrace();
        }

        return null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                                    End private methods                                     //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {

        // Create the View from the layout
        View mainView = inflater.inflate(R.layout.layout_map, container, false);

        return mainView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get the map fragment
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        // Request the map asynchronously
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;

        // Sets the map ui settings
        UiSettings uiSettings = googleMap.getUiSettings();

        uiSettings.setZoomControlsEnabled(true);

        // From here on, events draw; any events handled before this point were dropped by
        // onMessageEvent.
        mapReady = true;

        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {

                    //Get the marker data
                    PhotoLocationData photoLocationData = ((PhotoLocationData) marker.getTag());

                    View mainView;
                    mainView = getLayoutInflater().inflate(R.layout.marker_window_layout, null);

                    profileImageView = mainView.findViewById(R.id.profile_img);
                    titleView = mainView.findViewById(R.id.marker_title);
                    timeView = mainView.findViewById(R.id.time);

                    titleView.setText(photoLocationData.title);

                    // The image field decides visibility, but the picture shown is bitmap, which
                    // loadBitmap filled in onMessageEvent.
                    if(photoLocationData.image == null)
                        profileImageView.setVisibility(View.GONE);
                    else {
                        profileImageView.setVisibility(View.VISIBLE);
                        profileImageView.setImageBitmap(photoLocationData.bitmap);
                    }

                    return mainView;
                }

                @Override
                public View getInfoContents(Marker marker) {

                    if(marker.isInfoWindowShown()) {

                        marker.hideInfoWindow();

                        marker.showInfoWindow();
                    }

                    return null;
                }
            });

    }

    @Override
    public void onStart() {
        super.onStart();

        // The isRegistered check keeps a repeated onStart from registering twice, which EventBus
        // rejects.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * BACKGROUND mode delivers events posted from the main thread on a background thread, which
     * the blocking loadBitmap needs; drawing is then handed back through the handler.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(EventData event){

        // Dispatch is by the concrete subclass of EventData, and each branch reads getEventData as
        // the list or item type it expects.
        if(event instanceof EventListData) {

            if(mapReady) {//Only when the map is ready

                List<PhotoLocationData> photoLocationDataList = (List<PhotoLocationData>) event.getEventData();

                for (PhotoLocationData data : photoLocationDataList) {
                    // Bitmaps load one after another before anything is drawn, so a list of n
                    // items waits for n loads.
                    data.bitmap = loadBitmap(data.image);
                }

                drawMarkers(photoLocationDataList,false,false); //Show with the user image
            }

        } else if(event instanceof EventItemData) {


            if(mapReady) {

                PhotoLocationData photoLocationData = (PhotoLocationData) event.getEventData();
                photoLocationData.bitmap = loadBitmap(photoLocationData.image);
                // Arrays.asList wraps the item as a one-element list. With isSingle set, the
                // loaded bitmap is used only by the info window, while the marker itself stays the
                // default one.
                List<PhotoLocationData> photoLocationDataList = Arrays.asList(photoLocationData);

                drawMarkers(photoLocationDataList,false,true); //Show with the default marker
            }

        } else if (event instanceof EventListUpdate){

            if(mapReady) {
                // No bitmaps are loaded for updates; showPolyline joins the points in list order,
                // and isSingle forces default markers.
                drawMarkers((List<PhotoLocationData>) event.getEventData(),true,true);
            }
        }
    }
} // End Class
