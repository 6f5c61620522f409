// Part of the stand-in backend (not the app's real server): Kingdee Cloud to-dos (ERP data, table kingdeeTodo,
// keyed by WorkID, each for the Kingdee user of its email) and the decisions the app makes on them (dealDocument.htk:
// table kingdeeDone, keyed by workID).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

class Kingdee {

    /** todoList.htk: the asker's to-dos (those of the email of the Kingdee user of his sessionValue) without a decision
     *  yet, as {Data, TotalCount}. */
    static JsonElement todos(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject asker = server.store.find("kingdeeUser", "sessionValue", request.param("sessionValue"));
        JsonArray data = new JsonArray();
        for (JsonObject todo : server.store.rows("kingdeeTodo")) {
            if (asker == null || !String.valueOf(Store.text(asker.get("email"))).equals(Store.text(todo.get("email")))) continue;
            if (server.store.find("kingdeeDone", "workID", Store.text(todo.get("WorkID"))) == null) data.add(todo);
        }
        return result(data, data.size());
    }

    /** doneList.htk: the asker's done items (each decision on one of his to-dos, with its fields), 1-based page start of limit,
     *  as {Data, TotalCount}. */
    static JsonElement done(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject asker = server.store.find("kingdeeUser", "sessionValue", request.param("sessionValue"));
        List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonObject row : server.store.rows("kingdeeDone")) {
            JsonObject todo = server.store.find("kingdeeTodo", "WorkID", Store.text(row.get("workID")));
            if (asker != null && todo != null && String.valueOf(Store.text(asker.get("email"))).equals(Store.text(todo.get("email")))) rows.add(row);
        }
        int limit = Math.max(Orders.number(request.param("limit")).intValue(), 1);
        int from = (Math.max(Orders.number(request.param("start")).intValue(), 1) - 1) * limit;
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(from + limit, rows.size()); i++) {
            JsonObject row = rows.get(i).deepCopy();
            JsonObject todo = server.store.find("kingdeeTodo", "WorkID", Store.text(row.get("workID")));
            if (todo != null) {
                for (String field : todo.keySet()) row.add(field, todo.get(field));
            }
            data.add(row);
        }
        return result(data, rows.size());
    }

    private static JsonObject result(JsonArray data, int total) {
        JsonObject result = new JsonObject();
        result.add("Data", data);
        result.addProperty("TotalCount", total);
        return result;
    }
}
