/*
 * Posts a JSON payload to a URL as one blocking HTTP request for TripLocationService and
 * authenticates with the service's bearer token. get() opens the connection, writes the UTF-8
 * body, reads the status code and logs it with the label and trip id. A 401, 404 or 409 reply
 * clears the service preferences and stops the service. Exceptions are logged as warnings instead
 * of propagating, and get() returns Unit whenever it completes.
 */
package app.map;

import android.util.Log;

import kotlin.Unit;

import com.dravifen.carpool.driver.TripLocationService;

import java.util.function.Supplier;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

import kotlin.text.Charsets;

public final class ReportTask implements Supplier {
    public final JSONObject payload;
    public final String label;
    public final TripLocationService service;
    public final String url;

    public ReportTask(String url, TripLocationService service, String label, JSONObject payload) {
        this.url = url;
        this.service = service;
        this.label = label;
        this.payload = payload;
    }

    @Override
    public Object get() {
        String url = this.url;
        TripLocationService service = this.service;
        String label = this.label;
        JSONObject payload = this.payload;
        HttpURLConnection connection = null;
        try {
            URLConnection urlConnection = new URL(url).openConnection();
            urlConnection.getClass();
            connection = (HttpURLConnection)urlConnection;
            connection.setRequestMethod("POST");
            // Connect and read timeouts are each 8000 ms, so a stalled server makes the request
            // fail after about 8 s in either phase.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            // doOutput must be true before getOutputStream can be used to send the body.
            connection.setDoOutput(true);
            // The token is read from the service when get() runs, not when the task is
            // constructed.
            connection.setRequestProperty("Authorization", "Bearer " + service.token);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream outputStream = connection.getOutputStream();
            try {
                String body = payload.toString();
                body.getClass();
                byte[] bytes = body.getBytes(Charsets.UTF_8);
                bytes.getClass();
                outputStream.write(bytes);
            }
            catch(Throwable throwable) {
                try {
                    throw throwable;
                }
                catch(Throwable rethrown) {
                    if(outputStream == null) {
                        throw rethrown;
                    }

                    try {
                        outputStream.close();
                    }
                    catch(Throwable closeError) {
                        rethrown.addSuppressed(closeError);
                    }

                    throw rethrown;
                }
            }

            // The stream is closed before getResponseCode, which waits for the server's reply.
            outputStream.close();
            int responseCode = connection.getResponseCode();
            // Any status counts as completed here; only the three codes below change state.
            Log.i("TripLocationService", label + " report completed for trip " + service.tripId + " with HTTP " + responseCode);
            // The server no longer accepts reports for this trip: forget it and stop tracking.
            if(responseCode == 401 || responseCode == 404 || responseCode == 409) {
                service.getPreferences().edit().clear().apply();
                service.stopSelf();
            }
        }
        catch(Exception exception) {
            Log.w("TripLocationService", label + " report failed for trip " + service.tripId, exception);
        }
        finally {
            // disconnect runs on every path once the connection exists, failures included.
            if(connection != null) {
                connection.disconnect();
            }
        }

        return Unit.INSTANCE;
    }
}
