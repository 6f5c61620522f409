// Stand-in backend (not the app's real server): the route engine. A route line (routes/*.tsv) is
//   path  op  table  reply  keys  sets
// op: create, list, get, update, set (update with the sets only), put (update or create), delete,
//   report, modify (user/modify.ctl), file, chatUpload, chatDownload, chatLeave, chatRead, call (table names
//   Class.method(StubServer, Request, uploads) that computes the payload);
//   a trailing ! fails (code 1 / success false) when no row matches.
// keys (comma list) pick rows: param (same field), param>field, param~field (contains), param<field (field sorts
//   before it), param#field (field's digits start with the param's: a day matches a time in any form); an empty param is no filter, but =key asks for rows whose field is empty, 0 or absent (top level).
// path?param / path?param=value: a line used instead of path's when the request has that param / value.
// sets *param: create one row per element of that param's JSON array; %key=field:list[:name=expr] (outer first)
//   groups listed rows by field (a time by its day), latest first, into {key, list, name=expr of the first row};
//   #n (list): n rows a page when the request names no limit; )field (list): the rows after the last one whose field
//   is the request's field param (a cursor: start is then not counted).
// sets (comma list) field=expr on the written rows; +field=table:theirs=ours joins rows as an array on
//   output; ^table:theirs=ours copies the fields of the first such row; on get/list output field=@.ours
//   gives the row's ours under that name too; ?field=table:theirs=ours[:theirs=$param] gives "1" when such a
//   row exists, else "0" (?!field the other way round); +field=table:theirs=ours:their gives their values as a comma text (their
//   may be a|b: the first the row holds); field.set applies
//   set to each joined row of field; field=@ the row itself. >table=param:theirs=ours (create): each object of
//   param's JSON array also a row of table (paths naming uploads as {address}).
//   ~param (create): one row per item of that param's comma list. op toggle:
//   create, or delete the matching rows.
// reply (comma list) key=expr, key may be dotted (body.now); none: body=@ (.ctl) or data=@ (.htk); -key drops
//   that key from the envelope; expr ?table:theirs=param is true when such a row exists. %=field groups as bare arrays.
// expr: @ the payload, @? (the payload, or "" when nothing matched), @id, @count, @more ("1" when listed rows follow the page), @file, @files, @.field[|default],
//   $param, $id, $.param (the request's value, even of id), $now, $code, ! (flip 0/1), #json, or text. See stubs/server/README.md.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

class Routes {
    private final StubServer server;
    private final Store store;
    private final Random random = new Random();
    private StubServer.Request current; // the request being handled (for ?field sets)
    private boolean more; // the listed rows go on after the page answered (@more)

