// Part of the stand-in backend (not the app's real server): a terminal's orders and returns, computed from the
// rows the app stored. An order keeps the fields the app sent and gains those the review screens read.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Orders {
    static String text(JsonObject row, String... fields) {
        for (String field : fields) {
            String value = Store.text(row.get(field));
            if (value != null && !value.isEmpty()) return value;
        }
        return "";
    }

    static BigDecimal number(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    /** The terminal's orders, oldest first. */
    static List<JsonObject> ofTerminal(Store store, String terminal) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject order : store.rows("order")) if (terminal.equals(text(order, "screentone_no"))) orders.add(order);
        return orders;
    }

    /** The order of this visit, or null (a visit's order is saved again when it is changed). */
    static JsonObject ofVisit(Store store, String terminal, String visit) {
        for (JsonObject order : ofTerminal(store, terminal)) if (!visit.isEmpty() && visit.equals(text(order, "visitNo"))) return order;
        return null;
    }

    /** The balance that the terminal's last order before this one left (0 with none). */
    static String lastBalance(Store store, String terminal, JsonObject self) {
        String balance = "0";
        for (JsonObject order : ofTerminal(store, terminal)) {
            if (order == self) break;
            balance = number(text(order, "balanceAmount")).toPlainString();
        }
        return balance;
    }

    /** selectProductdb: the terminal's products (with this visit's order lines) and o = this visit's order and the last balance. */
    static JsonElement products(StubServer server, StubServer.Request request, List<String> uploads) {
        Store store = server.store;
        String terminal = request.param("screentoneNo");
        JsonObject order = ofVisit(store, terminal, request.param("visitNo"));
        JsonArray products = new JsonArray();
        for (JsonObject product : store.rows("screentoneProduct")) {
            if (!terminal.equals(text(product, "screentoneNo"))) continue;
            JsonObject row = product.deepCopy();
            for (JsonElement line : order == null ? new JsonArray() : order.getAsJsonArray("orderFormChilds")) {
                JsonObject child = line.getAsJsonObject();
                if (text(child, "product_no").equals(text(product, "id"))) {
                    row.addProperty("quantity", text(child, "quantity"));
                    row.addProperty("returnCount", text(child, "return_count"));
                    row.addProperty("orderFormId", text(child, "order_form_id"));
                    row.addProperty("orderFormChildId", text(child, "id"));
                }
            }
            products.add(row);
        }
        JsonObject last = new JsonObject();
        last.addProperty("balanceAmount", lastBalance(store, terminal, order));
        if (order != null) {
            for (String field : new String[] {"orderFormId", "paymentAmount", "remark"}) last.addProperty(field, text(order, field));
        }
        JsonObject payload = new JsonObject();
        payload.add("products", products);
        payload.add("last", last);
        return payload;
    }

    /** get_salesReturnInfo: the terminal's products as return lines. */
    static JsonElement returnLines(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonArray lines = new JsonArray();
        String terminal = request.param("screentoneNo");
        for (JsonObject product : server.store.rows("screentoneProduct")) {
            if (!terminal.equals(text(product, "screentoneNo"))) continue;
            JsonObject line = new JsonObject();
            line.addProperty("screentoneNo", terminal);
            line.addProperty("productNo", text(product, "productNo", "id"));
            line.addProperty("productName", text(product, "productName", "name"));
            line.addProperty("price", text(product, "price", "initialPrice"));
            line.addProperty("productGrouping", text(product, "productGrouping"));
            line.addProperty("barCodeId", text(product, "barCodeId", "barcode"));
            lines.add(line);
        }
        return lines;
    }

    /** create_order_form: the visit's order (or a new one) as sent, with snake_case lines, counts, totals and names. */
    static JsonElement create(StubServer server, StubServer.Request request, List<String> uploads) {
        Store store = server.store;
        String terminal = request.param("screentoneNo"), user = request.param("userId");
        JsonObject order = ofVisit(store, terminal, request.param("visitNo"));
        if (order == null) order = store.put("order", new JsonObject());
        String id = text(order, "id");
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            try {
                order.add(param.getKey(), param.getValue().trim().startsWith("[") ? JsonParser.parseString(param.getValue())
                        : new com.google.gson.JsonPrimitive(param.getValue()));
            } catch (RuntimeException e) {
                order.addProperty(param.getKey(), param.getValue());
            }
        }
        JsonArray lines = new JsonArray();
        BigDecimal cost = BigDecimal.ZERO, returned = BigDecimal.ZERO;
        int quantities = 0, returns = 0, products = 0;
        JsonElement data = order.get("data");
        for (JsonElement item : data != null && data.isJsonArray() ? data.getAsJsonArray() : new JsonArray()) {
            JsonObject sent = item.getAsJsonObject(), line = sent.deepCopy(); // the line as sent, and as the review reads it
            int quantity = number(text(sent, "quantity")).intValue(), returnCount = number(text(sent, "returnCount")).intValue();
            BigDecimal price = number(text(sent, "price"));
            BigDecimal lineCost = text(sent, "costTotal").isEmpty() ? price.multiply(BigDecimal.valueOf(quantity)) : number(text(sent, "costTotal"));
            BigDecimal lineReturn = text(sent, "returnCostTotal").isEmpty() ? price.multiply(BigDecimal.valueOf(returnCount)) : number(text(sent, "returnCostTotal"));
            line.addProperty("id", id + "-" + (lines.size() + 1));
            line.addProperty("order_form_id", id);
            line.addProperty("product_no", text(sent, "productNo"));
            line.addProperty("product_name", text(sent, "productName"));
            line.addProperty("price", price.toPlainString());
            line.addProperty("quantity", quantity);
            line.addProperty("cost_total", lineCost.toPlainString());
            line.addProperty("trademark_name", text(sent, "trademarkName"));
            line.addProperty("taste", text(sent, "taste"));
            line.addProperty("packing_type", text(sent, "packingType"));
            line.addProperty("return_count", returnCount);
            line.addProperty("return_cost_total", lineReturn.toPlainString());
            lines.add(line);
            cost = cost.add(lineCost);
            returned = returned.add(lineReturn);
            quantities += quantity;
            returns += returnCount;
            if (quantity > 0) products++;
        }
        JsonObject place = store.find("screentone", "screentoneNo", terminal);
        JsonObject person = store.find("user", "username1", user);
        String now = Store.now();
        order.addProperty("orderFormId", id);
        order.addProperty("order_form_id", id);
        order.addProperty("orderNum", id);
        order.addProperty("order_number", id);
        order.addProperty("screentone_no", terminal);
        order.addProperty("screentone_name", place == null ? "" : text(place, "screentoneName", "name"));
        order.addProperty("user_id", user);
        order.addProperty("name", person == null ? "" : text(person, "realName", "realname", "username"));
        if (!order.has("create_time")) order.addProperty("create_time", now);
        order.addProperty("createTime", text(order, "create_time"));
        order.addProperty("update_time", now);
        order.addProperty("timestamp", System.currentTimeMillis());
        order.add("orderFormChilds", lines);
        order.addProperty("totalPrice", cost.toPlainString());
        order.addProperty("returnTotal", returned.toPlainString());
        order.addProperty("packingType", lines.size() == 0 ? "" : text(lines.get(0).getAsJsonObject(), "packing_type"));
        order.addProperty("order_form_cost", cost.toPlainString());
        order.addProperty("quantityTotal", quantities);
        order.addProperty("returnCountTotal", returns);
        order.addProperty("countProductNo", String.valueOf(products));
        order.addProperty("lastBalanceAmount", lastBalance(store, terminal, order));
        order.addProperty("orderState", "0");
        return order;
    }

    /** The period of a time (yyyy-MM-dd...) for type 1 (month, yyyy-MM), 2 (quarter, yyyy-q) or 3 (year, yyyy). */
    static String period(String time, int type) {
        int year = Integer.parseInt(time.substring(0, 4)), month = Integer.parseInt(time.substring(5, 7));
        return type == 1 ? String.format("%d-%02d", year, month) : type == 2 ? year + "-" + (month + 2) / 3 : String.valueOf(year);
    }

    /** The period before a period of the type, or with lastYear the same period a year before. */
    static String before(String period, int type, boolean lastYear) {
        String[] parts = period.split("-");
        int year = Integer.parseInt(parts[0]), number = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        if (lastYear || type == 3) return type == 3 ? String.valueOf(year - 1) : type == 1 ? String.format("%d-%02d", year - 1, number) : (year - 1) + "-" + number;
        int per = type == 1 ? 12 : 4;
        int index = year * per + number - 2;
        return type == 1 ? String.format("%d-%02d", index / per, index % per + 1) : index / per + "-" + (index % per + 1);
    }
}
