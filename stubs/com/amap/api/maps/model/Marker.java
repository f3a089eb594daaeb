// Stand-in for the AMap SDK's marker: it stays on the stand-in map until removed.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
    public final AMap map;
    public final MarkerOptions options;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.markers.remove(this);
    }

    public void setPosition(LatLng position) {
        options.position = position;
    }

    public void setRotateAngle(float angle) {
        options.rotateAngle = angle;
    }
}
