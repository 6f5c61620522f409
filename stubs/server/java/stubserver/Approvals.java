// Part of the stand-in backend (not the real server): approval requests and legacy transactions (P8),
// computed from what the app stored.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

public class Approvals {

    /** getFormSave.htk: the request as sent (its affairNo is the app's), its steps carrying that affairNo, state 0,
     *  its form's formName and typeName (the form types' typeList) and its requester's name (the user's realName). */
    static JsonElement save(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject row = new JsonObject();
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            String text = param.getValue().trim();
            if (text.startsWith("[") || text.startsWith("{")) row.add(param.getKey(), JsonParser.parseString(text));
            else row.addProperty(param.getKey(), param.getValue());
        }
        row.addProperty("files", String.join(",", uploads));
        row.addProperty("state", "0");
        for (JsonElement step : row.has("process") && row.get("process").isJsonArray() ? row.getAsJsonArray("process") : new JsonArray()) {
            step.getAsJsonObject().add("affairNo", row.get("affairNo"));
        }
        for (JsonObject type : server.store.rows("formType")) {
            for (JsonElement form : type.has("typeList") ? type.getAsJsonArray("typeList") : new JsonArray()) {
                if (request.param("formNo").equals(Store.text(form.getAsJsonObject().get("formNo")))) {
                    row.add("formName", form.getAsJsonObject().get("formName"));
                    row.add("typeName", type.get("typeName"));
                }
            }
        }
        JsonObject user = server.store.find("user", "userAisinNum", request.param("personalNo"));
        if (user != null && user.has("realName")) row.add("name", user.get("realName"));
        return server.store.put("affair", row);
    }

    /** getTransaction.htk: the transaction with its comments (comment); result counts for the asker (personalNo) each role
     *  (AUDCOUNT auditUserId, APPCOUNT approvalUserId, HANCOUNT handlingUserId, REVCOUNT reviewUserId) that names
     *  him while the transaction is not yet judged (no state). */
    static JsonElement transaction(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject found = server.store.find("transaction", "transactionId", request.param("transactionId"));
        if (found == null) return null;
        JsonObject row = found.deepCopy();
        JsonArray comments = new JsonArray();
        for (JsonObject comment : server.store.rows("transactionComment")) {
            if (request.param("transactionId").equals(Store.text(comment.get("transactionId")))) comments.add(comment);
        }
        row.add("comment", comments);
        JsonObject result = new JsonObject();
        String[][] roles = {{"AUDCOUNT", "auditUserId"}, {"APPCOUNT", "approvalUserId"}, {"HANCOUNT", "handlingUserId"}, {"REVCOUNT", "reviewUserId"}};
        for (String[] role : roles) {
            String ids = Store.text(row.get(role[1]));
            int count = 0;
            for (String id : ids == null || row.has("state") ? new String[0] : ids.split("\\s*,\\s*")) {
                if (id.equals(request.param("personalNo"))) count++;
            }
            result.addProperty(role[0], String.valueOf(count));
        }
        row.add("result", result);
        return row;
    }
}
