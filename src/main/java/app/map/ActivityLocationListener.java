/*
 * Forwards platform location updates to MainActivity.deliverFirstLocation, along with the result
 * holder, activity, location manager and pending method result captured at construction. The
 * provider and status callbacks only null-check their arguments and do nothing else.
 */
package app.map;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.dravifen.carpool.driver.MainActivity;

import results.MethodResult;

import refs.LocationResultHolder;

public final class ActivityLocationListener implements LocationListener {
    public final LocationResultHolder resultHolder;

    public final MainActivity activity;
    public final LocationManager locationManager;
    public final MethodResult result;

    public ActivityLocationListener(LocationResultHolder resultHolder, MainActivity activity, LocationManager locationManager, MethodResult result) {
        this.resultHolder = resultHolder;
        this.activity = activity;
        this.locationManager = locationManager;
        this.result = result;
    }

    @Override  // android.location.LocationListener
    public void onLocationChanged(Location location) {
        // Calling getClass() is a null check: a null location throws NullPointerException before
        // anything is delivered.
        location.getClass();
        // Every update is passed on with the same four captured objects, so this listener holds no
        // state of its own between calls.
        MainActivity.deliverFirstLocation(this.resultHolder, this.activity, this.locationManager, this.result, location);
    }

    @Override  // android.location.LocationListener
    public void onProviderDisabled(String provider) {
        provider.getClass();
    }

    @Override  // android.location.LocationListener
    public void onProviderEnabled(String provider) {
        provider.getClass();
    }

    @Override  // android.location.LocationListener
    public void onStatusChanged(String provider, int status, Bundle extras) {
        provider.getClass();
        // extras is null-checked too, so a status change with a null Bundle throws here.
        extras.getClass();
    }
}
