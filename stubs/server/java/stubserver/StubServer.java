// Stand-in backend (not the app's real server, which can't be had): HTTP on 2736 (the .ctl server) and
// 2733 (the .htk server), both serving every path, and the chat socket on 2730, bound to the address
// in the system property jstx.server.ip (default 127.0.0.1). Routes come from stubs/server/routes/*.tsv,
// stored data from stubs/server/data/*.json (see stubs/server/README.md).
// Standalone: java -cp target/test-classes:<test classpath> stubserver.StubServer
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final int CTL_PORT = 2736, HTK_PORT = 2733, CHAT_PORT = 2730;
    private static StubServer running;

    final Store store = new Store();
    final Map<String, String[]> routes = new HashMap<>();
    final Routes engine = new Routes(this);
    final List<HttpServer> https = new ArrayList<>();
    ChatServer chat;

    /**
     * Starts the stand-in once per JVM (later calls return the running one). Each Robolectric sandbox
     * loads its own copy of this class: a copy that finds the ports taken asks the other to stop.
     */
    public static synchronized StubServer start() {
        if (running != null) return running;
        try {
            StubServer server = new StubServer();
            File dir = new File(System.getProperty("stubserver.dir", "stubs/server"));
            server.loadRoutes(new File(dir, "routes"));
            server.loadData(new File(dir, "data"));
            InetAddress address = InetAddress.getByName(System.getProperty("jstx.server.ip", "127.0.0.1"));
            for (int port : new int[] {CTL_PORT, HTK_PORT}) {
                HttpServer http = null;
                for (int attempt = 0; http == null; attempt++) {
                    try {
                        http = HttpServer.create(new InetSocketAddress(address, port), 50);
                    } catch (BindException e) {
                        if (attempt == 20) throw e;
                        if (attempt == 0) stopOther(address, port);
                        Thread.sleep(100);
                    }
                }
                http.createContext("/", server::handle);
                http.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-http");
                    t.setDaemon(true);
                    return t;
                }));
                http.start();
                server.https.add(http);
            }
            for (int attempt = 0; server.chat == null; attempt++) {
                try {
                    server.chat = new ChatServer(server.store, address, CHAT_PORT);
                } catch (BindException e) {
                    if (attempt == 20) throw e;
                    Thread.sleep(100);
                }
            }
            running = server;
            return server;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
    }

    private static void stopOther(InetAddress address, int port) {
        try {
            new URL("http://" + address.getHostAddress() + ":" + port + "/_stub/stop").openStream().close();
        } catch (IOException e) {
            // not a stand-in, or gone already
        }
    }

    private void stop() {
        new Thread(() -> {
            synchronized (StubServer.class) {
                for (HttpServer http : https) http.stop(0);
                chat.close();
                if (running == this) running = null;
            }
        }).start();
    }

    /** The store, to put rows a test needs (reference data, users) and to read what the app sent. */
    public static Store store() {
        return start().store;
    }

    /** The last SMS code issued for the phone number (user/getVerifyCode.ctl), or null. */
    public static String smsCode(String phone) {
        String code = null;
        for (JsonObject row : store().rows("sms")) {
            if (phone.equals(Store.text(row.get("phonenum")))) code = Store.text(row.get("verifycode"));
        }
        return code;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in server on " + System.getProperty("jstx.server.ip", "127.0.0.1")
                + ": HTTP " + CTL_PORT + ", " + HTK_PORT + ", chat " + CHAT_PORT);
        Thread.currentThread().join();
    }

    /** Routes of every .tsv file, base.tsv first, then the others by name; a later line wins. */
    private void loadRoutes(File dir) throws IOException {
        for (File file : ordered(dir, ".tsv")) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] cols = Arrays.copyOf(line.split("\t", -1), 6);
                for (int i = 0; i < cols.length; i++) if (cols[i] == null) cols[i] = "";
                routes.put(cols[0], cols);
            }
        }
    }

    /** Rows of every .json file ({"table":[rows]}), base.json first. */
    private void loadData(File dir) throws IOException {
        for (File file : ordered(dir, ".json")) {
            JsonObject tables = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : tables.entrySet()) {
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    store.put(table.getKey(), row.getAsJsonObject().deepCopy());
                }
            }
        }
    }

    private static List<File> ordered(File dir, String suffix) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(suffix));
        List<File> list = new ArrayList<>(files == null ? new ArrayList<>() : Arrays.asList(files));
        list.sort((a, b) -> a.getName().startsWith("base.") ? -1 : b.getName().startsWith("base.") ? 1
                : a.getName().compareTo(b.getName()));
        return list;
    }

    /** One HTTP request as the route engine sees it. */
    static class Request {
        final String path;
        final boolean htk;
        final Map<String, String> params = new LinkedHashMap<>();
        final List<String[]> uploads = new ArrayList<>(); // {field, file name}
        final List<byte[]> uploadBytes = new ArrayList<>();
        private List<JsonObject> objects;

        Request(String path) {
            this.path = path;
            this.htk = path.endsWith(".htk") || path.startsWith("app/");
        }

        /** This request's params and uploads sent to another path, e.g. a route line kept under a prefix. */
        Request at(String path) {
            Request other = new Request(path);
            other.params.putAll(params);
            other.uploads.addAll(uploads);
            other.uploadBytes.addAll(uploadBytes);
            return other;
        }

        /** The param, or else the field of that name in a param that holds a JSON object, or "". */
        String param(String name) {
            String value = params.get(name);
            if (objects == null) {
                objects = new ArrayList<>();
                for (String other : params.values()) {
                    try {
                        if (other.trim().startsWith("{")) objects.add(JsonParser.parseString(other).getAsJsonObject());
                    } catch (RuntimeException e) {
                        // not JSON after all
                    }
                }
            }
            for (JsonObject object : objects) if (value == null) value = Store.text(object.get(name));
            return value == null ? "" : value;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json;charset=UTF-8";
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/")
                    .replaceFirst("^/", "").replaceFirst("^(jstx|htkfood|server)/", "");
            Request request = new Request(path);
            parseForm(request, exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
            if (contentType != null && contentType.contains("multipart/") && boundary.find()) {
                parseMultipart(request, body, boundary.group(1));
            } else {
                parseForm(request, new String(body, StandardCharsets.UTF_8));
            }
            Object reply = path.equals("_stub/stop") ? "stopping" : engine.handle(request);
            if (path.equals("_stub/stop")) stop();
            if (reply == null) {
                status = 404;
                out = new byte[0];
            } else if (reply instanceof byte[]) {
                out = (byte[]) reply;
                type = "application/octet-stream";
            } else {
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
                if (!(reply instanceof JsonElement)) type = "text/plain;charset=UTF-8";
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** k=v&k=v, decoded where it is URL-encoded and taken as it is where it is not. */
    private static void parseForm(Request request, String form) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            request.params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return text;
        }
    }

    private static void parseMultipart(Request request, byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, blank, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
            if (fileName == null) {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                request.uploads.add(new String[] {name, fileName});
                request.uploadBytes.add(content);
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String name) {
        Matcher m = Pattern.compile("(?i)(?<![a-z])" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) array.add(row);
        return array;
    }
}
