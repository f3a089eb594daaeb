// Stand-in for the Flutter embedding's key event reply type.
package keyevent;

public interface KeyEventResponder {
    void respond(boolean handled);
}
