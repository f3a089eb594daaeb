/*
 * Robolectric tests of TripLocationService against a local HttpServer that stands in for the trip
 * API. Each request the service sends is recorded as one line of method, URI, Authorization header
 * and body, and every request gets the status currently set in status. The tests start a trip
 * through the channel, feed fixes, move time on with waitFor, and then check the uploads, the
 * trip_location_tracking preferences, the location requests and the notification.
 */
package com.dravifen.carpool.driver;

import static com.dravifen.carpool.driver.DriverApp.args;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripLocationServiceTest {
    private final DriverApp app = new DriverApp();
    /**
     * The server's handler runs on its own thread while the test reads on another, hence the
     * thread-safe list.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Volatile for the same reason: a test sets it, and the handler thread reads it per request.
     */
    private volatile int status = 200;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which startTrip then reads back; a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // One line per request, for example "POST /api/drivers/trips/42/location Bearer secret
            // {...}".
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Authorization") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        // Granted before every test, so that startTrip is never refused for permission.
        app.answerPermission(true);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void startTrip() {
        // The base ends in "//" but the recorded path below starts with a single "/api", so the
        // slashes at the end of the base must not reach the path.
        app.trip("startTripTracking", args("tripId", 42, "token", "secret",
                "apiBaseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "//"));
    }

    private SharedPreferences tracking() {
        return app.activity.getSharedPreferences("trip_location_tracking", 0);
    }

    @Test
    public void startTrackingStoresTheTripListensAndShowsTheNotification() {
        startTrip();
        assertEquals(42, tracking().getInt("tripId", 0));
        assertEquals("secret", tracking().getString("token", null));
        assertTrue(tracking().getBoolean("enabled", false));
        LocationManager manager = app.activity.getSystemService(LocationManager.class);
        // Only gps is listened to, at a 5000 ms interval; network gets no request.
        assertEquals(5000L, shadowOf(manager).getLocationRequests("gps").get(0).getIntervalMillis());
        assertTrue(shadowOf(manager).getLocationRequests("network").isEmpty());
        // Notification 4102 on the trip_location_tracking channel, with the launcher icon and the
        // tracking text.
        Notification shown = shadowOf(app.activity.getSystemService(NotificationManager.class)).getNotification(4102);
        assertEquals("trip_location_tracking", shown.getChannelId());
        assertEquals(R.mipmap.ic_launcher, shown.getSmallIcon().getResId());
        assertEquals("正在持续同步车辆位置", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aProviderTurnedOnAfterTheStartIsListenedToOnTheNextSwitch() {
        LocationManager manager = app.activity.getSystemService(LocationManager.class);
        // gps is off when the trip starts, so no gps request can be made then.
        shadowOf(manager).setProviderEnabled("gps", false);
        startTrip();
        app.location("gps", null, null, 0);
        app.trip("setTripTrackingBackground", args("enabled", true));
        // Exactly one gps request after the switch, so it is made once and not doubled.
        assertEquals(1, shadowOf(manager).getLocationRequests("gps").size());
    }

    @Test
    public void aFixIsConvertedSavedAndPostedAtMostOnceInFiveSeconds() throws Exception {
        startTrip();
        // Only the first of these two fixes is posted, yet both are taken in: lastLocation holds
        // the second one.
        app.location("gps", 29.89, 110.034, 8f);
        app.waitFor(5000);
        app.location("gps", 29.9, 110.04, 8f);
        assertEquals(29.9, app.service.lastLocation.getLatitude(), 0);
        assertEquals(1, received.size());
        String prefix = "POST /api/drivers/trips/42/location Bearer secret ";
        assertTrue(received.get(0).startsWith(prefix));
        // The body is what follows the fixed prefix of method, path with trip 42, and bearer
        // token.
        JSONObject body = new JSONObject(received.get(0).substring(prefix.length()));
        LatLng expected = new CoordinateConverter(app.activity).from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(29.89, 110.034)).convert();
        // The posted coordinates are the converted ones, compared to 1e-9.
        assertEquals(expected.longitude, body.getDouble("longitude"), 1e-9);
        assertEquals(expected.latitude, body.getDouble("latitude"), 1e-9);
        // The posted body is also what is saved as the last known position.
        assertEquals(body.toString(), tracking().getString("lastKnownPosition", null));
    }

    @Test
    public void theHeartbeatUploadsTheGivenPositionWhileTracking() throws Exception {
        startTrip();
        app.trip("setTripTrackingSimulationMode", args("enabled", true));
        // In simulation mode this gps fix is not posted: the one request below carries the given
        // position.
        app.location("gps", 29.89, 110.034, 8f);
        app.trip("updateTripTrackingPosition", args("longitude", 110.04, "latitude", 29.9));
        app.waitFor(5000);
        assertEquals(1, received.size());
        // The heartbeat after 5000 ms uploads the position given through the channel.
        assertTrue(received.get(0).endsWith(app.service.lastPosition.toString()));
        app.trip("setTripTrackingSimulationMode", args("enabled", false));
        // Out of simulation mode a gps fix is posted again, making two requests.
        app.location("gps", 29.95, 110.05, 8f);
        assertEquals(2, received.size());
        app.service.trackingEnabled = false;
        // lastUploadTime is reset so that no wait between uploads can be what holds the next one
        // back; the count staying at 2 then rests only on trackingEnabled being false.
        app.service.lastUploadTime = 0;
        app.waitFor(5000);
        assertEquals(2, received.size());
    }

    @Test
    public void aRefusedTripClearsTheStateAndStopsTheService() {
        // A 500 from the server must leave the service running.
        status = 500;
        startTrip();
        app.location("gps", 29.89, 110.034, 8f);
        assertNotNull(app.service);
        for (int refusal : new int[] {401, 404, 409}) {
            status = refusal;
            // The trip is started again on each pass because each refusal ends the previous one.
            startTrip();
            app.waitFor(0);
            assertNull(app.service);
            // Each of 401, 404 and 409 must both end the service and clear the stored trip.
            assertEquals(0, tracking().getInt("tripId", 0));
        }
    }

    @Test
    public void aRestartWithNoIntentResumesTheStoredTripAndStopEndsIt() {
        startTrip();
        // Simulation is switched on before the second start, yet the restarted service below has
        // it off.
        app.trip("setTripTrackingSimulationMode", args("enabled", true));
        startTrip();
        app.serviceController.destroy();
        TripLocationService restarted = Robolectric.buildService(TripLocationService.class).create().get();
        // A null intent is how a restarted service is told to carry on: it must take the trip from
        // the preferences and listen again.
        restarted.onStartCommand(null, 0, 1);
        assertEquals(42, restarted.tripId);
        assertEquals("secret", restarted.token);
        assertNotNull(restarted.locationListener);
        assertFalse(restarted.simulationMode);
        app.service = restarted;
        app.activity.startService(new Intent(app.activity, TripLocationService.class)
                .setAction("com.dravifen.carpool.driver.STOP_TRIP_TRACKING"));
        app.pump();
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void theSwitchesChangeTheNotificationText() {
        startTrip();
        app.trip("setTripTrackingSimulationMode", args("enabled", true));
        app.trip("setTripTrackingSimulationMode", args("enabled", false));
        app.trip("setTripTrackingSimulationMode", args("enabled", true));
        app.trip("setTripTrackingBackground", args("enabled", true));
        // The tracking text and the test-route text alternate with the simulation switch; the
        // background switch at the end shows the tracking text although simulation was last
        // switched on.
        assertEquals(List.of("notification 正在持续同步车辆位置", "notification 正在同步测试路线位置",
                "notification 正在持续同步车辆位置", "notification 正在同步测试路线位置", "notification 正在持续同步车辆位置"),
                app.events.stream().filter(e -> e.startsWith("notification")).toList());
    }
}
