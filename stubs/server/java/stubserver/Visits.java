// Part of the stand-in backend (not the app's real server): the store-visit answers that the route DSL
// can't say, computed from the store: a saved route's terminals, the products a terminal carries (table
// screentoneProduct, one row per product: productNo = id, screentoneNo, barCodeId, productName = name,
// productGrouping, initialPrice, finalPrice, taste), and the legacy visit number that a visit's saves share.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Visits {
    /** get_route_details: one row per terminal of the route (its data holds the plans saved with it), id = screentoneNo. */
    static JsonElement routeTerminals(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject route = server.store.find("route", "id", request.param("routeId"));
        if (route == null) return null;
        JsonArray terminals = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonElement plan : array(route.get("data"))) {
            JsonObject item = plan.getAsJsonObject();
            String no = Store.text(item.get("screentoneNo"));
            if (no == null || no.isEmpty() || !seen.add(no)) continue;
            JsonObject terminal = server.store.find("screentone", "screentoneNo", no);
            JsonObject row = terminal == null ? item.deepCopy() : terminal.deepCopy();
            row.addProperty("id", no);
            if (!row.has("name")) row.add("name", row.has("screentoneName") ? row.get("screentoneName") : item.get("screentoneName"));
            terminals.add(row);
        }
        return terminals;
    }

    /** getType: the visit-record filter's choices, the company's types as typeName and typeNo: its customer types (screentoneType rows as
     *  the customer form's picker reads them, typeNo and typeName) and its terminal types (as the terminal form's reads them, type_no and name). */
    static JsonElement types(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject msg = new JsonObject();
        msg.add("customer", new JsonArray());
        msg.add("screentone", new JsonArray());
        for (JsonObject kind : server.store.rows("screentoneType")) {
            boolean terminal = kind.has("type_no");
            JsonObject choice = new JsonObject();
            choice.add("typeName", kind.get(terminal ? "name" : "typeName"));
            choice.add("typeNo", kind.get(terminal ? "type_no" : "typeNo"));
            msg.getAsJsonArray(terminal ? "screentone" : "customer").add(choice);
        }
        return msg;
    }

    /** get_barcodesNew: the company's (blocno) products (barcode) by productGrouping; one the terminal carries has its productNo and prices. */
    static JsonElement barcodes(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonArray groups = new JsonArray();
        for (JsonObject barcode : server.store.rows("barcode")) {
            if (!request.param("blocno").isEmpty() && !request.param("blocno").equals(Store.text(barcode.get("blocNo")))) continue;
            JsonObject item = barcode.deepCopy();
            if (!item.has("productName")) item.add("productName", item.get("name"));
            JsonObject carried = product(server, request.param("screentoneNo"), "barCodeId", Store.text(barcode.get("id")));
            if (carried != null) {
                for (String field : Arrays.asList("productNo", "initialPrice", "finalPrice")) item.add(field, carried.get(field));
            }
            String grouping = String.valueOf(Store.text(item.get("productGrouping")));
            JsonObject group = null;
            for (JsonElement each : groups) if (grouping.equals(Store.text(each.getAsJsonObject().get("grouping")))) group = each.getAsJsonObject();
            if (group == null) {
                group = new JsonObject();
                group.addProperty("grouping", grouping);
                group.add("barcodes", new JsonArray());
                groups.add(group);
            }
            group.getAsJsonArray("barcodes").add(item);
        }
        return groups;
    }

    /**
     * save_productBarcode: the terminal drops the products in deleteProductNos and carries each chosen barcode
     * (data) as one row, kept or made; the answer is those rows.
     */
    static JsonElement saveProducts(StubServer server, StubServer.Request request, List<String> uploads) {
        String terminal = request.param("screentoneNo");
        for (String no : request.param("deleteProductNos").split(",")) {
            JsonObject row = product(server, terminal, "productNo", no);
            if (row != null) server.store.remove("screentoneProduct", row);
        }
        JsonArray rows = new JsonArray();
        for (JsonElement element : array(JsonParser.parseString(request.param("data").isEmpty() ? "[]" : request.param("data")))) {
            JsonObject item = element.getAsJsonObject();
            JsonObject row = product(server, terminal, "barCodeId", Store.text(item.get("id")));
            if (row == null) {
                String no = server.store.nextId();
                row = new JsonObject();
                row.addProperty("id", no);
                row.addProperty("productNo", no);
                row.addProperty("screentoneNo", terminal);
                row.add("barCodeId", item.get("id"));
                server.store.put("screentoneProduct", row);
            }
            for (String field : Arrays.asList("productName", "productGrouping", "initialPrice", "finalPrice", "taste")) {
                if (item.has(field)) row.add(field, item.get(field));
            }
            row.add("name", row.get("productName"));
            rows.add(row);
        }
        return rows;
    }

    /** save_image: the photo taken on a visit (visitImage, its upload as originalUrl and thumbnailUrl); the visit counts its photos. */
    static JsonElement saveImage(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject photo = fields(request);
        photo.addProperty("originalUrl", String.join(",", uploads));
        photo.addProperty("thumbnailUrl", String.join(",", uploads));
        server.store.put("visitImage", photo);
        JsonObject visit = server.store.find("visit", "visitNo", request.param("visitNo"));
        int photos = 0;
        for (JsonObject row : server.store.rows("visitImage")) if (request.param("visitNo").equals(Store.text(row.get("visitNo")))) photos++;
        if (visit != null) visit.addProperty("photoCount", photos);
        return photo;
    }

    /** save_leave_details: the leave summary ends the visit (status 2), keeping its products and competitors, counted, and its order's cost. */
    static JsonElement leave(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject visit = server.store.find("visit", "visitNo", request.param("visitNo"));
        if (visit == null) return null;
        for (Map.Entry<String, JsonElement> field : fields(request).entrySet()) visit.add(field.getKey(), field.getValue());
        visit.addProperty("status", "2");
        visit.addProperty("visitStatus", "2");
        visit.add("leaveContent", visit.get("content"));
        visit.add("productDetails", visit.get("data"));
        visit.add("competition", visit.get("competitionDataJson"));
        visit.addProperty("productCount", array(visit.get("data")).size());
        visit.addProperty("competitorCount", array(visit.get("competitionDataJson")).size());
        JsonObject order = Orders.ofVisit(server.store, request.param("screentoneNo"), request.param("visitNo"));
        visit.addProperty("orderForm", order == null ? "0" : "1");
        visit.addProperty("orderCost", order == null ? "" : Store.text(order.get("totalPrice")));
        return visit;
    }

    /** The request's fields, JSON text parsed. */
    private static JsonObject fields(StubServer.Request request) {
        JsonObject row = new JsonObject();
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            String value = param.getValue().trim();
            if (value.startsWith("[") || value.startsWith("{")) row.add(param.getKey(), JsonParser.parseString(value));
            else row.addProperty(param.getKey(), param.getValue());
        }
        return row;
    }

    /** get_user_sign: the user's visit in progress (signed in, not yet left: status 1), the latest; {} when none. */
    static JsonElement inProgress(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject current = new JsonObject();
        for (JsonObject visit : server.store.rows("visit")) {
            if (request.param("userId").equals(Store.text(visit.get("visitUserId"))) && "1".equals(Store.text(visit.get("status")))) current = visit;
        }
        return current;
    }

    /** get_screentone_sign_frequency: the terminal's visits signed in (status 1 or 2) and the people who made them. */
    static JsonElement signFrequency(StubServer server, StubServer.Request request, List<String> uploads) {
        int visits = 0;
        Set<String> people = new HashSet<>();
        for (JsonObject visit : server.store.rows("visit")) {
            if (request.param("screentoneNo").equals(Store.text(visit.get("screentoneNo")))
                    && Arrays.asList("1", "2").contains(Store.text(visit.get("status")))) {
                visits++;
                people.add(Store.text(visit.get("visitUserId")));
            }
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("allCount", visits);
        counts.addProperty("CountUser", people.size());
        return counts;
    }

    /** visit_screentoneInfo: the visit with its terminal's fields (typeName, area), its photos, whether it has an order (orderFormStatus), its
     *  products (those kept when it was left, else those its terminal carries), and the terminal's visits and visitors counted. */
    static JsonElement visitInfo(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject found = server.store.find("visit", "visitNo", request.param("visitNo"));
        if (found == null) return null;
        JsonObject visit = found.deepCopy();
        JsonObject terminal = server.store.find("screentone", "screentoneNo", Store.text(found.get("screentoneNo")));
        if (terminal != null) {
            terminal = Terminals.named(server.store, terminal); // its type's name (typeName), and its size (area) as saved
            if (terminal.has("screentoneArea")) terminal.add("area", terminal.get("screentoneArea"));
            for (Map.Entry<String, JsonElement> field : terminal.entrySet()) if (!visit.has(field.getKey())) visit.add(field.getKey(), field.getValue());
        }
        JsonArray images = new JsonArray();
        for (JsonObject photo : server.store.rows("visitImage")) if (request.param("visitNo").equals(Store.text(photo.get("visitNo")))) images.add(photo);
        visit.add("images", images);
        JsonObject order = Orders.ofVisit(server.store, String.valueOf(Store.text(found.get("screentoneNo"))), request.param("visitNo"));
        visit.addProperty("orderFormStatus", order == null ? 0 : 1);
        if (!visit.has("productDetails")) { // a visit not yet left: the products its terminal carries, each with its order line's cost
            JsonArray products = new JsonArray();
            for (JsonObject product : server.store.rows("screentoneProduct")) if (String.valueOf(Store.text(found.get("screentoneNo"))).equals(Store.text(product.get("screentoneNo")))) products.add(product.deepCopy());
            for (JsonElement line : order == null ? new JsonArray() : order.getAsJsonArray("orderFormChilds")) {
                for (JsonElement product : products) if (Orders.text(line.getAsJsonObject(), "product_no").equals(Orders.text(product.getAsJsonObject(), "id"))) product.getAsJsonObject().add("costTotal", line.getAsJsonObject().get("cost_total"));
            }
            visit.add("productDetails", products);
        }
        for (Map.Entry<String, JsonElement> count : signFrequency(server, request, uploads).getAsJsonObject().entrySet()) visit.add(count.getKey(), count.getValue());
        return visit;
    }

    /**
     * saveProductInfo: each row of data (a product's count or photos on a visit) kept in productInfo, the one of its
     * infoId when it has one; the rows in deleteInfoId dropped. image_id: the row's stored photos less deleteImageId,
     * and the uploads named in its imageName.
     */
    static JsonElement saveInfo(StubServer server, StubServer.Request request, List<String> uploads) {
        for (String id : request.param("deleteInfoId").split(",")) {
            JsonObject row = server.store.find("productInfo", "id", id);
            if (row != null) server.store.remove("productInfo", row);
        }
        List<String> dropped = Arrays.asList(request.param("deleteImageId").split(","));
        JsonArray rows = new JsonArray();
        for (JsonElement element : array(JsonParser.parseString(request.param("data").isEmpty() ? "[]" : request.param("data")))) {
            JsonObject item = element.getAsJsonObject();
            JsonObject row = server.store.find("productInfo", "id", Store.text(item.get("infoId")));
            if (row == null) row = server.store.put("productInfo", new JsonObject());
            List<String> images = new ArrayList<>();
            for (String id : String.valueOf(Store.text(row.get("image_id"))).split(",")) {
                if (!id.isEmpty() && !id.equals("null") && !dropped.contains(id)) images.add(id);
            }
            for (String name : String.valueOf(Store.text(item.get("imageName"))).split(",")) {
                for (int i = 0; i < uploads.size(); i++) {
                    if (request.uploads.get(i)[1].startsWith(name + ".")) images.add(uploads.get(i));
                }
            }
            for (Map.Entry<String, JsonElement> field : item.entrySet()) {
                if (!field.getKey().equals("id") && !field.getKey().equals("infoId")) row.add(field.getKey(), field.getValue());
            }
            row.add("screentoneNo", item.get("id"));
            row.addProperty("image_id", String.join(",", images));
            rows.add(row);
        }
        return rows;
    }

    /**
     * getProductInfo, getSignProductInfo: the products the terminal carries (screentoneProduct), each with what the
     * visit saved for it under the requestType asked (productInfo: infoNum, infoId, image_id).
     */
    static JsonElement productInfo(StubServer server, StubServer.Request request, List<String> uploads) {
        String terminal = request.param("screentoneNo").isEmpty() ? request.param("customerId") : request.param("screentoneNo");
        JsonArray rows = new JsonArray();
        for (JsonObject product : server.store.rows("screentoneProduct")) {
            if (!terminal.equals(Store.text(product.get("screentoneNo")))) continue;
            JsonObject row = product.deepCopy();
            row.add("product_no", product.get("id"));
            row.add("product_name", product.get("name"));
            for (JsonObject info : server.store.rows("productInfo")) {
                if (request.param("visitNo").equals(Store.text(info.get("visitNo"))) && request.param("requestType").equals(
                        Store.text(info.get("requestType"))) && String.valueOf(Store.text(product.get("id"))).equals(Store.text(info.get("productId")))) {
                    row.add("infoNum", info.get("infoNum"));
                    row.add("infoId", info.get("id"));
                    row.add("image_id", info.get("image_id"));
                }
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * saveShop.htk (entering and leaving a legacy visit): the row is the request's fields with the visit's number, the
     * one the leave save carries (basevisit[0].visitNo), else that of the task it was started from, else a new one.
     */
    static JsonElement shop(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject row = fields(request);
        String visitNo = null;
        for (JsonElement stone : array(row.get("basevisit"))) {
            if (stone.isJsonObject()) visitNo = Store.text(stone.getAsJsonObject().get("visitNo"));
        }
        JsonObject task = server.store.find("plan", "taskId", request.param("taskId"));
        if ((visitNo == null || visitNo.isEmpty()) && task != null) visitNo = Store.text(task.get("visitNo"));
        row.addProperty("visitNo", visitNo == null || visitNo.isEmpty() ? server.store.nextId() : visitNo);
        return server.store.put("shopVisit", row);
    }

    /** The terminal's product row whose field has the value, or null. */
    private static JsonObject product(StubServer server, String terminal, String field, String value) {
        for (JsonObject row : server.store.rows("screentoneProduct")) {
            if (terminal.equals(Store.text(row.get("screentoneNo"))) && value != null && !value.isEmpty()
                    && value.equals(Store.text(row.get(field)))) return row;
        }
        return null;
    }

    private static JsonArray array(JsonElement value) {
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }
}
