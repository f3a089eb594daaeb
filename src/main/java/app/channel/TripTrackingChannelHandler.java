/*
 * Handles method-channel calls for trip location tracking by turning them into Intents for the
 * trip location service, permission checks, location-provider queries and shared-preference
 * writes, and also acts as a view filter and reply handler. The single wrapped object is cast
 * differently by each role: an array of classes for matches, the main activity for onMethodCall,
 * and another handler of this type for onReply. Most calls complete their result before returning,
 * but location fixes and permission prompts hand it to a listener or to a callback stored on the
 * activity.
 */
package app.channel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.dravifen.carpool.driver.MainActivity;
import com.dravifen.carpool.driver.TripLocationService;

import java.util.ArrayList;

import app.map.ActivityLocationListener;
import call.MethodCall;
import java.util.Arrays;
import compat.CompatUtils;
import filter.ViewFilter;
import keyevent.KeyEventResponder;
import messaging.MethodCallHandler;
import messaging.ReplyHandler;
import refs.LocationResultHolder;
import results.MethodResult;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class TripTrackingChannelHandler implements ViewFilter, MethodCallHandler, ReplyHandler {
    /**
     * Untyped, and each entry point casts it to a different type, so an object of the wrong type
     * fails with ClassCastException only when that entry point is called.
     */
    public final Object activity;

    public TripTrackingChannelHandler(Object activity) {
        this.activity = activity;
    }

    @Override
    public boolean matches(View view) {
        Class[] classes = (Class[]) this.activity;
        for (Class type : classes) {
            if (type.isInstance(view)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodResult methodResult) {
        MainActivity mainActivity = (MainActivity) this.activity;
        String method = (String) methodCall.method;
        switch (method) {
            case "stopTripTracking": {
                // The stored trip state is cleared before the service stops, so later
                // setTripTrackingBackground calls see tripId 0 and do nothing.
                mainActivity.getSharedPreferences("trip_location_tracking", Context.MODE_PRIVATE).edit().clear().apply();
                mainActivity.stopService(new Intent(mainActivity, TripLocationService.class));
                methodResult.success(null);
                return;
            }
            case "updateTripTrackingPosition": {
                // Arguments are cast to Double, so an integer-typed value throws
                // ClassCastException; missing optional values default to accuracy 5.0, speed 0.0
                // and heading 0.0.
                Double longitude = (Double) methodCall.argument("longitude");
                Double latitude = (Double) methodCall.argument("latitude");
                Double accuracyValue = (Double) methodCall.argument("accuracy");
                double accuracy = accuracyValue != null ? accuracyValue.doubleValue() : 5.0;
                Double speedValue = (Double) methodCall.argument("speed");
                double speed = speedValue != null ? speedValue.doubleValue() : 0.0;
                Double headingValue = (Double) methodCall.argument("heading");
                double heading = headingValue != null ? headingValue.doubleValue() : 0.0;
                // Without both coordinates the update is dropped, but the call still reports
                // success.
                if (longitude != null && latitude != null) {
                    Intent intent = new Intent(mainActivity, TripLocationService.class);
                    intent.setAction("com.dravifen.carpool.driver.UPDATE_LAST_POSITION");
                    intent.putExtra("longitude", longitude.doubleValue());
                    intent.putExtra("latitude", latitude.doubleValue());
                    intent.putExtra("accuracy", accuracy);
                    intent.putExtra("speed", speed);
                    intent.putExtra("heading", heading);
                    mainActivity.startService(intent);
                }
                methodResult.success(null);
                return;
            }
            case "currentLocation": {
                if (CompatUtils.checkSelfPermission(mainActivity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Object systemService = mainActivity.getSystemService("location");
                        LocationManager manager = (LocationManager) systemService;
                        // The manager and the listener below are stored in the activity's fields,
                        // replacing any from an earlier call.
                        mainActivity.locationManager = manager;
                        // Providers are checked in the order gps, then network; only enabled ones
                        // are used, and if none is enabled the call ends with LOCATION_DISABLED
                        // and a fixed message.
                        Iterable providers = Arrays.asList(new String[]{"gps", "network"});
                        ArrayList enabledProviders = new ArrayList<>();
                        for (Object provider : providers) {
                            if (manager.isProviderEnabled((String) provider)) {
                                enabledProviders.add(provider);
                            }
                        }
                        if (enabledProviders.isEmpty()) {
                            methodResult.error("LOCATION_DISABLED", null,
                                    "\u8bf7\u5148\u5f00\u542f\u7cfb\u7edf\u5b9a\u4f4d\u670d\u52a1");
                            return;
                        }
                        // The same holder goes to deliverFirstLocation and to the listener, and
                        // its delivered flag is what both loops below test.
                        LocationResultHolder holder = new LocationResultHolder();
                        ActivityLocationListener listener = mainActivity.locationListener =
                                new ActivityLocationListener(holder, mainActivity, manager, methodResult);
                        // Deliver a cached fix first; only wait for a fresh one if none was delivered
                        for (int i = 0; i < enabledProviders.size(); i++) {
                            Object provider = enabledProviders.get(i);
                            // Example: gps has no cached fix but network does; the first pass
                            // skips, the second calls deliverFirstLocation, and once that sets
                            // delivered the loop stops and no updates are requested.
                            Location lastKnownLocation = manager.getLastKnownLocation((String) provider);
                            if (lastKnownLocation != null) {
                                MainActivity.deliverFirstLocation(holder, mainActivity, manager, methodResult,
                                        lastKnownLocation);
                            }
                            if (holder.delivered) {
                                break;
                            }
                        }
                        if (!holder.delivered) {
                            for (int i = 0; i < enabledProviders.size(); i++) {
                                Object provider = enabledProviders.get(i);
                                // Each enabled provider gets one single-update request on the main
                                // looper, and all of them share the same listener and result.
                                manager.requestSingleUpdate((String) provider, listener, Looper.getMainLooper());
                            }
                        }
                        // The method returns without completing the result here, because the
                        // result was passed to the listener and to deliverFirstLocation.
                        return;
                    } catch (Exception exception) {
                        // Any exception from the location calls becomes LOCATION_INIT_FAILED,
                        // carrying that exception's message.
                        methodResult.error("LOCATION_INIT_FAILED", null, exception.getMessage());
                        return;
                    }
                }
                methodResult.error("LOCATION_PERMISSION_DENIED", null, "\u8bf7\u5148\u5141\u8bb8\u5b9a\u4f4d\u6743\u9650");
                return;
            }
            case "requestPermission": {
                if (CompatUtils.checkSelfPermission(mainActivity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    methodResult.success(Boolean.TRUE);
                    return;
                }
                // Only one prompt may be outstanding: a stored callback makes a second request
                // fail with PERMISSION_BUSY rather than replace it.
                if (mainActivity.pendingPermissionCallback != null) {
                    methodResult.error("PERMISSION_BUSY", null, "\u5b9a\u4f4d\u6743\u9650\u8bf7\u6c42\u6b63\u5728\u8fdb\u884c");
                    return;
                }
                // The result stays incomplete on the activity and has to be finished and cleared
                // once the permission outcome arrives; otherwise every later request reports busy.
                // Fine and coarse location are requested together under request code 4101.
                mainActivity.pendingPermissionCallback = methodResult;
                CompatUtils.requestPermissions(mainActivity,
                        new String[]{"android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION"}, 4101);
                return;
            }
            case "startTripTracking": {
                Integer tripId = (Integer) methodCall.argument("tripId");
                String token = (String) methodCall.argument("token");
                String apiBaseUrl = (String) methodCall.argument("apiBaseUrl");
                // Permission is checked first, so a denied permission reports
                // LOCATION_PERMISSION_DENIED even when the arguments are also invalid.
                if (CompatUtils.checkSelfPermission(mainActivity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    // A positive tripId and a non-blank token and base URL are all required; for
                    // example, tripId 0 or a whitespace-only token gives INVALID_TRACKING_CONFIG.
                    if (tripId != null && tripId.intValue() > 0 && token != null && !StringsKt.isBlank(token)
                            && apiBaseUrl != null && !StringsKt.isBlank(apiBaseUrl)) {
                        int intValue = tripId;
                        Intent intent = new Intent(mainActivity, TripLocationService.class);
                        intent.setAction("com.dravifen.carpool.driver.START_TRIP_TRACKING");
                        intent.putExtra("tripId", intValue);
                        intent.putExtra("token", token);
                        intent.putExtra("apiBaseUrl", apiBaseUrl);
                        // On API 26 and later the service is started with startForegroundService,
                        // after which the service is expected to call startForeground soon; older
                        // versions use a plain start.
                        if (Build.VERSION.SDK_INT >= 26) {
                            mainActivity.startForegroundService(intent);
                        } else {
                            mainActivity.startService(intent);
                        }
                        methodResult.success(null);
                        return;
                    }
                    methodResult.error("INVALID_TRACKING_CONFIG", null, "\u540e\u53f0\u5b9a\u4f4d\u53c2\u6570\u4e0d\u5b8c\u6574");
                    return;
                }
                methodResult.error("LOCATION_PERMISSION_DENIED", null, "\u8bf7\u5148\u5141\u8bb8\u5b9a\u4f4d\u6743\u9650");
                return;
            }
            case "setTripTrackingSimulationMode": {
                Boolean flag = (Boolean) methodCall.argument("enabled");
                // A missing flag means disabled, and the Intent is sent whatever the tracking
                // state is.
                boolean enabled = flag != null ? flag.booleanValue() : false;
                Intent intent = new Intent(mainActivity, TripLocationService.class);
                intent.setAction("com.dravifen.carpool.driver.SET_SIMULATION_MODE");
                intent.putExtra("enabled", enabled);
                mainActivity.startService(intent);
                methodResult.success(null);
                return;
            }
            case "setTestSessionState": {
                // Only honoured in debuggable builds
                if ((mainActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                    // Non-debuggable builds write nothing but still report success.
                    methodResult.success(null);
                    return;
                }
                String role = (String) methodCall.argument("role");
                // A null role or phone is stored as an empty string, so this call never writes
                // null.
                String roleValue = role == null ? "" : role;
                String phone = (String) methodCall.argument("phone");
                mainActivity.getSharedPreferences("test_session_state", Context.MODE_PRIVATE).edit().putString("role", roleValue)
                        .putString("phone", phone != null ? phone : "").apply();
                methodResult.success(null);
                return;
            }
            case "setTripTrackingBackground": {
                Boolean flag = (Boolean) methodCall.argument("enabled");
                boolean enabled = flag != null ? flag.booleanValue() : false;
                // The call forwards only while the stored tripId is above 0; otherwise the flag is
                // dropped and success is still reported.
                if (mainActivity.getSharedPreferences("trip_location_tracking", Context.MODE_PRIVATE).getInt("tripId", 0) > 0) {
                    Intent intent = new Intent(mainActivity, TripLocationService.class);
                    intent.setAction("com.dravifen.carpool.driver.SET_BACKGROUND_TRACKING");
                    intent.putExtra("enabled", enabled);
                    mainActivity.startService(intent);
                }
                methodResult.success(null);
                return;
            }
            default:
                break;
        }
        methodResult.notImplemented();
    }

    @Override
    public void onReply(Object object) {
        // Expects the wrapped object to be another handler of this class whose own wrapped object
        // is a KeyEventResponder.
        TripTrackingChannelHandler handler = (TripTrackingChannelHandler) this.activity;
        boolean handled = false;
        // A null reply, or JSON without a boolean "handled" entry, leaves handled false; the
        // JSONException is logged rather than thrown, and the responder is still called.
        if (object != null) {
            try {
                handled = ((JSONObject) object).getBoolean("handled");
            } catch (JSONException exception) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + exception);
            }
        }
        ((KeyEventResponder) handler.activity).respond(handled);
    }
}
