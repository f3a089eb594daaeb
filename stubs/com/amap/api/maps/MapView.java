// Stand-in for the AMap SDK's map view: a plain view holding the stand-in map, keeping its
// lifecycle state and handing touches to the map's touch listener.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
    public final AMap map = new AMap();
    public String state = "new";

    public MapView(Context context) {
        super(context);
    }

    /**
     * These lifecycle calls only record a state name; the SDK's map view starts and stops its
     * rendering here.
     */
    public void onCreate(Bundle savedState) {
        state = "created";
    }

    public void onResume() {
        state = "resumed";
    }

    public void onPause() {
        state = "paused";
    }

    public void onDestroy() {
        state = "destroyed";
    }

    public AMap getMap() {
        return map;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.touchListener != null) {
            map.touchListener.onTouch(event);
        }
        return true;
    }
}
