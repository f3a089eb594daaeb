// Stand-in for the notification library's API 36 call, whose setter the compile SDK (35) lacks:
// the builder is left not promoted, the platform's default.
package platform;

import android.app.Notification;

public final class NotificationApi36 {
    public static void applyPromotedOngoing(Notification.Builder builder) {
    }
}
