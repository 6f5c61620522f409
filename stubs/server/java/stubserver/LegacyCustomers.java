// Part of the stand-in backend (not the app's real server): the legacy customer saves.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** app/customer/saveCus.htk with cusJson, the array of clients that NewClientActivity and ChangeClientActivity send. */
final class LegacyCustomers {
    /** The customer's columns that the list (SeeActivity) reads; a client leaves out those it has no value for. */
    private static final String[] COLUMNS = {"customerNo", "adress", "linkman", "lat", "lng", "locationName",
            "typeNo", "typeName", "gradeNo", "gradeName", "areaNo", "areaName", "statusNo", "statusName"};
    /** Each code's name: the field, the reference table and its code field. */
    private static final String[][] NAMES = {{"typeName", "customerType", "typeNo"}, {"gradeName", "customerGrade", "gradeNo"},
            {"areaName", "area", "areaNo"}, {"statusName", "customerStatus", "statusNo"}};

    private LegacyCustomers() {
    }

    /** editStatus 0 changes the customer of each client's customerId (null, a failure, when there is none); any other
     *  makes a customer of each client. A client with no customerName fails. The row takes the client's fields, its
     *  customerName also as name, its contact as linkman (as the list reads it), and the names of its codes; a column
     *  with no value is "". */
    static JsonElement save(StubServer server, StubServer.Request request, List<String> uploads) {
        Store store = server.store;
        JsonArray saved = new JsonArray();
        boolean edit = "0".equals(request.param("editStatus"));
        for (JsonElement element : JsonParser.parseString(request.param("cusJson")).getAsJsonArray()) {
            JsonObject client = element.getAsJsonObject();
            JsonObject row = edit ? store.find("customer", "customerId", Store.text(client.get("customerId"))) : new JsonObject();
            if (row == null || !client.has("customerName")) return null;
            for (Map.Entry<String, JsonElement> field : client.entrySet()) row.add(field.getKey(), field.getValue());
            row.add("name", row.get("customerName"));
            if (client.has("contact")) row.add("linkman", client.get("contact"));
            for (String[] name : NAMES) {
                JsonObject code = store.find(name[1], name[2], Store.text(row.get(name[2])));
                if (code != null) row.add(name[0], code.get(name[0]));
            }
            for (String column : COLUMNS) if (!row.has(column)) row.addProperty(column, "");
            if (!edit) {
                row.addProperty("customerId", store.nextId());
                row.addProperty("personalNo", request.param("personalNo"));
                row.addProperty("editStatus", request.param("editStatus"));
                store.put("customer", row);
            }
            saved.add(row);
        }
        return saved;
    }

    /** app/customer/save.htk and update.htk: CreateCustomerActivity's customer in data, with its barcodes as the comma list
     *  of their ids, its region as the deepest area picked and its map place as pointaddress. The row keeps them as the
     *  list (NewClientFragment) and the edit read them: barcode the picked barcodes ({id, name}), regions the area's chain
     *  from the top down ({region, regionName}), pointAddress, the names of its type and nature, and customerType its
     *  nature. An edit (a customerid) changes that customer's row (null, a failure, when there is none). */
    static JsonElement saveDetailed(StubServer server, StubServer.Request request, List<String> uploads) {
        Store store = server.store;
        JsonObject data = JsonParser.parseString(request.param("data")).getAsJsonObject();
        String customerId = Store.text(data.get("customerid"));
        JsonObject row = customerId == null ? new JsonObject() : store.find("customer", "customerid", customerId);
        if (row == null) return null;
        for (Map.Entry<String, JsonElement> field : data.entrySet()) row.add(field.getKey(), field.getValue());
        JsonArray barcodes = new JsonArray();
        for (String id : String.valueOf(Store.text(data.get("barcode"))).split(",")) {
            JsonObject barcode = store.find("barcode", "id", id);
            if (barcode == null) continue;
            JsonObject picked = new JsonObject();
            picked.add("id", barcode.get("id"));
            picked.add("name", barcode.get("name"));
            barcodes.add(picked);
        }
        row.add("barcode", barcodes);
        List<JsonObject> chain = new ArrayList<>();
        for (JsonObject area = store.find("area", "id", Store.text(data.get("region"))); area != null && chain.size() < 9;
                area = store.find("area", "id", Store.text(area.get("parentId")))) {
            JsonObject region = new JsonObject();
            region.add("region", area.get("id"));
            region.add("regionName", area.get("name"));
            chain.add(region);
        }
        Collections.reverse(chain);
        JsonArray regions = new JsonArray();
        chain.forEach(regions::add);
        row.add("regions", regions);
        row.add("pointAddress", data.get("pointaddress"));
        row.add("customerType", data.get("companyType"));
        JsonObject type = store.find("companyType", "typeNo", Store.text(data.get("type")));
        row.add("typeName", type == null ? JsonNull.INSTANCE : type.get("typeName"));
        JsonObject nature = store.find("companyType", "typeNo", Store.text(data.get("companyType")));
        row.add("companyTypeName", nature == null ? JsonNull.INSTANCE : nature.get("typeName"));
        if (customerId == null) {
            store.put("customer", row);
            row.add("customerId", row.get("id"));
            row.add("customerid", row.get("id"));
            row.add("customerNo", row.get("id"));
        }
        return row;
    }
}
