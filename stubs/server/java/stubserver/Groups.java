// Part of the stand-in backend (not the app's real server): the group answers that write two tables
// at once, the posts and group shares that are pushed to those who see them, the posts listed with how long
// ago they were made, a shop as the user follows it, the company's tree with a group's members, and the current
// activities of the user's groups and those he joined, which the route DSL can't say.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class Groups {

    private Groups() {
    }

    /** group/createCircle.ctl: the group (founder and creator the user, circleDesc as groupDesc, no head
     *  picture yet, the founder's profile fields, its id as its number groupNum) and the founder's own member row, role 2. */
    static JsonElement createCircle(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject group = new JsonObject();
        for (Map.Entry<String, String> param : request.params.entrySet()) group.addProperty(param.getKey(), param.getValue());
        group.addProperty("founderId", request.param("userid"));
        group.addProperty("createId", request.param("userid"));
        group.addProperty("groupDesc", request.param("circleDesc"));
        group.addProperty("groupHeadImgUrl", "");
        copyUser(server.store, group, request.param("userid"));
        server.store.put("group", group);
        group.add("groupNum", group.get("id"));
        server.store.put("groupMember", member(server.store, Store.text(group.get("id")), request.param("userid"), "2"));
        return group;
    }

    /** group/dissolveGroup.ctl: the founder's (userid) group groupId goes, and with it its member rows. */
    static JsonElement dissolve(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject group = server.store.find("group", "id", request.param("groupId"));
        if (group == null || !request.param("userid").equals(Store.text(group.get("founderId")))) return new JsonObject();
        server.store.remove("group", group);
        for (JsonObject member : server.store.rows("groupMember")) {
            if (request.param("groupId").equals(Store.text(member.get("groupId")))) server.store.remove("groupMember", member);
        }
        return new JsonObject();
    }

    /** chat/getDepartment.ctl for a group (groupId): the company's tree as message, and the group's members as users
     *  (a comma text), whom the picker leaves out of those it adds. */
    static JsonElement department(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject answer = new JsonObject();
        answer.add("message", StubServer.array(server.store.rows("department")));
        StringBuilder users = new StringBuilder();
        for (JsonObject member : server.store.rows("groupMember")) {
            if (request.param("groupId").equals(Store.text(member.get("groupId")))) users.append(Store.text(member.get("memberId"))).append(',');
        }
        answer.addProperty("users", users.toString());
        return answer;
    }

    /** getActivitiesListByParams.ctl status 0 (当前活动): the activities of userid's groups (publisherId) and those he
     *  joined (joinStatus 1) that have not ended, each with acStatus 0 before its first day, else 1 (进行中). */
    static JsonElement currentActivities(StubServer server, StubServer.Request request, List<String> uploads) {
        List<String> groups = new ArrayList<>(), joined = new ArrayList<>();
        for (JsonObject member : server.store.rows("groupMember")) {
            if (request.param("userid").equals(Store.text(member.get("memberId")))) groups.add(Store.text(member.get("groupId")));
        }
        for (JsonObject relation : server.store.rows("activityRelation")) {
            if (request.param("userid").equals(Store.text(relation.get("userid"))) && "1".equals(Store.text(relation.get("joinStatus")))) {
                joined.add(Store.text(relation.get("acId")));
            }
        }
        JsonArray current = new JsonArray();
        for (JsonObject activity : server.store.rows("activity")) {
            boolean mine = "0".equals(Store.text(activity.get("publisherType"))) && groups.contains(Store.text(activity.get("publisherId")));
            if (!mine && !joined.contains(Store.text(activity.get("acId"))) || Routes.past(Store.text(activity.get("acEndTime")))) continue;
            JsonObject row = activity.deepCopy();
            row.addProperty("acStatus", Routes.past(Store.text(activity.get("acBeginTime")) + " 00:00") ? "1" : "0");
            current.add(row);
        }
        return current;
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

    /** partner/publishNew.ctl and publishNews.ctl: the post (fmId its id, userId the author, its pictures as
     *  imageUrl, the author's profile), pushed as footprint to the ids of users, or else to every other user. */
    static JsonElement publishPost(StubServer server, StubServer.Request request, List<String> uploads) {
        String me = request.param("userid");
        JsonObject post = share(server.store, request, uploads);
        post.addProperty("userId", me);
        server.store.put("footprint", post);
        post.addProperty("fmId", Store.text(post.get("id")));
        List<String> to = Arrays.asList(request.param("users").split(","));
        for (JsonObject user : server.store.rows("user")) {
            String id = Store.text(user.get("userid"));
            if (id == null || id.equals(me) || !request.param("users").isEmpty() && !to.contains(id)) continue;
            JsonObject push = new JsonObject();
            push.addProperty("model", "footprint");
            push.addProperty("tousername", id);
            push.addProperty("fmId", Store.text(post.get("id")));
            push.addProperty("userid", me);
            server.chat.push(id, push);
        }
        return post;
    }

    /** group/publishCircle.ctl: a share (fmId its id, userId its author) in each group of the comma list groupId, pushed as
     *  groupShare (fromGroupId, groupName) to the group's other members. */
    static JsonElement publishShare(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject share = new JsonObject();
        for (String groupId : request.param("groupId").split(",")) {
            if (groupId.trim().isEmpty()) continue;
            share = share(server.store, request, uploads);
            share.addProperty("userId", request.param("userid"));
            share.addProperty("groupId", groupId.trim());
            server.store.put("groupCircle", share);
            share.addProperty("fmId", Store.text(share.get("id")));
            JsonObject group = server.store.find("group", "id", groupId.trim());
            for (JsonObject member : server.store.rows("groupMember")) {
                String id = Store.text(member.get("memberId"));
                if (!groupId.trim().equals(Store.text(member.get("groupId"))) || request.param("userid").equals(id)) continue;
                JsonObject push = new JsonObject();
                push.addProperty("model", "groupShare");
                push.addProperty("tousername", id);
                push.addProperty("fromGroupId", groupId.trim());
                push.addProperty("groupName", group == null ? "" : Store.text(group.get("name")));
                server.chat.push(id, push);
            }
        }
        return share;
    }

    /** shop/getShopById.ctl: the shop, its flag whether userid follows it (the user's shopFocus row, else the
     *  shop's own flag). */
    static JsonElement shop(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject shop = server.store.find("shop", "id", request.param("shopId"));
        if (shop == null) return null;
        shop = shop.deepCopy();
        for (JsonObject focus : server.store.rows("shopFocus")) {
            if (request.param("shopId").equals(Store.text(focus.get("shopId")))
                    && request.param("userid").equals(Store.text(focus.get("userid")))) shop.add("flag", focus.get("flag"));
        }
        return shop;
    }

    /** partner/getFmList.ctl and getUserFlickr.ctl: the posts as the posts/ line of the path lists them, each with
     *  timeFlag, how long ago its createTime is, as the app shows a post it has just sent ("1分钟前"): minutes
     *  (at least 1) within the hour, then hours within the day, then days. */
    static JsonElement posts(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonElement body = ((JsonObject) server.engine.handle(request.at("posts/" + request.path))).get("body");
        timeFlags(body);
        return body;
    }

    /** group/getGroupCircleInfo.ctl: the groups with their shares as the shares/ line of the path lists them, each share
     *  (manufacture_date) with timeFlag as posts() gives it. */
    static JsonElement shares(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonElement body = ((JsonObject) server.engine.handle(request.at("shares/" + request.path))).get("body");
        for (JsonElement group : body.isJsonArray() ? body.getAsJsonArray() : new JsonArray()) timeFlags(group.getAsJsonObject().get("manufacture_date"));
        return body;
    }

    private static void timeFlags(JsonElement body) {
        for (JsonElement post : body != null && body.isJsonArray() ? body.getAsJsonArray() : new com.google.gson.JsonArray()) {
            long minutes;
            try {
                minutes = (System.currentTimeMillis() - new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .parse(Store.text(post.getAsJsonObject().get("createTime"))).getTime()) / 60000;
            } catch (java.text.ParseException | NullPointerException e) {
                continue;
            }
            post.getAsJsonObject().addProperty("timeFlag", minutes < 60 ? Math.max(minutes, 1) + "分钟前"
                    : minutes < 1440 ? minutes / 60 + "小时前" : minutes / 1440 + "天前");
        }
    }

    /** partner/getCommentsWithMe.ctl (与我相关): the posts holding a comment by another user to userid (replyUserId),
     *  each as posts() lists it (latest first, those before time when more are asked for). */
    static JsonElement aboutMe(StubServer server, StubServer.Request request, List<String> uploads) {
        List<String> fmIds = new ArrayList<>();
        for (JsonObject comment : server.store.rows("fmComment")) {
            if (request.param("userid").equals(Store.text(comment.get("replyUserId")))
                    && !request.param("userid").equals(Store.text(comment.get("userid")))) fmIds.add(Store.text(comment.get("fmId")));
        }
        JsonArray posts = new JsonArray();
        for (JsonElement post : posts(server, request, uploads).getAsJsonArray()) {
            if (fmIds.contains(Store.text(post.getAsJsonObject().get("fmId")))) posts.add(post);
        }
        return posts;
    }

    /** partner/delComments.ctl: the comment commentsId goes, a post's (fmComment) or a group share's (groupComment),
     *  and with it the answers to it (pId), as the circle takes them off with it. */
    static JsonElement delComments(StubServer server, StubServer.Request request, List<String> uploads) {
        for (String table : new String[] {"fmComment", "groupComment"}) {
            JsonObject comment = server.store.find(table, "id", request.param("commentsId"));
            if (comment != null) delComment(server.store, table, comment);
        }
        return new com.google.gson.JsonPrimitive("");
    }

    private static void delComment(Store store, String table, JsonObject comment) {
        store.remove(table, comment);
        for (JsonObject answer : store.rows(table)) {
            if (Store.text(comment.get("id")).equals(Store.text(answer.get("pId")))) delComment(store, table, answer);
        }
    }

    /** A post's row: the request's fields, its pictures (parts picture0, picture1...) as imageUrl, its other files
     *  (parts named by the file, as a group share sends them) as fileUrls [{fileName, fileUrl}], and the author's profile. */
    private static JsonObject share(Store store, StubServer.Request request, List<String> uploads) {
        JsonObject row = new JsonObject();
        for (Map.Entry<String, String> param : request.params.entrySet()) row.addProperty(param.getKey(), param.getValue());
        List<String> pictures = new ArrayList<>();
        JsonArray files = new JsonArray();
        for (int i = 0; i < uploads.size(); i++) {
            if (request.uploads.get(i)[0].startsWith("picture")) {
                pictures.add(uploads.get(i));
                continue;
            }
            JsonObject file = new JsonObject();
            file.addProperty("fileName", request.uploads.get(i)[1]);
            file.addProperty("fileUrl", uploads.get(i));
            files.add(file);
        }
        row.addProperty("imageUrl", String.join(",", pictures));
        row.add("fileUrls", files);
        copyUser(store, row, request.param("userid"));
        return row;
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
