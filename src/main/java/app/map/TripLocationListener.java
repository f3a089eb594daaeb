/*
 * Location listener for TripLocationService. Every update is stored as the service's lastLocation,
 * and while tracking is enabled and simulation is off, updates at least 5000 ms apart go to
 * saveLastPosition. The provider and status callbacks only null-check their arguments.
 */
package app.map;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.dravifen.carpool.driver.TripLocationService;

public final class TripLocationListener implements LocationListener {
    public final TripLocationService service;

    public TripLocationListener(TripLocationService service) {
        this.service = service;
    }

    @Override  // android.location.LocationListener
    public void onLocationChanged(Location location) {
        location.getClass();
        // lastLocation is updated on every fix, even when the fix is throttled or tracking is off.
        this.service.lastLocation = location;
        // Passes on at most one position every five seconds.
        if(this.service.trackingEnabled && !this.service.simulationMode) {
            if(System.currentTimeMillis() - this.service.lastUploadTime >= 5000L) {
                // The timestamp is set before saving. For example, fixes at 0 s, 3 s and 6 s save
                // the first and the third.
                this.service.lastUploadTime = System.currentTimeMillis();
                this.service.saveLastPosition(location);
            }
        }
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
        extras.getClass();
    }
}
