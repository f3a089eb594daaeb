// Stand-in for the Flutter embedding's view filter type.
package filter;

import android.view.View;

public interface ViewFilter {
    boolean matches(View view);
}
