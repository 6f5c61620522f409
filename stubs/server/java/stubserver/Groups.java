// Part of the stand-in backend (not the app's real server): the group answers that write two tables
// at once, which the route DSL can't say.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

final class Groups {

    private Groups() {
    }

    /** group/createCircle.ctl: the group (founder and creator the user, circleDesc as groupDesc, no head
     *  picture yet, the founder's profile fields) and the founder's own member row, role 2. */
    static JsonElement createCircle(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject group = new JsonObject();
        for (Map.Entry<String, String> param : request.params.entrySet()) group.addProperty(param.getKey(), param.getValue());
        group.addProperty("founderId", request.param("userid"));
        group.addProperty("createId", request.param("userid"));
        group.addProperty("groupDesc", request.param("circleDesc"));
        group.addProperty("groupHeadImgUrl", "");
        copyUser(server.store, group, request.param("userid"));
        server.store.put("group", group);
        server.store.put("groupMember", member(server.store, Store.text(group.get("id")), request.param("userid"), "2"));
        return group;
    }

    /** group/agreeApply.ctl: the join request of userid to groupId gets the flag; an agreed one makes the
     *  applicant a member (role 0) unless they are one already. */
    static JsonElement agreeApply(StubServer server, StubServer.Request request, List<String> uploads) {
        String groupId = request.param("groupId"), userid = request.param("userid");
        JsonObject apply = new JsonObject();
        for (JsonObject row : server.store.rows("groupApply")) {
            if (groupId.equals(Store.text(row.get("groupId"))) && userid.equals(Store.text(row.get("userid")))) {
                row.addProperty("flag", request.param("flag"));
                apply = row;
            }
        }
        boolean member = false;
        for (JsonObject row : server.store.rows("groupMember")) {
            member |= groupId.equals(Store.text(row.get("groupId"))) && userid.equals(Store.text(row.get("memberId")));
        }
        if (apply.has("groupId") && "true".equals(request.param("flag")) && !member) {
            server.store.put("groupMember", member(server.store, groupId, userid, "0"));
        }
        return apply;
    }

    /** A member row as the member lists read it: the user's profile, userName, userIcon and the group
     *  nickname (at first the user's nickname). */
    private static JsonObject member(Store store, String groupId, String userid, String role) {
        JsonObject row = new JsonObject();
        row.addProperty("groupId", groupId);
        row.addProperty("memberId", userid);
        row.addProperty("userId", userid);
        row.addProperty("role", role);
        copyUser(store, row, userid);
        String name = row.has("userNickName") ? Store.text(row.get("userNickName")) : "";
        row.addProperty("userName", name);
        row.addProperty("groupNickName", name);
        if (!row.has("userIcon")) row.addProperty("userIcon", "");
        return row;
    }

    /** The user's fields that the row lacks (never the password). */
    private static void copyUser(Store store, JsonObject row, String userid) {
        JsonObject user = store.find("user", "userid", userid);
        if (user == null) return;
        for (Map.Entry<String, JsonElement> field : user.entrySet()) {
            if (!row.has(field.getKey()) && !field.getKey().matches("password|id|createTime")) row.add(field.getKey(), field.getValue());
        }
    }
}
