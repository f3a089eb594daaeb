/*
 * A Supplier that returns the private SharedPreferences named "trip_location_tracking" from
 * TripLocationService, looked up each time get() is called.
 */
package app.map;

import android.content.Context;

import com.dravifen.carpool.driver.TripLocationService;

import java.util.function.Supplier;

public final class PreferencesProvider implements Supplier {
    public final TripLocationService service;

    public PreferencesProvider(TripLocationService service) {
        this.service = service;
    }

    @Override
    public Object get() {
        return this.service.getSharedPreferences("trip_location_tracking", Context.MODE_PRIVATE);
    }
}
