// Part of the stand-in backend (not the app's real server): order figures computed from the orders the
// app stores (create_order_form.htk: table order, its lines as the app sends them in data), per terminal
// (its area and customer) and product, for the period asked, against the period before and a year before.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OrderSummary {
    private static final String[] FIGURES = {"orderCostTotal", "costOfLast", "costOfLastYear"};

    /** get_order_summary.htk: per terminal of the area (mssProvince...mssTown, likeName, screentoneName) its figures for time (typeNo 1 yyyy-M, 2 yyyy-quarter, 3 yyyy), with its products. */
    static JsonElement summary(StubServer server, StubServer.Request request, List<String> uploads) {
        String[] time = request.param("time").split("-");
        boolean given = time[0].matches("\\d{4}");
        Calendar now = Calendar.getInstance();
        int type = given ? Math.max(Orders.number(request.param("typeNo")).intValue(), 1) : 1;
        int year = given ? Integer.parseInt(time[0]) : now.get(Calendar.YEAR);
        int num = type == 3 ? year : given && time.length > 1 ? Orders.number(time[1]).intValue() : now.get(Calendar.MONTH) + 1;
        Map<String, JsonObject> shops = new LinkedHashMap<>();
        for (JsonObject order : server.store.rows("order")) {
            JsonObject terminal = terminal(server.store, order);
            int when = when(order, type, num, year);
            if (terminal == null || when < 0 || !Terminals.inArea(terminal, request, "mssProvince", "mssCity", "mssArea", "mssTown")
                    || !Orders.text(terminal, "screentoneName").contains(request.param("likeName"))
                    || !request.param("screentoneName").isEmpty() && !request.param("screentoneName").equals(Orders.text(terminal, "screentoneName"))) continue;
            JsonObject shop = shops.get(Orders.text(terminal, "screentoneNo"));
            if (shop == null) {
                shop = new JsonObject();
                shop.addProperty("screentoneNo", Orders.text(terminal, "screentoneNo"));
                shop.addProperty("sceentoneName", Orders.text(terminal, "screentoneName"));
                shop.addProperty("areaName", Orders.text(terminal, "areaName"));
                JsonObject customer = server.store.find("customer", "customerId", Orders.text(terminal, "customerId"));
                shop.addProperty("customerName", customer == null ? "" : Orders.text(customer, "name"));
                shops.put(Orders.text(terminal, "screentoneNo"), shop);
            }
            add(shop, when, order);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject shop : shops.values()) {
            if (!shop.has("orderCount")) continue; // orders of the other periods only
            JsonArray products = new JsonArray();
            for (Map.Entry<String, JsonElement> product : shop.remove("products").getAsJsonObject().entrySet()) {
                JsonObject row = rates(product.getValue().getAsJsonObject());
                row.addProperty("productName", product.getKey());
                row.addProperty("percent", String.format("%.2f", 100 * value(row, FIGURES[0]) / value(shop, FIGURES[0])));
                products.add(row);
            }
            shop.add("products", products);
            rows.add(rates(shop));
        }
        return Dashboard.page(rows, request);
    }

    /** get_customer_orderForm.htk: the customers whose terminals of the area (provinceId...townId) ordered in the period, with their terminals per type. */
    static JsonElement customers(StubServer server, StubServer.Request request, List<String> uploads) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject customer : server.store.rows("customer")) {
            boolean ordered = false;
            Map<String, Integer> types = new LinkedHashMap<>();
            for (JsonObject terminal : Terminals.of(server.store, customer)) {
                if (!Terminals.inArea(terminal, request, "provinceId", "cityId", "areaId", "townId")) continue;
                JsonObject kind = server.store.find("screentoneType", "type_no", Orders.text(terminal, "type_no"));
                types.merge(kind == null ? "其他" : Orders.text(kind, "name"), 1, Integer::sum);
                for (JsonObject order : server.store.rows("order")) {
                    ordered |= terminal == terminal(server.store, order) && period(request, order) == 0;
                }
            }
            if (!ordered) continue;
            JsonObject row = new JsonObject();
            row.addProperty("customerId", Orders.text(customer, "customerId"));
            row.addProperty("customerName", Orders.text(customer, "name"));
            JsonArray typeRows = new JsonArray();
            for (Map.Entry<String, Integer> type : types.entrySet()) {
                JsonObject typeRow = new JsonObject();
                typeRow.addProperty("typeName", type.getKey());
                typeRow.addProperty("number", String.valueOf(type.getValue()));
                typeRows.add(typeRow);
            }
            row.add("screentoneTypes", typeRows);
            rows.add(row);
        }
        return Dashboard.page(rows, request);
    }

    /** get_orderFormProduct_details.htk: a customer's products in the period (actualSales), the one before (monSales), a year before (anSales), with the plan of reference table salesPlan. */
    static JsonElement products(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject customer = server.store.find("customer", "customerId", request.param("customerId"));
        if (customer == null) return null;
        JsonObject totals = new JsonObject();
        totals.add("products", new JsonObject());
        for (JsonObject terminal : Terminals.of(server.store, customer)) {
            for (JsonObject order : server.store.rows("order")) {
                if (terminal == terminal(server.store, order) && period(request, order) >= 0) add(totals, period(request, order), order);
            }
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, JsonElement> product : totals.getAsJsonObject("products").entrySet()) {
            JsonObject figures = product.getValue().getAsJsonObject(), row = new JsonObject();
            row.addProperty("productName", product.getKey());
            String[] names = {"actualSales", "monSales", "anSales"};
            for (int i = 0; i < names.length; i++) row.addProperty(names[i], figures.has(FIGURES[i]) ? Orders.text(figures, FIGURES[i]) : "");
            String plan = "";
            for (JsonObject planned : server.store.rows("salesPlan")) {
                if (Orders.text(planned, "customerId").equals(request.param("customerId")) && product.getKey().equals(Orders.text(planned, "productName"))
                        && Orders.text(planned, "type").equals(request.param("type")) && Orders.text(planned, "typeNum").equals(request.param("typeNum"))
                        && Orders.text(planned, "selectYear").equals(request.param("selectYear"))) plan = Orders.text(planned, "planSales");
            }
            row.addProperty("planSales", plan);
            rows.add(row);
        }
        return rows;
    }

    /** What the terminal's orders came to in the period (type month|quarter|year, typeNum, selectYear), or in all, to two decimals. */
    static String sales(Store store, JsonObject terminal, StubServer.Request request, boolean inPeriod) {
        JsonObject totals = new JsonObject();
        for (JsonObject order : store.rows("order")) {
            if (terminal == terminal(store, order) && (!inPeriod || period(request, order) == 0)) add(totals, 0, order);
        }
        return String.format("%.2f", value(totals, FIGURES[0]));
    }

    /** The order's period against type month|quarter|year, typeNum and selectYear (see when). */
    private static int period(StubServer.Request request, JsonObject order) {
        int type = java.util.Arrays.asList("month", "quarter", "year").indexOf(request.param("type")) + 1;
        return when(order, Math.max(type, 1), Orders.number(request.param("typeNum")).intValue(), Orders.number(request.param("selectYear")).intValue());
    }

    /** 0 when the order falls in the period (type 1 month, 2 quarter, 3 year; num its number), 1 in the one before, 2 a year before, else -1. */
    private static int when(JsonObject order, int type, int num, int year) {
        String time = Orders.text(order, "createTime");
        if (time.length() < 7) return -1;
        String at = Orders.period(time, type), asked = Dashboard.period(year + "-" + num, type);
        return at.equals(asked) ? 0 : at.equals(Orders.before(asked, type, false)) ? 1 : at.equals(Orders.before(asked, type, true)) ? 2 : -1;
    }

    private static JsonObject terminal(Store store, JsonObject order) {
        String no = Orders.text(order, "screentoneNo");
        return store.find("screentone", "screentoneNo", no.isEmpty() ? Orders.text(order, "screentone_no") : no);
    }

    /** Adds the order's lines to the totals of its period (when), and per product; the current period also counts orders and quantities. */
    private static void add(JsonObject totals, int when, JsonObject order) {
        JsonArray lines = Terminals.array(order, "data").size() > 0 ? Terminals.array(order, "data") : Terminals.array(order, "orderFormChilds");
        if (!totals.has("products")) totals.add("products", new JsonObject());
        if (when == 0) totals.addProperty("orderCount", Orders.number(Orders.text(totals, "orderCount")).intValue() + 1);
        for (JsonElement element : lines) {
            JsonObject line = element.getAsJsonObject();
            double quantity = value(line, "quantity"), cost = value(line, "costTotal") > 0 ? value(line, "costTotal") : quantity * value(line, "price");
            JsonObject product = totals.getAsJsonObject("products").getAsJsonObject(Orders.text(line, "productName"));
            if (product == null) totals.getAsJsonObject("products").add(Orders.text(line, "productName"), product = new JsonObject());
            for (JsonObject sum : new JsonObject[] {totals, product}) {
                sum.addProperty(FIGURES[when], String.valueOf(value(sum, FIGURES[when]) + cost));
                if (when == 0) sum.addProperty("quantityTotal", String.valueOf((int) (value(sum, "quantityTotal") + quantity)));
            }
        }
        if (when == 0) totals.addProperty("countProductNo", String.valueOf(totals.getAsJsonObject("products").entrySet().stream()
                .filter(product -> product.getValue().getAsJsonObject().has("quantityTotal")).count())); // those of this period
    }

    /** linkRate and periodicRate: the change in percent against the period before and a year before, where those had orders; amounts to two decimals. */
    private static JsonObject rates(JsonObject row) {
        if (value(row, FIGURES[1]) > 0) row.addProperty("linkRate", String.format("%.2f", 100 * (value(row, FIGURES[0]) / value(row, FIGURES[1]) - 1)));
        if (value(row, FIGURES[2]) > 0) row.addProperty("periodicRate", String.format("%.2f", 100 * (value(row, FIGURES[0]) / value(row, FIGURES[2]) - 1)));
        for (String figure : FIGURES) if (row.has(figure)) row.addProperty(figure, String.format("%.2f", value(row, figure)));
        return row;
    }

    private static double value(JsonObject row, String field) {
        try {
            return Double.parseDouble(Orders.text(row, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
