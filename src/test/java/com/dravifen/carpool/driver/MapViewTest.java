/*
 * Tests the map platform view opened as type dravifen/amap with id 7, which is then driven over
 * the channel dravifen/amap_7. They check the starting camera and defaults, the driver and pickup
 * markers, route drawing and fitting, camera moves, the events sent to Dart, closing, and GPS to
 * GCJ-02 conversion. Each test gets a fresh DriverApp and map view from the field initializers.
 */
package com.dravifen.carpool.driver;

import static com.dravifen.carpool.driver.DriverApp.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import app.map.MapViewHandler;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
    private final DriverApp app = new DriverApp();
    /**
     * The initial camera comes from latitude, longitude and zoom, and apiKey is handed to
     * MapsInitializer.
     */
    private final MapViewHandler map = (MapViewHandler) app.activity.openView("dravifen/amap", 7,
            args("apiKey", "map-key", "latitude", 30.5, "longitude", 114.3, "zoom", 12.0));

    private DriverApp.Reply call(String method, Object arguments) {
        // The view's channel name is the view type, an underscore and the id.
        return app.call("dravifen/amap_7", method, arguments);
    }

    private void assertCamera(double latitude, double longitude, float zoom) {
        // Coordinates are compared within 1e-9 since they may be computed; zoom must match
        // exactly.
        assertEquals(latitude, map.map.camera.target.latitude, 1e-9);
        assertEquals(longitude, map.map.camera.target.longitude, 1e-9);
        assertEquals(zoom, map.map.camera.zoom, 0);
    }

    @Test
    public void openingShowsTheMapAtTheGivenPlaceOrTheDefaults() {
        assertCamera(30.5, 114.3, 12f);
        assertEquals("map-key", MapsInitializer.apiKey);
        assertTrue(MapsInitializer.privacyAgreed);
        assertSame(app.activity.screen, map.getView().getParent());
        assertEquals("resumed", map.mapView.state);
        // Empty arguments fall back to 29.89, 110.034 and zoom 15.
        MapViewHandler defaults = (MapViewHandler) app.activity.openView("dravifen/amap", 8, args());
        assertEquals(29.89, defaults.map.camera.target.latitude, 0);
        assertEquals(110.034, defaults.map.camera.target.longitude, 0);
        assertEquals(15f, defaults.map.camera.zoom, 0);
    }

    @Test
    public void theDriverMarkerIsCreatedMovedRotatedAndRemoved() {
        // Without longitude the call answers INVALID_COORDINATE and no marker is made.
        assertEquals("INVALID_COORDINATE", call("setDriverMarker", args("latitude", 30.0)).code);
        call("setDriverMarker", args("latitude", 30.0, "longitude", 114.0, "heading", 90.0));
        MarkerOptions driver = map.map.markers.get(0).options;
        // The rotation is 360 minus heading, wrapped: a heading of 90 gives 270, and a heading of
        // -30 gives 390, which wraps to 30.
        assertEquals(270f, driver.rotateAngle, 0);
        assertEquals(8f, driver.zIndex, 0);
        assertEquals(66, driver.icon.bitmap.getWidth());
        call("setDriverMarker", args("latitude", 30.1, "longitude", 114.1, "heading", -30.0));
        // The same options object is updated, so the marker is moved rather than replaced.
        assertEquals(30.1, driver.position.latitude, 0);
        assertEquals(30f, driver.rotateAngle, 0);
        call("setDriverMarker", args("latitude", 30.2, "longitude", 114.2));
        // Without a heading the previous rotation is kept.
        assertEquals(30f, driver.rotateAngle, 0);
        assertEquals(1, map.map.markers.size());
        // Null arguments remove the marker and still answer success.
        assertEquals("success null", call("setDriverMarker", null).text);
        assertTrue(map.map.markers.isEmpty());
    }

    @Test
    public void thePickupMarkerIsCreatedMovedAndRemoved() {
        // A missing latitude is refused the same way as a missing longitude.
        assertEquals("INVALID_COORDINATE", call("setMarker", args("longitude", 114.0)).code);
        call("setMarker", args("latitude", 30.0, "longitude", 114.0));
        call("setMarker", args("latitude", 30.1, "longitude", 114.1));
        assertEquals(1, map.map.markers.size());
        assertEquals(30.1, map.pickupMarker.options.position.latitude, 0);
        // The pickup marker uses a default marker tinted with hue 30.
        assertEquals(30f, map.pickupMarker.options.icon.hue, 0);
        call("setMarker", null);
        assertTrue(map.map.markers.isEmpty());
        assertNull(map.pickupMarker);
    }

    @Test
    public void aRouteOfTwoPointsIsDrawnAndFittedAndFewerClearIt() {
        // The middle point, whose latitude is a string, is skipped, so three points draw a
        // two-point line.
        call("setRoute", List.of(args("latitude", 30.0, "longitude", 114.0), args("latitude", "bad"),
                args("latitude", 30.2, "longitude", 114.4)));
        assertEquals(2, map.map.polylines.get(0).options.points.size());
        // The camera fits the route's centre: (30.0 + 30.2) / 2 is 30.1 and (114.0 + 114.4) / 2 is
        // 114.2, and zoom stays at 12.
        assertCamera(30.1, 114.2, 12f);
        call("setRoute", List.of(args("latitude", 30.0, "longitude", 114.0)));
        // Fewer than two points remove the line and leave the camera where it was.
        assertTrue(map.map.polylines.isEmpty());
        assertCamera(30.1, 114.2, 12f);
    }

    @Test
    public void moveCameraAndCenterOnMoveTheCamera() {
        call("moveCamera", args("latitude", 31.0, "longitude", 115.0));
        // moveCamera without a zoom uses 16.
        assertCamera(31.0, 115.0, 16f);
        call("moveCamera", args("latitude", 31.0, "longitude", 115.0, "zoom", 13.0));
        call("centerOn", args("latitude", 32.0, "longitude", 116.0));
        // centerOn keeps the zoom set by the previous moveCamera, here 13.
        assertCamera(32.0, 116.0, 13f);
        assertEquals("INVALID_COORDINATE", call("centerOn", args("latitude", 32.0)).code);
        assertEquals("INVALID_COORDINATE", call("moveCamera", args("longitude", 116.0)).code);
        // A method the view does not know answers not implemented.
        assertEquals("not implemented", call("setZoom", null).text);
    }

    @Test
    public void cameraAndTouchEventsReachTheDartSide() {
        call("centerOn", args("latitude", 32.0, "longitude", 116.0));
        map.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        map.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Opening reports cameraIdle at the start place, and centerOn reports it before its own
        // reply is logged. The touch down sends mapInteraction with null arguments, and the up
        // sends nothing.
        assertEquals(List.of("platform -> dart dravifen/amap_7 cameraIdle {longitude=114.3, latitude=30.5}",
                "platform -> dart dravifen/amap_7 cameraIdle {longitude=116.0, latitude=32.0}",
                "reply centerOn: success null", "platform -> dart dravifen/amap_7 mapInteraction null"), app.events);
    }

    @Test
    public void closingTheViewDisposesIt() {
        call("setMarker", args("latitude", 30.0, "longitude", 114.0));
        call("setRoute", List.of(args("latitude", 30.0, "longitude", 114.0), args("latitude", 30.2, "longitude", 114.4)));
        // Closing clears markers and lines, destroys the map view and detaches it.
        app.activity.closeView(7);
        assertTrue(map.map.markers.isEmpty());
        assertTrue(map.map.polylines.isEmpty());
        assertEquals("destroyed", map.mapView.state);
        assertNull(map.getView().getParent());
        // After closing, the channel no longer answers, so calls are not implemented.
        assertEquals("not implemented", call("setMarker", null).text);
    }

    @Test
    public void gpsCoordinatesAreConvertedToGcj02InChinaOnly() {
        CoordinateConverter converter = new CoordinateConverter(app.activity).from(CoordinateConverter.CoordType.GPS);
        LatLng beijing = converter.coord(new LatLng(39.915, 116.404)).convert();
        // A point inside China is shifted: 39.915, 116.404 becomes about 39.91640, 116.41024.
        assertEquals(39.91640428150164, beijing.latitude, 1e-9);
        assertEquals(116.41024449916938, beijing.longitude, 1e-9);
        LatLng paris = converter.coord(new LatLng(48.8566, 2.3522)).convert();
        // A point outside China is returned unshifted.
        assertEquals(2.3522, paris.longitude, 0);
    }
}
