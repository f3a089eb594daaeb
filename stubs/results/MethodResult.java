// Stand-in for the Flutter embedding's method call result type.
package results;

public interface MethodResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
