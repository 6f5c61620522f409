// Stand-in backend (not the app's real server): the chat fetch with its unread counts, and the pushes that
// requests cause (a friend request, colleagues added, a group join request, a plan for partners, helpers or copies, a meeting,
// a schedule, a comment on a message), each stored as the route before it did and then pushed to the addressee through
// the chat socket (kept until it is online).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Orders.text;

class ChatPushes {

    /** chat/pushChatLeaveMsg.ctl: {body: the user's undelivered messages or "", result: per sender or group of
     *  them [{fromGroupId, fromUserId, count}], count being the user's messages there since the user's last own}. */
    static JsonElement leave(StubServer server, StubServer.Request request, List<String> uploads) {
        String me = request.param("userid");
        List<JsonObject> rows = new ArrayList<>();
        Map<String, Integer> unread = new LinkedHashMap<>();
        for (JsonObject row : server.store.rows("chat")) {
            String group = text(row, "fromGroupId");
            if (me.equals(text(row, "username"))) unread.put(group.isEmpty() ? text(row, "receiver") : group, 0);
            if (!me.equals(text(row, "receiver"))) continue;
            unread.merge(group.isEmpty() ? text(row, "username") : group, 1, Integer::sum);
            if ("1".equals(text(row, "delivered"))) continue;
            row.addProperty("handed", "1");
            rows.add(row);
        }
        JsonArray result = new JsonArray();
        Map<String, Boolean> counted = new LinkedHashMap<>();
        for (JsonObject row : rows) {
            String group = text(row, "fromGroupId"), key = group.isEmpty() ? text(row, "username") : group;
            if (counted.put(key, true) != null) continue;
            JsonObject count = new JsonObject();
            count.addProperty("fromGroupId", group);
            count.addProperty("fromUserId", text(row, "username"));
            count.addProperty("count", String.valueOf(unread.get(key)));
            result.add(count);
        }
        JsonObject payload = new JsonObject();
        payload.add("body", rows.isEmpty() ? new JsonPrimitive("") : StubServer.array(rows));
        payload.add("result", result);
        return payload;
    }

    /** chat/batchSwitchReadFlag.ctl: the copies of the messages msgids names that a fetch handed out are delivered
     *  (a group message or batch send has one msgid for all its copies; the others wait for their receivers' fetch). */
    static JsonElement read(StubServer server, StubServer.Request request, List<String> uploads) {
        List<String> ids = Arrays.asList(request.param("msgids").split(","));
        for (JsonObject row : server.store.rows("chat")) {
            if (ids.contains(text(row, "msgid")) && "1".equals(text(row, "handed"))) row.addProperty("delivered", "1");
        }
        return new JsonPrimitive("");
    }

    /** friend/addFriendApply.ctl: the request (userid asks friendname, his id or his number) is kept and pushed to him. */
    static JsonElement friendApply(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject apply = user(server, request.param("userid"));
        for (Map.Entry<String, String> param : request.params.entrySet()) apply.addProperty(param.getKey(), param.getValue());
        JsonObject asked = server.store.find("user", "userMobilephone", text(apply, "friendname")); // a card or phone book names his number
        if (asked != null && server.store.find("user", "userid", text(apply, "friendname")) == null) apply.addProperty("friendname", text(asked, "userid"));
        server.store.put("friendApply", apply);
        pushApply(server, apply, "");
        return apply;
    }

    /** friend/addBlocFriends.ctl: one request per colleague of the JSON array json, from the user of myjson. */
    static JsonElement blocFriends(StubServer server, StubServer.Request request, List<String> uploads) {
        String me = request.param("id");
        JsonArray applies = new JsonArray();
        for (JsonElement colleague : JsonParser.parseString(request.param("json")).getAsJsonArray()) {
            JsonObject apply = user(server, me);
            apply.addProperty("userid", me);
            apply.addProperty("friendname", text(colleague.getAsJsonObject(), "id"));
            apply.addProperty("content", text(apply, "userNickName") + "请求添加你为好友");
            server.store.put("friendApply", apply);
            pushApply(server, apply, "1");
            applies.add(apply);
        }
        return applies;
    }

