/*
 * Flutter platform-view factory that builds a new MapViewHandler for each requested view. It
 * passes on the Android context, the view id, the creation arguments cast to Map, and the
 * messenger given at construction.
 */
package app.map;

import android.content.Context;

import com.dravifen.carpool.driver.MainActivity;

import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

import messaging.BinaryMessenger;
import messaging.StandardMessageCodec;

public final class TripDependencies implements PlatformViewFactory {
    public final BinaryMessenger messenger;
    public final StandardMessageCodec codec;

    /**
     * The activity is only null-checked and not stored. The messenger is kept alongside the shared
     * codec instance.
     */
    public TripDependencies(MainActivity activity, BinaryMessenger messenger) {
        
        super();
        activity.getClass();
        messenger.getClass();
        this.codec = StandardMessageCodec.INSTANCE;
        this.messenger = messenger;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // args must be a Map or null; anything else throws ClassCastException. A null map is
        // passed on and fails in the MapViewHandler constructor at params.get.
        return new MapViewHandler(context, viewId, (Map) args, this.messenger);
    }
}
