// Stand-in backend (not the app's real server): the chat socket. One JSON MyMessage a line (UTF-8,
// ending "\n"), as the app's MINA client (TextLineCodecFactory) writes and reads them; each line it
// sends stays under the client's 1024 bytes. login / enterpriseLogin check or register the user,
// relogin binds the connection, chat is kept for each addressee and pushed to its connection, logout unbinds;
// other pushes (push(), or a line of another model with a tousername) are kept until the addressee is online.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubserver.Orders.text;

class ChatServer {
    /** Keys the app reads from the login body without checking them first. */
    private static final String[] USER_KEYS = {"userid", "userActivation", "userLandline", "userPolitical",
            "userIcon", "userAisinNum", "userMobilephone", "userIdentitycard", "userMail", "userNickName",
            "userAuthentication", "userAddress", "username", "userCountry", "userSex", "realName",
            "userEducation", "userDuty", "userArea", "isSec", "addVerify"};
    /** Keys it reads only when present. */
    private static final String[] OPTIONAL_KEYS = {"username1", "userTDcode", "realname", "bgImg",
            "enterpriseId", "isale", "blocNo"};
    private final Store store;
    private final List<Connection> connections = new ArrayList<>();
    private final ServerSocket serverSocket;

    ChatServer(Store store, InetAddress address, int port) throws IOException {
        this.store = store;
        serverSocket = new ServerSocket(port, 50, address);
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    new Connection(serverSocket.accept()).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-chat");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The address at which the .ctl server, on this socket's host, serves path. */
    private String address(String path) {
        return "http://" + serverSocket.getInetAddress().getHostAddress() + ":" + StubServer.CTL_PORT + path;
    }

    /** The address of an uploaded head (its stored name), which the app keeps and loads as it is; "" when there is none. */
    private String head(String name) {
        return name.isEmpty() ? "" : address("/jstx/images/headImg/" + name);
    }

    void close() {
        try {
            serverSocket.close();
            synchronized (connections) {
                for (Connection connection : connections) connection.socket.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    private class Connection extends Thread {
        final Socket socket;
        String userid = "", device = "";

        Connection(Socket socket) {
            this.socket = socket;
            setDaemon(true);
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                    StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.trim().isEmpty()) continue;
                    try {
                        receive(this, JsonParser.parseString(line).getAsJsonObject());
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException ignored) {
                // the client went away
            } finally {
                synchronized (connections) {
                    connections.remove(this);
                }
                mark(userid);
            }
        }

        synchronized boolean send(JsonObject message) {
            byte[] line = (message + "\n").getBytes(StandardCharsets.UTF_8);
            if (line.length > 1024) return false;
            try {
                OutputStream out = socket.getOutputStream();
                out.write(line);
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    private void receive(Connection connection, JsonObject message) {
        switch (text(message, "model")) {
            case "login":
                login(connection, message, false);
                break;
            case "enterpriseLogin":
                login(connection, message, true);
                break;
            case "relogin":
                bind(connection, text(message, "username"), text(message, "phoneUniqueID"));
                deliver(connection.userid);
                break;
            case "chat":
                chat(message);
                break;
            case "logout":
                for (Connection other : online(text(message, "id"))) other.userid = "";
                mark(text(message, "id"));
                break;
            default: // another system's push (system, exit, ...) to its addressee
                if (!text(message, "tousername").isEmpty()) push(text(message, "tousername"), message);
        }
    }

    private synchronized void login(Connection connection, JsonObject message, boolean enterprise) {
        String name = text(message, enterprise ? "userAisinNum" : "username");
        String fail = enterprise ? "enterpriseLoginFail" : "loginFail";
        JsonObject user = null;
        for (JsonObject row : store.rows("user")) {
            for (String key : enterprise ? new String[] {"userAisinNum"}
                    : new String[] {"username", "userMobilephone", "userAisinNum"}) {
                if (user == null && !name.isEmpty() && name.equals(text(row, key))) user = row;
            }
        }
        if (user == null && !text(message, "message").isEmpty()) { // registration
            user = new JsonObject();
            String id = store.nextId();
            user.addProperty("id", id);
            user.addProperty("userid", id);
            user.addProperty("username1", id);
            user.addProperty("userAisinNum", enterprise ? name : id);
            user.addProperty("username", text(message, "username"));
            user.addProperty("userMobilephone", text(message, "username"));
            user.addProperty("password", text(message, "password"));
            user.addProperty(enterprise ? "companyName" : "userNickName", text(message, "message"));
            user.addProperty("userSex", text(message, "sex"));
            user.addProperty("userIcon", ""); // no head image yet: the app reads userIcon unchecked
            store.put("user", user);
            // the groups the app never creates but keeps as they are: the default one (type 0) and the blacklist (9)
            for (String[] group : new String[][] {{"我的好友", "0"}, {"黑名单", "9"}}) {
                JsonObject row = new JsonObject();
                row.addProperty("categroyid", store.nextId());
                row.addProperty("title", group[0]);
                row.addProperty("userid", id);
                row.addProperty("type", group[1]);
                store.put("friendGroup", row);
            }
        }
        JsonObject reply = new JsonObject();
        if (user == null || !text(message, "password").equals(text(user, "password"))) {
            reply.addProperty("model", fail);
            reply.addProperty("body", user == null ? "用户不存在" : "密码错误");
            connection.send(reply);
            return;
        }
        String userid = user.has("userid") ? text(user, "userid") : text(user, "id");
        String device = text(message, "phoneUniqueID");
        for (Connection other : online(userid)) {
            if (other != connection && !other.device.isEmpty() && !device.isEmpty() && !other.device.equals(device)) {
                JsonObject exit = new JsonObject();
                exit.addProperty("model", "EXIT");
                exit.addProperty("message", "您的账号已在其他设备登录");
                exit.addProperty("body", "您的账号已在其他设备登录");
                other.send(exit);
                other.userid = "";
            }
        }
        bind(connection, userid, device);
        JsonObject body = new JsonObject();
        for (String key : USER_KEYS) body.addProperty(key, text(user, key));
        body.addProperty("userid", userid);
        body.addProperty("userIcon", head(text(user, "userIcon")));
        for (String key : OPTIONAL_KEYS) if (!text(user, key).isEmpty()) body.addProperty(key, text(user, key));
        reply.addProperty("model", enterprise ? "enterpriseLoginSuccess" : "loginSuccess");
        reply.add("body", body);
        connection.send(reply);
        deliver(userid);
    }

    /** A server push (any model but chat) for the user: kept in table push until sent to the user's latest
     *  connection, now or at the user's next login or relogin. */
    void push(String receiver, JsonObject message) {
        if (receiver.isEmpty()) return;
        JsonObject row = new JsonObject();
        row.addProperty("receiver", receiver);
        row.addProperty("line", message.toString());
        row.addProperty("delivered", "0");
        store.put("push", row);
        deliver(receiver);
    }

    private synchronized void deliver(String receiver) {
        for (JsonObject row : store.rows("push")) {
            if (!receiver.equals(text(row, "receiver")) || "1".equals(text(row, "delivered"))) continue;
            for (Connection connection : online(receiver)) {
                if (connection.send(JsonParser.parseString(text(row, "line")).getAsJsonObject())) {
                    row.addProperty("delivered", "1");
                    break;
                }
            }
        }
    }

    private void bind(Connection connection, String userid, String device) {
        String before = connection.userid;
        connection.userid = userid;
        connection.device = device;
        synchronized (connections) {
            connections.remove(connection);
            connections.add(0, connection);
        }
        mark(before);
        mark(userid);
    }

    /** The user's isOnline, as the friend lists show it: "1" while a connection is bound to the user, else "0". */
    private void mark(String userid) {
        JsonObject user = userid.isEmpty() ? null : store.find("user", "userid", userid);
        if (user != null) user.addProperty("isOnline", online(userid).isEmpty() ? "0" : "1");
    }

    private List<Connection> online(String userid) {
        List<Connection> found = new ArrayList<>();
        synchronized (connections) {
            for (Connection connection : connections) if (connection.userid.equals(userid)) found.add(connection);
        }
        return found;
    }

    /** Kept per addressee (table chat, field receiver, a group's copy addressed to that member, with the group's
     *  name as fromGroupName), then pushed; delivered stays "0" until chat/batchSwitchReadFlag.ctl acks it. */
    private void chat(JsonObject message) {
        String sender = text(message, "username"), group = text(message, "fromGroupId");
        JsonObject from = store.find("user", "userid", sender);
        if (from != null) {
            if (!message.has("userIcon")) message.addProperty("userIcon", head(text(from, "userIcon")));
            if (!message.has("userNickName")) message.addProperty("userNickName", text(from, "userNickName"));
        }
        if ("3".equals(text(message, "messageType")) && !message.has("filePath")) { // where the receiver downloads the uploaded file
            message.addProperty("filePath", address("/jstx/chat/" + text(message, "message")));
        }
        Set<String> receivers = new LinkedHashSet<>();
        if (group.isEmpty()) {
            for (String id : text(message, "tousername").split(",")) receivers.add(id.trim()); // batch sends and forwards name several
        } else {
            JsonObject row = store.find("group", "id", group);
            if (row != null) {
                if (!message.has("fromGroupName") && !text(row, "name").isEmpty()) message.addProperty("fromGroupName", text(row, "name"));
                receivers.add(text(row, "userid"));
                for (String id : text(row, "friendIds").split(",")) receivers.add(id.trim());
            }
            for (JsonObject member : store.rows("groupMember")) {
                if (group.equals(text(member, "groupId"))) receivers.add(text(member, "memberId"));
            }
            receivers.remove(sender);
            receivers.remove("");
        }
        for (String receiver : receivers) {
            JsonObject copy = message.deepCopy();
            if (!group.isEmpty() || receivers.size() > 1) copy.addProperty("tousername", receiver); // the app keys a chat row by it
            JsonObject row = copy.deepCopy();
            row.addProperty("receiver", receiver);
            row.addProperty("delivered", "0");
            store.put("chat", row);
            for (Connection connection : online(receiver)) {
                if (connection.send(copy)) break;
            }
        }
    }
}
