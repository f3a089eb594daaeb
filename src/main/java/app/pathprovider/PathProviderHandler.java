/*
 * Answers binary-channel messages asking for filesystem paths, and the kind fixed at construction
 * decides which lookup runs. Kinds 0 to 5 ignore the message and read a directory from the
 * plugin's context. Any other kind takes a PathType from the first element of the message list and
 * asks the plugin to resolve it. Each reply is a list whose first element is the result, or the
 * list built by CompatUtils.wrapError if the lookup throws.
 */
package app.pathprovider;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import compat.CompatUtils;
import messaging.BinaryMessageHandler;
import messaging.ReplyHandler;

public final class PathProviderHandler implements BinaryMessageHandler {
    /**
     * Selects the branch in onMessage, so one instance serves exactly one kind.
     */
    public final int kind;
    public final PathProviderPlugin plugin;

    public PathProviderHandler(PathProviderPlugin plugin, int kind) {
        this.kind = kind;
        this.plugin = plugin;
    }

    @Override
    public final void onMessage(Object object, ReplyHandler reply) {
        switch (this.kind) {
            case 0: {
                PathProviderPlugin plugin = this.plugin;
                ArrayList<Object> reply2 = new ArrayList<Object>();
                try {
                    // Kinds 0 and 3 both reply with the cache directory path.
                    reply2.add(0,plugin.context.getCacheDir().getPath());
                } catch (Throwable throwable) {
                    reply2 = CompatUtils.wrapError(throwable);
                }
                reply.onReply(reply2);
                return;
            }
            case 1: {
                PathProviderPlugin plugin = this.plugin;
                ArrayList<Object> reply3 = new ArrayList<Object>();
                try {
                    Context context = plugin.context;
                    File file = context.getFilesDir();
                    File file2 = file;
                    // If getFilesDir returns null, the path is built as the data directory plus
                    // "files" without creating it. getDataDir exists only from API 24, and on
                    // older versions the resulting Throwable becomes an error reply.
                    if (file == null) {
                        File file3 = context.getDataDir();
                        file2 = new File(file3.getPath(),"files");
                    }
                    reply3.add(0,file2.getPath());
                } catch (Throwable throwable) {
                    reply3 = CompatUtils.wrapError(throwable);
                }
                reply.onReply(reply3);
                return;
            }
            case 2: {
                PathProviderPlugin plugin = this.plugin;
                ArrayList<Object> reply4 = new ArrayList<Object>();
                try {
                    Context context = plugin.context;
                    // getDir with mode 0 creates the directory if it is absent, naming it with an
                    // app_ prefix; the fallback path follows the same app_ naming.
                    File file = context.getDir("flutter", 0);
                    File file4 = file;
                    if (file == null) {
                        File file5 = context.getDataDir();
                        file4 = new File(file5.getPath(),"app_flutter");
                    }
                    reply4.add(0,file4.getPath());
                } catch (Throwable throwable) {
                    reply4 = CompatUtils.wrapError(throwable);
                }
                reply.onReply(reply4);
                return;
            }
            case 3: {
                PathProviderPlugin plugin = this.plugin;
                ArrayList<Object> reply5 = new ArrayList<Object>();
                try {
                    reply5.add(0,plugin.context.getCacheDir().getPath());
                } catch (Throwable throwable) {
                    reply5 = CompatUtils.wrapError(throwable);
                }
                reply.onReply(reply5);
                return;
            }
            case 4: {
                PathProviderPlugin plugin = this.plugin;
                ArrayList<Object> reply6 = new ArrayList<Object>();
                try {
                    File file = plugin.context.getExternalFilesDir(null);
                    File file6 = file;
                    // getExternalFilesDir returns null when shared storage is unavailable, and the
                    // reply then carries null as its first element rather than an error.
                    String s = file6 != null ? file6.getAbsolutePath() : null;
                    reply6.add(0,s);
                } catch (Throwable throwable) {
                    reply6 = CompatUtils.wrapError(throwable);
                }
                reply.onReply(reply6);
                return;
            }
            case 5: {
                PathProviderPlugin plugin = this.plugin;
                ArrayList<Object> reply7 = new ArrayList<Object>();
                try {
                    // Null array entries are skipped, so the list can be shorter than the array or
                    // empty.
                    ArrayList<String> arrayList = new ArrayList<String>();
                    File[] fileArray = plugin.context.getExternalCacheDirs();
                    int n = fileArray.length;
                    int n2 = 0;
                    while (n2 < n) {
                        File file = fileArray[n2];
                        if (file != null) {
                            arrayList.add(file.getAbsolutePath());
                        }
                        ++n2;
                    }
                    reply7.add(0,arrayList);
                } catch (Throwable throwable) {
                    reply7 = CompatUtils.wrapError(throwable);
                }
                reply.onReply(reply7);
                return;
            }
        }
        PathProviderPlugin plugin = this.plugin;
        ArrayList arrayList = new ArrayList();
        // The message has to be a list whose first element is already a PathType, the type
        // PathProviderCodec decodes; this cast runs outside the try, so a malformed message throws
        // instead of producing an error reply.
        PathType pathType = (PathType)((ArrayList)object).get(0);
        try {
            arrayList.add(0,plugin.resolve(pathType));
        } catch (Throwable throwable) {
            arrayList = CompatUtils.wrapError(throwable);
        }
        reply.onReply(arrayList);
    }
}
