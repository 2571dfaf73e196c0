// Local stand-in for the app's web API: the in-memory state store, one list of JSON objects per
// entity, seeded from localserver/seed.json.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Store {
    private final Map<String, List<JsonObject>> lists = new HashMap<>();

    Store(JsonObject seed) {
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            if (e.getValue().isJsonArray()) {
                for (JsonElement item : e.getValue().getAsJsonArray()) list.add(item.getAsJsonObject().deepCopy());
            }
            lists.put(e.getKey(), list);
        }
    }

    List<JsonObject> all(String entity) {
        return lists.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    List<JsonObject> where(String entity, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(entity)) if (test.test(o)) out.add(o);
        return out;
    }

    JsonObject find(String entity, String key, long pk) {
        for (JsonObject o : all(entity)) if (o.has(key) && num(o, key) == pk) return o;
        return null;
    }

    /** Adds the object with the next free primary key under key and returns it. */
    JsonObject insert(String entity, String key, JsonObject o) {
        long max = 0;
        for (JsonObject x : all(entity)) max = Math.max(max, num(x, key));
        o.addProperty(key, max + 1);
        all(entity).add(o);
        return o;
    }

    boolean delete(String entity, String key, long pk) {
        return all(entity).removeIf(o -> o.has(key) && num(o, key) == pk);
    }

    static long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsLong();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static List<Long> nums(JsonObject o, String key) {
        List<Long> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsLong());
        return out;
    }

    /** Copies of the objects, sorted by key, without the fields that only the server keeps. */
    static JsonArray array(List<JsonObject> items, Comparator<JsonObject> order, String... hidden) {
        List<JsonObject> sorted = new ArrayList<>(items);
        if (order != null) sorted.sort(order);
        JsonArray out = new JsonArray();
        for (JsonObject o : sorted) out.add(copy(o, hidden));
        return out;
    }

    static JsonObject copy(JsonObject o, String... hidden) {
        JsonObject c = o.deepCopy();
        for (String h : hidden) c.remove(h);
        return c;
    }

    static Comparator<JsonObject> byNum(String key) {
        return Comparator.comparingLong(o -> num(o, key));
    }
}
