// Stand-in for the Maps SDK's Marker: showing its info window asks the map's adapter for the
// window's view, kept in infoWindow for a test to read.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final MarkerOptions options;
    private Object tag;
    public View infoWindow;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isInfoWindowShown() {
        return infoWindow != null;
    }

    /**
     * With no adapter, or with both views null, no window is kept here; the Maps SDK then falls
     * back to its default window.
     */
    public void showInfoWindow() {
        if (map.infoWindowAdapter != null) {
            View window = map.infoWindowAdapter.getInfoWindow(this);
            infoWindow = window != null ? window : map.infoWindowAdapter.getInfoContents(this);
        }
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }
}
