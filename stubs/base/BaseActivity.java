// Stand-in for the Flutter embedding's activity (the Dart side can't run here): it makes the
// messenger, lets the app configure it, and opens the app's platform views on the Dart side's request.
package base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;
import java.util.Map;

import messaging.BinaryMessenger;

public class BaseActivity extends Activity {
    public BinaryMessenger messenger;
    public FrameLayout screen;
    public final Map<String, PlatformViewFactory> viewFactories = new HashMap<>();
    public final Map<Integer, PlatformView> views = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = new FrameLayout(this);
        setContentView(screen);
        messenger = new BinaryMessenger();
        configureFlutterEngine(messenger);
    }

    public void configureFlutterEngine(BinaryMessenger messenger) {
    }

    public void registerViewFactory(String viewType, PlatformViewFactory factory) {
        viewFactories.put(viewType, factory);
    }

    /** The Dart side shows a platform view of a registered type. */
    public PlatformView openView(String viewType, int viewId, Object creationParams) {
        PlatformView view = viewFactories.get(viewType).create(this, viewId, creationParams);
        views.put(viewId, view);
        screen.addView(view.getView());
        return view;
    }

    /** The Dart side drops the view: it leaves the screen and is disposed. */
    public void closeView(int viewId) {
        PlatformView view = views.remove(viewId);
        screen.removeView(view.getView());
        view.dispose();
    }
}
