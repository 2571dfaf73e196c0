// Stand-in for the Maps API's Marker: a marker kept by the map, never drawn.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() { return position; }
}
