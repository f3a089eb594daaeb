/*
 * Hosts a native map as a Flutter platform view and drives it through a method channel that
 * belongs to that view. The constructor sets privacy consent and an optional API key, creates and
 * resumes the MapView, turns off built-in controls and some gestures, and moves the camera to the
 * requested or default position before it registers as the channel handler. onMethodCall keeps at
 * most one pickup marker, one driver marker and one route polyline in fields, and creates, moves
 * or removes them on request. Camera-idle and touch events go back over the same channel. dispose
 * unregisters the handler, removes those overlays and destroys the MapView.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;


import app.util.Pair;

import call.MethodCall;

import channels.MethodChannel;

import collections.Maps;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import messaging.BinaryMessenger;
import messaging.MethodCallHandler;

import results.MethodResult;

import kotlin.text.StringsKt;

public final class MapViewHandler implements PlatformView, MethodCallHandler, AMap.OnCameraChangeListener, AMap.OnMapTouchListener {
    /**
     * The channel name is "dravifen/amap_" plus the view id, so each map instance has its own
     * channel for incoming calls and outgoing events.
     */
    public final MethodChannel channel;
    /**
     * Null while no driver marker is shown. It is set by the first setDriverMarker call that has
     * coordinates and cleared when that method is called with null arguments.
     */
    public Marker driverMarker;
    public final AMap map;
    /**
     * Pickup marker, managed by setMarker in the same way as the driver marker; null means none is
     * on the map.
     */
    public Marker pickupMarker;
    public final MapView mapView;
    /**
     * Current route polyline. Every setRoute call replaces it, and it stays null when fewer than
     * two valid points were given.
     */
    public Polyline routeLine;

    public MapViewHandler(Context context, int viewId, Map params, BinaryMessenger binaryMessenger) {
        
        super();
        // context and binaryMessenger are null-checked through getClass(). params is dereferenced
        // without a check, so it must be a non-null map.
        context.getClass();
        binaryMessenger.getClass();
        this.channel = new MethodChannel(binaryMessenger, "dravifen/amap_" + viewId);
        String apiKey = null;
        Object apiKeyValue = params.get("apiKey");
        if(apiKeyValue != null) {
            apiKey = apiKeyValue.toString();
        }

        // A missing apiKey entry becomes an empty string. setApiKey is called only for a non-blank
        // key, so "" or "  " skips it.
        if(apiKey == null) {
            apiKey = "";
        }

        // Privacy show and agree flags are set for both the map and the location SDKs before any
        // MapView is built here.
        MapsInitializer.updatePrivacyShow(context, true, true);
        MapsInitializer.updatePrivacyAgree(context, true);
        AMapLocationClient.updatePrivacyShow(context, true, true);
        AMapLocationClient.updatePrivacyAgree(context, true);
        if(!StringsKt.isBlank(apiKey)) {
            MapsInitializer.setApiKey(apiKey);
            AMapLocationClient.setApiKey(apiKey);
        }

        this.mapView = new MapView(context);
        // Created and resumed at once; the matching pause and destroy happen only in dispose().
        this.mapView.onCreate(new Bundle());
        this.mapView.onResume();
        this.map = this.mapView.getMap();
        // Zoom, compass, scale and my-location controls are hidden, and rotate and tilt gestures
        // are off, so users cannot rotate or tilt the map.
        UiSettings uiSettings = this.map.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setScaleControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        this.map.setOnCameraChangeListener(this);
        this.map.setOnMapTouchListener(this);
        // Latitude, longitude and zoom each fall back to a fixed default when missing or not a
        // Number. For example, params holding only latitude 30 and zoom 12 give LatLng(30,
        // 110.034) at zoom 12.
        Object latitudeValue = params.get("latitude");
        double latitude = latitudeValue instanceof Number ? ((Number)latitudeValue).doubleValue() : 29.89;
        Object longitudeValue = params.get("longitude");
        double longitude = (longitudeValue instanceof Number ? ((Number)longitudeValue).doubleValue() : 110.034);
        Object zoomValue = params.get("zoom");
        float zoom = (zoomValue instanceof Number ? ((Number)zoomValue).floatValue() : 15.0f);
        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
        // The handler is registered after the map and camera are configured, so every incoming
        // call finds a ready map.
        this.channel.setMethodCallHandler(this);
    }

    @Override
    public View getView() {
        return this.mapView;
    }

    @Override
    public void dispose() {
        // Unregistering first stops further calls from reaching overlays that are about to be
        // removed.
        this.channel.setMethodCallHandler(null);
        this.map.setOnCameraChangeListener(null);
        Marker pickup = this.pickupMarker;
        if(pickup != null) {
            pickup.remove();
        }

        Marker driver = this.driverMarker;
        if(driver != null) {
            driver.remove();
        }

        Polyline route = this.routeLine;
        if(route != null) {
            route.remove();
        }

        // Pause comes before destroy, in MapView lifecycle order.
        this.mapView.onPause();
        this.mapView.onDestroy();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        // Only setDriverMarker and setMarker check arguments for null, and for them null means
        // remove. setRoute treats anything that is not a List as an empty route.
        Object arguments = call.arguments;
        String method = call.method;
        // Every case replies exactly once through result and returns. Only a method name that
        // matches no case falls through to notImplemented.
        switch(method) {
            case "setDriverMarker": {
                if(arguments == null) {
                    Marker marker = this.driverMarker;
                    if(marker != null) {
                        marker.remove();
                    }

                    this.driverMarker = null;
                    result.success(null);
                    return;
                }
                // The casts require Double values; any other non-null type throws
                // ClassCastException.
                Double latitude = (Double)call.argument("latitude");
                Double longitude = (Double)call.argument("longitude");
                Double heading = (Double)call.argument("heading");
                // Heading is optional. Null leaves the rotation unchanged on an existing marker
                // and gives angle 0 on a new one.
                Float rotateAngle = heading == null ? null : ((float)heading.doubleValue());
                // Missing coordinates leave the marker untouched and reply with an
                // INVALID_COORDINATE error.
                if(latitude == null || longitude == null) {
                    result.error("INVALID_COORDINATE", null, "\u5750\u6807\u4E0D\u6B63\u786E");
                    return;
                }
                else {
                    LatLng latLng = new LatLng(latitude.doubleValue(), longitude.doubleValue());
                    // The first call builds the marker with a drawn bitmap. Later calls only move
                    // it and, when a heading is given, rotate it.
                    if(this.driverMarker == null) {
                        MarkerOptions markerOptions = new MarkerOptions().position(latLng).title("\u8F66\u8F86\u5F53\u524D\u4F4D\u7F6E");
                        // Draws the vehicle icon seen from above.
                        Bitmap bitmap = Bitmap.createBitmap(66, 92, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        // Scales drawing coordinates into the 66x92 bitmap. For example, x 77
                        // lands near 60.5 px and y 111 near 88 px.
                        canvas.scale(0.78571427f, 0.79310346f);
                        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        fillPaint.setStyle(Paint.Style.FILL);
                        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        strokePaint.setStyle(Paint.Style.STROKE);
                        strokePaint.setStrokeWidth(4.0f);
                        strokePaint.setColor(Color.rgb(25, 33, 42));
                        fillPaint.setColor(Color.argb(0x30, 14, 20, 27));
                        // Drawn back to front: a translucent ellipse at the bottom, four small
                        // blocks at the sides, the body filled and then outlined with strokePaint,
                        // two dark panels, a light strip at the top, a red strip at the bottom,
                        // and last a translucent bar.
                        canvas.drawOval(new RectF(14f, 99f, 70f, 111f), fillPaint);
                        fillPaint.setColor(Color.rgb(25, 33, 42));
                        canvas.drawRoundRect(new RectF(7f, 27f, 18f, 50f), 5f, 5f, fillPaint);
                        canvas.drawRoundRect(new RectF(66f, 27f, 77f, 50f), 5f, 5f, fillPaint);
                        canvas.drawRoundRect(new RectF(7f, 66f, 18f, 89f), 5f, 5f, fillPaint);
                        canvas.drawRoundRect(new RectF(66f, 66f, 77f, 89f), 5f, 5f, fillPaint);
                        fillPaint.setColor(Color.rgb(245, 192, 56));
                        canvas.drawRoundRect(new RectF(18f, 8f, 66f, 108f), 18f, 18f, fillPaint);
                        canvas.drawRoundRect(new RectF(18f, 8f, 66f, 108f), 18f, 18f, strokePaint);
                        fillPaint.setColor(Color.rgb(39, 0x45, 91));
                        canvas.drawRoundRect(new RectF(25f, 25f, 59f, 56f), 10f, 10f, fillPaint);
                        canvas.drawRoundRect(new RectF(25f, 61f, 59f, 89f), 9f, 9f, fillPaint);
                        fillPaint.setColor(Color.rgb(0xEE, 0xF9, 0xFF));
                        canvas.drawRoundRect(new RectF(25f, 12f, 59f, 20f), 4f, 4f, fillPaint);
                        fillPaint.setColor(Color.rgb(220, 0x43, 61));
                        canvas.drawRoundRect(new RectF(25f, 96f, 59f, 103f), 4f, 4f, fillPaint);
                        fillPaint.setColor(Color.argb(110, 0xFF, 0xFF, 0xFF));
                        canvas.drawRect(28f, 29f, 56f, 34f, fillPaint);
                        markerOptions = markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                        // The centre anchor puts the middle of the bitmap on the coordinate.
                        markerOptions = markerOptions.anchor(0.5f, 0.5f);
                        // Mirrors the heading into the range [0, 360).
                        markerOptions = markerOptions.rotateAngle(((360f - (rotateAngle == null ? 0f : rotateAngle.floatValue())) % 360f + 360f) % 360f);
                        // zIndex 8 keeps the driver marker above the route polyline, which is
                        // drawn at zIndex 4.
                        markerOptions = markerOptions.zIndex(8.0f);
                        this.driverMarker = this.map.addMarker(markerOptions);
                    }
                    else {
                        this.driverMarker.setPosition(latLng);
                        if(rotateAngle != null) {
                            float f = rotateAngle.floatValue();
                            Marker marker = this.driverMarker;
                            if(marker != null) {
                                // Same formula as at creation: heading 90 gives 270, heading -30
                                // gives 30, and heading 0 stays 0.
                                marker.setRotateAngle(((360f - f) % 360f + 360f) % 360f);
                            }
                        }
                    }

                    result.success(null);
                    return;
                }
            }
            case "moveCamera": {
                Double latitude = (Double)call.argument("latitude");
                Double longitude = (Double)call.argument("longitude");
                Double zoomValue = (Double)call.argument("zoom");
                // Zoom defaults to 16 when absent. Unlike the constructor's moveCamera, this call
                // animates the camera.
                float zoom = zoomValue == null ? 16f : (float)zoomValue.doubleValue();
                if(latitude == null || longitude == null) {
                    result.error("INVALID_COORDINATE", null, "\u5750\u6807\u4E0D\u6B63\u786E");
                    return;
                }
                else {
                    this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude.doubleValue(), longitude.doubleValue()), zoom));
                    result.success(null);
                    return;
                }
            }
            case "centerOn": {
                Double latitude = (Double)call.argument("latitude");
                Double longitude = (Double)call.argument("longitude");
                if(latitude == null || longitude == null) {
                    result.error("INVALID_COORDINATE", null, "Invalid coordinate");
                    return;
                }
                else {
                    // changeLatLng pans to the point and keeps the current zoom.
                    this.map.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude.doubleValue(), longitude.doubleValue())));
                    result.success(null);
                    return;
                }
            }
            case "setMarker": {
                if(arguments == null) {
                    Marker marker = this.pickupMarker;
                    if(marker != null) {
                        marker.remove();
                    }

                    this.pickupMarker = null;
                    result.success(null);
                    return;
                }
                Double latitude = (Double)call.argument("latitude");
                Double longitude = (Double)call.argument("longitude");
                if(latitude == null || longitude == null) {
                    result.error("INVALID_COORDINATE", null, "\u5750\u6807\u4E0D\u6B63\u786E");
                    return;
                }
                else {
                    LatLng latLng = new LatLng(latitude.doubleValue(), longitude.doubleValue());
                    if(this.pickupMarker == null) {
                        // defaultMarker(30f) gives the standard pin tinted to hue 30 degrees.
                        this.pickupMarker = this.map.addMarker(new MarkerOptions().position(latLng).title("\u5F53\u524D\u4E0A\u8F66\u70B9").icon(BitmapDescriptorFactory.defaultMarker(30f)));
                    }
                    else {
                        this.pickupMarker.setPosition(latLng);
                    }

                    result.success(null);
                    return;
                }
            }
            case "setRoute": {
                // The previous route is removed first, so each call replaces the whole route. An
                // empty or non-List argument just clears it.
                Polyline route = this.routeLine;
                if(route != null) {
                    route.remove();
                }

                this.routeLine = null;
                Iterable routeArgument = arguments instanceof List ? ((List)arguments) : null;
                Iterable points = routeArgument == null ? Collections.EMPTY_LIST : routeArgument;
                ArrayList<LatLng> latLngs = new ArrayList<>();
                // Each element is cast to Map, so a non-Map element throws ClassCastException.
                // Entries without a numeric latitude and longitude are skipped; for example,
                // [{latitude 1, longitude 2}, {latitude 3}] yields one point.
                for(Map point: (Iterable<Map>)points) {
                    Object latitudeValue = point.get("latitude");
                    Double latitude = latitudeValue instanceof Number ? ((Number)latitudeValue).doubleValue() : null;
                    Object longitudeValue = point.get("longitude");
                    Double longitude = longitudeValue instanceof Number ? ((Number)longitudeValue).doubleValue() : null;
                    LatLng latLng = latitude != null && longitude != null ? new LatLng(latitude.doubleValue(), longitude.doubleValue()) : null;
                    if(latLng != null) {
                        latLngs.add(latLng);
                    }
                }

                // With fewer than two points nothing is drawn and the camera stays where it is,
                // but the old route is still gone.
                if(latLngs.size() >= 2) {
                    PolylineOptions polylineOptions = new PolylineOptions().addAll(latLngs).width(16f).color(-15292523).zIndex(4.0f);
                    this.routeLine = this.map.addPolyline(polylineOptions);
                    LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
                    for(LatLng latLng: latLngs) {
                        boundsBuilder.include(latLng);
                    }

                    // Fits the camera to the bounds of all route points with 96 px of padding.
                    this.map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 96));
                }

                result.success(null);
                return;
            }
        }

        // Reached for unknown methods.
        result.notImplemented();
    }

    @Override
    public void onCameraChange(CameraPosition position) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        if(position != null) {
            LatLng target = position.target;
            if(target != null) {
                // Sends the camera target as a map with longitude and latitude keys under
                // "cameraIdle", without a reply callback.
                Pair[] entries = new Pair[]{new Pair("longitude", target.longitude), new Pair("latitude", target.latitude)};
                this.channel.invokeMethod("cameraIdle", Maps.mapOf(entries), null);
            }
        }
    }

    @Override
    public void onTouch(MotionEvent event) {
        // action stays null for a null event, so no event is sent.
        Integer action = null;
        if(event != null) {
            action = event.getActionMasked();
        }

        // Reports touch-down and move gestures only.
        if(action != null && action == MotionEvent.ACTION_DOWN || action != null && action.intValue() == MotionEvent.ACTION_MOVE) {
            // Sent with null arguments and no reply callback, once per down or move event, so a
            // single drag produces many calls.
            this.channel.invokeMethod("mapInteraction", null, null);
        }
    }
}
