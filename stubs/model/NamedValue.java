// Stand-in for a library's named symbol: a code and a name.
package model;

public class NamedValue {
    public final int code;
    public final String name;

    public NamedValue(int code, String name) {
        this.code = code;
        this.name = name;
    }
}