    /** The request as 新的朋友 stores it (FriendModel) and as the secretary's item of type 0 (MinisecDBModel). */
    private static void pushApply(StubServer server, JsonObject apply, String colleague) {
        JsonObject push = new JsonObject();
        push.addProperty("model", "addFriend");
        push.addProperty("tousername", text(apply, "friendname"));
        push.addProperty("userid", text(apply, "userid"));
        push.addProperty("fromUserId", text(apply, "friendname"));
        push.addProperty("userNickName", text(apply, "userNickName"));
        push.addProperty("userIcon", text(apply, "userIcon"));
        push.addProperty("userSex", text(apply, "userSex"));
        push.addProperty("content", text(apply, "content"));
        push.addProperty("minaId", text(apply, "id"));
        push.addProperty("userArea", colleague);
        push.addProperty("TYPE", "0");
        push.addProperty("TITLE", "新的朋友");
        push.addProperty("CONTENT", text(apply, "content"));
        push.addProperty("TIME", String.valueOf(System.currentTimeMillis()));
        server.chat.push(text(apply, "friendname"), push);
    }

    /** friend/addFriend.ctl (id) and friend/applyToAddBlocFriends.ctl (msgid): the request is accepted (status 1,
     *  the accepter's chosen group and ownerId) and each of the two becomes the other's friend, in the group each chose
     *  (none chosen, as a colleague's request: the owner's 我的好友, type 0). */
    static JsonElement accept(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject apply = server.store.find("friendApply", "id", request.param("id").isEmpty()
                ? request.param("msgid") : request.param("id"));
        if (apply == null) return null;
        String asked = text(apply, "categoryid");
        for (Map.Entry<String, String> param : request.params.entrySet()) apply.addProperty(param.getKey(), param.getValue());
        apply.addProperty("status", "1");
        apply.addProperty("ownerId", text(apply, "friendname"));
        friend(server, text(apply, "friendname"), text(apply, "userid"), request.param("categoryid"));
        friend(server, text(apply, "userid"), text(apply, "friendname"), asked);
        return apply;
    }

    private static void friend(StubServer server, String owner, String userid, String category) {
        JsonObject friend = user(server, userid);
        friend.addProperty("ownerId", owner);
        friend.addProperty("userid", userid);
        for (JsonObject group : server.store.rows("friendGroup")) {
            if (category.isEmpty() && owner.equals(text(group, "userid")) && "0".equals(text(group, "type"))) {
                category = text(group, "categroyid");
            }
        }
        friend.addProperty("categoryid", category);
        friend.addProperty("friendType", "0");
        server.store.put("friend", friend);
    }

    /** group/applyToJoin.ctl: the request is kept (groupId, userId and the applicant's fields) and pushed to the
     *  group's founder as joincircle (group name;group id;applicant), a group notice (type 4) and the secretary's item. */
    static JsonElement joinGroup(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject apply = user(server, request.param("userid"));
        for (Map.Entry<String, String> param : request.params.entrySet()) apply.addProperty(param.getKey(), param.getValue());
        apply.addProperty("groupId", request.param("groupid"));
        apply.addProperty("userId", request.param("userid"));
        server.store.put("groupApply", apply);
        JsonObject group = server.store.find("group", "id", request.param("groupid"));
        if (group == null) return apply;
        String content = text(apply, "userNickName") + "申请加入群" + text(group, "name");
        JsonObject push = new JsonObject();
        push.addProperty("model", "joincircle");
        push.addProperty("tousername", text(group, "founderId"));
        push.addProperty("fromGroupId", text(group, "id"));
        push.addProperty("message", text(group, "name") + ";" + text(group, "id") + ";" + text(apply, "userNickName"));
        push.addProperty("msgId", text(apply, "id"));
        push.addProperty("type", "4");
        push.addProperty("agree", "0");
        push.addProperty("groupId", text(group, "id"));
        push.addProperty("friendId", text(apply, "userid"));
        push.addProperty("content", content);
        push.addProperty("time", String.valueOf(System.currentTimeMillis()));
        push.addProperty("TYPE", "1");
        push.addProperty("TITLE", "群通知");
        push.addProperty("CONTENT", content);
        push.addProperty("TIME", String.valueOf(System.currentTimeMillis()));
        server.chat.push(text(group, "founderId"), push);
        return apply;
    }