    Routes(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    synchronized Object handle(StubServer.Request request) {
        current = request;
        more = false;
        String[] route = server.routes.get(request.path);
        for (Map.Entry<String, String[]> variant : server.routes.entrySet()) { // path?param or path?param=value
            String[] when = variant.getKey().split("[?=]", 3);
            if (when.length > 1 && when[0].equals(request.path) && (when.length > 2
                    ? request.param(when[1]).equals(when[2]) : !request.param(when[1]).isEmpty())) route = variant.getValue();
        }
        String last = request.path.substring(request.path.lastIndexOf('/') + 1);
        if (route == null && store.file(last) != null) return store.file(last);
        if (route == null && last.matches(".*\\.(?!ctl$|htk$)\\w+$")) return null; // a file it does not have
        if (route == null) route = guess(request.path, last);
        String op = route[1], table = route[2];
        boolean mustMatch = op.contains("!");
        String missing = mustMatch && !op.endsWith("!") ? op.substring(op.indexOf('!') + 1) : "没有找到记录";
        if (mustMatch) op = op.substring(0, op.indexOf('!'));
        JsonObject reply = new JsonObject();
        if (request.htk) {
            reply.addProperty("success", true);
            reply.addProperty("msg", "操作成功");
        } else {
            reply.addProperty("code", "0");
            reply.addProperty("message", "success");
            reply.addProperty("body", "");
        }
        String prefix = request.params.containsKey("userInfo") ? request.param("userInfo") + "_" : "";
        List<String> files = saveUploads(request, prefix);
        List<JsonObject> found = select(table, route[4], request, !op.matches("list|page|get|report"));
        JsonElement payload;
        int count = found.size();
        switch (op) {
            case "create":
                payload = create(table, route[5], request, files);
                break;
            case "put":
                if (found.isEmpty()) {
                    payload = create(table, route[5], request, files);
                    break;
                }
            case "update":
            case "set":
                for (JsonObject row : found) {
                    if (!op.equals("set")) copyParams(row, request);
                    apply(row, route[5], request, files);
                    for (String set : items(route[5])) if (set.startsWith("&")) writeElements(row, set);
                }
                payload = found.isEmpty() ? new JsonObject() : found.get(0);
                break;
            case "toggle": // create a row when none matches, else delete the matching rows
                if (found.isEmpty()) {
                    payload = create(table, route[5], request, files);
                    break;
                }
            case "delete":
                for (JsonObject row : found) store.remove(table, row);
                payload = new JsonPrimitive("");
                break;
            case "get":
                payload = found.isEmpty() ? new JsonObject() : joined(found.get(0), route[5]);
                break;
            case "report":
                if (found.isEmpty()) return fail(reply, request, "没有找到记录");
                reply.addProperty("code", request.param("requestId").equals(
                        Store.text(found.get(0).get("userId"))) ? "2" : "0");
                payload = StubServer.array(found);
                break;
            case "modify":
                return modify(reply, request);
            case "call": // table names Class.method(StubServer, Request, uploads) of this package: it gives the payload
                payload = call(table, request, files);
                if (payload == null) return fail(reply, request, "没有找到记录");
                count = payload.isJsonArray() ? payload.getAsJsonArray().size() : 1;
                break;
            case "file":
                String name = request.param(route[4]);
                return store.file(name.substring(name.lastIndexOf('/') + 1));
            case "chatUpload": // the stored name, and what fileName carries after it (a place: ###lat###lon###address)
                return files.isEmpty() ? "" : files.get(0) + request.param("fileName").replaceFirst("^.*?(?=###|$)", "");
            case "chatDownload":
                return store.file(request.param("fileName"));
            case "chatLeave":
                found = new ArrayList<>();
                for (JsonObject row : store.rows("chat")) {
                    if (request.param("userid").equals(Store.text(row.get("receiver")))
                            && !"1".equals(Store.text(row.get("delivered")))) found.add(row);
                }
                payload = found.isEmpty() ? new JsonPrimitive("") : StubServer.array(found);
                break;
            case "chatRead":
                List<String> ids = java.util.Arrays.asList(request.param(route[4]).split(","));
                for (JsonObject row : store.rows("chat")) {
                    if (ids.contains(Store.text(row.get("msgid")))) row.addProperty("delivered", "1");
                }
                payload = new JsonPrimitive("");
                break;
            default: // list
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject row : found) rows.add(joined(row, route[5]));
                for (String set : items(route[5])) { // -field: latest (greatest) first, before paging
                    if (set.startsWith("-")) {
                        java.util.Collections.reverse(rows); // so that on ties too the later stored comes first
                        rows.sort((a, b) -> String.valueOf(Store.text(b.get(set.substring(1))))
                                .compareTo(String.valueOf(Store.text(a.get(set.substring(1))))));
                    }
                    if (set.startsWith("!")) { // !field: one row per value of field
                        java.util.Set<String> seen = new java.util.HashSet<>();
                        rows.removeIf(row -> row.has(set.substring(1)) && !seen.add(Store.text(row.get(set.substring(1)))));
                    }
                }
                StubServer.Request paging = request;
                int size = 0;
                for (String set : items(route[5])) {
                    if (set.matches("#\\d+")) size = Integer.parseInt(set.substring(1)); // #n: n rows a page when the request names no limit
                    String cursor = set.startsWith(")") ? request.param(set.substring(1)) : "";
                    if (cursor.isEmpty()) continue; // )field: the rows after the last one whose field is the request's, start not counted
                    int at = rows.size();
                    for (int i = 0; i < rows.size(); i++) if (cursor.equals(Store.text(rows.get(i).get(set.substring(1))))) at = i;
                    rows = rows.subList(Math.min(at + 1, rows.size()), rows.size());
                    paging = request.at(request.path);
                    paging.params.remove("start");
                }
                List<JsonObject> listed = group(rows, route[5], 0, request), shown = page(listed, paging, op.equals("page"), size);
                more = !shown.isEmpty() && shown.get(shown.size() - 1) != listed.get(listed.size() - 1);
                payload = StubServer.array(shown);
                if (route[5].contains("%=")) { // %=field: each group as the bare array of its rows
                    JsonArray bare = new JsonArray();
                    for (JsonElement group : payload.getAsJsonArray()) bare.add(group.getAsJsonObject().get("list"));
                    payload = bare;
                }
        }
        if (mustMatch && count == 0) return fail(reply, request, missing);
        payload = payload.deepCopy();
        for (JsonElement row : payload.isJsonArray() ? payload.getAsJsonArray() : new JsonArray()) {
            if (row.isJsonObject()) row.getAsJsonObject().remove("password");
        }
        if (payload.isJsonObject()) payload.getAsJsonObject().remove("password");
        String replySpec = route[3].isEmpty() ? (request.htk ? "data=@" : "body=@") : route[3];
        JsonObject first = payload.isJsonObject() ? payload.getAsJsonObject() : new JsonObject();
        if (payload.isJsonArray() && payload.getAsJsonArray().size() > 0) {
            if (payload.getAsJsonArray().get(0).isJsonObject()) first = payload.getAsJsonArray().get(0).getAsJsonObject();
        }
        reply.addProperty("count", count);
        for (String item : items(replySpec)) {
            int eq = item.indexOf('=');
            if (item.startsWith("-")) reply.remove(item.substring(1)); // -key: the envelope without that key
            if (eq <= 0) continue;
            JsonElement value = value(item.substring(eq + 1), payload, first, request, files, count);
            JsonObject target = reply;
            String[] path = item.substring(0, eq).split("\\.");
            for (int i = 0; i < path.length - 1; i++) {
                if (!target.has(path[i]) || !target.get(path[i]).isJsonObject()) target.add(path[i], new JsonObject());
                target = target.getAsJsonObject(path[i]);
            }
            target.add(path[path.length - 1], value);
        }
        return reply;
    }

