// Stand-in for the Flutter embedding's platform view: the view to show, and dispose().
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