    /** app/planTask/save.htk with partnerNo, ccNo or assistUserId (新建计划's helpers, in its detailJson): the plan is saved as
     *  plans/app/planTask/save.htk saves it; each partner and helper (comma lists of personalNo) gets the secretary's item
     *  of type 2 (协助计划), each one it is copied to (ccNo) that of type 4 (抄送计划). */
    static JsonElement plan(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonElement plan = ((JsonObject) server.engine.handle(request.at("plans/" + request.path))).get("result");
        minisec(server, request.param("partnerNo") + "," + request.param("assistUserId"), "2", "协助计划", request.param("taskContent"));
        minisec(server, request.param("ccNo"), "4", "抄送计划", request.param("taskContent"));
        return plan;
    }

    /** app/notice/save.htk with patingUserId: the meeting is saved as notices/app/notice/save.htk saves it, and each
     *  attendee (a comma list of personalNo) gets the secretary's item of type 5 (通知公告). */
    static JsonElement notice(StubServer server, StubServer.Request request, List<String> uploads) {
        server.engine.handle(request.at("notices/" + request.path));
        minisec(server, request.param("patingUserId"), "5", "通知公告", request.param("noticeTitle"));
        return new JsonPrimitive("");
    }

    /** calendar/saveCalendarInfo.ctl with participants: the schedule is saved as schedules/calendar/saveCalendarInfo.ctl
     *  saves it, and each participant (a comma list of userid) but its maker gets the secretary's item of type 9 (日程消息)
     *  with the schedule as the app keeps it (schedule_id, title its maker, content, start and end in milliseconds, status 1). */
    static JsonElement schedule(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonElement id = ((JsonObject) server.engine.handle(request.at("schedules/" + request.path))).get("body");
        for (String userid : request.param("participants").split(",")) {
            if (userid.equals(request.param("userid"))) continue;
            JsonObject push = item(userid, "9", "日程消息", request.param("calendarContent"));
            push.add("schedule_id", id);
            push.addProperty("title", text(user(server, request.param("userid")), "userNickName"));
            push.addProperty("content", request.param("calendarContent"));
            push.addProperty("startTime", millis(request.param("startTime")));
            push.addProperty("endTime", millis(request.param("endTime")));
            push.addProperty("time", text(push, "TIME"));
            push.addProperty("status", 1);
            server.chat.push(userid, push);
        }
        return id;
    }

    /** The secretary's item of that type, title and content to each user of the comma list of personalNo. */
    private static void minisec(StubServer server, String personalNos, String type, String title, String content) {
        for (String personalNo : personalNos.split(",")) {
            JsonObject user = personalNo.isEmpty() ? null : server.store.find("user", "userAisinNum", personalNo);
            if (user != null) server.chat.push(text(user, "userid"), item(text(user, "userid"), type, title, content));
        }
    }

    /** The secretary's item (model minisec) for that user. */
    private static JsonObject item(String userid, String type, String title, String content) {
        JsonObject push = new JsonObject();
        push.addProperty("model", "minisec");
        push.addProperty("tousername", userid);
        push.addProperty("TYPE", type);
        push.addProperty("TITLE", title);
        push.addProperty("CONTENT", content);
        push.addProperty("TIME", String.valueOf(System.currentTimeMillis()));
        return push;
    }

