// Part of the stand-in backend (not the app's real server): customers and terminals as the
// screens read them, computed from the rows the app saved (saveCustomer.htk, saveScreentone.htk).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Dashboard.page;
import static stubserver.Orders.number;
import static stubserver.Orders.text;

class Terminals {
    /** The customers of an area (provinceId...townId), a 1-based page, each with its terminals that the terminal list shows
     *  for the same area, sales mode and kind, and their barcodes, counted. */
    static JsonElement customers(StubServer server, StubServer.Request request, List<String> uploads) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject customer : server.store.rows("customer")) {
            if (!inArea(customer, request, "provinceId", "cityId", "areaId", "townId")) continue;
            JsonObject row = customer.deepCopy();
            int terminals = 0, barcodes = 0;
            for (JsonObject terminal : of(server.store, customer)) {
                if (!shown(terminal, request)) continue;
                terminals++;
                barcodes += barcodes(server.store, terminal);
            }
            row.addProperty("screentoneNumber", terminals);
            row.addProperty("productNumber", barcodes);
            rows.add(row);
        }
        return page(rows, request);
    }

    /** The terminals of a customer by sales mode and kind (chain or store) in an area, a 1-based page, each with its barcodes counted
     *  and, once it has orders, what they came to in the period asked (sales) and in all (totalSales). */
    static JsonElement terminals(StubServer server, StubServer.Request request, List<String> uploads) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject terminal : server.store.rows("screentone")) {
            if (!shown(terminal, request)) continue;
            JsonObject row = terminal.deepCopy();
            row.addProperty("productNumber", barcodes(server.store, terminal));
            String total = OrderSummary.sales(server.store, terminal, request, false);
            if (!total.equals("0.00")) { // else the figures a company terminal came with
                row.addProperty("sales", OrderSummary.sales(server.store, terminal, request, true));
                row.addProperty("totalSales", total);
            }
            rows.add(row);
        }
        return page(rows, request);
    }

    /** Whether the terminal list shows the terminal: in the area, of the customer, sales mode and kind asked (an empty one matches all). */
    static boolean shown(JsonObject terminal, StubServer.Request request) {
        boolean match = inArea(terminal, request, "provinceId", "cityId", "areaId", "townId");
        for (String key : new String[] {"customerId", "saleMode", "screentoneMode"}) {
            match &= request.param(key).isEmpty() || request.param(key).equals(text(terminal, key));
        }
        return match;
    }

    /** getInfo.htk getType 1: the terminals whose name holds filter, a 1-based page, under the names the list reads (typeName...). */
    static JsonElement list(StubServer server, StubServer.Request request, List<String> uploads) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject terminal : server.store.rows("screentone")) {
            if (text(terminal, "name", "screentoneName").contains(request.param("filter"))) rows.add(named(server.store, terminal));
        }
        return page(rows, request);
    }

    /** The terminal's products (screentoneProduct), wherever they were added, or the count a company terminal came with. */
    static int barcodes(Store store, JsonObject terminal) {
        int products = 0;
        for (JsonObject product : store.rows("screentoneProduct")) if (text(product, "screentoneNo").equals(text(terminal, "screentoneNo"))) products++;
        return products > 0 ? products : number(text(terminal, "productNumber")).intValue();
    }

    /**
     * saveScreentone, updateScreentone: the terminal as the screentone/ line of the path saves it; each barcode it was saved
     * with (product_no) becomes one of its products as save_productBarcode makes them (those of productDeleteId dropped),
     * and keeps that product's number in product_no, which the edit screen sends back.
     */
    static JsonElement save(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject saved = ((JsonObject) server.engine.handle(request.at("screentone/" + request.path))).getAsJsonObject("data");
        JsonObject terminal = server.store.find("screentone", "screentoneNo", text(saved, "screentoneNo"));
        if (terminal == null) return saved;
        JsonArray barcodes = new JsonArray();
        for (JsonElement sent : array(terminal, "product_no")) {
            JsonObject barcode = new JsonObject();
            String[][] names = {{"id", "id"}, {"product_name", "productName"}, {"initial_price", "initialPrice"}, {"final_price", "finalPrice"}, {"taste", "taste"}};
            for (String[] name : names) if (sent.getAsJsonObject().has(name[0])) barcode.add(name[1], sent.getAsJsonObject().get(name[0]));
            barcodes.add(barcode);
        }
        StubServer.Request products = new StubServer.Request("app/BaseVisitCreate/save_productBarcode.htk");
        products.params.put("screentoneNo", text(terminal, "screentoneNo"));
        products.params.put("deleteProductNos", request.param("productDeleteId"));
        products.params.put("data", barcodes.toString());
        for (JsonElement product : Visits.saveProducts(server, products, uploads).getAsJsonArray()) {
            for (JsonElement sent : array(terminal, "product_no")) {
                if (text(sent.getAsJsonObject(), "id").equals(text(product.getAsJsonObject(), "barCodeId"))) sent.getAsJsonObject().add("product_no", product.getAsJsonObject().get("productNo"));
            }
        }
        return saved;
    }

    /** showSingleInfo.htk: a customer (customerId) with its terminals, or a terminal (screentoneNo), with its barcodes and contacts. */
    static JsonElement single(StubServer server, StubServer.Request request, List<String> uploads) {
        boolean terminal = !request.param("screentoneNo").isEmpty();
        JsonObject row = terminal ? server.store.find("screentone", "screentoneNo", request.param("screentoneNo"))
                : server.store.find("customer", "customerId", request.param("customerId"));
        if (row == null) return null;
        JsonObject msg = new JsonObject();
        msg.add("product_DBs", array(row, "product_no"));
        JsonArray linkmen = new JsonArray();
        for (JsonElement linkman : array(row, "linkman")) { // saved as linkmanMobile, read as linkman_mobile
            JsonObject copy = linkman.getAsJsonObject().deepCopy();
            if (copy.has("linkmanMobile")) copy.add("linkman_mobile", copy.get("linkmanMobile"));
            linkmen.add(copy);
        }
        msg.add("linkmansLists", linkmen);
        if (terminal) {
            msg.add("screentones", named(server.store, row));
        } else {
            msg.add("customer", named(server.store, row));
            msg.add("screentones", StubServer.array(of(server.store, row)));
        }
        return msg;
    }

    /** A copy of the row with the names that the detail and edit screens read: id, typeNo, typeName, parentId, parentName, skuNo, and a 直营
     *  terminal's deptName (the department picked, DirectlyActivity's getAsyncEmp.htk rows). */
    static JsonObject named(Store store, JsonObject saved) {
        JsonObject row = saved.deepCopy();
        boolean terminal = row.has("screentoneNo");
        String type = text(row, "type_no"), parent = text(row, terminal ? "customer_id" : "sku_no");
        JsonObject kind = type.isEmpty() ? null : store.find("screentoneType", terminal ? "type_no" : "typeNo", type);
        JsonObject owner = parent.isEmpty() ? null : store.find(terminal ? "customer" : "sku", terminal ? "customerId" : "skuNo", parent);
        row.addProperty("id", text(row, terminal ? "screentoneNo" : "customerId"));
        if (!type.isEmpty()) row.addProperty("typeNo", type);
        if (kind != null) row.addProperty("typeName", text(kind, terminal ? "name" : "typeName"));
        if (!parent.isEmpty()) row.addProperty("parentId", parent);
        if (owner != null) row.addProperty("parentName", text(owner, terminal ? "name" : "skuName"));
        if (row.has("sku_no")) row.addProperty("skuNo", text(row, "sku_no"));
        JsonObject dept = row.has("deptNo") ? store.find("department", "id", text(row, "deptNo")) : null;
        if (dept != null) row.addProperty("deptName", text(dept, "text"));
        return row;
    }

    /** The terminals of a customer. */
    static List<JsonObject> of(Store store, JsonObject customer) {
        List<JsonObject> terminals = new ArrayList<>();
        for (JsonObject terminal : store.rows("screentone")) {
            if (!text(customer, "customerId").isEmpty() && text(terminal, "customerId").equals(text(customer, "customerId"))) terminals.add(terminal);
        }
        return terminals;
    }

    /**
     * getImages: the visit photos (save_image.htk, one visitImage row each) of the user, terminal (or terminals named
     * like likeName) and type, in the days from startTime to endTime; one group per visit, latest first, a 1-based page of groups.
     */
    static JsonElement images(StubServer server, StubServer.Request request, List<String> uploads) {
        java.util.Map<String, JsonObject> groups = new java.util.LinkedHashMap<>();
        for (JsonObject photo : server.store.rows("visitImage")) {
            JsonObject terminal = server.store.find("screentone", "screentoneNo", text(photo, "screentoneNo"));
            String name = terminal == null ? "" : text(terminal, terminal.has("screentoneName") ? "screentoneName" : "name");
            String day = text(photo, "createTime").split(" ")[0];
            boolean match = name.contains(request.param("likeName"))
                    && (request.param("startTime").isEmpty() || day.compareTo(request.param("startTime")) >= 0)
                    && (request.param("endTime").isEmpty() || day.compareTo(request.param("endTime")) <= 0);
            for (String key : new String[] {"userId", "screentoneNo", "typeNo"}) {
                match &= request.param(key).isEmpty() || request.param(key).equals(text(photo, key));
            }
            if (!match) continue;
            JsonObject group = groups.get(text(photo, "visitNo"));
            if (group == null) {
                group = new JsonObject();
                group.addProperty("ScreentoneNo", text(photo, "screentoneNo"));
                group.addProperty("screentoneName", name);
                group.addProperty("createTime", day);
                group.add("images", new JsonArray());
                groups.put(text(photo, "visitNo"), group);
            }
            JsonObject image = photo.deepCopy();
            image.addProperty("ScreentontNo", text(photo, "screentoneNo"));
            image.addProperty("screentontName", name);
            JsonObject type = server.store.find("promotionType", "type_id", text(photo, "typeNo"));
            image.addProperty("typeName", type == null ? "" : text(type, "type_name"));
            group.getAsJsonArray("images").add(image);
        }
        List<JsonObject> latestFirst = new ArrayList<>(groups.values());
        java.util.Collections.reverse(latestFirst);
        return page(latestFirst, request);
    }

    /** Whether the row's mss_province...mss_town match the four area params given (an empty one matches all). */
    static boolean inArea(JsonObject row, StubServer.Request request, String... params) {
        String[] fields = {"mss_province", "mss_city", "mss_area", "mss_town"};
        for (int i = 0; i < fields.length; i++) {
            String wanted = request.param(params[i]);
            if (!wanted.isEmpty() && !wanted.equals(text(row, fields[i]))) return false;
        }
        return true;
    }

    static JsonArray array(JsonObject row, String field) {
        return row.has(field) && row.get(field).isJsonArray() ? row.getAsJsonArray(field) : new JsonArray();
    }
}
