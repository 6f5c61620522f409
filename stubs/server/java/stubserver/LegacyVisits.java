// Part of the stand-in backend (not the app's real server): the records of a legacy store visit.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

/** The record saves of a legacy visit (stock, orders, shelf entry, competitors, sales, display, promotion, patrol). */
final class LegacyVisits {
    private LegacyVisits() {
    }

    /** The columns each record's reader takes as text, of its head and of each row: the app sends only the cells that were
     *  filled, and a column with no value is answered as "". */
    private static final Map<String, String[][]> COLUMNS_READ = Map.of(
            "repertory", new String[][] {{"remark"}, {"period", "currentIn", "currentSale", "currentRepertory"}},
            "indent", new String[][] {{"remark", "indentDate", "transferDate", "transferMoney"}, {"indentQuantity"}},
            "arena", new String[][] {{"remark"}, {"activity", "barcodeAdd", "barcodeIn", "price"}},
            "contend", new String[][] {{"remark"}, {"contendName", "remark"}},
            "exhibit", new String[][] {{}, {"remark", "standeesPrice", "salesVolume", "posterPrice", "materialPrice", "veryPrice",
                    "proportionalCost", "otherPrice", "place", "totalPrice", "bracketPrice"}},
            "promotion", new String[][] {{}, {"remark", "standeesPrice", "salesVolume", "posterPrice", "materialPrice", "veryPrice",
                    "proportionalCost", "otherPrice", "place", "totalPrice", "bracketPrice", "createDate"}});

    /** app/baseVisitX/saveX.htk: the app sends the record's head as promotionJson, a one-element array (customerId,
     *  personalNo, visitNo...), and its rows as detailJson; the reads (getX.htk, keyed by the head's customerId,
     *  personalNo and visitNo) take promotionJson as that object and each row's pictures as its picAddress list. So the
     *  row, in table x, holds the head's fields, promotionJson the head, and each row of detailJson the files uploaded
     *  for it (parts named "row number#n", the row's snNo) under picAddress, unless it has its own: those (Base64 JPEG, '+' sent
     *  as %2B) are kept as files and answered as their paths. The head carries the
     *  save time as createTime (DingDanActivity reads an order's from it). */
    static JsonElement record(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject row = new JsonObject();
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            String value = param.getValue().trim();
            row.add(param.getKey(), value.startsWith("[") || value.startsWith("{") ? JsonParser.parseString(value)
                    : new com.google.gson.JsonPrimitive(param.getValue()));
        }
        JsonElement head = row.get("promotionJson");
        if (head != null && head.isJsonArray() && head.getAsJsonArray().size() > 0) head = head.getAsJsonArray().get(0);
        if (head != null && head.isJsonObject()) {
            head.getAsJsonObject().addProperty("createTime", Store.now());
            for (Map.Entry<String, JsonElement> field : head.getAsJsonObject().entrySet()) row.add(field.getKey(), field.getValue());
            row.add("promotionJson", head);
        }
        JsonElement detail = row.get("detailJson");
        for (JsonElement item : detail != null && detail.isJsonArray() ? detail.getAsJsonArray() : new JsonArray()) {
            if (item.isJsonObject() && item.getAsJsonObject().get("picAddress") instanceof JsonArray) {
                JsonArray own = item.getAsJsonObject().getAsJsonArray("picAddress"); // 巡店/促销 send each picture as Base64 JPEG
                for (int i = 0; i < own.size(); i++) {
                    String name = "visitpic_" + server.store.nextId() + ".jpg";
                    server.store.putFile(name, java.util.Base64.getMimeDecoder().decode(Store.text(own.get(i)).replace("%2B", "+")));
                    own.set(i, new com.google.gson.JsonPrimitive("/" + name));
                }
            }
            if (!item.isJsonObject() || item.getAsJsonObject().has("picAddress")) continue;
            JsonArray pictures = new JsonArray();
            for (int i = 0; i < uploads.size(); i++) {
                if (request.uploads.get(i)[0].startsWith(Store.text(item.getAsJsonObject().get("snNo")) + "#")) pictures.add("/" + uploads.get(i));
            }
            item.getAsJsonObject().add("picAddress", pictures);
        }
        String table = request.path.replaceFirst(".*/save", "").replace(".htk", "");
        table = Character.toLowerCase(table.charAt(0)) + table.substring(1);
        String[][] columns = COLUMNS_READ.getOrDefault(table, new String[][] {{}, {}});
        if (head != null && head.isJsonObject()) blanks(head.getAsJsonObject(), columns[0]);
        for (JsonElement item : detail != null && detail.isJsonArray() ? detail.getAsJsonArray() : new JsonArray()) {
            if (item.isJsonObject()) blanks(item.getAsJsonObject(), columns[1]);
        }
        for (JsonObject earlier : server.store.rows(table)) { // the visit's record saved again (reopened, 完成) replaces it
            boolean same = true;
            for (String key : new String[] {"customerId", "personalNo", "visitNo"}) same &= java.util.Objects.equals(Store.text(row.get(key)), Store.text(earlier.get(key)));
            if (same) server.store.remove(table, earlier);
        }
        return server.store.put(table, row);
    }

    private static void blanks(JsonObject row, String[] columns) {
        for (String column : columns) if (!row.has(column)) row.addProperty(column, "");
    }

    /** The record tables of the visit grid's columns, by the flag each product row carries ("6", competitors, is the
     *  reply's o). */
    private static final String[][] COLUMNS = {{"1", "repertory"}, {"2", "indent"}, {"3", "arena"}, {"4", "exhibit"},
            {"5", "promotion"}, {"7", "sales"}};

    /** app/baseVisit/getVisited.htk: the customer's products for the visit grid, each with a flag per column, true when
     *  that record was saved on this visit (the customer's, with this visitNo), which opens the record with what it holds. */
    static JsonElement visited(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonArray rows = new JsonArray();
        for (JsonObject product : server.store.rows("customerProduct")) {
            if (!String.valueOf(request.param("customerId")).equals(Store.text(product.get("customerId")))) continue;
            JsonObject row = product.deepCopy();
            for (String[] column : COLUMNS) {
                boolean saved = false;
                for (JsonObject record : server.store.rows(column[1])) {
                    saved |= String.valueOf(request.param("visitNo")).equals(Store.text(record.get("visitNo")))
                            && String.valueOf(request.param("customerId")).equals(Store.text(record.get("customerId")));
                }
                row.addProperty(column[0], saved);
            }
            rows.add(row);
        }
        return rows;
    }
}
