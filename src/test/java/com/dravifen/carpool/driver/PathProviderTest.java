/*
 * Sends each path query as the Dart side would, through the codec and the activity's messenger,
 * and compares the reply with the Context's own directories. A successful reply is a one-item list
 * holding the answer, and list answers nest inside it. A failing Context turns into the three-item
 * error list, and the codec must read back what it wrote.
 */
package com.dravifen.carpool.driver;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;
import app.pathprovider.PathProviderCodec;
import app.pathprovider.PathProviderPlugin;
import app.pathprovider.PathType;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PathProviderTest {
    private static final String API = "dev.flutter.pigeon.path_provider_android.PathProviderApi.";
    private final DriverApp app = new DriverApp();

    @Test
    public void eachQueryAnswersItsPath() {
        Context context = app.activity;
        // The temporary path and the cache path are both the cache directory.
        assertEquals(List.of(context.getCacheDir().getPath()), app.send(API + "getTemporaryPath", null));
        assertEquals(List.of(context.getFilesDir().getPath()), app.send(API + "getApplicationSupportPath", null));
        // The documents path is the private directory named flutter.
        assertEquals(List.of(context.getDir("flutter", 0).getPath()), app.send(API + "getApplicationDocumentsPath", null));
        assertEquals(List.of(context.getCacheDir().getPath()), app.send(API + "getApplicationCachePath", null));
        assertEquals(List.of(context.getExternalFilesDir(null).getAbsolutePath()), app.send(API + "getExternalStoragePath", null));
        // List answers nest: a one-item reply that holds the list of paths.
        assertEquals(List.of(List.of(context.getExternalCacheDir().getAbsolutePath())), app.send(API + "getExternalCachePaths", null));
        assertEquals(List.of(List.of(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath())),
                app.send(API + "getExternalStoragePaths", new ArrayList<>(List.of(PathType.DOWNLOADS))));
    }

    @Test
    public void aFailingQueryAnswersTheWrappedError() {
        // A second plugin on a wrapper with no base context takes over the same channel names, as
        // the reply below shows.
        new PathProviderPlugin(new ContextWrapper(null), app.activity.messenger);
        // getCacheDir fails on the missing base with a NullPointerException, which comes back as
        // the wrapped error list.
        List<?> error = (List<?>) app.send(API + "getApplicationCachePath", null);
        assertEquals(3, error.size());
        assertEquals("NullPointerException", error.get(1));
        // The third item's stack trace names the failing ContextWrapper.getCacheDir call.
        assertEquals(true, error.get(2).toString().contains("ContextWrapper.getCacheDir"));
    }

    @Test
    public void theCodecReadsBackWhatItWrote() {
        List<Object> message = new ArrayList<>(List.of(PathType.DOCUMENTS, "café", 3L));
        // null is added after building the list because List.of rejects null elements.
        message.add(null);
        // The round trip covers an enum constant, a non-ASCII string, a long and a null.
        assertEquals(message, PathProviderCodec.INSTANCE.decodeMessage(PathProviderCodec.INSTANCE.encodeMessage(message)));
    }
}
