/*
 * Pairs each storage type the Dart side may name with its Environment directory name. The index
 * carried on the channel is the constant's position.
 */
package app.pathprovider;

import android.os.Environment;

/**
 * The storage directories the Dart side may ask for; value is the index sent over the channel.
 */
public enum PathType {
    /**
     * A null directory makes getExternalFilesDirs return the app's top-level external files
     * directories.
     */
    ROOT(null),
    MUSIC(Environment.DIRECTORY_MUSIC),
    PODCASTS(Environment.DIRECTORY_PODCASTS),
    RINGTONES(Environment.DIRECTORY_RINGTONES),
    ALARMS(Environment.DIRECTORY_ALARMS),
    NOTIFICATIONS(Environment.DIRECTORY_NOTIFICATIONS),
    PICTURES(Environment.DIRECTORY_PICTURES),
    MOVIES(Environment.DIRECTORY_MOVIES),
    DOWNLOADS(Environment.DIRECTORY_DOWNLOADS),
    DCIM(Environment.DIRECTORY_DCIM),
    DOCUMENTS(Environment.DIRECTORY_DOCUMENTS);

    public final int value;
    public final String directory;

    PathType(String directory) {
        // value is the ordinal, so reordering the constants changes every index sent: DOWNLOADS,
        // the ninth constant, is 8.
        this.value = ordinal();
        this.directory = directory;
    }
}
