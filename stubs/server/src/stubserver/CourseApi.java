/*
 * Part of the backend stand-in (see StubServer): course packages of a class, their tasks, the
 * learner's watch progress and last study, read both as package tasks (HttpService's
 * /course/... paths) and as directory content (FileCommon items of getContent/getAllContent).
 * Progress reports change the state that the progress, statistic and unread answers read.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Serves course packages from the shared State, whose "courses", "classes", "progress" and
 * "lastStudy" lists are read and changed by the handlers that register maps to paths. A package is
 * reachable when the user belongs to a class in its groupIds, and course() refuses any other.
 * report() keeps one progress record per user and file, holding the furthest position and the
 * summed watch time and reads. It marks the record finished once the position reaches 0.9 of the
 * task's duration (540 of 600) or that duration is not positive. The other handlers derive counts
 * and percentages from these records, and a missing record counts as zero and unread.
 */
final class CourseApi implements Api {

    /** A task counts as finished once this share of its duration was watched (or opened, for documents). */
    static final double FINISHED_SHARE = 0.9;

    @Override
    public void register(Routes routes) {
        routes.add("/course/api/v1/m/package/list", this::packages);
        routes.add("/course/api/v1/nct/m/package/task/list", this::tasks);
        routes.add("/course/api/v1/nct/package/get", this::packageDetail);
        routes.add("/course/api/v1/m/package/getUnreadNum", this::unread);
        routes.add("/course/api/v1/m/package/task/progress/list", this::taskProgress);
        routes.add("/course/api/v1/m/package/task/statis/progress/list", this::statistic);
        routes.add("/course/api/v1/m/package/task/getLastStudy", this::lastStudy);
        routes.add("/course/api/v1/m/package/task/setLastStudy", this::setLastStudy);
        routes.add("/taskcrack/progress/report", this::report);
        routes.add("/api/setWkProgress", this::report);
        routes.add("/api/getWkProgress", this::progressOfDirs);
        routes.add("/api/getXfgTaskProgress", this::progressOfDirs);
        routes.add("/api/getProgressList", this::progressOfStudents);
        routes.add("/api/getContent", call -> {
            JsonObject answer = new JsonObject();
            answer.add("data", content(call));
            return Api.ok(answer);
        });
        routes.add("/api/getAllContent", call -> Api.ok(content(call)));
        routes.add("/api/setLastFile", this::setLastStudy);
    }

    /** The course package by id (packageId, id), which the user must reach through one of its classes. */
    static JsonObject course(Call call, JsonObject user) {
        long id = call.lng("packageId", call.lng("id", -1));
        String dir = call.str("dirId");
        if (id < 0 && dir != null && dir.startsWith("d")) {
            id = Long.parseLong(dir.substring(1));
        }
        JsonObject course = call.state().find("courses", "id", id);
        if (course == null) {
            throw new Call.Refused(Call.NOT_FOUND, "课程不存在");
        }
        if (!reachable(call.state(), course, ClassApi.myId(user))) {
            throw new Call.Refused(Call.FORBIDDEN, "无权查看该课程");
        }
        return course;
    }

    static boolean reachable(State state, JsonObject course, long userId) {
        for (JsonElement groupId : course.getAsJsonArray("groupIds")) {
            JsonObject group = state.find("classes", "id", groupId.getAsLong());
            if (group != null && ClassApi.isMember(group, userId)) {
                return true;
            }
        }
        return false;
    }

