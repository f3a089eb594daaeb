/*
 * Runs a foreground service that keeps the driver's position for one trip flowing to the server
 * while the app is in the background. onStartCommand handles actions that start a trip, store a
 * position, switch simulation mode, enable tracking or stop. Trip id, token, API base URL and
 * flags are persisted to SharedPreferences, so loadState can restore them when the system restarts
 * the service with no intent. startLocationUpdates registers a TripLocationListener on the enabled
 * providers and passes last-known locations to saveLastPosition, which converts, stores and hands
 * them to uploadPosition for posting on a new thread. onCreate creates the notification channel,
 * goes foreground and posts the heartbeat on the main handler; onDestroy removes both the
 * heartbeat and the listener.
 */
package com.dravifen.carpool.driver;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import arrays.EmptyArrays;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

import compat.CompatUtils;

import app.util.Lazy;

import org.json.JSONException;
import org.json.JSONObject;

import platform.NotificationApi36;

import sets.HashArraySet;

import kotlin.text.StringsKt;

import tracking.HeartbeatRunnable;
import app.map.PreferencesProvider;
import app.map.ReportTask;
import app.map.TripLocationListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * 司机端行程后台定位前台服务，负责上传车辆位置。
 */
public final class TripLocationService extends Service {

    /**
     * 当前进行中的行程 ID。
     */
    public int tripId;

    /**
     * 司机端接口鉴权 token，后台服务独立于 Activity 运行时也能继续上报定位。
     */
    public String token = "";

    /**
     * 当前行程的 API 地址。
     */
    public String apiBaseUrl = "";

    /**
     * 服务独立持有 SharedPreferences。
     */
    public final Lazy preferencesHolder = new Lazy(new PreferencesProvider(this));

    /**
     * 当前系统定位管理器。
     */
    public LocationManager locationManager;

    /**
     * 后台定位监听器，服务销毁时必须先 remove 再置空，避免系统定位长期占用。
     */
    public TripLocationListener locationListener;

    /**
     * 最近一次系统返回的定位。
     */
    public Location lastLocation;

    /**
     * 是否开启后台定位。
     */
    public boolean trackingEnabled;

    /**
     * 是否处于测试路线模拟模式。
     */
    public boolean simulationMode;

    /**
     * 最近一次保存的位置快照。
     */
    public JSONObject lastPosition;

    public long lastUploadTime;

    /**
     * 主线程 handler，用于投递心跳任务。
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posted in onCreate and removed in onDestroy; the main-looper handler runs it on the main
     * thread.
     */
    public final HeartbeatRunnable heartbeatRunnable = new HeartbeatRunnable(this);

    public TripLocationService() {
    }

    /**
     * 启动原生定位监听并上报最近一次已知位置。
     */
    public final void startLocationUpdates() {
        // Every precondition must hold: fine location granted, a positive trip id, and a non-blank
        // token and API base URL. A trip id of 0, the default that loadState reads, means no trip,
        // and the log line records which check failed.
        boolean locationGranted = CompatUtils.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean configReady = !StringsKt.isBlank(token) && !StringsKt.isBlank(apiBaseUrl);
        if (!locationGranted || tripId <= 0 || !configReady) {
            Log.w("TripLocationService", "Location updates not started: permission=" + locationGranted + " tripId=" + tripId + " configured=" + configReady);
            return;
        }
        // An existing listener means updates are already registered, so a repeated call returns
        // without registering twice.
        if (locationListener != null) {
            return;
        }
        Object systemService = getSystemService("location");
        LocationManager manager = (LocationManager) systemService;
        // The manager is stored before the provider check, so it stays set even when the listener
        // is dropped below.
        locationManager = manager;
        TripLocationListener listener = new TripLocationListener(this);
        locationListener = listener;

        // 只使用当前已开启的定位来源。
        Iterable candidates = Arrays.asList(new String[]{"gps", "network"});
        ArrayList providers = new ArrayList<>();
        for (Object candidate : candidates) {
            if (manager.isProviderEnabled((String) candidate)) {
                providers.add(candidate);
            }
        }
        // With no provider on, nothing is registered: the listener is dropped so that a later
        // start registers once a provider is on.
        if (providers.isEmpty()) {
            locationListener = null;
            return;
        }

        Iterator it = providers.iterator();
        while (it.hasNext()) {
            String provider = (String) it.next();
            // Each enabled provider reports at most every 5000 ms with no minimum distance,
            // delivered on the main looper.
            manager.requestLocationUpdates(provider, 5000L, 0.0f, listener, Looper.getMainLooper());
            Location lastKnown = manager.getLastKnownLocation(provider);
            if (lastKnown != null) {
                // With both providers on, the network reading is read second and, if not null,
                // replaces the GPS one in lastLocation; with tracking enabled each non-null
                // reading is saved and uploaded in turn.
                lastLocation = lastKnown;
                if (trackingEnabled) {
                    saveLastPosition(lastKnown);
                }
            }
        }
        Log.i("TripLocationService", "Background location heartbeat started for trip " + tripId);
    }

