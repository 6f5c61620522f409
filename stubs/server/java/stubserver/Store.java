// Stand-in backend (not the app's real server): the record store by table, plus uploaded files.
// Rows are Gson JsonObjects; put() gives each new row an id and a createTime.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long sequence = 1000;

    public synchronized String nextId() {
        return String.valueOf(++sequence);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Stores a row in the table; a row without an id gets the next one, and a createTime. */
    public synchronized JsonObject put(String table, JsonObject row) {
        if (!row.has("id")) row.addProperty("id", nextId());
        if (!row.has("createTime")) row.addProperty("createTime", now());
        tables.computeIfAbsent(table, t -> new ArrayList<>()).add(row);
        return row;
    }

    /** Stores a row given as JSON text, e.g. {"userMobilephone":"13800000000","password":"123456"}. */
    public JsonObject put(String table, String json) {
        return put(table, com.google.gson.JsonParser.parseString(json).getAsJsonObject());
    }

    /** A copy of the table's row list (the rows themselves are live). */
    public synchronized List<JsonObject> rows(String table) {
        return new ArrayList<>(tables.getOrDefault(table, new ArrayList<>()));
    }

    /** The first row whose field has the value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonObject row : rows(table)) {
            if (value != null && value.equals(text(row.get(field)))) return row;
        }
        return null;
    }

    public synchronized void remove(String table, JsonObject row) {
        List<JsonObject> rows = tables.get(table);
        if (rows != null) rows.removeIf(r -> r == row);
    }

    public synchronized void putFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** A field's value as text: strings as they are, other JSON as JSON, absent as null. */
    public static String text(JsonElement value) {
        if (value == null || value.isJsonNull()) return null;
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
