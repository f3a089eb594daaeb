/*
 * Thin static wrappers over platform and java.util calls for permissions, equality and hashing,
 * plus the error reply format that message channels send back.
 */
package compat;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public final class CompatUtils {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static int hashOf(boolean value) {
        // Boolean.hashCode gives 1231 for true and 1237 for false.
        return Boolean.hashCode(value);
    }

    /**
     * The error reply of a message channel: the error's text, its class's simple name, and its
     * cause with the stack trace.
     */
    public static ArrayList<Object> wrapError(Throwable error) {
        // The list always has three items. When there is no cause, the third item begins with
        // "Cause: null".
        return new ArrayList<>(Arrays.asList(error.toString(), error.getClass().getSimpleName(),
                "Cause: " + error.getCause() + ", Stacktrace: " + Log.getStackTraceString(error)));
    }
}
