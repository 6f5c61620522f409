// Part of the stand-in backend (not the real server): company documents, computed from what the app stored.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Documents {

    /** BaseFileSecondary/getAll.htk: the second-level titles under projectNo (their parentNo), each with its files
     *  (infoVo), each file with count, the read records (fileBrowse) the app stored for its fileNo. */
    static JsonElement secondary(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonArray titles = new JsonArray();
        for (JsonObject title : server.store.rows("fileSecondary")) {
            if (!request.param("projectNo").equals(Store.text(title.get("parentNo")))) continue;
            JsonObject copy = title.deepCopy();
            JsonArray files = new JsonArray();
            for (JsonObject file : server.store.rows("file")) {
                if (!String.valueOf(Store.text(title.get("projectNo"))).equals(Store.text(file.get("projectNo")))) continue;
                files.add(counted(server, file));
            }
            copy.add("infoVo", files);
            titles.add(copy);
        }
        return titles;
    }

    /** BaseFile/getAll.htk: the files of projectNo, each with its read count, pages counted from 1 in start (AdminDetailActivity). */
    static JsonElement files(StubServer server, StubServer.Request request, List<String> uploads) {
        List<JsonObject> files = new ArrayList<>();
        for (JsonObject file : server.store.rows("file")) {
            if (request.param("projectNo").equals(Store.text(file.get("projectNo")))) files.add(counted(server, file));
        }
        return Dashboard.page(files, request);
    }

    /** A copy of the file with count, the read records (fileBrowse) the app stored for its fileNo. */
    private static JsonObject counted(StubServer server, JsonObject file) {
        JsonObject info = file.deepCopy();
        int count = 0;
        for (JsonObject read : server.store.rows("fileBrowse")) {
            if (String.valueOf(Store.text(file.get("fileNo"))).equals(Store.text(read.get("fileNo")))) count++;
        }
        info.addProperty("count", count);
        return info;
    }
}