    /** A time as the app sends it (2030年05月06日 09:00) in milliseconds, as text. */
    private static String millis(String time) {
        try {
            return String.valueOf(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").parse(time).getTime());
        } catch (ParseException e) {
            return "";
        }
    }

    /** The secretary's lists: the rows of the path's inbox/ line, less those the asker deleted (table pushDeleted), 10 a
     *  page from the row start (the screen steps start by 10). */
    static JsonElement inbox(StubServer server, StubServer.Request request, List<String> uploads) {
        List<JsonObject> rows = new ArrayList<>();
        StubServer.Request all = request.at("inbox/" + request.path);
        all.params.remove("start");
        for (JsonElement row : ((JsonObject) server.engine.handle(all)).getAsJsonArray("data")) {
            boolean deleted = false;
            for (JsonObject gone : server.store.rows("pushDeleted")) {
                deleted |= text(gone, "personalNo").equals(request.param("personalNo")) && text(gone, "pushId").equals(text(row.getAsJsonObject(), "PUSHID"));
            }
            if (!deleted) rows.add(row.getAsJsonObject());
        }
        return StubServer.array(Routes.page(rows, request, false, 10));
    }

    /** chat/updateMessage.ctl: the message's copies take the request's fields; a comment (not a like) joins the
     *  comments of the author's row in chatComment (unread again) and is pushed to the author. */
    static JsonElement comment(StubServer server, StubServer.Request request, List<String> uploads) {
        String msgid = request.param("msgId"), text = request.param("comment");
        JsonObject message = null;
        for (JsonObject row : server.store.rows("chat")) {
            if (!msgid.equals(text(row, "msgid"))) continue;
            for (Map.Entry<String, String> param : request.params.entrySet()) row.addProperty(param.getKey(), param.getValue());
            message = row;
        }
        if (message == null || text.isEmpty()) return new JsonArray();
        String author = text(message, "username");
        JsonObject row = server.store.find("chatComment", "msgid", msgid);
        if (row == null) {
            row = new JsonObject();
            for (String key : new String[] {"msgid", "username", "tousername", "fromGroupId", "message", "messageType",
                    "date", "userIcon", "userNickName", "chatType"}) row.addProperty(key, text(message, key));
            row.addProperty("msgId", msgid);
            row.addProperty("toUserId", author);
            row.add("comments", new JsonArray());
            server.store.put("chatComment", row);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("name", text(user(server, request.param("userId")), "userNickName"));
        entry.addProperty("comment", text);
        entry.addProperty("readFlag", "0");
        entry.addProperty("createDate", Store.now());
        row.getAsJsonArray("comments").add(entry);
        row.addProperty("readFlag", "0");
        JsonObject push = new JsonObject();
        push.addProperty("model", "comment");
        push.addProperty("tousername", author);
        push.addProperty("msgid", msgid);
        push.addProperty("userNickName", text(entry, "name"));
        push.addProperty("message", text);
        server.chat.push(author, push);
        return new JsonArray();
    }

    /** chat/switchCmtRead.ctl: msgId is a list as 'a','b', of the messages whose new comments were seen. */
    static JsonElement commentsRead(StubServer server, StubServer.Request request, List<String> uploads) {
        List<String> ids = Arrays.asList(request.param("msgId").replace("'", "").split(","));
        for (JsonObject row : server.store.rows("chatComment")) {
            if (ids.contains(text(row, "msgid"))) row.addProperty("readFlag", "1");
        }
        return new JsonArray();
    }

    /** chat/getSelectedMsgCmts.ctl: the comment rows of the messages msgIds names, a list as 'a','b'. */
    static JsonElement selectedComments(StubServer server, StubServer.Request request, List<String> uploads) {
        List<String> ids = Arrays.asList(request.param("msgIds").replace("'", "").split(","));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : server.store.rows("chatComment")) if (ids.contains(text(row, "msgid"))) rows.add(row);
        return StubServer.array(rows);
    }

    /** The user's fields (no id, time or password), as a request row copies them. */
    private static JsonObject user(StubServer server, String userid) {
        JsonObject user = server.store.find("user", "userid", userid);
        JsonObject copy = user == null ? new JsonObject() : user.deepCopy();
        for (String key : new String[] {"id", "createTime", "password"}) copy.remove(key);
        return copy;
    }
}
