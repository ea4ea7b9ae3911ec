/*
 * Part of the backend stand-in (see StubServer): questions students ask in a class ("qa") and
 * their answers, with the class's question quotas, teacher locks while answering and unread counts.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Questions live in the state's "questions" list with their "replies", a status (0 waiting, 1
 * answered), the flags "followUp", "hidden" and "read", and an optional "lockBy" teacher and
 * "evaluations". A teacher (mytype 0) of the question's class sees all of that class's questions,
 * while a student sees only their own questions that are not hidden. Asking counts the student's
 * existing questions in the class against its limits, where a negative limit means no limit and
 * the day starts at UTC midnight. A teacher's reply marks the question answered and unread, and a
 * lock held by another teacher blocks that teacher's replies and lock changes.
 */
final class QaApi implements Api {

    static final long DAY_MS = 86_400_000L;
    /** Refused: the question quota of the class is used up. */
    static final int QUOTA_USED = 40001;
    /** Refused: another teacher holds the question's lock. */
    static final int LOCKED = 40002;

    @Override
    public void register(Routes routes) {
        routes.add("/api/getQAthreadForM", call -> list(call, null));
        routes.add("/api/searchQa", call -> list(call, call.str("name")));
        routes.add("/api/askQuestion", this::ask);
        routes.add("/api/answerQuestion", this::answer);
        routes.add("/api/hideQa", this::hide);
        routes.add("/api/updateAskType", this::askType);
        routes.add("/api/checkQaNum", this::checkQuota);
        routes.add("/yxt/servlet/qa/getUnreadNum", this::unread);
        routes.add("/yxt/servlet/qa/addLockByQAId", call -> lock(call, true));
        routes.add("/yxt/servlet/qa/removeLockByQAId", call -> lock(call, false));
        routes.add("/yxt/servlet/qa/checkLockByQAIds", this::locks);
        routes.add("/api/getQaEvaluate", this::evaluation);
        routes.add("/api/setQaEvaluate", this::evaluate);
    }

    static boolean teacher(JsonObject user) {
        return user.get("mytype").getAsInt() == 0;
    }

    /** A question the user may see: a teacher of its class, or the student who asked it. */
    static boolean visible(State state, JsonObject question, JsonObject user) {
        JsonObject group = state.find("classes", "id", question.get("groupId").getAsLong());
        if (group == null) {
            return false;
        }
        return teacher(user) ? ClassApi.contains(group, "teacherIds", ClassApi.myId(user))
                : question.get("userId").getAsLong() == ClassApi.myId(user) && !question.get("hidden").getAsBoolean();
    }

    static JsonObject question(Call call, JsonObject user) {
        JsonObject question = call.state().find("questions", "id", call.lng("qaId", call.lng("id", -1)));
        if (question == null || !visible(call.state(), question, user)) {
            throw new Call.Refused(Call.NOT_FOUND, "问题不存在");
        }
        return question;
    }

