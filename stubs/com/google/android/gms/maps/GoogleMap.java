// Stand-in for the Maps API's GoogleMap: keeps its markers, camera and minimum zoom; draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private float minZoom = 2f;

    GoogleMap() { }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        return marker;
    }

    public void clear() { markers.clear(); }

    public void moveCamera(CameraUpdate update) {
        // Only the minimum is applied; the library also caps zoom at the map's maximum.
        cameraPosition = new CameraPosition(update.target, Math.max(minZoom, update.zoom));
    }

    public CameraPosition getCameraPosition() { return cameraPosition; }

    public void setMinZoomPreference(float minZoomPreference) { this.minZoom = minZoomPreference; }
}
