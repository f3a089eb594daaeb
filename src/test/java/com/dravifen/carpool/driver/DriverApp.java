/*
 * Test harness that sits in the messenger as the Dart side. call sends a MethodCall and hands back
 * a Reply, while calls from the app to Dart land in onPlatformCall. Every action ends in pump, so
 * replies, service starts, notifications and stops are settled and logged in events before the
 * method returns. waitFor moves the looper clock and joins upload threads so their effects are in
 * place before pumping.
 */
package com.dravifen.carpool.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import app.pathprovider.PathProviderCodec;
import call.MethodCall;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import messaging.BinaryMessenger;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import results.MethodResult;

/**
 * Starts MainActivity as Robolectric builds it and plays the Dart side and the phone around it:
 * channel calls and messages, the permission dialog, location fixes, time, and the delivery of
 * started service intents to one TripLocationService. What the app shows or sends is kept in events.
 */
public final class DriverApp implements BinaryMessenger.DartSide {
    /**
     * setup() drives the activity through create, start and resume before any test action.
     */
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    public final List<String> events = new ArrayList<>();
    public ServiceController<TripLocationService> serviceController;
    public TripLocationService service;
    /**
     * The application shadow records started and stopped service intents and holds the granted
     * permissions.
     */
    private final ShadowApplication phone = shadowOf(RuntimeEnvironment.getApplication());
    private CharSequence notificationText;
    /**
     * Counts delivered intents from 1 across this object's life; it is not reset when the service
     * is destroyed.
     */
    private int startId;

    public DriverApp() {
        // Without this, calls from the app to Dart would not reach onPlatformCall and would not be
        // logged.
        activity.messenger.dartSide = this;
    }

    /**
     * Reads alternating keys and values. An odd count throws on the missing value, and a key that
     * is not a String throws ClassCastException.
     */
    public static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply(method);
        activity.messenger.call(channel, new MethodCall(method, arguments), reply);
        // Pumping here runs whatever the call posted, so a Reply still saying "no reply" means
        // nothing answered.
        pump();
        return reply;
    }

    public Reply trip(String method, Object arguments) {
        return call("dravifen/trip_tracking", method, arguments);
    }

    /** A path-provider message, encoded and decoded as the Dart side does. */
    public Object send(String channel, Object message) {
        // A one-item array lets the lambda write the answer. Since nothing is pumped before it is
        // read, only a reply given during send is seen.
        Object[] answer = {"no reply"};
        PathProviderCodec codec = PathProviderCodec.INSTANCE;
        activity.messenger.send(channel, codec.encodeMessage(message),
                reply -> answer[0] = codec.decodeMessage((ByteBuffer) reply));
        return answer[0];
    }

    @Override
    public void onPlatformCall(String channel, MethodCall call, MethodResult result) {
        events.add("platform -> dart " + channel + " " + call.method + " " + call.arguments);
    }

    /** The user answers the location permission dialog. */
    public void answerPermission(boolean grant) {
        // Both location permissions are always granted or denied together.
        String[] permissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        if (grant) {
            phone.grantPermissions(permissions);
        } else {
            phone.denyPermissions(permissions);
        }
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Builds the result the permission dialog returns, one result code per requested
        // permission.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result, result});
        // The "@android:requestPermissions:" who routes this to the activity's
        // onRequestPermissionsResult with request code 4101.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 4101, Activity.RESULT_OK, data);
        pump();
    }

    /** Turns the provider on and, with coordinates, reports that fix. */
    public void location(String provider, Double latitude, Double longitude, float accuracy) {
        LocationManager manager = activity.getSystemService(LocationManager.class);
        // The provider is enabled even without coordinates, so a call with null latitude only
        // turns it on.
        shadowOf(manager).setProviderEnabled(provider, true);
        if (latitude != null) {
            Location fix = new Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAccuracy(accuracy);
            // The fix carries both the wall-clock time and the elapsed-realtime stamp of the test
            // clock.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
        }
        // Waiting zero ms runs the tasks the fix queued and waits for any upload it started.
        waitFor(0);
    }

    /** Lets time pass on the main looper and waits for the uploads in flight. */
    public void waitFor(long millis) {
        // idleFor advances the main looper's clock and runs everything that falls due, such as a
        // task posted 5000 ms ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Joins every thread named trip-location-upload so upload results exist before pumping. A
        // thread that never ends would block here.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("trip-location-upload")) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        pump();
    }

    /** The phone delivers started intents to one service and destroys it when it is stopped. */
    public void pump() {
        // The looper runs first, so startService calls made by posted tasks are recorded before
        // the drain.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = phone.getNextStartedService()) != null) {
            // The service is built once and reused for every later intent until it is destroyed.
            if (service == null) {
                serviceController = Robolectric.buildService(TripLocationService.class).create();
                service = serviceController.get();
                events.add("service created");
            }
            events.add("service start " + intent.getAction());
            service.onStartCommand(intent, 0, ++startId);
        }
        // Reading a stopped record consumes it; a stop recorded while no service exists is
        // dropped.
        boolean stopped = phone.getNextStoppedService() != null;
        if (service != null) {
            // Reads the notification posted under id 4102, if any.
            Notification shown = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(4102);
            CharSequence text = shown == null ? null : shown.extras.getCharSequence(Notification.EXTRA_TEXT);
            // Only changed text is logged, so posting the same text again adds no event.
            if (text != null && !text.equals(notificationText)) {
                events.add("notification " + text);
            }
            notificationText = text;
            // Destroying and clearing service means the next started intent creates a fresh
            // service and logs "service created" again.
            if (stopped || shadowOf(service).isStoppedBySelf()) {
                serviceController.destroy();
                service = null;
                notificationText = null;
                events.add("service destroyed");
            }
        }
    }

    /** A method call's answer, as the Dart side gets it; each answer is also kept in events. */
    public final class Reply implements MethodResult {
        private final String method;
        /**
         * Stays "no reply" until one of the three answers arrives; value is set only on success
         * and code only on error.
         */
        public String text = "no reply";
        public Object value;
        public String code;

        Reply(String method) {
            this.method = method;
        }

        private void answer(String answer) {
            text = answer;
            // Logs, for example, "reply centerOn: success null".
            events.add("reply " + method + ": " + answer);
        }

        @Override
        public void success(Object result) {
            value = result;
            answer("success " + result);
        }

        @Override
        public void error(String code, String message, Object details) {
            this.code = code;
            answer("error " + code + " " + message + " " + details);
        }

        @Override
        public void notImplemented() {
            answer("not implemented");
        }
    }
}
