/*
 * Reads the script file named by the calls system property, one command per line, skipping blank
 * lines and lines starting with #. Each command is echoed and dispatched by its first word to the
 * matching DriverApp or activity action. After every line the app is pumped and the events it
 * produced are printed and cleared, so each line's output is only its own.
 */
package com.dravifen.carpool.driver;

import android.view.MotionEvent;

import app.pathprovider.PathType;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric builds MainActivity and this plays the script named by -Dcalls as the
 * Dart side and the phone would, printing every reply and everything the app shows or sends.
 * Run as: mvn -q test -Dtest=StartApp -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        DriverApp app = new DriverApp();
        System.out.println("started " + app.activity.getClass().getName());
        // Without the calls property, Paths.get gets null and the run fails before starting.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+");
            // The limit of four keeps a JSON argument with spaces whole as the fourth field. In
            // "call dravifen/trip_tracking start {"tripId": 5}", parts[3] is the whole object.
            String[] parts = line.split("\\s+", 4);
            // The fourth field is parsed on any line that has one, even when the command ignores
            // it.
            Object json = parts.length > 3 ? toJava(new JSONTokener(parts[3]).nextValue()) : null;
            switch (words[0]) {
                case "call":
                    app.call(words[1], words[2], json);
                    break;
                case "send":
                    // An optional third word names a PathType, sent as a one-item list; without it
                    // the message is null. An unknown name makes valueOf throw.
                    Object message = words.length > 2 ? new ArrayList<>(List.of(PathType.valueOf(words[2]))) : null;
                    System.out.println(app.send(words[1], message));
                    break;
                case "view":
                    // words[1] is the view type and words[2] the id; without JSON the view opens
                    // with an empty map.
                    app.activity.openView(words[1], Integer.parseInt(words[2]), json != null ? json : Collections.emptyMap());
                    break;
                case "touch":
                    // Only a touch down is sent to the view with that id.
                    app.activity.views.get(Integer.parseInt(words[1])).getView()
                            .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                    break;
                case "grant":
                case "deny":
                    app.answerPermission(words[0].equals("grant"));
                    break;
                case "location":
                    // Coordinates are read only when both latitude and longitude are given.
                    // Otherwise the provider is just enabled. Accuracy defaults to 5.
                    app.location(words[1], words.length > 3 ? Double.valueOf(words[2]) : null,
                            words.length > 3 ? Double.valueOf(words[3]) : null,
                            words.length > 4 ? Float.parseFloat(words[4]) : 5f);
                    break;
                case "wait":
                    // Sleeps on the wall clock and then advances the looper by the same number of
                    // milliseconds.
                    Thread.sleep(Long.parseLong(words[1]));
                    app.waitFor(Long.parseLong(words[1]));
                    break;
                default:
                    System.out.println("unknown script line");
            }
            // Pumping here delivers anything the line started before its events print.
            app.pump();
            app.events.forEach(System.out::println);
            app.events.clear();
        }
    }

    /**
     * Turns parsed JSON into plain Java values recursively: objects into maps, arrays into lists,
     * JSON null into null, and other values as they are. {"points":[{"latitude":30}]} becomes a
     * map holding a list of one map.
     */
    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
