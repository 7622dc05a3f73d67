// Stand-in for the Maps SDK's UiSettings.
package com.google.android.gms.maps;

public class UiSettings {
    public boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