    /** The payload of a computed answer: Class.method(StubServer, Request, List of upload names); null fails. */
    private JsonElement call(String target, StubServer.Request request, List<String> files) {
        int dot = target.lastIndexOf('.');
        try {
            return (JsonElement) Class.forName("stubserver." + target.substring(0, dot))
                    .getDeclaredMethod(target.substring(dot + 1), StubServer.class, StubServer.Request.class, List.class)
                    .invoke(null, server, request, files);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("route call " + target, e);
        }
    }

    /** A route for a path that has none, from the verb its last segment starts with. */
    private static String[] guess(String path, String last) {
        String name = last.replaceFirst("\\..*$", "");
        String verb = name.replaceFirst("^([a-z]+).*$", "$1").toLowerCase();
        String table = name.substring(verb.length()).replace("_", "").toLowerCase();
        String op = verb.matches("save|add|create|insert|publish|start|apply|upload") ? "create"
                : verb.matches("update|modify|edit|move|switch|set|change|judge|deal|cancel|close|quit|dissolve") ? "update"
                : verb.matches("del|delete|delect|remove") ? "delete" : "list";
        return new String[] {path, op, table.isEmpty() ? name : table, "", op.equals("create") ? "" : "id", ""};
    }

    private JsonObject fail(JsonObject reply, StubServer.Request request, String text) {
        if (request.htk) {
            reply.addProperty("success", false);
            reply.addProperty("msg", text);
        } else {
            reply.addProperty("code", "1");
            reply.addProperty("message", text);
        }
        return reply;
    }

