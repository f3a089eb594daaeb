// Stand-in for the Flutter embedding's platform view: the view to show, and a() to dispose it.
package io.flutter.plugin.platform;

import android.view.View;

public interface g_2 {
    View getView();

    void a();
}
