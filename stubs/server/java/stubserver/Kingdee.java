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
            if (mine(asker, todo) && server.store.find("kingdeeDone", "workID", Store.text(todo.get("WorkID"))) == null) data.add(todo);
        }
        return result(data, data.size());
    }

    /** doneList.htk: the asker's done items (each decision on one of his to-dos, with its fields), 1-based page start of limit,
     *  as {Data, TotalCount}. */
    static JsonElement done(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject asker = server.store.find("kingdeeUser", "sessionValue", request.param("sessionValue"));
        List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonObject decision : server.store.rows("kingdeeDone")) {
            JsonObject todo = server.store.find("kingdeeTodo", "WorkID", Store.text(decision.get("workID")));
            if (!mine(asker, todo)) continue;
            JsonObject row = decision.deepCopy();
            for (String field : todo.keySet()) row.add(field, todo.get(field));
            rows.add(row);
        }
        return result(Dashboard.page(rows, request), rows.size());
    }

    /** Whether the to-do is the asker's: of the email of his Kingdee user. */
    private static boolean mine(JsonObject asker, JsonObject todo) {
        return asker != null && todo != null && String.valueOf(Store.text(asker.get("email"))).equals(Store.text(todo.get("email")));
    }

    private static JsonObject result(JsonArray data, int total) {
        JsonObject result = new JsonObject();
        result.add("Data", data);
        result.addProperty("TotalCount", total);
        return result;
    }
}