    /** QaRequest {start, len, status?, groupId?, onlyFollowUp?}: the visible questions, newest first; searched by title. */
    private Object list(Call call, String search) {
        JsonObject user = call.user();
        // The app's tabs (QaListFragment): 1 answered, 2 waiting, anything else all.
        int tab = call.integer("status", 0);
        int status = tab == 1 ? 1 : tab == 2 ? 0 : -1;
        long groupId = call.lng("groupId", -1);
        boolean onlyFollowUp = call.bool("onlyFollowUp", false);
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement item : call.state().list("questions")) {
            JsonObject question = item.getAsJsonObject();
            if (visible(call.state(), question, user)
                    && (status < 0 || question.get("status").getAsInt() == status)
                    && (groupId < 0 || question.get("groupId").getAsLong() == groupId)
                    && (!onlyFollowUp || question.get("followUp").getAsBoolean())
                    && (search == null || question.get("title").getAsString().contains(search))) {
                found.add(question);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        JsonArray result = new JsonArray();
        found.stream().skip(Math.max(0, call.integer("start", 0))).limit(Math.max(1, call.integer("len", 20)))
                .forEach(question -> result.add(entity(call.state(), question)));
        return Api.ok(result);
    }

    /**
     * The question as the app's QAListEntity reads it besides the stored fields: "thread" (status 9
     * once answered, the lock of the replying teacher) and "detail", the replies newest first.
     */
    static JsonObject entity(State state, JsonObject question) {
        JsonObject answer = question.deepCopy();
        JsonObject thread = new JsonObject();
        thread.add("id", question.get("id"));
        thread.add("groupId", question.get("groupId"));
        thread.add("studentId", question.get("userId"));
        thread.add("sname", question.get("userName"));
        thread.add("topic", question.get("title"));
        thread.addProperty("status", question.get("status").getAsInt() == 1 ? 9 : 0);
        thread.add("askType", question.get("askType"));
        thread.add("createTime", question.get("createTime"));
        JsonArray replies = question.getAsJsonArray("replies");
        thread.add("updateTime", replies.size() == 0 ? question.get("createTime")
                : replies.get(replies.size() - 1).getAsJsonObject().get("createTime"));
        JsonObject group = state.find("classes", "id", question.get("groupId").getAsLong());
        thread.addProperty("exitedClass", group == null || !ClassApi.contains(group, "studentIds", question.get("userId").getAsLong()));
        JsonObject lock = new JsonObject();
        lock.addProperty("isLocked", question.has("lockBy"));
        if (question.has("lockBy")) {
            JsonObject teacher = state.find("users", "myid", question.get("lockBy").getAsLong());
            lock.add("teacherId", question.get("lockBy"));
            lock.add("teacherName", teacher == null ? null : teacher.get("name"));
        }
        thread.add("lockInfo", lock);
        answer.add("thread", thread);
        JsonArray detail = new JsonArray();
        for (int i = replies.size() - 1; i >= 0; i--) {
            detail.add(replies.get(i));
        }
        answer.add("detail", detail);
        return answer;
    }

    /** The class's quota use of the student: {hasExceedTotalQaLimit, hasExceedWeekQaLimit, hasExceedTodayQaLimit}. */
    static JsonObject quota(State state, JsonObject group, long userId) {
        long now = state.now();
        int today = 0;
        int week = 0;
        int total = 0;
        for (JsonElement item : state.findAll("questions", "groupId", group.get("id").getAsLong())) {
            JsonObject question = item.getAsJsonObject();
            if (question.get("userId").getAsLong() == userId) {
                long age = now - question.get("createTime").getAsLong();
                total++;
                week += age < 7 * DAY_MS ? 1 : 0;
                today += question.get("createTime").getAsLong() >= now - now % DAY_MS ? 1 : 0;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("hasExceedTotalQaLimit", limited(group, "questionLimitNum", total));
        answer.addProperty("hasExceedWeekQaLimit", limited(group, "questionPerWeek", week));
        answer.addProperty("hasExceedTodayQaLimit", limited(group, "questionPerDay", today));
        return answer;
    }

    static boolean limited(JsonObject group, String field, int used) {
        int limit = group.get(field).getAsInt();
        return limit >= 0 && used >= limit;
    }

    private Object checkQuota(Call call) {
        JsonObject user = call.user();
        JsonObject group = ClassApi.group(call);
        if (!ClassApi.contains(group, "studentIds", ClassApi.myId(user))) {
            throw new Call.Refused(ClassApi.NOT_IN_CLASS, "不在该班级中");
        }
        return Api.ok(quota(call.state(), group, ClassApi.myId(user)));
    }

    /** A student asks in a class, within its quotas. */
    private Object ask(Call call) {
        JsonObject user = call.user();
        JsonObject group = ClassApi.group(call);
        if (!ClassApi.contains(group, "studentIds", ClassApi.myId(user))) {
            throw new Call.Refused(ClassApi.NOT_IN_CLASS, "不在该班级中");
        }
        JsonObject quota = quota(call.state(), group, ClassApi.myId(user));
        for (String key : quota.keySet()) {
            if (quota.get(key).getAsBoolean()) {
                throw new Call.Refused(QUOTA_USED, "提问次数已用完");
            }
        }
        JsonObject question = new JsonObject();
        question.addProperty("id", call.state().nextId("questions", "id"));
        question.add("groupId", group.get("id"));
        question.addProperty("userId", ClassApi.myId(user));
        question.add("userName", user.get("name"));
        question.addProperty("title", call.need("title"));
        question.addProperty("content", call.str("content") == null ? "" : call.str("content"));
        question.addProperty("askType", call.integer("askType", 0));
        question.addProperty("status", 0);
        question.addProperty("followUp", false);
        question.addProperty("hidden", false);
        question.addProperty("read", true);
        question.addProperty("createTime", call.state().now());
        question.add("replies", new JsonArray());
        call.state().list("questions").add(question);
        return Api.ok(question);
    }

    /** A teacher of the class answers (status 1); the asker sees it unread. A student adds a follow-up. */
    private Object answer(Call call) {
        JsonObject user = call.user();
        JsonObject question = question(call, user);
        if (teacher(user) && question.has("lockBy") && question.get("lockBy").getAsLong() != ClassApi.myId(user)) {
            throw new Call.Refused(LOCKED, "其他老师正在回答");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("userId", ClassApi.myId(user));
        reply.add("userName", user.get("name"));
        reply.addProperty("content", call.need("content"));
        reply.addProperty("createTime", call.state().now());
        question.getAsJsonArray("replies").add(reply);
        if (teacher(user)) {
            question.addProperty("status", 1);
            question.addProperty("read", false);
            question.addProperty("followUp", false);
        } else {
            question.addProperty("followUp", true);
        }
        return Api.ok(question);
    }

    private Object hide(Call call) {
        JsonObject user = call.user();
        question(call, user).addProperty("hidden", true);
        return Api.ok(null);
    }

    private Object askType(Call call) {
        JsonObject user = call.user();
        question(call, user).addProperty("askType", call.integer("askType", 0));
        return Api.ok(null);
    }

    /** UnReadQaNumResp per class of the user: answers the student has not read yet. */
    private Object unread(Call call) {
        JsonObject user = call.user();
        JsonArray result = new JsonArray();
        for (JsonElement item : ClassApi.classesOf(call.state(), ClassApi.myId(user), 0)) {
            long groupId = item.getAsJsonObject().get("id").getAsLong();
            int unread = 0;
            for (JsonElement question : call.state().findAll("questions", "groupId", groupId)) {
                JsonObject entry = question.getAsJsonObject();
                unread += visible(call.state(), entry, user) && !entry.get("read").getAsBoolean() ? 1 : 0;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("groupId", groupId);
            entry.addProperty("unreadNum", unread);
            result.add(entry);
        }
        return Api.ok(result);
    }

    /** A teacher takes (or gives back) the lock of a question while answering it. */
    private Object lock(Call call, boolean take) {
        JsonObject user = call.user();
        JsonObject question = question(call, user);
        if (!teacher(user)) {
            throw new Call.Refused(Call.FORBIDDEN, "只有老师可以回答");
        }
        boolean heldByOther = question.has("lockBy") && question.get("lockBy").getAsLong() != ClassApi.myId(user);
        if (heldByOther) {
            throw new Call.Refused(LOCKED, "其他老师正在回答");
        }
        if (take) {
            question.addProperty("lockBy", ClassApi.myId(user));
        } else {
            question.remove("lockBy");
        }
        return Api.ok(null);
    }

    /** For each qaId asked: whether another teacher holds its lock. */
    private Object locks(Call call) {
        JsonObject user = call.user();
        JsonArray result = new JsonArray();
        for (JsonElement id : call.arr("qaIds")) {
            JsonObject question = call.state().find("questions", "id", id.getAsLong());
            JsonObject entry = new JsonObject();
            entry.add("qaId", id);
            entry.addProperty("locked", question != null && question.has("lockBy")
                    && question.get("lockBy").getAsLong() != ClassApi.myId(user));
            result.add(entry);
        }
        return Api.ok(result);
    }

    /** The question of dirId (its id) that the user may see. */
    private static JsonObject rated(Call call, JsonObject user) {
        JsonObject question = call.state().find("questions", "id", call.lng("dirId", -1));
        if (question == null || !visible(call.state(), question, user)) {
            throw new Call.Refused(Call.NOT_FOUND, "问题不存在");
        }
        return question;
    }

    /** QaEvaluateResp: the first teacher who answered and the rating stored for the teacher (score 0: none). */
    private Object evaluation(Call call) {
        JsonObject user = call.user();
        JsonObject question = rated(call, user);
        JsonObject answer = new JsonObject();
        for (JsonElement item : question.getAsJsonArray("replies")) {
            JsonObject replier = call.state().find("users", "myid", item.getAsJsonObject().get("userId").getAsLong());
            if (replier != null && teacher(replier)) {
                answer.add("firstAnswerTeacherName", replier.get("name"));
                break;
            }
        }
        JsonObject stored = question.has("evaluations")
                ? question.getAsJsonObject("evaluations").getAsJsonObject(call.str("teacherId")) : null;
        answer.addProperty("score", stored == null ? 0 : stored.get("score").getAsInt());
        answer.add("comment", stored == null ? null : stored.get("comment"));
        return Api.ok(answer);
    }

    /** The asker rates the teacher's answers: score 1 to 5 and a comment. */
    private Object evaluate(Call call) {
        JsonObject user = call.user();
        JsonObject question = rated(call, user);
        if (question.get("userId").getAsLong() != ClassApi.myId(user)) {
            throw new Call.Refused(Call.FORBIDDEN, "只有提问的学生可以评价");
        }
        int score = call.integer("score", 0);
        if (score < 1 || score > 5) {
            throw new Call.Refused(Call.BAD_REQUEST, "score is 1 to 5");
        }
        if (!question.has("evaluations")) {
            question.add("evaluations", new JsonObject());
        }
        JsonObject rating = new JsonObject();
        rating.addProperty("score", score);
        rating.addProperty("comment", call.str("comment") == null ? "" : call.str("comment"));
        question.getAsJsonObject("evaluations").add(call.need("teacherId"), rating);
        return Api.ok(null);
    }
}
