/*
 * Periodic task on the service's handler that reads the service's shared tracking fields and
 * uploads from them.
 */
package tracking;

import com.dravifen.carpool.driver.TripLocationService;

/**
 * Every 5000 ms, uploads the held position when tracking a trip and no fix was uploaded in that
 * time; this is how positions set by updateTripTrackingPosition reach the server. It leaves
 * lastUploadTime, the listener's five-second clock, alone, so later fixes still get through.
 */
public final class HeartbeatRunnable implements Runnable {
    public final TripLocationService service;

    public HeartbeatRunnable(TripLocationService service) {
        this.service = service;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        if (service.trackingEnabled && service.tripId > 0 && service.lastPosition != null
                && now - service.lastUploadTime >= 5000L) {
            service.uploadPosition(service.lastPosition, "Heartbeat");
        }
        // Reposts itself on every run, whether or not it uploaded, so once started the check
        // repeats every 5000 ms.
        service.handler.postDelayed(this, 5000L);
    }
}
