package app.map;

import com.dravifen.carpool.driver.TripLocationService;

import java.util.function.Supplier;

public final class PreferencesProvider implements Supplier {
    public final TripLocationService service;

    public PreferencesProvider(TripLocationService service) {
        this.service = service;
    }

    @Override
    public Object get() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
        return this.service.getSharedPreferences("trip_location_tracking", 0);
    }
}
