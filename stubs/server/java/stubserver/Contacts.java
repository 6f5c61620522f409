// Part of the stand-in backend (not the app's real server): answers of the contacts area that the route
// DSL can't compute: people nearby (distances from the position the asker sends), common groups, who of the
// phone book is a user or a friend, and the head picture address of a person found by search or nearby, of a
// friend, of a group's founder and members, or of a subordinate.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Orders.text;

class Contacts {

    /** friend/findNearByUser.ctl: the asker's position (longitude, latitude) is stored on his user row; the
     *  answer is every other user with a stored position, nearest first, with the distance in metres,
     *  headAddress the address of his uploaded head and sign "1" when the asker's friend rows hold him. */
    static JsonElement nearby(StubServer server, StubServer.Request request, List<String> uploads) {
        String me = request.param("userid");
        double lat = number(request.param("latitude")), lng = number(request.param("longitude"));
        JsonObject asker = server.store.find("user", "userid", me);
        if (asker != null) {
            asker.addProperty("latitude", request.param("latitude"));
            asker.addProperty("longitude", request.param("longitude"));
        }
        List<JsonObject> people = new ArrayList<>();
        for (JsonObject user : server.store.rows("user")) {
            String id = Store.text(user.get("userid"));
            double theirLat = number(Store.text(user.get("latitude"))), theirLng = number(Store.text(user.get("longitude")));
            if (id == null || id.equals(me) || Double.isNaN(theirLat) || Double.isNaN(theirLng)) continue;
            JsonObject friend = null;
            for (JsonObject row : server.store.rows("friend")) {
                if (me.equals(Store.text(row.get("ownerId"))) && id.equals(Store.text(row.get("userid")))) friend = row;
            }
            JsonObject person = new JsonObject();
            person.addProperty("userId", id);
            person.addProperty("userName", text(user, "userMobilephone"));
            person.addProperty("nickName", text(user, "userNickName"));
            person.addProperty("isOnline", user.has("isOnline") ? text(user, "isOnline") : "1");
            person.addProperty("distance", String.valueOf(Math.round(metres(lat, lng, theirLat, theirLng))));
            person.addProperty("groups", "");
            person.addProperty("headAddress", head(server, text(user, "userIcon")));
            person.addProperty("location", text(user, "userArea"));
            person.addProperty("remark", friend == null ? "" : text(friend, "remarkName"));
            person.addProperty("sex", text(user, "userSex"));
            person.addProperty("signature", text(user, "userSignature"));
            person.addProperty("team", "");
            person.addProperty("sign", friend == null ? "0" : "1");
            people.add(person);
        }
        people.sort((a, b) -> Long.compare(Long.parseLong(Store.text(a.get("distance"))), Long.parseLong(Store.text(b.get("distance")))));
        return StubServer.array(people);
    }

    /** friend/searchFriendsList.ctl: the people the people/ line of the path finds, each with userImg the address of
     *  his uploaded head as the .ctl server serves it (images/headImg/ and the stored name), or "" when he has none. */
    static JsonElement search(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonElement body = ((JsonObject) server.engine.handle(request.at("people/" + request.path))).get("body");
        for (JsonElement person : body.isJsonArray() ? body.getAsJsonArray() : new JsonArray()) {
            person.getAsJsonObject().addProperty("userImg", head(server, text(person.getAsJsonObject(), "userIcon")));
        }
        return body;
    }

    /** friend/getAllCollectedFriends.ctl, friend/getOtherFriend.ctl, user/getUserinfoFriend.ctl, a group's pages and my subordinates
     *  (app/employee/getSupervis.htk): the people the heads/ line of the path finds, each userIcon, founderIcon or pic (the stored head
     *  name) the address the .ctl server serves it at, which the contacts tab (its 客户 and 供应商 groups too), a friend's profile, the
     *  chats opened from them, the group pages and a subordinate's page load as it is. */
    static JsonElement heads(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonElement body = ((JsonObject) server.engine.handle(request.at("heads/" + request.path))).get("body");
        headAddresses(server, body);
        return body;
    }

    private static void headAddresses(StubServer server, JsonElement element) {
        for (JsonElement item : element.isJsonArray() ? element.getAsJsonArray() : new JsonArray()) headAddresses(server, item);
        if (!element.isJsonObject()) return;
        JsonObject object = element.getAsJsonObject();
        for (String key : object.keySet()) headAddresses(server, object.get(key));
        for (String icon : new String[] {"userIcon", "founderIcon", "pic"})
            if (object.has(icon)) object.addProperty(icon, head(server, text(object, icon)));
    }

    /** The address of an uploaded head (its stored name) on the .ctl server; "" when there is none. */
    static String head(StubServer server, String name) {
        return address(server, 0, "/jstx/images/headImg/", name);
    }

    /** The address at which the stand-in's .ctl (http 0) or .htk (http 1) server serves the stored file name under dir,
     *  as the servers answer a picture that the app loads as it is; "" when there is no name. */
    static String address(StubServer server, int http, String dir, String name) {
        java.net.InetSocketAddress at = server.https.get(http).getAddress();
        return name.isEmpty() ? "" : "http://" + at.getAddress().getHostAddress() + ":" + at.getPort() + dir + name;
    }

    /** group/getCommonGroups.ctl: the groups that both userId and cUserId are in (a member row, or the founder). */
    static JsonElement commonGroups(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonArray groups = new JsonArray();
        for (JsonObject group : server.store.rows("group")) {
            if (inGroup(server, group, request.param("userId")) && inGroup(server, group, request.param("cUserId"))) groups.add(group);
        }
        return groups;
    }

    /** user/verifyAppUser.ctl: each 11-digit number of the phone book sent (contactsList) with its status for the
     *  asker (userid): 0 a user his friend rows hold, 1 another user (加好友), 2 no user (邀请). */
    static JsonElement phoneBook(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject status = new JsonObject();
        java.util.regex.Matcher number = java.util.regex.Pattern.compile("\\d{11}").matcher(request.param("contactsList"));
        while (number.find()) {
            JsonObject user = server.store.find("user", "userMobilephone", number.group());
            int flag = user == null ? 2 : 1;
            for (JsonObject row : server.store.rows("friend")) {
                if (user != null && request.param("userid").equals(Store.text(row.get("ownerId")))
                        && Store.text(user.get("userid")).equals(Store.text(row.get("userid")))) flag = 0;
            }
            status.addProperty(number.group(), flag);
        }
        return status;
    }

    private static boolean inGroup(StubServer server, JsonObject group, String user) {
        if (user.isEmpty()) return false;
        if (user.equals(Store.text(group.get("founderId")))) return true;
        for (JsonObject member : server.store.rows("groupMember")) {
            if (user.equals(Store.text(member.get("memberId"))) && String.valueOf(Store.text(group.get("id")))
                    .equals(Store.text(member.get("groupId")))) return true;
        }
        return false;
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double number(String text) {
        try {
            return text == null || text.trim().isEmpty() ? Double.NaN : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