    public final SharedPreferences getPreferences() {
        // Reads the SharedPreferences held by preferencesHolder; every load and save in this class
        // goes through this method.
        return (SharedPreferences) preferencesHolder.getValue();
    }

    /**
     * 构造前台服务通知。
     */
    public final Notification buildNotification(String text) {
        ArrayList actions = new ArrayList<>();
        ArrayList persons = new ArrayList<>();
        ArrayList invisibleActions = new ArrayList<>();
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        ArrayList people = new ArrayList<>();
        notification.icon = R.mipmap.ic_launcher;
        CharSequence title = "示例出行司机端";
        // Title and text are cut to their first 5120 characters: a 6000-character text is shown as
        // its first 5120, while the short fixed title passes unchanged.
        if ("示例出行司机端".length() > 5120) {
            title = "示例出行司机端".subSequence(0, 5120);
        }
        CharSequence content = text.length() > 5120 ? text.subSequence(0, 5120) : text;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        Bundle extras = new Bundle();
        int sdk = Build.VERSION.SDK_INT;
        Notification.Builder builder;
        // From API 26 the builder is bound to the trip_location_tracking channel that onCreate
        // creates; older versions build without a channel.
        if (sdk >= 26) {
            builder = new Notification.Builder(this, "trip_location_tracking");
        } else {
            builder = new Notification.Builder(this);
        }
        // Fields not set above keep their Notification defaults, while the ongoing flag set just
        // before makes setOngoing(true), so the notification stays until the service removes it.
        builder.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel)
                .setContent(notification.contentView).setTicker(notification.tickerText, null)
                .setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(notification.defaults)
                .setContentTitle(title).setContentText(content).setContentInfo(null).setContentIntent(null)
                .setDeleteIntent(notification.deleteIntent).setFullScreenIntent(null,
                        (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setNumber(0).setProgress(0, 0, false);
        builder.setLargeIcon((Icon) null);
        builder.setSubText(null).setUsesChronometer(false).setPriority(0);
        Iterator actionIterator = actions.iterator();
        if (actionIterator.hasNext()) {
            actionIterator.next();
            throw new ClassCastException();
        }
        builder.setShowWhen(true);
        builder.setLocalOnly(false);
        builder.setGroup(null);
        builder.setSortKey(null);
        builder.setGroupSummary(false);
        builder.setCategory("service");
        builder.setColor(0);
        builder.setVisibility(0);
        builder.setPublicVersion(null);
        builder.setSound(notification.sound, notification.audioAttributes);
        // Below API 28 the people list is rebuilt through a HashArraySet sized for both lists;
        // with both empty the total is 0 and the set keeps its empty arrays.
        if (sdk < 28) {
            int size = persons.size();
            ArrayList personUris = new ArrayList<>(size);
            Iterator personIterator = persons.iterator();
            if (personIterator.hasNext()) {
                personIterator.next();
                throw new ClassCastException();
            }
            int total = people.size() + personUris.size();
            HashArraySet merged = new HashArraySet();
            merged.hashes = EmptyArrays.EMPTY_INTS;
            merged.values = EmptyArrays.EMPTY_OBJECTS;
            if (total > 0) {
                merged.hashes = new int[total];
                merged.values = new Object[total];
            }
            merged.addAll(personUris);
            merged.addAll(people);
            people = new ArrayList<>(merged);
        }
        if (!people.isEmpty()) {
            int size = people.size();
            int index = 0;
            while (index < size) {
                Object person = people.get(index);
                index++;
                builder.addPerson((String) person);
            }
        }
        Bundle builderExtras;
        if (invisibleActions.size() > 0) {
            builderExtras = new Bundle();
            Bundle carExtensions = builderExtras.getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }
            Bundle carExtensionsCopy = new Bundle(carExtensions);
            Bundle invisibleBundle = new Bundle();
            if (invisibleActions.size() > 0) {
                Integer.toString(0);
                if (invisibleActions.get(0) == null) {
                    new Bundle();
                    throw null;
                }
                throw new ClassCastException();
            }
            carExtensions.putBundle("invisible_actions", invisibleBundle);
            carExtensionsCopy.putBundle("invisible_actions", invisibleBundle);
            builderExtras.putBundle("android.car.EXTENSIONS", carExtensions);
            extras.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
        } else {
            builderExtras = null;
        }
        // builderExtras stays null unless invisible actions exist, so in that case no extras are
        // set on the builder.
        builder.setExtras(builderExtras);
        builder.setRemoteInputHistory((CharSequence[]) null);
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 26) {
            builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
            builder.setSettingsText(null);
            builder.setShortcutId(null);
            builder.setTimeoutAfter(0);
            builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
            // The channel id is non-empty, so on API 26 and later sound, defaults, lights and
            // vibration are cleared, and alerting is left to the low-importance channel.
            if (!TextUtils.isEmpty("trip_location_tracking")) {
                builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        if (sdkInt >= 28) {
            Iterator personIterator = persons.iterator();
            if (personIterator.hasNext()) {
                personIterator.next();
                throw new ClassCastException();
            }
        }
        if (sdkInt >= 29) {
            builder.setAllowSystemGeneratedContextualActions(true);
            builder.setBubbleMetadata(null);
        }
        if (sdkInt >= 36) {
            NotificationApi36.applyPromotedOngoing(builder);
        }
        Notification built;
        if (sdkInt >= 26) {
            built = builder.build();
        } else {
            built = builder.build();
        }
        return built;
    }

    /**
     * 将定位转换为高德坐标，保存为最近位置并上传。
     */
    public final void saveLastPosition(Location location) {
        try {
            LatLng converted;
            try {
                converted = new CoordinateConverter(getApplicationContext()).from(CoordinateConverter.CoordType.GPS)
                        .coord(new LatLng(location.getLatitude(), location.getLongitude())).convert();
            } catch (Exception e) {
                // A failed conversion drops this location: nothing is stored, persisted or
                // uploaded.
                return;
            }
            JSONObject position = new JSONObject();
            position.put("longitude", converted.longitude);
            position.put("latitude", converted.latitude);
            position.put("accuracy", location.getAccuracy());
            // Speed is turned from meters per second into kilometers per hour; 10 m/s becomes
            // 36.0.
            position.put("speed", location.getSpeed() * 3.6);
            position.put("heading", location.hasBearing() ? location.getBearing() : 0.0);
            lastPosition = position;
            // The snapshot is written as a JSON string under lastKnownPosition so loadState can
            // restore it, then uploaded with source Location.
            getPreferences().edit().putString("lastKnownPosition", position.toString()).apply();
            uploadPosition(position, "Location");
        } catch (JSONException e) {
            // A JSONException is rethrown unchanged through sneakyThrow instead of being wrapped.
            throw sneakyThrow(e);
        }
    }

    /**
     * 在后台线程把位置上传到当前行程的位置接口。
     */
    public final void uploadPosition(JSONObject position, String source) {
        // 去掉 API 地址末尾的 '/'，避免拼出双斜杠。
        String base = apiBaseUrl;
        // For an apiBaseUrl of "svc//" and trip 42, end stops at 3 and the URL becomes
        // svc/api/drivers/trips/42/location; an empty base leaves only the path.
        int end = base.length();
        while (end > 0 && base.charAt(end - 1) == '/') {
            end--;
        }
        String url = base.substring(0, end) + "/api/drivers/trips/" + tripId + "/location";
        // Every upload gets its own named thread, so network work stays off the main thread and
        // one upload does not wait behind another.
        ReportTask task = new ReportTask(url, this, source, position);
        Thread thread = new Thread(task::get);
        thread.setName("trip-location-upload");
        thread.start();
    }

    /**
     * 服务进程独立读回状态，避免 Activity 重建后丢失心跳参数。
     */
    public final void loadState() {
        // Keys match those written by START_TRIP_TRACKING; a missing trip id reads as 0, which
        // startLocationUpdates refuses.
        tripId = getPreferences().getInt("tripId", 0);
        String savedToken = getPreferences().getString("token", "");
        // A null string from storage becomes empty, so the isBlank checks in startLocationUpdates
        // never see null.
        token = savedToken == null ? "" : savedToken;
        String savedApiBaseUrl = getPreferences().getString("apiBaseUrl", "");
        apiBaseUrl = savedApiBaseUrl != null ? savedApiBaseUrl : "";
        trackingEnabled = getPreferences().getBoolean("enabled", false);
        simulationMode = getPreferences().getBoolean("simulationMode", false);
        SharedPreferences preferences = getPreferences();
        JSONObject position = null;
        String savedPosition = preferences.getString("lastKnownPosition", null);
        if (savedPosition != null) {
            try {
                position = new JSONObject(savedPosition);
            } catch (Exception e) {
                // 保存的位置无法解析时按无位置处理。
            }
        }
        // Assigned even when null, so a snapshot from an earlier load is not kept.
        lastPosition = position;
    }

    public final void updateNotification(String text) {
        // Uses id 4102, the same id as startForeground, so each call replaces the text of the
        // foreground notification instead of adding a second one.
        getSystemService(NotificationManager.class).notify(4102, buildNotification(text));
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not offered; the service is driven only through start commands.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The channel must exist before buildNotification uses its id on API 26 and later;
        // creating it again with the same id is allowed.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("trip_location_tracking", "行程定位", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
        // State is restored first, so the trip fields are set before the heartbeat task is posted.
        loadState();
        Notification initialNotification = buildNotification("后台定位待命");
        if (Build.VERSION.SDK_INT >= 29) {
            // From API 29 the service declares the location foreground type, which location access
            // from a foreground service requires.
            startForeground(4102, initialNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(4102, initialNotification);
        }
        // Posted with no delay, so the heartbeat first runs on the main thread right after
        // onCreate returns.
        handler.post(heartbeatRunnable);
    }

    @Override
    public final void onDestroy() {
        // Pending heartbeat posts are removed before the listener, so no queued run executes after
        // teardown.
        handler.removeCallbacks(heartbeatRunnable);
        if (locationListener != null && locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = null;
        locationManager = null;
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent and an intent without an action are handled the same way.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            // 系统重启服务时 intent 为空，此时业务状态从持久化恢复。
            loadState();
            if (trackingEnabled) {
                startLocationUpdates();
            }
            // START_STICKY asks the system to recreate the service after it is killed and to
            // deliver a null intent, which is the restore path above.
            return START_STICKY;
        }
        switch (action) {
            case "com.dravifen.carpool.driver.START_TRIP_TRACKING" -> {
                // The previous trip's registration is removed and cleared first; otherwise
                // startLocationUpdates would see the old listener and return without registering
                // for the new trip.
                if (locationListener != null && locationManager != null) {
                    locationManager.removeUpdates(locationListener);
                }
                locationListener = null;
                locationManager = null;
                // A missing tripId extra gives 0, and a missing token or URL gives an empty
                // string; startLocationUpdates then logs and registers nothing.
                tripId = intent.getIntExtra("tripId", 0);
                String startToken = intent.getStringExtra("token");
                token = startToken != null ? startToken : "";
                String startApiBaseUrl = intent.getStringExtra("apiBaseUrl");
                apiBaseUrl = startApiBaseUrl != null ? startApiBaseUrl : "";
                trackingEnabled = true;
                simulationMode = false;
                lastPosition = null;
                // Persisted so that a restart with a null intent resumes this trip, out of
                // simulation mode. The previous trip's position is removed so it is not restored.
                getPreferences().edit()
                        .putInt("tripId", tripId)
                        .putString("token", token)
                        .putString("apiBaseUrl", apiBaseUrl)
                        .putBoolean("enabled", trackingEnabled)
                        .putBoolean("simulationMode", simulationMode)
                        .apply();
                getPreferences().edit().remove("lastKnownPosition").apply();
                // Updates start before the notification text changes, and the text changes even
                // when startLocationUpdates declined to start.
                startLocationUpdates();
                updateNotification("正在持续同步车辆位置");
                return START_STICKY;
            }
            case "com.dravifen.carpool.driver.UPDATE_LAST_POSITION" -> {
                // Missing extras default to 0.0, except accuracy, which defaults to 5.0; values
                // are stored as given, with no coordinate conversion, and are not uploaded here.
                JSONObject position = new JSONObject();
                try {
                    position.put("longitude", intent.getDoubleExtra("longitude", 0.0d));
                    position.put("latitude", intent.getDoubleExtra("latitude", 0.0d));
                    position.put("accuracy", intent.getDoubleExtra("accuracy", 5.0d));
                    position.put("speed", intent.getDoubleExtra("speed", 0.0d));
                    position.put("heading", intent.getDoubleExtra("heading", 0.0d));
                } catch (JSONException e) {
                    throw sneakyThrow(e);
                }
                lastPosition = position;
                // Only the snapshot is persisted; trip id, tracking and simulation flags are left
                // unchanged.
                getPreferences().edit().putString("lastKnownPosition", position.toString()).apply();
                return START_STICKY;
            }
            case "com.dravifen.carpool.driver.SET_SIMULATION_MODE" -> {
                // A missing extra turns simulation off; here the flag only changes the stored
                // value and the notification text, and location updates keep running.
                simulationMode = intent.getBooleanExtra("enabled", false);
                getPreferences().edit().putBoolean("simulationMode", simulationMode).apply();
                if (simulationMode) {
                    updateNotification("正在同步测试路线位置");
                } else {
                    updateNotification("正在持续同步车辆位置");
                }
                return START_STICKY;
            }
            case "com.dravifen.carpool.driver.SET_BACKGROUND_TRACKING" -> {
                // Enables tracking for the trip already held in memory without reading new trip
                // extras; if a listener exists, startLocationUpdates returns at once.
                trackingEnabled = true;
                getPreferences().edit().putBoolean("enabled", true).apply();
                startLocationUpdates();
                updateNotification("正在持续同步车辆位置");
                return START_STICKY;
            }
            case "com.dravifen.carpool.driver.STOP_TRIP_TRACKING" -> {
                // stopSelf leads to onDestroy, which removes the heartbeat and the listener; the
                // stored preferences, including enabled, are left as they are.
                stopSelf();
                return START_STICKY;
            }
            default -> {
                // Unknown actions change nothing but still keep the service sticky.
                return START_STICKY;
            }
        }
    }

    /**
     * 不包装地重新抛出受检异常。
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so the original checked exception
        // propagates as it is; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
