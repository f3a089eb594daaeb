/*
 * An immutable value holding one display flag, with equality and hashing based on that flag alone,
 * so two instances with the same setting compare equal.
 */
package app.channel;

import compat.CompatUtils;

public final class BrowserOptions {
    public final boolean showTitle;

    public BrowserOptions(boolean showTitle) {
        this.showTitle = showTitle;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == null) return false;
        if (!object.getClass().equals(BrowserOptions.class)) return false;
        if (this == (object = (BrowserOptions)object)) return true;
        if (!CompatUtils.areEqual(this.showTitle,((BrowserOptions)object).showTitle)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // The class hash is mixed in, but equal flags still give equal hashes, which keeps
        // hashCode consistent with equals.
        return CompatUtils.hashOf(this.showTitle) + BrowserOptions.class.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "BrowserOptions(showTitle=" + this.showTitle + ")";
    }
}
