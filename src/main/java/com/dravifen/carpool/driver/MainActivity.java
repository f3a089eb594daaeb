/*
 * Hosts the Flutter engine for the driver app and connects it to native location code.
 * configureFlutterEngine attaches a trip-tracking method channel, a map view factory and a path
 * provider plugin to the engine's messenger. A pending MethodResult is kept between a permission
 * request and onRequestPermissionsResult, which answers it once. The static deliverFirstLocation
 * settles a one-shot location request: it converts the reading to map coordinates and answers only
 * once. The activity's locationManager and locationListener fields are shared with that method and
 * released in onDestroy.
 */
package com.dravifen.carpool.driver;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import base.BaseActivity;

import results.MethodResult;

import collections.Maps;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

import compat.CompatUtils;

import app.util.Pair;

import refs.LocationResultHolder;

import app.channel.TripTrackingChannelHandler;
import app.map.ActivityLocationListener;
import app.map.TripDependencies;
import app.pathprovider.PathProviderPlugin;

import channels.MethodChannel;

import messaging.BinaryMessenger;

public final class MainActivity extends BaseActivity {

    /**
     * 运行期位置权限申请结果暂存，系统权限弹窗返回后回传授权结果。
     */
    public MethodResult pendingPermissionCallback;

    /**
     * 页面内定位管理器。
     */
    public LocationManager locationManager;

    /**
     * 页面内定位监听器，获取首个可用位置后立即注销。
     */
    public ActivityLocationListener locationListener;

    @Override
    public void configureFlutterEngine(BinaryMessenger messenger) {
        new MethodChannel(messenger, "dravifen/trip_tracking").setMethodCallHandler(new TripTrackingChannelHandler(this));
        registerViewFactory("dravifen/amap", new TripDependencies(this, messenger));
        new PathProviderPlugin(this, messenger);
    }

    /**
     * 页面销毁时释放定位监听，避免 Activity 被系统回收后继续回调。
     */
    @Override
    public final void onDestroy() {
        if (locationListener != null && locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = null;
        locationManager = null;
        super.onDestroy();
    }

    /**
     * 将位置权限请求结果回传给等待中的回调。
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 4101 is handled here; a result for any other code leaves the pending
        // callback untouched.
        if (requestCode != 4101) {
            return;
        }
        MethodResult callback = pendingPermissionCallback;
        if (callback != null) {
            // The grant is read back from the current permission state rather than from
            // grantResults, so the answer is true only when fine location is actually held.
            boolean granted = CompatUtils.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            callback.success(granted);
        }
        // Cleared even when no callback was waiting, so a later result cannot answer a stale
        // request.
        pendingPermissionCallback = null;
    }

    /**
     * 首次定位只应结算一次，避免 GPS 与网络定位同时回调造成重复写入。
     */
    public static final void deliverFirstLocation(LocationResultHolder resultHolder, MainActivity activity, LocationManager locationManager, MethodResult result, Location location) {
        if (resultHolder.delivered) {
            return;
        }
        // 拿到首个位置后立即注销监听，避免重复回调。
        resultHolder.delivered = true;
        ActivityLocationListener listener = activity.locationListener;
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        activity.locationListener = null;
        // The GPS reading is converted into the map's coordinate system so the returned values
        // match the map; accuracy is passed through unconverted as a double.
        LatLng converted = new CoordinateConverter(activity.getApplicationContext()).from(CoordinateConverter.CoordType.GPS).coord(new LatLng(location.getLatitude(), location.getLongitude())).convert();
        Pair[] entries = new Pair[] {
            new Pair("longitude", converted.longitude),
            new Pair("latitude", converted.latitude),
            new Pair("accuracy", (double) location.getAccuracy())
        };
        result.success(Maps.mapOf(entries));
    }
}
