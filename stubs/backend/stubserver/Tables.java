// Stand-in of the app's backend storage: in-memory tables (rows are Gson JsonObjects), loaded from
// stubs/backend/seed/<table>.json (one JSON array per table; "{server}" in it becomes the server's address).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Tables {

    private static final Map<String, List<JsonObject>> tables = new HashMap<>();

    static void load(File dir, String server) {
        tables.clear();
        try {
            for (File f : dir.listFiles((d, n) -> n.endsWith(".json"))) {
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{server}", server);
                List<JsonObject> rows = all(f.getName().replace(".json", ""));
                for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
                    rows.add(e.getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The live rows of a table (an empty table if it has no seed). */
    public static List<JsonObject> all(String table) {
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    public static List<JsonObject> find(String table, Predicate<JsonObject> where) {
        return all(table).stream().filter(where).collect(Collectors.toList());
    }

    /** The first matching row, or null. */
    public static JsonObject first(String table, Predicate<JsonObject> where) {
        return all(table).stream().filter(where).findFirst().orElse(null);
    }

    public static int count(String table, Predicate<JsonObject> where) {
        return (int) all(table).stream().filter(where).count();
    }

    /** Adds the row with idKey = (largest numeric idKey in the table) + 1, as a string; returns the row. */
    public static JsonObject insert(String table, String idKey, JsonObject row) {
        long max = 0;
        for (JsonObject r : all(table)) {
            max = Math.max(max, num(r, idKey));
        }
        row.addProperty(idKey, String.valueOf(max + 1));
        all(table).add(row);
        return row;
    }

    public static int delete(String table, Predicate<JsonObject> where) {
        int n = all(table).size();
        all(table).removeIf(where);
        return n - all(table).size();
    }

    public static int update(String table, Predicate<JsonObject> where, Consumer<JsonObject> change) {
        List<JsonObject> rows = find(table, where);
        rows.forEach(change);
        return rows.size();
    }

    /** Page `page` (1-based) of `pageSize` rows. */
    public static List<JsonObject> page(List<JsonObject> rows, int page, int pageSize) {
        int from = Math.min(rows.size(), Math.max(0, (page - 1) * pageSize));
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + pageSize)));
    }

    public static int pageCount(int count, int pageSize) {
        return (count + pageSize - 1) / pageSize;
    }

    /** Rows whose key has the given value (compared as strings). */
    public static Predicate<JsonObject> eq(String key, String value) {
        return r -> value != null && value.equals(str(r, key));
    }

    /** Newest (largest numeric key) first. */
    public static Comparator<JsonObject> desc(String key) {
        return (a, b) -> Long.compare(num(b, key), num(a, key));
    }

    /** The value as a string, or null when absent. */
    public static String str(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The value as a number, 0 when absent or not numeric. */
    public static long num(JsonObject row, String key) {
        try {
            return Long.parseLong(str(row, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A copy of the row without the given keys. */
    public static JsonObject copy(JsonObject row, String... without) {
        JsonObject c = row.deepCopy();
        for (String k : without) {
            c.remove(k);
        }
        return c;
    }
}
