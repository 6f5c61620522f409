// Part of the stand-in backend (not the app's real server): the schedule list, computed from what the app stored.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

class Schedules {

    /** calendar/getCalendarList.ctl: the asker's schedules (userId his own userid, one of the participants or responsible people) of the day
     *  asked (time yyyy-MM-dd, startTime yyyy年MM月dd日 HH:mm), as now (not ended yet) and past (endTime passed). */
    static JsonElement list(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject lists = new JsonObject();
        lists.add("now", new JsonArray());
        lists.add("past", new JsonArray());
        String day = request.param("time").replaceAll("\\D", "");
        for (JsonObject row : server.store.rows("calendar")) {
            List<String> people = Arrays.asList((Store.text(row.get("userid")) + "," + Store.text(row.get("participants")) + "," + Store.text(row.get("responsiblePerson"))).split(","));
            String start = String.valueOf(Store.text(row.get("startTime"))).replaceAll("\\D", "");
            if (!people.contains(request.param("userId")) || !start.startsWith(day)) continue;
            lists.getAsJsonArray(Routes.past(Store.text(row.get("endTime"))) ? "past" : "now").add(row);
        }
        return lists;
    }

    /** calendar/getCalendarInfo.ctl: the schedule's detail, with the files saved with it, each by its stored name (id, fileUrl). */
    static JsonElement detail(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonElement body = ((JsonObject) server.engine.handle(request.at("schedule/" + request.path))).get("body");
        if (!body.isJsonObject() || !body.getAsJsonObject().getAsJsonObject("calendar").has("files")) return body;
        for (JsonElement file : body.getAsJsonObject().getAsJsonObject("calendar").getAsJsonArray("files")) {
            JsonObject copy = file.getAsJsonObject().deepCopy();
            copy.add("id", copy.get("fileId"));
            copy.add("fileUrl", copy.get("fileId"));
            body.getAsJsonObject().getAsJsonArray("file").add(copy);
        }
        return body;
    }

    /** calendar/updateCalendar.ctl: the edit, the schedule's files less those in delFileIds, with the uploads of the edit. */
    static JsonElement update(StubServer server, StubServer.Request request, List<String> uploads) {
        server.engine.handle(request.at("schedule/" + request.path));
        JsonObject row = server.store.find("calendar", "id", request.param("id"));
        JsonArray files = Routes.uploadedFiles(request, uploads);
        for (JsonElement file : row.has("files") ? row.getAsJsonArray("files") : new JsonArray()) {
            if (!Arrays.asList(request.param("delFileIds").split(",")).contains(Store.text(file.getAsJsonObject().get("fileId")))) files.add(file);
        }
        row.add("files", files);
        return row;
    }
}
