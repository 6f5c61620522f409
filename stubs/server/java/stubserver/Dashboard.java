// Part of the stand-in backend (not the app's real server): the 管理 dashboard, computed per area, person, product
// and period from the stored areas, customers, terminals (screentone), users, userArea rows and orders.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Orders.number;
import static stubserver.Orders.text;

public class Dashboard {
    /** The area and every area under it. */
    static Set<String> under(Store store, String area) {
        Set<String> ids = new LinkedHashSet<>();
        ids.add(area);
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JsonObject row : store.rows("area")) grew |= ids.contains(text(row, "parentId")) && ids.add(text(row, "areaNo", "id"));
        }
        return ids;
    }

    static List<JsonObject> children(Store store, String area) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : store.rows("area")) if (area.equals(text(row, "parentId"))) rows.add(row);
        return rows;
    }

    /** Whether a customer's or terminal's province, city, district or town is one of the areas. */
    static boolean in(JsonObject row, Set<String> areas) {
        for (String field : new String[] {"mss_province", "mss_city", "mss_area", "mss_town"}) {
            if (areas.contains(text(row, field))) return true;
        }
        return false;
    }

    static int count(Store store, String table, Set<String> areas) {
        int count = 0;
        for (JsonObject row : store.rows(table)) if (in(row, areas)) count++;
        return count;
    }

    /** The saved orders of the terminals in the areas (all saved orders when areas is null). */
    static List<JsonObject> orders(Store store, Set<String> areas) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject order : store.rows("order")) {
            JsonObject place = store.find("screentone", "screentoneNo", text(order, "screentone_no"));
            if (order.has("orderFormChilds") && text(order, "create_time").length() >= 7
                    && (areas == null || place != null && in(place, areas))) orders.add(order);
        }
        return orders;
    }

    /** The people of the areas: those placed there (userArea) and those who ordered for its terminals. */
    static Set<String> people(Store store, Set<String> areas, List<JsonObject> orders) {
        Set<String> people = new LinkedHashSet<>();
        for (JsonObject row : store.rows("userArea")) if (areas.contains(text(row, "areaId"))) people.add(text(row, "userId"));
        for (JsonObject order : orders) people.add(text(order, "user_id"));
        return people;
    }

    static String name(Store store, String user) {
        JsonObject row = store.find("user", "username1", user);
        return row == null ? user : text(row, "realName", "realname", "username");
    }

    /** The period asked (time yyyy-M, yyyy-q or yyyy) in the form of Orders.period. */
    static String period(String time, int type) {
        String[] parts = time.split("-");
        int year = Integer.parseInt(parts[0]), number = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
        return type == 1 ? String.format("%d-%02d", year, number) : type == 2 ? year + "-" + number : String.valueOf(year);
    }

    /** The orders' amount in the period, of one person when user is not null. */
    static BigDecimal sum(List<JsonObject> orders, String user, String period, int type) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject order : orders) {
            if ((user == null || user.equals(text(order, "user_id"))) && Orders.period(text(order, "create_time"), type).equals(period)) {
                sum = sum.add(number(text(order, "order_form_cost")));
            }
        }
        return sum;
    }

    /** The change from before to now as a fraction, "" when there was nothing before. */
    static String change(BigDecimal now, BigDecimal before) {
        return before.signum() == 0 ? "" : now.subtract(before).divide(before, 4, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /** A 1-based page (start) of limit rows, as the route engine pages them. */
    static JsonArray page(List<JsonObject> rows, StubServer.Request request) {
        return StubServer.array(Routes.page(rows, request, true));
    }

    /** getBasicProInfo: the areas under parentId with their customers, terminals and people. */
    static JsonElement areas(StubServer server, StubServer.Request request, List<String> uploads) {
        Store store = server.store;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject area : children(store, request.param("parentId"))) {
            Set<String> ids = under(store, text(area, "areaNo", "id"));
            JsonObject row = new JsonObject();
            row.addProperty("areaNo", text(area, "areaNo", "id"));
            row.addProperty("areaName", text(area, "areaName", "name"));
            row.addProperty("areaLevel", text(area, "level", "areaLevel"));
            row.addProperty("customerCount", String.valueOf(count(store, "customer", ids)));
            row.addProperty("screentoneCount", String.valueOf(count(store, "screentone", ids)));
            int people = people(store, ids, orders(store, ids)).size();
            row.addProperty("salemanCount", String.valueOf(people));
            row.addProperty("peopleCount", String.valueOf(people));
            rows.add(row);
        }
        return page(rows, request);
    }

    /** getBasicUserInfo: each sub-area of parentId (or the area itself) with its people and what they sold there. */
    static JsonElement people(StubServer server, StubServer.Request request, List<String> uploads) {
        Store store = server.store;
        List<JsonObject> areas = children(store, request.param("parentId")), rows = new ArrayList<>();
        if (areas.isEmpty()) areas.add(store.find("area", "id", request.param("parentId")));
        for (JsonObject area : areas) {
            if (area == null) continue;
            Set<String> ids = under(store, text(area, "areaNo", "id"));
            List<JsonObject> orders = orders(store, ids);
            Set<String> people = people(store, ids, orders);
            for (String user : people.isEmpty() ? java.util.Collections.singleton((String) null) : people) {
                JsonObject row = new JsonObject();
                row.addProperty("areaNo", text(area, "areaNo", "id"));
                row.addProperty("areaName", text(area, "areaName", "name"));
                row.addProperty("userId", user == null ? "" : user);
                row.addProperty("userName", user == null ? "" : name(store, user));
                row.addProperty("peopleCount", String.valueOf(people.size()));
                row.addProperty("customerCount", String.valueOf(count(store, "customer", ids)));
                row.addProperty("screentoneCount", String.valueOf(count(store, "screentone", ids)));
                BigDecimal sold = BigDecimal.ZERO;
                for (JsonObject order : orders) if (text(order, "user_id").equals(user)) sold = sold.add(number(text(order, "order_form_cost")));
                row.addProperty("actualSaleCount", sold.toPlainString());
                rows.add(row);
            }
        }
        return page(rows, request);
    }

    /** getUserOrderInfo: per area under parentId, its people's sales of the period, the period before and a year before. */
    static JsonElement orders(StubServer server, StubServer.Request request, List<String> uploads) {
        Store store = server.store;
        int type = number(request.param("type")).intValue(), start = number(request.param("start")).intValue();
        int limit = number(request.param("limit")).intValue(), rowId = 0, given = 0;
        String period = period(request.param("time"), type);
        String last = Orders.before(period, type, false), lastYear = Orders.before(period, type, true);
        JsonArray groups = new JsonArray();
        for (JsonObject area : children(store, request.param("parentId"))) {
            Set<String> ids = under(store, text(area, "areaNo", "id"));
            List<JsonObject> orders = orders(store, ids);
            Set<String> people = people(store, ids, orders);
            JsonArray list = new JsonArray();
            for (String user : people) {
                if (++rowId <= start || limit > 0 && given >= limit) continue;
                BigDecimal now = sum(orders, user, period, type), before = sum(orders, user, last, type);
                BigDecimal yearBefore = sum(orders, user, lastYear, type);
                JsonObject row = new JsonObject();
                row.addProperty("rowId", rowId);
                row.addProperty("userId", user);
                row.addProperty("userName", name(store, user));
                row.addProperty("areaNo", text(area, "areaNo", "id"));
                row.addProperty("areaName", text(area, "areaName", "name"));
                row.addProperty("peopleCount", people.size());
                row.addProperty("nowSaleCount", now.toPlainString());
                row.addProperty("lastSaleCount", before.toPlainString());
                row.addProperty("lastYearSaleCount", yearBefore.toPlainString());
                row.addProperty("periodicRate", change(now, before));
                row.addProperty("linkRate", change(now, yearBefore));
                list.add(row);
                given++;
            }
            if (list.size() == 0 && start > 0) continue;
            JsonObject group = new JsonObject();
            group.addProperty("areaNo", text(area, "areaNo", "id"));
            group.addProperty("areaName", text(area, "areaName", "name"));
            group.add("list", list);
            groups.add(group);
        }
        return groups;
    }

    /** getOrderHistogramInfo: the area's sales, one bar a period from the year's first (five years for years) to the one asked. */
    static JsonElement chart(StubServer server, StubServer.Request request, List<String> uploads) {
        int type = number(request.param("type")).intValue();
        String[] asked = period(request.param("time"), type).split("-");
        int year = Integer.parseInt(asked[0]), upTo = asked.length > 1 ? Integer.parseInt(asked[1]) : year;
        List<JsonObject> orders = orders(server.store, under(server.store, request.param("parentId")));
        JsonArray bars = new JsonArray();
        for (int n = type == 3 ? year - 4 : 1; n <= upTo; n++) {
            JsonObject bar = new JsonObject();
            bar.addProperty("thisYear", String.valueOf(type == 3 ? n : year));
            if (type != 3) bar.addProperty(type == 1 ? "thisMonth" : "thisQuarter", String.valueOf(n));
            String period = type == 3 ? String.valueOf(n) : type == 1 ? String.format("%d-%02d", year, n) : year + "-" + n;
            bar.addProperty("saleroom", sum(orders, null, period, type).toPlainString());
            bars.add(bar);
        }
        return bars;
    }

    /** getSalePanking: the period's sales in the user's area by product (selectType 0), customer (1) or area (2), largest first;
     *  plans come from ERP rows of table salesPlan (selectType, type, selectYear, typeNum, name, planSales, planVolume). */
    static JsonElement ranking(StubServer server, StubServer.Request request, List<String> uploads) {
        Store store = server.store;
        int type = number(request.param("type")).intValue();
        String kind = request.param("selectType");
        String period = period(type == 3 ? request.param("selectYear") : request.param("selectYear") + "-" + request.param("typeNum"), type);
        String last = Orders.before(period, type, false), lastYear = Orders.before(period, type, true);
        JsonObject placed = store.find("userArea", "userId", request.param("userId"));
        String home = placed == null ? null : text(placed, "areaId");
        Map<String, BigDecimal[]> figures = new LinkedHashMap<>(); // sales, volume, last volume, last year's volume
        for (JsonObject order : orders(store, home == null ? null : under(store, home))) {
            String at = Orders.period(text(order, "create_time"), type);
            int column = at.equals(period) ? 0 : at.equals(last) ? 2 : at.equals(lastYear) ? 3 : -1;
            if (column < 0) continue;
            JsonObject place = store.find("screentone", "screentoneNo", text(order, "screentone_no"));
            for (JsonElement item : order.getAsJsonArray("orderFormChilds")) {
                JsonObject line = item.getAsJsonObject();
                String key = kind.equals("0") ? text(line, "product_name") : kind.equals("1") ? customer(store, place, order) : area(store, place, home);
                BigDecimal[] sums = figures.computeIfAbsent(key, k -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO});
                if (column == 0) sums[0] = sums[0].add(number(text(line, "cost_total")));
                sums[column == 0 ? 1 : column] = sums[column == 0 ? 1 : column].add(number(text(line, "quantity")));
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, BigDecimal[]> entry : figures.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("name", entry.getKey());
            row.addProperty("actualSales", entry.getValue()[0].intValue());
            row.addProperty("saleVolume", entry.getValue()[1].toPlainString());
            row.addProperty("monVolume", entry.getValue()[2].toPlainString());
            row.addProperty("anVolume", entry.getValue()[3].toPlainString());
            for (JsonObject plan : store.rows("salesPlan")) {
                if (entry.getKey().equals(text(plan, "name")) && kind.equals(text(plan, "selectType")) && request.param("type").equals(text(plan, "type"))
                        && request.param("selectYear").equals(text(plan, "selectYear")) && request.param("typeNum").equals(text(plan, "typeNum"))) {
                    row.addProperty("planSales", number(text(plan, "planSales")).intValue());
                    row.addProperty("planVolume", text(plan, "planVolume"));
                }
            }
            rows.add(row);
        }
        rows.sort((a, b) -> b.get("actualSales").getAsInt() - a.get("actualSales").getAsInt());
        return page(rows, request);
    }

    /** The customer a terminal belongs to, or else the terminal. */
    static String customer(Store store, JsonObject place, JsonObject order) {
        JsonObject owner = place == null ? null : store.find("customer", "customerId", text(place, "customer_id", "customerId"));
        return owner != null ? text(owner, "customer_name", "customerName") : text(order, "screentone_name");
    }

    /** The area under the user's area (or the province) that a terminal lies in. */
    static String area(Store store, JsonObject place, String home) {
        for (JsonObject area : home == null ? store.rows("area") : children(store, home)) {
            if (place != null && (home != null || text(area, "parentId").matches("0?")) && in(place, under(store, text(area, "areaNo", "id")))) {
                return text(area, "areaName", "name");
            }
        }
        return "";
    }
}
