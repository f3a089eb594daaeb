/*
 * Robolectric tests of the trip method channel, driven through DriverApp.trip, which returns a
 * Reply whose text, value or code the tests read. Each test gets a new DriverApp that starts
 * without location permission; answerPermission grants or denies it, and location injects a fix
 * from a named provider. The tests check the replies, the events DriverApp records, the fields of
 * the service object DriverApp exposes, and the trip_location_tracking preferences that the
 * channel and the service share.
 */
package com.dravifen.carpool.driver;

import static com.dravifen.carpool.driver.DriverApp.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.location.LocationManager;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripChannelTest {
    /**
     * JUnit makes a new instance for each test, so every test starts from its own DriverApp with
     * no pending request, fix or service left over from another test.
     */
    private final DriverApp app = new DriverApp();

    /**
     * The preference file the trip state is kept in; mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences tracking() {
        return app.activity.getSharedPreferences("trip_location_tracking", 0);
    }

    private void startTrip() {
        // Permission comes first because startTripTracking answers LOCATION_PERMISSION_DENIED
        // without it, before it looks at the arguments.
        app.answerPermission(true);
        app.trip("startTripTracking", args("tripId", 42, "token", "secret", "apiBaseUrl", "http://127.0.0.1:9"));
    }

    @Test
    public void requestPermissionAsksOnceAndAnswersWithTheGrant() {
        // With no answer yet, the reply stays open ("no reply") and the system request goes out
        // with code 4101.
        DriverApp.Reply asked = app.trip("requestPermission", null);
        assertEquals("no reply", asked.text);
        assertEquals(4101, shadowOf(app.activity).getLastRequestedPermission().requestCode);
        // A second request while the first is unanswered is refused at once with PERMISSION_BUSY
        // rather than queued.
        assertEquals("PERMISSION_BUSY", app.trip("requestPermission", null).code);
        app.answerPermission(false);
        assertEquals(false, asked.value);
        DriverApp.Reply again = app.trip("requestPermission", null);
        assertEquals("no reply", again.text);
        // Only the open request gets this answer: the first reply keeps its false, which shows
        // each reply is settled once.
        app.answerPermission(true);
        assertEquals(false, asked.value);
        assertEquals(true, again.value);
        // Once granted, a request is answered true at once, with no prompt to wait for.
        assertEquals(true, app.trip("requestPermission", null).value);
    }

    @Test
    public void currentLocationDeliversTheCachedGpsFixConvertedAndOnce() {
        app.answerPermission(true);
        app.location("network", 30.5, 114.3, 20f);
        // The later GPS fix wins over the earlier network fix, so the reply carries accuracy 8 and
        // the GPS coordinates, not 20 and the network ones.
        app.location("gps", 29.89, 110.034, 8f);
        DriverApp.Reply reply = app.trip("currentLocation", null);
        // The expected value goes through the same converter, so the test checks that the fix is
        // converted, not the numbers of the conversion itself.
        LatLng expected = new CoordinateConverter(app.activity).from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(29.89, 110.034)).convert();
        // Map equality needs the float accuracy 8f to come back as the double 8.0.
        assertEquals(Map.of("longitude", expected.longitude, "latitude", expected.latitude, "accuracy", 8.0), reply.value);
        assertEquals(1, app.events.stream().filter(e -> e.startsWith("reply currentLocation")).count());
    }

    @Test
    public void currentLocationWaitsForTheFirstFreshFix() {
        app.answerPermission(true);
        // A network update with no coordinates gives no fix to answer from, so the call below must
        // wait.
        app.location("network", null, null, 0f);
        DriverApp.Reply reply = app.trip("currentLocation", null);
        assertEquals("no reply", reply.text);
        app.location("gps", 29.89, 110.034, 8f);
        // The first fix with coordinates answers the waiting call.
        assertEquals(8.0, ((Map) reply.value).get("accuracy"));
        // A later fix must neither reply a second time nor keep the listener alive: the count
        // stays at 1 and the listener is null.
        app.location("network", 30.5, 114.3, 20f);
        assertEquals(1, app.events.stream().filter(e -> e.startsWith("reply currentLocation")).count());
        assertNull(app.activity.locationListener);
    }

    @Test
    public void currentLocationFailsWithoutProviderOrPermission() {
        // Permission is checked before the providers: with none granted, the code is
        // LOCATION_PERMISSION_DENIED even though providers are on.
        assertEquals("LOCATION_PERMISSION_DENIED", app.trip("currentLocation", null).code);
        app.answerPermission(true);
        LocationManager manager = app.activity.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled("gps", false);
        shadowOf(manager).setProviderEnabled("network", false);
        // With permission but both gps and network off, the code is LOCATION_DISABLED.
        assertEquals("LOCATION_DISABLED", app.trip("currentLocation", null).code);
    }

    @Test
    public void startTripTrackingStartsTheServiceWithTheTrip() {
        startTrip();
        assertTrue(app.events.contains("service start com.dravifen.carpool.driver.START_TRIP_TRACKING"));
        assertEquals(42, app.service.tripId);
        assertEquals("secret", app.service.token);
        assertEquals("http://127.0.0.1:9", app.service.apiBaseUrl);
    }

    @Test
    public void startTripTrackingChecksPermissionThenConfig() {
        Map<String, Object> valid = args("tripId", 42, "token", "secret", "apiBaseUrl", "http://127.0.0.1:9");
        // A valid config is still refused without permission, which pins the order: permission
        // first, then config.
        assertEquals("LOCATION_PERMISSION_DENIED", app.trip("startTripTracking", valid).code);
        app.answerPermission(true);
        // Each of these is refused on its own: a zero tripId, a blank token, and a missing
        // apiBaseUrl.
        assertEquals("INVALID_TRACKING_CONFIG", app.trip("startTripTracking", args("tripId", 0, "token", "secret", "apiBaseUrl", "http://h")).code);
        assertEquals("INVALID_TRACKING_CONFIG", app.trip("startTripTracking", args("tripId", 42, "token", " ", "apiBaseUrl", "http://h")).code);
        assertEquals("INVALID_TRACKING_CONFIG", app.trip("startTripTracking", args("tripId", 42, "token", "secret")).code);
        // No refused call may leave a service behind.
        assertNull(app.service);
    }

    @Test
    public void updateTripTrackingPositionHandsTheGivenPositionOn() throws Exception {
        // Without a latitude the position is dropped and no service is made.
        app.trip("updateTripTrackingPosition", args("longitude", 110.04));
        assertNull(app.service);
        // This works without startTrip, so a full position alone brings up the service.
        app.trip("updateTripTrackingPosition", args("longitude", 110.04, "latitude", 29.9, "speed", 30.0));
        assertEquals(110.04, app.service.lastPosition.getDouble("longitude"), 0);
        assertEquals(29.9, app.service.lastPosition.getDouble("latitude"), 0);
        // No accuracy was given, so the 5.0 the service holds is filled in.
        assertEquals(5.0, app.service.lastPosition.getDouble("accuracy"), 0);
        assertEquals(30.0, app.service.lastPosition.getDouble("speed"), 0);
        // The position is kept as its JSON text, the same string the service holds.
        assertEquals(app.service.lastPosition.toString(), tracking().getString("lastKnownPosition", null));
    }

    @Test
    public void simulationModeIsSwitchedInTheService() {
        startTrip();
        app.trip("setTripTrackingSimulationMode", args("enabled", true));
        assertTrue(app.service.simulationMode);
        // With no enabled key the mode is stored as false; the default of true in the read below
        // makes sure a stored false is what is read.
        app.trip("setTripTrackingSimulationMode", args());
        assertFalse(tracking().getBoolean("simulationMode", true));
    }

    @Test
    public void backgroundTrackingReachesTheServiceOnlyWithAStoredTrip() {
        // With no trip stored, the switch reaches no service.
        app.trip("setTripTrackingBackground", args("enabled", true));
        assertNull(app.service);
        startTrip();
        // Cleared by hand so that the assertion below can only pass if the switch sets it again.
        app.service.trackingEnabled = false;
        app.trip("setTripTrackingBackground", args("enabled", true));
        assertTrue(app.service.trackingEnabled);
    }

    @Test
    public void stopTripTrackingClearsTheTripAndStopsTheService() {
        startTrip();
        app.trip("stopTripTracking", null);
        // The trip id is removed or zeroed; 0 is also the default read back.
        assertEquals(0, tracking().getInt("tripId", 0));
        assertNull(app.service);
        assertTrue(app.events.contains("service destroyed"));
    }

    @Test
    public void testSessionStateIsStoredInTheDebuggableBuild() {
        app.trip("setTestSessionState", args("role", "driver"));
        SharedPreferences session = app.activity.getSharedPreferences("test_session_state", 0);
        assertEquals("driver", session.getString("role", null));
        // A field not given is stored as an empty string, not left out.
        assertEquals("", session.getString("phone", null));
    }

    @Test
    public void anUnknownMethodIsNotImplemented() {
        // A method the channel doesn't know gets the not-implemented reply.
        assertEquals("not implemented", app.trip("openSettings", null).text);
    }
}