    /** One row, or with a *param set one row per element of the JSON array in that param. */
    private JsonObject create(String table, String sets, StubServer.Request request, List<String> files) {
        String each = "";
        for (String set : items(sets)) if (set.startsWith("*") || set.startsWith("~")) each = set.substring(1);
        JsonElement elements = parse(request.param(each));
        if (items(sets).contains("~" + each)) { // ~param: one row per item of its comma list, the param holding the item
            elements = new JsonArray();
            for (String item : request.param(each).split(",")) {
                if (item.trim().isEmpty()) continue;
                JsonObject element = new JsonObject();
                element.addProperty(each, item.trim());
                elements.getAsJsonArray().add(element);
            }
        }
        if (!elements.isJsonArray()) elements = JsonParser.parseString("[{}]");
        JsonObject row = new JsonObject();
        for (JsonElement element : elements.getAsJsonArray()) {
            row = new JsonObject();
            row.addProperty("id", store.nextId());
            copyParams(row, request);
            row.remove(each);
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                if (!field.getKey().equals("id")) row.add(field.getKey(), field.getValue());
            }
            apply(row, sets, request, files);
            store.put(table, row);
            for (String set : items(sets)) if (set.startsWith(">")) createEach(row, set, request, files);
            for (String set : items(sets)) if (set.startsWith("&")) writeElements(row, set);
        }
        return row;
    }

    /** Every param goes into the row; a param holding a JSON object also gives its fields. */
    private static void copyParams(JsonObject row, StubServer.Request request) {
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            JsonElement value = parse(param.getValue());
            if (!param.getKey().equals("id")) row.add(param.getKey(), value);
            if (value.isJsonObject() && !param.getKey().equals("id")) {
                for (Map.Entry<String, JsonElement> field : value.getAsJsonObject().entrySet()) {
                    if (!field.getKey().equals("id")) row.add(field.getKey(), field.getValue());
                }
            }
        }
    }

    private void apply(JsonObject row, String sets, StubServer.Request request, List<String> files) {
        for (String set : items(sets)) {
            if (set.startsWith("+") || set.startsWith("%") || set.startsWith("?") || set.startsWith(">") || set.startsWith("<") || set.startsWith("&")) continue;
            if (set.startsWith("^")) {
                merge(row, set);
                continue;
            }
            int eq = set.indexOf('=');
            if (eq <= 0) continue;
            String field = set.substring(0, eq), expr = set.substring(eq + 1);
            if (expr.equals("!")) {
                row.addProperty(field, "1".equals(Store.text(row.get(field))) ? "0" : "1");
            } else {
                row.add(field, value(expr, row, row, request, files, 1));
            }
        }
    }

    /** ^table:theirs=ours: the fields of the first such row that this row lacks (never a password). */
    private void merge(JsonObject row, String set) {
        String[] parts = set.substring(1).split("[=:]");
        JsonObject other = store.find(parts[0], parts[1], Store.text(row.get(parts[2])));
        if (other == null) return;
        for (Map.Entry<String, JsonElement> field : other.entrySet()) {
            if (!row.has(field.getKey()) && !field.getKey().equals("password")) row.add(field.getKey(), field.getValue());
        }
    }

    /** A copy of the row with the joined rows of the route's +field=table:theirs=ours sets. */
    private JsonObject joined(JsonObject row, String sets) {
        JsonObject copy = row.deepCopy();
        for (String set : items(sets)) {
            if (set.startsWith("^")) merge(copy, set);
            boolean not = set.startsWith("?!"); // ?!field: "0" when such a row exists, else "1"
            if (set.startsWith("?")) copy.addProperty(set.substring(not ? 2 : 1, set.indexOf('=')), exists(row, set) != not ? "1" : "0");
            if (set.matches("\\w+=@")) copy.add(set.substring(0, set.indexOf('=')), row.deepCopy()); // field=@: the row itself
            if (set.startsWith("<") && past(Store.text(row.get(set.substring(set.indexOf('=') + 1))))) { // <field=ours: "1" once ours has passed
                copy.addProperty(set.substring(1, set.indexOf('=')), "1");
            }
            if (set.matches("\\w+=@\\.\\w+") && row.has(set.substring(set.indexOf('.') + 1))) { // field=@.ours on output
                copy.add(set.substring(0, set.indexOf('=')), row.get(set.substring(set.indexOf('.') + 1)));
            }
            if (set.matches("\\w+=@\\.\\w+\\|.*")) { // field=@.ours|default on output: ours (also a ^joined row's), else the default
                String[] ours = set.substring(set.indexOf('.') + 1).split("\\|", 2);
                copy.add(set.substring(0, set.indexOf('=')), copy.has(ours[0]) ? copy.get(ours[0]) : new JsonPrimitive(ours[1]));
            }
            if (!set.startsWith("+")) continue;
            String[] parts = set.substring(1).split("[=:]");
            String nested = ""; // field.set: a set on each joined row of field
            for (String inner : items(sets)) if (inner.startsWith(parts[0] + ".")) nested += "," + inner.substring(parts[0].length() + 1);
            JsonArray rows = new JsonArray();
            List<String> texts = new ArrayList<>(); // +field=table:theirs=ours:their gives their values as a comma text
            String ours = Store.text(row.get(parts[3]));
            for (JsonObject other : store.rows(parts[1])) {
                String theirs = Store.text(other.get(parts[2])); // ours may be a comma list of theirs
                if (ours == null || !ours.equals(theirs) && !java.util.Arrays.asList(ours.split(",")).contains(theirs)) continue;
                rows.add(nested.isEmpty() ? other : joined(other, nested));
                String their = null; // their may be a|b: the first of them the row holds
                for (String field : parts.length > 4 ? parts[4].split("\\|") : new String[0]) if (their == null) their = Store.text(other.get(field));
                if (their != null) texts.add(their);
            }
            if (parts.length > 4) copy.addProperty(parts[0], String.join(",", texts));
            else copy.add(parts[0], rows);
        }
        return copy;
    }

    /** ?field=table:theirs=ours[:theirs=$param...]: whether a row of table matches every pair (ours: this
     *  row's field, $param: the request's param). */
    private boolean exists(JsonObject row, String set) {
        String[] parts = set.substring(set.indexOf('=') + 1).split("[=:]");
        for (JsonObject other : store.rows(parts[0])) {
            boolean all = true;
            for (int i = 1; i + 1 < parts.length; i += 2) {
                String ours = parts[i + 1].startsWith("$") ? current.param(parts[i + 1].substring(1)) : Store.text(row.get(parts[i + 1]));
                all &= ours != null && ours.equals(Store.text(other.get(parts[i])));
            }
            if (all) return true;
        }
        return false;
    }

    /** Rows matching every key that has a value; a write with no key value matches nothing. */
    private List<JsonObject> select(String table, String keys, StubServer.Request request, boolean write) {
        List<JsonObject> found = new ArrayList<>();
        boolean keyed = false;
        rows:
        for (JsonObject row : store.rows(table)) {
            for (String key : items(keys)) {
                String[] parts = key.replaceFirst("^=", "").split("[>~<#\\[\\]@]");
                String wanted = request.param(parts[0]);
                boolean top = key.startsWith("=") && wanted.isEmpty(); // =key: empty asks for the top level
                if (wanted.isEmpty() && !top) continue;
                keyed = true;
                boolean any = false;
                for (String field : (parts.length > 1 ? parts[1] : parts[0]).split("\\|")) {
                    for (String have : values(row, field)) {
                        any |= top ? have == null || have.isEmpty() || have.equals("0")
                                : have != null && (key.contains("#") ? have.replaceAll("\\D", "").startsWith(wanted.replaceAll("\\D", "")) // same day: digits
                                : key.contains("~") ? have.toLowerCase().contains(wanted.toLowerCase())
                                : key.contains("@") ? java.util.Arrays.asList(have.split("\\s*,\\s*")).contains(wanted) // one item of a comma list
                                : key.contains("[") ? digits(have, wanted).compareTo(wanted.replaceAll("\\D", "")) >= 0 // from that day on
                                : key.contains("]") ? digits(have, wanted).compareTo(wanted.replaceAll("\\D", "")) <= 0 // up to that day
                                : key.contains("<") ? have.compareTo(wanted) < 0 : have.equals(wanted));
                    }
                }
                if (!any) continue rows;
            }
            found.add(row);
        }
        return write && !keyed ? new ArrayList<>() : found;
    }

    /** %key=field:list[:name=expr...] sets, outermost first: rows grouped by field (its text up to a space,
     *  so a time gives its day), latest first, as {key, list, name=expr of the group's first row}. */
    private List<JsonObject> group(List<JsonObject> rows, String sets, int level, StubServer.Request request) {
        List<String> specs = new ArrayList<>();
        for (String set : items(sets)) if (set.startsWith("%")) specs.add(set.substring(1));
        if (level >= specs.size()) return rows;
        String[] spec = (specs.get(level) + (specs.get(level).startsWith("=") ? ":list" : "")).split(":"), key = spec[0].split("=");
        java.util.TreeMap<String, List<JsonObject>> groups = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
        for (JsonObject row : rows) {
            String value = Store.text(row.get(key[1]));
            groups.computeIfAbsent(value == null ? "" : value.split(" ")[0], v -> new ArrayList<>()).add(row);
        }
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> entry : groups.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty(key[0], entry.getKey());
            group.add(spec[1], StubServer.array(group(entry.getValue(), sets, level + 1, request)));
            for (int i = 2; i < spec.length; i++) {
                group.add(spec[i].substring(0, spec[i].indexOf('=')), value(spec[i].substring(spec[i].indexOf('=') + 1),
                        group.get(spec[1]), entry.getValue().get(0), request, new ArrayList<>(), entry.getValue().size()));
            }
            out.add(group);
        }
        return out;
    }

    /** The field's digits, cut to as many as the param has (a time against a day: its day). */
    private static String digits(String have, String wanted) {
        String digits = have.replaceAll("\\D", "");
        return digits.substring(0, Math.min(digits.length(), wanted.replaceAll("\\D", "").length()));
    }

    /** The field's text; for array.field (the row's field is a JSON array) that field of each element. */
    private static List<String> values(JsonObject row, String field) {
        List<String> values = new ArrayList<>();
        String[] path = field.split("\\.", 2);
        JsonElement array = row.get(path[0]);
        if (path.length > 1 && array != null && array.isJsonArray()) {
            String[] open = path[1].split("\\(=|\\)"); // array.field(=other): only elements whose other is empty, 0 or absent
            for (JsonElement element : array.getAsJsonArray()) {
                String other = element.isJsonObject() && open.length > 1 ? Store.text(element.getAsJsonObject().get(open[1])) : null;
                if (element.isJsonObject() && (other == null || other.isEmpty() || other.equals("0"))) {
                    values.add(Store.text(element.getAsJsonObject().get(open[0])));
                }
            }
        } else {
            values.add(Store.text(row.get(field)));
        }
        return values;
    }

    /** start/limit, or a 1-based currentpage/page of limit (10) rows. */
    static List<JsonObject> page(List<JsonObject> rows, StubServer.Request request, boolean byPage) {
        return page(rows, request, byPage, 0);
    }

    /** The same, with size rows a page when the request names no limit (0: all). */
    static List<JsonObject> page(List<JsonObject> rows, StubServer.Request request, boolean byPage, int size) {
        int limit = number(request.param("limit"), size), start = number(request.param("start"), 0);
        if (byPage) start = Math.max(start - 1, 0) * (limit == 0 ? 10 : limit);
        String page = request.param("currentpage") + request.param("page") + request.param("currtPage");
        if (!page.isEmpty()) {
            if (limit == 0) limit = 10;
            start = Math.max(number(page, 1) - 1, 0) * limit;
        }
        if (limit == 0) return rows;
        return rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size()));
    }

    /** Whether a time in any form (2030-05-06 9:05:00, 2030年05月06日 09:00) is before now, field by field. */
    static boolean past(String time) {
        if (time == null) return false;
        String[] have = time.replaceFirst("^\\D+", "").split("\\D+"), now = Store.now().split("\\D+");
        for (int i = 0; i < Math.min(have.length, now.length); i++) {
            if (number(have[i], 0) != number(now[i], 0)) return number(have[i], 0) < number(now[i], 0);
        }
        return false;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The request's uploads, stored under the names given, as [{fileId: stored name, fileName, fileType: .ext}]. */
    static JsonArray uploadedFiles(StubServer.Request request, List<String> stored) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < stored.size(); i++) {
            String name = request.uploads.get(i)[1];
            JsonObject file = new JsonObject();
            file.addProperty("fileId", stored.get(i));
            file.addProperty("fileName", name);
            file.addProperty("fileType", name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
            list.add(file);
        }
        return list;
    }

    private JsonElement value(String expr, JsonElement payload, JsonObject first, StubServer.Request request,
                              List<String> files, int count) {
        if (expr.equals("@")) return payload;
        if (expr.equals("@?")) return count == 0 ? new JsonPrimitive("") : payload;
        if (expr.equals("@count")) return new JsonPrimitive(count);
        if (expr.equals("@more")) return new JsonPrimitive(more ? "1" : "0");
        if (expr.equals("@file")) return new JsonPrimitive(String.join(",", files));
        if (expr.equals("@files")) return uploadedFiles(request, files);
        if (expr.equals("@id") || expr.equals("$id")) return first.has("id") ? first.get("id") : new JsonPrimitive("");
        if (expr.startsWith("@.")) {
            String[] field = expr.substring(2).split("\\|", 2);
            JsonElement value = first.get(field[0]);
            return value != null ? value : field.length > 1 ? value(field[1], payload, first, request, files, count) : new JsonPrimitive(""); // the default may be another @.field
        }
        if (expr.startsWith("$.")) return parse(request.param(expr.substring(2))); // the request's own value, even of id
        if (expr.startsWith("?") && expr.contains(":")) { // ?table:theirs=param: whether the table has such a row
            String[] parts = expr.substring(1).split("[=:]");
            return new JsonPrimitive(store.find(parts[0], parts[1], request.param(parts[2])) != null);
        }
        if (expr.equals("$now")) return new JsonPrimitive(Store.now());
        if (expr.equals("$code")) return new JsonPrimitive(String.valueOf(100000 + random.nextInt(900000)));
        if (expr.startsWith("$")) return parse(request.param(expr.substring(1)));
        if (expr.startsWith("#")) return JsonParser.parseString(expr.substring(1));
        return new JsonPrimitive(expr);
    }

    /** user/modify.ctl: type names the field (password checks oldPassword), value is its new value. */
    private JsonObject modify(JsonObject reply, StubServer.Request request) {
        JsonObject user = store.find("user", "userid", request.param("userid"));
        if (user == null) return fail(reply, request, "用户不存在");
        String type = request.param("type"), value = request.param("value");
        if (type.equals("password") && !request.param("oldPassword").equals(Store.text(user.get("password")))) {
            return fail(reply, request, "原密码错误");
        }
        String fields = "password=password,address=userAddress,signature=userSignature,mail=userMail,"
                + "area=userArea,education=userEducation,phoneNum=userMobilephone,nickname=userNickName,"
                + "political=userPolitical,sex=userSex";
        for (String pair : fields.split(",")) {
            if (pair.startsWith(type + "=")) type = pair.substring(pair.indexOf('=') + 1);
        }
        if (type.equals("userArea")) {
            value = String.join(" ", java.util.stream.Stream.of(request.param("province"), request.param("city"), request.param("area"))
                    .filter(part -> !part.isEmpty()).toArray(String[]::new));
        }
        user.addProperty(type, value.trim());
        reply.addProperty("body", value.trim());
        return reply;
    }

    /** Stores the uploaded files under prefix + a unique name, and gives their names. */
    private List<String> saveUploads(StubServer.Request request, String prefix) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < request.uploads.size(); i++) {
            String[] upload = request.uploads.get(i);
            String name = prefix + System.currentTimeMillis() + "_" + store.nextId() + "_"
                    + upload[1].replaceAll("[^\\p{L}\\p{N}._-]", "_");
            store.putFile(name, request.uploadBytes.get(i));
            names.add(name);
        }
        return names;
    }

    /** >table=param:theirs=ours (create): each object of the JSON array in that param is also a row of table,
     *  its theirs set to the created row's ours; a path in it that names an uploaded file becomes {address}. */
    private void createEach(JsonObject row, String set, StubServer.Request request, List<String> files) {
        String[] parts = set.substring(1).split("[=:]");
        JsonElement elements = parse(request.param(parts[1]));
        for (JsonElement element : elements.isJsonArray() ? elements.getAsJsonArray() : new JsonArray()) {
            if (!element.isJsonObject()) continue;
            JsonObject other = new JsonObject();
            other.addProperty("id", store.nextId());
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                if (!field.getKey().equals("id")) other.add(field.getKey(), uploaded(field.getValue(), request, files));
            }
            other.add(parts[2], row.get(parts[3]));
            store.put(parts[0], other);
        }
    }

    /** &table.array.field=ours:theirs=ours...: in the rows of table whose every theirs is this row's ours, the elements
     *  of array whose every array.theirs is this row's ours get field = this row's ours (a step's state on its request).
     *  &table.field=ours:...: the rows' own field, where an array.theirs pair asks that every element has it (a request
     *  passed once all its steps have); nothing is written when this row has no ours. */
    private void writeElements(JsonObject row, String set) {
        String[] pairs = set.substring(1).split(":"), target = pairs[0].substring(0, pairs[0].indexOf('=')).split("\\.");
        JsonElement value = row.get(pairs[0].substring(pairs[0].indexOf('=') + 1));
        rows:
        for (JsonObject other : store.rows(target[0])) {
            List<String[]> inElement = new ArrayList<>();
            for (int i = 1; i < pairs.length; i++) {
                String[] pair = pairs[i].split("=");
                String ours = Store.text(row.get(pair[1]));
                if (pair[0].startsWith(target[1] + ".")) inElement.add(new String[] {pair[0].substring(target[1].length() + 1), ours});
                else if (target.length == 2 && pair[0].contains(".")) {
                    for (String have : values(other, pair[0])) if (ours == null || !ours.equals(have)) continue rows;
                }
                else if (ours == null || !ours.equals(Store.text(other.get(pair[0])))) continue rows;
            }
            if (target.length == 2) { // &table.field: the row's own field
                if (value != null) other.add(target[1], value);
                continue;
            }
            JsonElement array = other.get(target[1]);
            for (JsonElement element : value != null && array != null && array.isJsonArray() ? array.getAsJsonArray() : new JsonArray()) {
                boolean all = element.isJsonObject();
                for (String[] pair : inElement) all = all && pair[1] != null && pair[1].equals(Store.text(element.getAsJsonObject().get(pair[0])));
                if (all) element.getAsJsonObject().add(target[2], value);
            }
        }
    }

    /** A path (or each of an array of paths) whose last part is an uploaded file's name: {"address": "/" + its stored name}. */
    private static JsonElement uploaded(JsonElement value, StubServer.Request request, List<String> files) {
        if (value.isJsonArray()) {
            JsonArray items = new JsonArray();
            for (JsonElement item : value.getAsJsonArray()) items.add(uploaded(item, request, files));
            return items;
        }
        for (int i = 0; value.isJsonPrimitive() && i < files.size(); i++) {
            if (!request.uploads.get(i)[1].isEmpty() && value.getAsString().replaceFirst(".*/", "").equals(request.uploads.get(i)[1])) {
                JsonObject address = new JsonObject();
                address.addProperty("address", "/" + files.get(i));
                return address;
            }
        }
        return value;
    }

    private static JsonElement parse(String text) {
        String trimmed = text.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            try {
                return JsonParser.parseString(trimmed);
            } catch (RuntimeException e) {
                return new JsonPrimitive(text);
            }
        }
        return new JsonPrimitive(text);
    }

    private static List<String> items(String spec) {
        List<String> items = new ArrayList<>();
        for (String item : spec.split(",")) if (!item.trim().isEmpty()) items.add(item.trim());
        return items;
    }
}
