// Part of the stand-in backend (not the app's real server): the revisions of work reports, kept from what the app stored.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

class Reports {
    /** The table of each report type the screens send (type). */
    private static final Map<String, String> TABLES = Map.of("day", "dayReport", "week", "weekReport",
            "saleday", "saleDayReport", "saleweek", "saleWeekReport");

    /** get…Report.ctl: the report (reportId) and, as entries of their own, the ids of its owner's reports before (hId) and
     *  after (qId) it, "null" when there is none, which the screens' swipes and page buttons open; code 2 to its owner
     *  (requestId), else 0. */
    static JsonElement report(StubServer server, StubServer.Request request, List<String> uploads) {
        String table = TABLES.get(request.path.replaceAll("report/get(.*)Report.ctl", "$1").toLowerCase());
        JsonObject report = server.store.find(table, "id", request.param("reportId"));
        if (report == null) return null;
        String before = "null", after = "null", id = Store.text(report.get("id"));
        for (JsonObject row : server.store.rows(table)) {
            String other = Store.text(row.get("id"));
            if (!Store.text(row.get("userId")).equals(Store.text(report.get("userId")))) continue;
            if (Orders.number(other).compareTo(Orders.number(id)) < 0 && (before.equals("null") || Orders.number(other).compareTo(Orders.number(before)) > 0)) before = other;
            if (Orders.number(other).compareTo(Orders.number(id)) > 0 && (after.equals("null") || Orders.number(other).compareTo(Orders.number(after)) < 0)) after = other;
        }
        JsonArray body = new JsonArray();
        body.add(report);
        JsonObject hId = new JsonObject(), qId = new JsonObject();
        hId.addProperty("hId", before);
        qId.addProperty("qId", after);
        body.add(hId);
        body.add(qId);
        JsonObject answer = new JsonObject();
        answer.add("body", body);
        answer.addProperty("code", request.param("requestId").equals(Store.text(report.get("userId"))) ? "2" : "0");
        return answer;
    }

    /** app/picreport/myReport.htk: the picture report as the pictures/ line of the path finds it, its imgUrls (the stored
     *  names) the addresses the .htk server serves them at (NetConstants.DETFILE2), which its grid and the preview load as they are. */
    static JsonElement pictures(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject report = ((JsonObject) server.engine.handle(request.at("pictures/" + request.path))).getAsJsonObject("data");
        String[] names = Orders.text(report, "imgUrls").split(",");
        for (int i = 0; i < names.length; i++) names[i] = Contacts.address(server, 1, "/htkfood/app/transaction/getFile.htk?fileId=", names[i]);
        if (report.has("imgUrls")) report.addProperty("imgUrls", String.join(",", names));
        return report;
    }

    /** modifyReport.ctl: the revised report (its whole JSON in json, with its id) replaces the stored one, whose state
     *  before is kept as a version (table reportVersion: reportId, type, report). */
    static JsonElement modify(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject revised = JsonParser.parseString(request.param("json")).getAsJsonObject();
        JsonObject row = server.store.find(TABLES.getOrDefault(request.param("type"), ""), "id", Store.text(revised.get("id")));
        if (row == null) return null;
        JsonObject version = new JsonObject();
        version.add("reportId", row.get("id"));
        version.addProperty("type", request.param("type"));
        version.add("report", row.deepCopy());
        server.store.put("reportVersion", version);
        for (String field : revised.keySet()) if (!field.equals("id")) row.add(field, revised.get(field));
        return row;
    }

    /** getModifiedReports.ctl: of the report (reportId, type) its kept versions, the first the original, then the report as it
     *  is; body the one at index (from 1), message their count, code 2 to the report's owner (requestId the userId), else 0. */
    static JsonElement versions(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject report = server.store.find(TABLES.getOrDefault(request.param("type"), ""), "id", request.param("reportId"));
        if (report == null) return null;
        JsonArray versions = new JsonArray();
        for (JsonObject version : server.store.rows("reportVersion")) {
            if (request.param("reportId").equals(Store.text(version.get("reportId")))
                    && request.param("type").equals(Store.text(version.get("type")))) versions.add(version.get("report"));
        }
        versions.add(report);
        int index = Math.min(Math.max(Orders.number(request.param("index")).intValue(), 1), versions.size());
        JsonObject answer = new JsonObject();
        answer.add("body", versions.get(index - 1));
        answer.addProperty("message", String.valueOf(versions.size()));
        answer.addProperty("code", request.param("requestId").equals(Store.text(report.get("userId"))) ? 2 : 0);
        return answer;
    }
}