    static JsonObject progressOf(State state, long userId, String fileId) {
        for (JsonElement item : state.findAll("progress", "fileId", fileId)) {
            if (item.getAsJsonObject().get("userId").getAsLong() == userId) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The packages of the class (groupId), or of all the user's classes, filtered by a keyword. */
    private Object packages(Call call) {
        JsonObject user = call.user();
        long groupId = call.lng("groupId", -1);
        String keyword = call.str("keyword");
        JsonArray result = new JsonArray();
        for (JsonElement item : call.state().list("courses")) {
            JsonObject course = item.getAsJsonObject();
            boolean inGroup = groupId < 0 ? reachable(call.state(), course, ClassApi.myId(user))
                    : ClassApi.contains(course, "groupIds", groupId) && reachable(call.state(), course, ClassApi.myId(user));
            if (!inGroup || keyword != null && !keyword.isEmpty() && !course.get("name").getAsString().contains(keyword)) {
                continue;
            }
            JsonObject answer = course.deepCopy();
            answer.remove("tasks");
            answer.addProperty("packageId", course.get("id").getAsLong());
            answer.addProperty("taskCount", course.getAsJsonArray("tasks").size());
            answer.addProperty("finishedCount", finished(call.state(), course, ClassApi.myId(user)));
            // When the learner first and last studied one of its tasks (-1: never).
            long first = -1;
            long last = -1;
            for (JsonElement task : course.getAsJsonArray("tasks")) {
                JsonObject progress = progressOf(call.state(), ClassApi.myId(user), task.getAsJsonObject().get("fileId").getAsString());
                if (progress != null && progress.has("time")) {
                    long time = progress.get("time").getAsLong();
                    first = first < 0 ? time : Math.min(first, time);
                    last = Math.max(last, time);
                }
            }
            answer.addProperty("firstLearnTime", first);
            answer.addProperty("lastLearnTime", last);
            result.add(answer);
        }
        return Api.ok(result);
    }

    static int finished(State state, JsonObject course, long userId) {
        int count = 0;
        for (JsonElement task : course.getAsJsonArray("tasks")) {
            JsonObject progress = progressOf(state, userId, task.getAsJsonObject().get("fileId").getAsString());
            if (progress != null && progress.get("finished").getAsBoolean()) {
                count++;
            }
        }
        return count;
    }

    private Object tasks(Call call) {
        JsonObject user = call.user();
        JsonObject course = course(call, user);
        JsonArray result = new JsonArray();
        for (JsonElement task : course.getAsJsonArray("tasks")) {
            JsonObject answer = task.getAsJsonObject().deepCopy();
            JsonObject progress = progressOf(call.state(), ClassApi.myId(user), answer.get("fileId").getAsString());
            answer.addProperty("studyCount", progress == null ? 0 : progress.get("readCount").getAsInt());
            result.add(answer);
        }
        return Api.ok(result);
    }

    private Object packageDetail(Call call) {
        JsonObject user = call.user();
        JsonObject course = course(call, user);
        JsonObject answer = course.deepCopy();
        answer.addProperty("packageId", course.get("id").getAsLong());
        return Api.ok(answer);
    }

    /** Per package of the class: the tasks the user has not opened yet. */
    private Object unread(Call call) {
        JsonObject user = call.user();
        JsonArray result = new JsonArray();
        long groupId = call.lng("groupId", -1);
        for (JsonElement item : call.state().list("courses")) {
            JsonObject course = item.getAsJsonObject();
            if (groupId >= 0 && !ClassApi.contains(course, "groupIds", groupId) || !reachable(call.state(), course, ClassApi.myId(user))) {
                continue;
            }
            int unread = 0;
            for (JsonElement task : course.getAsJsonArray("tasks")) {
                if (progressOf(call.state(), ClassApi.myId(user), task.getAsJsonObject().get("fileId").getAsString()) == null) {
                    unread++;
                }
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("packageId", course.get("id").getAsLong());
            entry.addProperty("unreadNum", unread);
            result.add(entry);
        }
        return Api.ok(result);
    }

    static JsonObject progressEntry(State state, long userId, JsonObject task) {
        JsonObject entry = new JsonObject();
        String fileId = task.get("fileId").getAsString();
        JsonObject progress = progressOf(state, userId, fileId);
        entry.add("taskId", task.get("id"));
        entry.addProperty("fileId", fileId);
        entry.addProperty("progress", progress == null ? 0 : progress.get("progress").getAsInt());
        entry.addProperty("watchDuration", progress == null ? 0 : progress.get("watchDuration").getAsInt());
        entry.addProperty("readCount", progress == null ? 0 : progress.get("readCount").getAsInt());
        entry.addProperty("finished", progress != null && progress.get("finished").getAsBoolean());
        entry.add("duration", task.getAsJsonObject("fileCommon").get("duration"));
        return entry;
    }

    private Object taskProgress(Call call) {
        JsonObject user = call.user();
        JsonObject course = course(call, user);
        JsonArray list = new JsonArray();
        for (JsonElement task : course.getAsJsonArray("tasks")) {
            list.add(progressEntry(call.state(), ClassApi.myId(user), task.getAsJsonObject()));
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        // The same as the app's progress bean reads it: per task lp (last position), p (furthest
        // position), pr (percent), the watch count left, and, for a package that unlocks its tasks
        // in order ("lockOrder"), the task ids in that order.
        JsonArray taskProgress = new JsonArray();
        JsonArray taskWatchLimit = new JsonArray();
        JsonArray watchSort = new JsonArray();
        for (JsonElement item : list) {
            JsonObject entry = item.getAsJsonObject();
            JsonObject task = taskOfFile(call.state(), entry.get("fileId").getAsString());
            JsonObject progress = new JsonObject();
            progress.add("id", entry.get("taskId"));
            progress.add("lp", entry.get("progress"));
            progress.add("p", entry.get("watchDuration"));
            int duration = entry.get("duration").getAsInt();
            int percent = entry.get("finished").getAsBoolean() ? 100
                    : duration <= 0 ? 0 : Math.min(100, entry.get("watchDuration").getAsInt() * 100 / duration);
            progress.addProperty("pr", percent);
            taskProgress.add(progress);
            JsonObject limit = new JsonObject();
            limit.add("id", entry.get("taskId"));
            limit.add("fileId", entry.get("fileId"));
            int watchLimit = task.has("watchLimit") ? task.get("watchLimit").getAsInt() : -1;
            limit.addProperty("availWatchTimes", watchLimit < 0 ? -1 : Math.max(0, watchLimit - entry.get("readCount").getAsInt()));
            taskWatchLimit.add(limit);
            // The unfinished tasks in order: the first of them is open, the rest wait.
            if (course.has("lockOrder") && course.get("lockOrder").getAsBoolean() && percent < 100) {
                watchSort.add(entry.get("taskId"));
            }
        }
        answer.add("taskProgress", taskProgress);
        answer.add("taskWatchLimit", taskWatchLimit);
        answer.add("watchSort", watchSort);
        return Api.ok(answer);
    }

    private Object statistic(Call call) {
        JsonObject user = call.user();
        JsonObject course = course(call, user);
        int total = course.getAsJsonArray("tasks").size();
        int done = finished(call.state(), course, ClassApi.myId(user));
        JsonObject answer = new JsonObject();
        answer.addProperty("packageId", course.get("id").getAsLong());
        answer.addProperty("total", total);
        answer.addProperty("finished", done);
        answer.addProperty("percent", total == 0 ? 0 : done * 100 / total);
        // Each student of the class (groupId) with the share of the package (or of the task,
        // taskId) he has finished, one page (pageNum from 0, pageSize) at a time.
        JsonObject group = call.state().find("classes", "id", call.lng("groupId", -1));
        JsonArray list = new JsonArray();
        if (group != null) {
            JsonArray students = group.getAsJsonArray("studentIds");
            int size = Math.max(1, call.integer("pageSize", 20));
            int from = call.integer("pageNum", 0) * size;
            long taskId = call.lng("taskId", 0);
            for (int i = from; i < Math.min(students.size(), from + size); i++) {
                long studentId = students.get(i).getAsLong();
                int tasks = 0;
                int finished = 0;
                for (JsonElement task : course.getAsJsonArray("tasks")) {
                    if (taskId > 0 && task.getAsJsonObject().get("id").getAsLong() != taskId) {
                        continue;
                    }
                    tasks++;
                    JsonObject progress = progressOf(call.state(), studentId, task.getAsJsonObject().get("fileId").getAsString());
                    finished += progress != null && progress.get("finished").getAsBoolean() ? 1 : 0;
                }
                JsonObject student = call.state().find("users", "myid", studentId);
                JsonObject entry = new JsonObject();
                entry.addProperty("studentId", studentId);
                entry.addProperty("studentName", student == null ? "" : student.get("name").getAsString());
                entry.addProperty("avatarUrl", student == null ? "" : student.get("avatarUrl").getAsString());
                entry.addProperty("progressRate", tasks == 0 ? 0 : finished * 100.0 / tasks);
                list.add(entry);
            }
            answer.addProperty("total", students.size());
        }
        answer.add("list", list);
        return Api.ok(answer);
    }

    private Object lastStudy(Call call) {
        JsonObject user = call.user();
        long groupId = call.lng("groupId", -1);
        long packageId = call.lng("packageId", -1);
        JsonObject last = null;
        for (JsonElement item : call.state().findAll("lastStudy", "userId", ClassApi.myId(user))) {
            if ((groupId < 0 || item.getAsJsonObject().get("groupId").getAsLong() == groupId)
                    && (packageId < 0 || item.getAsJsonObject().has("packageId") && item.getAsJsonObject().get("packageId").getAsLong() == packageId)) {
                last = item.getAsJsonObject();
            }
        }
        return Api.ok(last);
    }

    private Object setLastStudy(Call call) {
        JsonObject user = call.user();
        long userId = ClassApi.myId(user);
        long groupId = call.lng("groupId", -1);
        JsonArray list = call.state().list("lastStudy");
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject item = list.get(i).getAsJsonObject();
            if (item.get("userId").getAsLong() == userId && item.get("groupId").getAsLong() == groupId
                    && call.lng("packageId", -1) == (item.has("packageId") ? item.get("packageId").getAsLong() : -1)) {
                list.remove(i);
            }
        }
        JsonObject entry = call.body.deepCopy();
        entry.remove("access_token");
        entry.addProperty("userId", userId);
        entry.addProperty("groupId", groupId);
        entry.addProperty("time", call.state().now());
        list.add(entry);
        return Api.ok(null);
    }

    static JsonObject taskOfFile(State state, String fileId) {
        for (JsonElement course : state.list("courses")) {
            for (JsonElement task : course.getAsJsonObject().getAsJsonArray("tasks")) {
                if (task.getAsJsonObject().get("fileId").getAsString().equals(fileId)) {
                    return task.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** WkProgressRequest: keeps the furthest position, adds the watched time and the read count. */
    private Object report(Call call) {
        JsonObject user = call.user();
        long userId = ClassApi.myId(user);
        String fileId = call.need("fileId");
        State state = call.state();
        JsonObject progress = progressOf(state, userId, fileId);
        if (progress == null) {
            progress = new JsonObject();
            progress.addProperty("userId", userId);
            progress.addProperty("fileId", fileId);
            progress.addProperty("progress", 0);
            progress.addProperty("watchDuration", 0);
            progress.addProperty("readCount", 0);
            progress.addProperty("finished", false);
            state.list("progress").add(progress);
        }
        progress.addProperty("dirId", call.str("dirId"));
        progress.addProperty("progress", Math.max(progress.get("progress").getAsInt(), call.integer("progress", 0)));
        progress.addProperty("watchDuration", progress.get("watchDuration").getAsInt() + Math.max(0, call.integer("watchDuration", 0)));
        progress.addProperty("readCount", progress.get("readCount").getAsInt() + Math.max(0, call.integer("readCount", 1)));
        progress.addProperty("time", state.now());
        JsonObject task = taskOfFile(state, fileId);
        int duration = task == null ? 0 : task.getAsJsonObject("fileCommon").get("duration").getAsInt();
        progress.addProperty("finished", duration <= 0 || progress.get("progress").getAsInt() >= duration * FINISHED_SHARE);
        return Api.ok(null);
    }

    /** Progress of every task under the directories (dirIds, dirId, xFileId, taskIdBeans) asked for: {data:[...]}. */
    private Object progressOfDirs(Call call) {
        JsonObject user = call.user();
        JsonArray data = new JsonArray();
        for (JsonObject task : tasksAsked(call, user)) {
            data.add(progressEntry(call.state(), ClassApi.myId(user), task));
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return Api.ok(answer);
    }

    /** ProgressRequest {groupId, id (file id)}: each student of the class with his progress on the file, {data:[...]}. */
    private Object progressOfStudents(Call call) {
        call.user();
        JsonObject group = call.state().find("classes", "id", call.lng("groupId", -1));
        JsonObject task = taskOfFile(call.state(), call.need("id"));
        JsonArray data = new JsonArray();
        if (group != null && task != null) {
            for (JsonElement id : group.getAsJsonArray("studentIds")) {
                JsonObject entry = progressEntry(call.state(), id.getAsLong(), task);
                JsonObject student = call.state().find("users", "myid", id.getAsLong());
                int duration = entry.get("duration").getAsInt();
                JsonObject answer = new JsonObject();
                answer.add("userId", id);
                answer.addProperty("groupId", group.get("id").getAsLong());
                answer.add("progress", entry.get("progress"));
                answer.addProperty("watchProgress", entry.get("finished").getAsBoolean() ? 100
                        : duration <= 0 ? 0 : Math.min(100, entry.get("progress").getAsInt() * 100.0 / duration));
                answer.addProperty("name", student == null ? "" : student.get("name").getAsString());
                answer.addProperty("cover", student == null ? "" : student.get("avatarUrl").getAsString());
                data.add(answer);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return Api.ok(answer);
    }

    /** The tasks of the packages the request names as directories "d<packageId>" or package ids. */
    static java.util.List<JsonObject> tasksAsked(Call call, JsonObject user) {
        java.util.Set<String> dirs = new java.util.HashSet<>();
        for (String field : new String[]{"dirIds", "ids"}) {
            for (JsonElement id : call.arr(field)) {
                dirs.add(id.getAsString());
            }
        }
        for (JsonElement bean : call.arr("taskIdBeans")) {
            JsonObject taskId = bean.getAsJsonObject();
            for (String field : new String[]{"dirId", "parentDirId"}) {
                if (taskId.has(field)) {
                    dirs.add(taskId.get(field).getAsString());
                }
            }
        }
        for (String field : new String[]{"dirId", "xFileId", "id"}) {
            if (call.str(field) != null) {
                dirs.add(call.str(field));
            }
        }
        java.util.List<JsonObject> result = new java.util.ArrayList<>();
        for (JsonElement item : call.state().list("courses")) {
            JsonObject course = item.getAsJsonObject();
            String id = course.get("id").getAsString();
            if ((dirs.contains(id) || dirs.contains("d" + id)) && reachable(call.state(), course, ClassApi.myId(user))) {
                for (JsonElement task : course.getAsJsonArray("tasks")) {
                    result.add(task.getAsJsonObject());
                }
            }
        }
        return result;
    }

    /** The tasks as FileCommon items of the package's directory "d<packageId>" (getContent wraps them in {data}). */
    private JsonArray content(Call call) {
        JsonObject user = call.user();
        boolean hideMastered = call.integer("hiddenTask", 0) == 1;
        JsonArray data = new JsonArray();
        for (JsonObject task : tasksAsked(call, user)) {
            JsonObject progress = progressEntry(call.state(), ClassApi.myId(user), task);
            if (hideMastered && progress.get("finished").getAsBoolean()) {
                continue;
            }
            JsonObject file = task.getAsJsonObject("fileCommon").deepCopy();
            file.addProperty("_id", task.get("id").getAsString());
            file.add("myid", task.get("fileId"));
            file.add("name", task.get("title"));
            // The package's tasks lie at its top level, which names no parent directory.
            file.add("validTime", task.get("validTime"));
            file.add("studyCount", progress.get("readCount"));
            file.addProperty("isCompleted", progress.get("finished").getAsBoolean());
            file.add("progress", progress.get("progress"));
            file.add("children", new JsonArray());
            file.add("recordFiles", new JsonArray());
            JsonObject fav = FileApi.favOf(call.state(), ClassApi.myId(user), task.get("fileId").getAsString());
            file.addProperty("isCollect", fav != null);
            file.add("favId", fav == null ? null : fav.get("id"));
            data.add(file);
        }
        return data;
    }
}
