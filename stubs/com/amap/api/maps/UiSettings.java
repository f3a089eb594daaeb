// Stand-in for the AMap SDK's map controls; the stand-in map draws none, so the switches are kept only.
package com.amap.api.maps;

public class UiSettings {
    public boolean zoomControls = true;
    public boolean compass;
    public boolean scaleControls;
    public boolean myLocationButton;
    public boolean rotateGestures = true;
    public boolean tiltGestures = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }
}
