package app.value;

import model.NamedValue;

/**
 * Declared abstract, so it cannot be instantiated directly.
 */
public abstract class ValueConstants {

    /**
     * One shared static instance, built from 0 and "NULL".
     */
    public static final NamedValue nullValue = new NamedValue(0, "NULL");
}
