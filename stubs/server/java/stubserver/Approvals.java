// Part of the stand-in backend (not the real server): approval requests and legacy transactions,
// computed from what the app stored.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

public class Approvals {

    /** getFormSave.htk: the request as sent (its affairNo is the app's), its steps carrying that affairNo and open
     *  (processState 0), state 0, its form's formName and typeName (the form types' typeList) and its requester's name
     *  (the user's realName or realname); each upload a field among fieids (by fieidsSort): its form's first field of the
     *  upload's type (5 for a picture, a filePic part, else 6) with storageFileId, storageFileName and storageFileType. */
    static JsonElement save(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject row = new JsonObject();
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            String text = param.getValue().trim();
            if (text.startsWith("[") || text.startsWith("{")) row.add(param.getKey(), JsonParser.parseString(text));
            else row.addProperty(param.getKey(), param.getValue());
        }
        row.addProperty("files", String.join(",", uploads));
        addUploads(server, request, uploads, row);
        row.addProperty("state", "0");
        for (JsonElement step : row.has("process") && row.get("process").isJsonArray() ? row.getAsJsonArray("process") : new JsonArray()) {
            step.getAsJsonObject().add("affairNo", row.get("affairNo"));
            step.getAsJsonObject().addProperty("processState", "0");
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
        if (user != null) row.addProperty("name", Orders.text(user, "realName", "realname"));
        return server.store.put("affair", row);
    }

    /** Each upload a field among the row's fieids (by fieidsSort): its form's (formNo's) first field of the upload's type
     *  (5 for a picture, a filePic part, else 6) with storageFileId, storageFileName and storageFileType. */
    private static void addUploads(StubServer server, StubServer.Request request, List<String> uploads, JsonObject row) {
        JsonObject formRow = server.store.find("form", "formNo", request.param("formNo"));
        JsonArray uploaded = Routes.uploadedFiles(request, uploads);
        for (int i = 0; i < uploads.size(); i++) {
            String type = request.uploads.get(i)[0].equals("filePic") ? "5" : "6";
            for (JsonElement field : formRow != null ? formRow.getAsJsonArray("fieids") : new JsonArray()) {
                if (!type.equals(Store.text(field.getAsJsonObject().get("fieidsType")))) continue;
                JsonObject file = field.getAsJsonObject().deepCopy();
                file.add("storageFileId", uploaded.get(i).getAsJsonObject().get("fileId"));
                file.add("storageFileName", uploaded.get(i).getAsJsonObject().get("fileName"));
                file.add("storageFileType", uploaded.get(i).getAsJsonObject().get("fileType"));
                row.getAsJsonArray("fieids").add(file);
                break;
            }
        }
        row.getAsJsonArray("fieids").asList().sort(java.util.Comparator.comparing(f -> Orders.number(Store.text(f.getAsJsonObject().get("fieidsSort")))));
    }

    /** transactionUpdate.htk: the request keeps each field and step it was saved with, a field (by fieidsSort) or step
     *  (by processSort) updated with what the edit sends for it (a step stays open); its files removed (storageFileIds, a
     *  comma list of storageFileId) leave its fieids and its uploads join them as save adds them; state 0 again. */
    static JsonElement update(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject row = server.store.find("affair", "affairNo", request.param("affairNo"));
        if (row == null) return new JsonObject();
        for (String[] part : new String[][] {{"fieids", "fieidsSort"}, {"process", "processSort"}}) {
            for (JsonElement sent : JsonParser.parseString(request.param(part[0])).getAsJsonArray()) {
                for (JsonElement kept : row.getAsJsonArray(part[0])) {
                    if (!String.valueOf(Store.text(kept.getAsJsonObject().get(part[1]))).equals(Store.text(sent.getAsJsonObject().get(part[1])))) continue;
                    for (Map.Entry<String, JsonElement> field : sent.getAsJsonObject().entrySet()) kept.getAsJsonObject().add(field.getKey(), field.getValue());
                }
            }
        }
        List<String> removed = java.util.Arrays.asList(request.param("storageFileIds").split(","));
        row.getAsJsonArray("fieids").asList().removeIf(f -> removed.contains(Store.text(f.getAsJsonObject().get("storageFileId"))));
        addUploads(server, request, uploads, row);
        row.addProperty("state", "0");
        return row;
    }

    /** getSelectForm.htk: the rows the requesters/ line of the path lists (我发起的, 待审批, 已审批), each with its request's
     *  requester (personalNo, also on a decision row), and result each requester's head address (as Contacts.head gives his userIcon). */
    static JsonElement requesters(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject answer = (JsonObject) server.engine.handle(request.at("requesters/" + request.path));
        JsonObject result = new JsonObject();
        for (JsonElement row : answer.getAsJsonArray("data")) {
            JsonObject affair = server.store.find("affair", "affairNo", Store.text(row.getAsJsonObject().get("affairNo")));
            JsonObject user = server.store.find("user", "userAisinNum", Store.text(affair.get("personalNo")));
            row.getAsJsonObject().add("personalNo", affair.get("personalNo"));
            if (user != null) result.addProperty(Store.text(affair.get("personalNo")), Contacts.head(server, Orders.text(user, "userIcon")));
        }
        answer.add("result", result);
        return answer;
    }

    /** transactionDetails.htk: the request as the requesters/ line of the path answers it, and under its requester's personalNo
     *  his head address (as requesters gives it). */
    static JsonElement detail(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject row = ((JsonObject) server.engine.handle(request.at("requesters/" + request.path))).getAsJsonObject("data");
        JsonObject user = server.store.find("user", "userAisinNum", Store.text(row.get("personalNo")));
        if (user != null) row.addProperty(Store.text(row.get("personalNo")), Contacts.head(server, Orders.text(user, "userIcon")));
        return row;
    }

