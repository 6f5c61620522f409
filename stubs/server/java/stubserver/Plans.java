// Part of the stand-in backend (not the app's real server): a person's day as the legacy plan screens show it.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Orders.text;

/** The day of one person: his plans and affairs and his clock-ins. */
final class Plans {
    private Plans() {
    }

    /** app/planTask/getAll.htk with marks (PlanShowActivity, PersonalPlanShow): the day dealDate of personalNo as one
     *  object. name: the person's name; PlanList: his plans and affairs of the day, as the plain getAll line lists them,
     *  under the keys the screens read (typeSign and typeNo the task type, 2 an affair; vehicleName the transport code,
     *  0 none; the customer's name and address as the save copied them; planTitle a task's taskTitle when it has one,
     *  as 新建计划 sends it beside its content, else the affair's title); works: the on-duty row, his first clock-in of
     *  the day (app/SignIn/saveSignIn.htk), and the off-duty row, his last when there are two or more; workStatus "1"
     *  for a clock-in, "0" with no time for none. */
    static JsonElement day(StubServer server, StubServer.Request request, List<String> uploads) {
        StubServer.Request list = request.at(request.path);
        list.params.remove("marks");
        JsonArray plans = new JsonArray();
        for (JsonElement row : ((JsonObject) server.engine.handle(list)).getAsJsonArray("data")) {
            JsonObject plan = row.getAsJsonObject(), shown = new JsonObject();
            for (String[] key : new String[][] {{"customerId", "customerId"}, {"dealDate", "dealDate"},
                    {"startTime", "startTime"}, {"finishTime", "finishTime"}, {"planTitle", "planTitle"},
                    {"typeNo", "taskType"}, {"typeSign", "taskType"}, {"personnelNo", "personalNo"},
                    {"customerName", "customerName"}, {"address", "address"}, {"planNo", "planNo"},
                    {"planStatus", "planStatus"}}) shown.addProperty(key[0], text(plan, key[1]));
            if (!text(plan, "taskTitle").isEmpty()) shown.addProperty("planTitle", text(plan, "taskTitle")); // a 新建计划 task's title, not its content
            for (String[] key : new String[][] {{"vehicleName", "taskTraffic"}, {"importanceType", "importanceType"}}) {
                String code = text(plan, key[1]);
                shown.addProperty(key[0], code.isEmpty() ? "0" : code);
            }
            plans.add(shown);
        }
        List<JsonObject> clocks = new ArrayList<>();
        for (JsonObject sign : server.store.rows("signIn")) {
            if (request.param("personalNo").equals(text(sign, "personalNo"))
                    && text(sign, "workDate").startsWith(request.param("dealDate"))) clocks.add(sign);
        }
        JsonArray works = new JsonArray();
        works.add(work(clocks.isEmpty() ? null : clocks.get(0)));
        works.add(work(clocks.size() < 2 ? null : clocks.get(clocks.size() - 1)));
        JsonObject user = server.store.find("user", "userAisinNum", request.param("personalNo"));
        JsonObject day = new JsonObject();
        day.addProperty("name", user == null ? "" : text(user, "realName", "realname"));
        day.add("PlanList", plans);
        day.add("works", works);
        return day;
    }

    /** app/planTask/getAll.htk (下属事务, PersonActivity, which names a task by its taskTitle): the tasks as the plans/ line lists
     *  them, an affair (taskType 2) that has no taskTitle of its own under its title, planTitle. */
    static JsonElement tasks(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonArray tasks = new JsonArray();
        for (JsonElement row : ((JsonObject) server.engine.handle(request.at("plans/" + request.path))).getAsJsonArray("data")) tasks.add(titled(row));
        return tasks;
    }

    /** app/planTask/getPlanTask.htk (计划详情, PlanTrion, opened from 下属事务 and the secretary's 协助计划 and 抄送计划, which
     *  mostly name affairs): the task as the plans/ line gets it, an affair titled as tasks() titles it. */
    static JsonElement task(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonElement task = ((JsonObject) server.engine.handle(request.at("plans/" + request.path))).get("data");
        return task == null || !task.isJsonObject() ? null : titled(task);
    }

    private static JsonObject titled(JsonElement row) {
        JsonObject task = row.getAsJsonObject().deepCopy();
        if (text(task, "taskTitle").isEmpty() && text(task, "taskType").equals("2")) task.addProperty("taskTitle", text(task, "planTitle"));
        return task;
    }

    private static JsonObject work(JsonObject clock) {
        JsonObject work = new JsonObject();
        work.addProperty("workStatus", clock == null ? "0" : "1");
        work.addProperty("workTime", clock == null ? "" : text(clock, "workTime"));
        work.addProperty("mark", "");
        return work;
    }
}
