/*
 * Builds an ordered map from a list of pairs.
 */
package collections;

import java.util.LinkedHashMap;
import java.util.Map;

import app.util.Pair;

public final class Maps {

    /**
     * Maps each pair's first to its second, in the order given.
     */
    public static Map<Object, Object> mapOf(Pair... pairs) {
        // LinkedHashMap keeps first-insertion order, so a repeated first keeps its place but takes
        // the last second.
        Map<Object, Object> map = new LinkedHashMap<>();
        for (Pair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