    /** transaction/save.htk, update.htk: the transaction as sent (one of that transactionId updated, else a new one whose
     *  transactionId is its id); its files those of fileId (the edit sends the files it still has) and one per upload,
     *  {fileId: the stored name, fileName, fileType: .ext, fileMark: "1" for a picture (a filePic part), else "0"}. */
    static JsonElement saveTransaction(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject row = server.store.find("transaction", "transactionId", request.param("transactionId"));
        if (row == null) {
            row = server.store.put("transaction", new JsonObject());
            row.add("transactionId", row.get("id"));
            row.addProperty("transactionCreateTime", Store.now());
        }
        JsonArray files = new JsonArray();
        for (JsonElement file : row.has("files") ? row.getAsJsonArray("files") : new JsonArray()) {
            if (("," + request.param("fileId") + ",").contains("," + Store.text(file.getAsJsonObject().get("fileId")) + ",")) files.add(file);
        }
        files.addAll(uploadedFiles(request, uploads));
        for (Map.Entry<String, String> param : request.params.entrySet()) row.addProperty(param.getKey(), param.getValue());
        row.add("files", files);
        return row;
    }

    /** The uploads as Routes.uploadedFiles gives them, each with fileMark "1" for a picture (a filePic part), else "0". */
    private static JsonArray uploadedFiles(StubServer.Request request, List<String> uploads) {
        JsonArray uploaded = Routes.uploadedFiles(request, uploads);
        for (int i = 0; i < uploaded.size(); i++) {
            uploaded.get(i).getAsJsonObject().addProperty("fileMark", request.uploads.get(i)[0].equals("filePic") ? "1" : "0");
        }
        return uploaded;
    }

    /** transaction/commentSave.htk: the comment as sent, its content the comment, its writer's name (commentName, the user's
     *  realName or realname), fileId its uploads' stored names and files the uploads as a saved transaction keeps them. */
    static JsonElement comment(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject row = new JsonObject();
        for (Map.Entry<String, String> param : request.params.entrySet()) row.addProperty(param.getKey(), param.getValue());
        row.addProperty("commentContent", request.param("comment"));
        JsonObject user = server.store.find("user", "userAisinNum", request.param("personalNo"));
        if (user != null) row.addProperty("commentName", Orders.text(user, "realName", "realname"));
        row.addProperty("fileId", String.join(",", uploads));
        row.add("files", uploadedFiles(request, uploads));
        return server.store.put("transactionComment", row);
    }

    /** getTransaction.htk: the transaction with its comments (comment) and its maker's name (the user's realName or realname) and
     *  head (usersIcon, the address of his uploaded head, "" when he has none); per role (audits approvalUserId,
     *  approvals auditUserId, as the create screen sends its 审核人 and 审批人 and the edit screen reads them back;
     *  handling handlingUserId, review reviewUserId, report reportUserId) the people it names, each with his name (the user's
     *  realName or realname, else his number) and his judgement in that role (transactionJudge: 0 failed, 1 passed, else 2); result counts for the asker
     *  (personalNo) each role (AUDCOUNT, APPCOUNT, HANCOUNT, REVCOUNT) that names him and he has not judged yet. */
    static JsonElement transaction(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject found = server.store.find("transaction", "transactionId", request.param("transactionId"));
        if (found == null) return null;
        JsonObject row = found.deepCopy();
        JsonArray comments = new JsonArray();
        for (JsonObject comment : server.store.rows("transactionComment")) {
            if (request.param("transactionId").equals(Store.text(comment.get("transactionId")))) comments.add(comment);
        }
        row.add("comment", comments);
        JsonObject creator = server.store.find("user", "userAisinNum", Store.text(row.get("personalNo")));
        if (!row.has("name") && creator != null) row.addProperty("name", Orders.text(creator, "realName", "realname"));
        row.addProperty("usersIcon", Contacts.head(server, creator != null ? Orders.text(creator, "userIcon") : ""));
        JsonObject result = new JsonObject();
        String[][] roles = {{"AUDCOUNT", "audit", "audits", "approval"}, {"APPCOUNT", "approval", "approvals", "audit"}, {"HANCOUNT", "handling", "handling", "handling"},
                {"REVCOUNT", "review", "review", "review"}, {"REPCOUNT", "report", "report", "report"}};
        for (String[] role : roles) {
            String ids = Store.text(row.get(role[3] + "UserId"));
            int count = 0;
            JsonArray people = new JsonArray();
            for (String id : ids == null ? new String[0] : ids.split("\\s*,\\s*")) {
                if (id.isEmpty()) continue;
                String state = "2";
                for (JsonObject judged : server.store.rows("transactionJudge")) {
                    if (id.equals(Store.text(judged.get("personalNo"))) && role[0].equals(Store.text(judged.get("mark")))
                            && request.param("transactionId").equals(Store.text(judged.get("transactionId")))) state = Store.text(judged.get("state"));
                }
                if (id.equals(request.param("personalNo")) && state.equals("2")) count++;
                JsonObject user = server.store.find("user", "userAisinNum", id);
                JsonObject person = new JsonObject();
                person.add("transactionId", row.get("transactionId"));
                person.addProperty(role[1] + "UserId", id);
                person.addProperty(role[1] + "State", state);
                person.addProperty(role[1] + "Name", user != null ? Orders.text(user, "realName", "realname", "userAisinNum") : id);
                people.add(person);
            }
            if (!role[0].equals("REPCOUNT")) result.addProperty(role[0], String.valueOf(count));
            row.add(role[2], people);
        }
        row.add("result", result);
        return row;
    }
}
