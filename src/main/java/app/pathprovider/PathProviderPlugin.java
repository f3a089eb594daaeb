/*
 * Registers one message channel per directory query, each named by the shared API prefix plus the
 * query and using the same codec, and gives each handler this plugin and the query's index.
 * resolve collects the absolute paths of the app's external files directories for one storage
 * type.
 */
package app.pathprovider;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import channels.BasicMessageChannel;
import messaging.BinaryMessenger;

/**
 * Answers the Dart side's directory queries, one message channel a query.
 */
public final class PathProviderPlugin {
    public final Context context;

    public PathProviderPlugin(Context context, BinaryMessenger messenger) {
        this.context = context;
        String[] queries = {"getTemporaryPath", "getApplicationSupportPath", "getApplicationDocumentsPath",
                "getApplicationCachePath", "getExternalStoragePath", "getExternalCachePaths", "getExternalStoragePaths"};
        // The handler gets the array index as its kind, so the array order is the mapping: 0
        // answers getTemporaryPath and 6 answers getExternalStoragePaths.
        for (int kind = 0; kind < queries.length; kind++) {
            new BasicMessageChannel(messenger, "dev.flutter.pigeon.path_provider_android.PathProviderApi." + queries[kind],
                    PathProviderCodec.INSTANCE).setMessageHandler(new PathProviderHandler(this, kind));
        }
    }

    public ArrayList<String> resolve(PathType type) {
        ArrayList<String> paths = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(type.directory)) {
            // getExternalFilesDirs has one entry per storage volume and null for a volume that is
            // not available. Those entries are dropped, so the list can be empty.
            if (dir != null) {
                paths.add(dir.getAbsolutePath());
            }
        }
        return paths;
    }
}
