// Stand-in for the Flutter embedding's method call: a method name and its arguments, a map or null.
package call;

import java.util.Map;

public class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public Object argument(String key) {
        // A JSONObject argument fails the cast here; Flutter's MethodCall reads keys from one too.
        return arguments == null ? null : ((Map) arguments).get(key);
    }
}
