/*
 * Part of the backend stand-in (see StubServer): homework ("zuoye") and exams of a class. A
 * student's submission is scored against the stored answers; wrong answers can be kept as the
 * student's wrong-question book. Exams answer as ExamList / TestDetail read them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class HomeworkApi implements Api {

    /** Result status: 0 not submitted, 1 submitted, 2 corrected. */
    static final int STATUS_NOT_SUBMITTED = 0;
    static final int STATUS_CORRECTED = 2;
    /**
     * The exam codes the app reads. A student's exam and a result (TestDataAdapter's student rows,
     * TestDetailAdapter): 10 not opened (未查看), 40 handed in, waiting to be marked, 50 marked, 70
     * recalled. A teacher's exam (TestDataAdapter's teacher rows): 10 being marked (needCheckNum
     * waiting), 30 recalled, 50 finished (past its end, all marked).
     */
    static final int EXAM_UNREAD = 10;
    static final int EXAM_SUBMITTED = 40;
    static final int EXAM_CHECKED = 50;
    static final int EXAM_RECALLED = 70;
    static final int EXAM_MARKING = 10;
    static final int EXAM_TEACHER_RECALLED = 30;
    static final int EXAM_FINISHED = 50;
    static final int PAST_DEADLINE = 30001;

    @Override
    public void register(Routes routes) {
        routes.add("/api/getHomeworkList", this::homeworkList);
        routes.add("/homeworkgo/api/v1/homework/parse/question/get", this::questions);
        routes.add("/api/submitHomeWork", this::submit);
        routes.add("/yxt/servlet/zuoye/getAnswerSheetByZuoyeId", this::answerSheet);
        routes.add("/homeworkgo/api/v1/homework/parse/question/wrong/save", this::saveWrong);
        routes.add("/homeworkgo/api/v1/homework/parse/question/wrong/get", this::wrongBook);
        routes.add("/api/getExamList", this::exams);
        routes.add("/api/groupExamDetail", this::examResults);
        routes.add("/api/queryExamSummary", this::examSummary);
        routes.add("/api/recallExam", this::recallExam);
        routes.add("/api/deleteExam", this::deleteExam);
    }

    static JsonObject homework(Call call, JsonObject user) {
        long id = call.lng("zuoyeId", call.lng("homeworkId", call.lng("id", -1)));
        JsonObject homework = call.state().find("homework", "id", id);
        JsonObject group = homework == null ? null : call.state().find("classes", "id", homework.get("classId").getAsLong());
        if (group == null || !ClassApi.isMember(group, ClassApi.myId(user))) {
            throw new Call.Refused(Call.NOT_FOUND, "作业不存在");
        }
        return homework;
    }

    static JsonObject submissionOf(JsonObject homework, long userId) {
        return ofUser(homework.getAsJsonArray("submissions"), userId);
    }

    /** The entry of entries (submissions, results) that is the user's, or null. */
    private static JsonObject ofUser(JsonArray entries, long userId) {
        for (JsonElement item : entries) {
            if (item.getAsJsonObject().get("userId").getAsLong() == userId) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The homework of the user's classes (or of groupId), with the user's own status and score. */
    private Object homeworkList(Call call) {
        JsonObject user = call.user();
        long groupId = call.lng("groupId", -1);
        JsonArray result = new JsonArray();
        for (JsonElement item : call.state().list("homework")) {
            JsonObject homework = item.getAsJsonObject();
            JsonObject group = call.state().find("classes", "id", homework.get("classId").getAsLong());
            if (group == null || !ClassApi.isMember(group, ClassApi.myId(user))
                    || groupId >= 0 && group.get("id").getAsLong() != groupId) {
                continue;
            }
            JsonObject answer = homework.deepCopy();
            answer.remove("questions");
            answer.remove("submissions");
            JsonObject submission = submissionOf(homework, ClassApi.myId(user));
            answer.addProperty("status", submission == null ? STATUS_NOT_SUBMITTED : STATUS_CORRECTED);
            answer.add("score", submission == null ? null : submission.get("score"));
            answer.addProperty("questionNum", homework.getAsJsonArray("questions").size());
            result.add(answer);
        }
        return Api.ok(result);
    }

    /** The questions with their answers, shown once the user has submitted (or to a teacher). */
    private Object questions(Call call) {
        JsonObject user = call.user();
        JsonObject homework = homework(call, user);
        boolean reveal = user.get("mytype").getAsInt() == 0 || submissionOf(homework, ClassApi.myId(user)) != null;
        JsonArray result = new JsonArray();
        for (JsonElement item : homework.getAsJsonArray("questions")) {
            JsonObject question = item.getAsJsonObject().deepCopy();
            if (!reveal) {
                question.remove("answer");
            }
            result.add(question);
        }
        JsonObject answer = new JsonObject();
        answer.add("zuoyeId", homework.get("id"));
        answer.add("questions", result);
        return Api.ok(answer);
    }

    /**
     * A student's answers {answers: [{questionId, answer}]} (or the JSON text under "params"):
     * scored against the stored answers, once, before the deadline.
     */
    private Object submit(Call call) {
        JsonObject user = call.user();
        JsonObject request = call.body;
        if (call.str("params") != null && call.str("params").trim().startsWith("{")) {
            request = com.google.gson.JsonParser.parseString(call.str("params")).getAsJsonObject();
            if (!request.has("zuoyeId") && call.get("zuoyeId") != null) {
                request.add("zuoyeId", call.get("zuoyeId"));
            }
        }
        long id = request.has("zuoyeId") ? request.get("zuoyeId").getAsLong() : request.has("id") ? request.get("id").getAsLong() : -1;
        JsonObject homework = call.state().find("homework", "id", id);
        JsonObject group = homework == null ? null : call.state().find("classes", "id", homework.get("classId").getAsLong());
        if (group == null || !ClassApi.contains(group, "studentIds", ClassApi.myId(user))) {
            throw new Call.Refused(Call.NOT_FOUND, "作业不存在");
        }
        if (homework.get("deadline").getAsLong() < call.state().now()) {
            throw new Call.Refused(PAST_DEADLINE, "已过截止时间");
        }
        if (submissionOf(homework, ClassApi.myId(user)) != null) {
            throw new Call.Refused(Call.FORBIDDEN, "已提交");
        }
        JsonArray given = request.has("answers") ? request.getAsJsonArray("answers") : new JsonArray();
        JsonArray marked = new JsonArray();
        int score = 0;
        for (JsonElement item : homework.getAsJsonArray("questions")) {
            JsonObject question = item.getAsJsonObject();
            String answer = null;
            for (JsonElement entry : given) {
                if (entry.getAsJsonObject().get("questionId").getAsLong() == question.get("id").getAsLong()) {
                    answer = entry.getAsJsonObject().get("answer").getAsString();
                }
            }
            boolean right = answer != null && answer.trim().equalsIgnoreCase(question.get("answer").getAsString());
            score += right ? question.get("score").getAsInt() : 0;
            JsonObject mark = new JsonObject();
            mark.add("questionId", question.get("id"));
            mark.addProperty("answer", answer);
            mark.addProperty("right", right);
            marked.add(mark);
        }
        JsonObject submission = new JsonObject();
        submission.addProperty("userId", ClassApi.myId(user));
        submission.addProperty("score", score);
        submission.add("answers", marked);
        submission.addProperty("time", call.state().now());
        homework.getAsJsonArray("submissions").add(submission);
        return Api.ok(submission);
    }

    /** The user's marked answers of a homework (404 before submitting). */
    private Object answerSheet(Call call) {
        JsonObject user = call.user();
        JsonObject submission = submissionOf(homework(call, user), ClassApi.myId(user));
        if (submission == null) {
            throw new Call.Refused(Call.NOT_FOUND, "未提交");
        }
        return Api.ok(submission);
    }

    /** Keeps the wrong answers of the user's submission (questionIds, or all wrong ones) in the book. */
    private Object saveWrong(Call call) {
        JsonObject user = call.user();
        JsonObject homework = homework(call, user);
        JsonObject submission = submissionOf(homework, ClassApi.myId(user));
        if (submission == null) {
            throw new Call.Refused(Call.NOT_FOUND, "未提交");
        }
        JsonArray wanted = call.arr("questionIds");
        JsonArray book = call.state().list("wrongQuestions");
        for (JsonElement item : submission.getAsJsonArray("answers")) {
            JsonObject mark = item.getAsJsonObject();
            long questionId = mark.get("questionId").getAsLong();
            boolean asked = wanted.size() == 0;
            for (JsonElement id : wanted) {
                asked |= id.getAsString().equals(mark.get("questionId").getAsString());
            }
            boolean kept = false;
            for (JsonElement entry : book) {
                JsonObject wrong = entry.getAsJsonObject();
                kept |= wrong.get("userId").getAsLong() == ClassApi.myId(user) && wrong.get("questionId").getAsLong() == questionId;
            }
            if (!mark.get("right").getAsBoolean() && asked && !kept) {
                JsonObject wrong = new JsonObject();
                wrong.addProperty("userId", ClassApi.myId(user));
                wrong.add("zuoyeId", homework.get("id"));
                wrong.addProperty("questionId", questionId);
                wrong.add("myAnswer", mark.get("answer"));
                wrong.addProperty("time", call.state().now());
                book.add(wrong);
            }
        }
        return Api.ok(null);
    }

    /** The user's wrong-question book with the questions themselves. */
    private Object wrongBook(Call call) {
        JsonObject user = call.user();
        JsonArray result = new JsonArray();
        for (JsonElement item : call.state().findAll("wrongQuestions", "userId", ClassApi.myId(user))) {
            JsonObject wrong = item.getAsJsonObject().deepCopy();
            JsonObject homework = call.state().find("homework", "id", wrong.get("zuoyeId").getAsLong());
            if (homework != null) {
                for (JsonElement question : homework.getAsJsonArray("questions")) {
                    if (question.getAsJsonObject().get("id").getAsLong() == wrong.get("questionId").getAsLong()) {
                        wrong.add("question", question);
                    }
                }
            }
            result.add(wrong);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", result);
        return Api.ok(answer);
    }

    static boolean inGroups(JsonObject exam, JsonArray groupIds) {
        return groupIds.size() == 0 || groupIds.contains(exam.get("groupId"));
    }

    /** ExamListResp {res}: the exams of the classes asked for (with the exam's examInfo), with the user's own result; by type/status/search. */
    private Object exams(Call call) {
        JsonObject user = call.user();
        JsonArray groupIds = call.arr("groupId");
        // The app's filter (AExamListFragment, TestDataAdapter): 0 all, 1 not done, 2 done; done is
        // handed in for a student, past its end for a teacher.
        int status = call.integer("status", 0);
        boolean teacher = user.get("mytype").getAsInt() == 0;
        String search = call.str("xx");
        JsonArray res = new JsonArray();
        for (JsonElement item : call.state().list("exams")) {
            JsonObject exam = item.getAsJsonObject();
            JsonObject group = call.state().find("classes", "id", exam.get("groupId").getAsLong());
            if (group == null || !ClassApi.isMember(group, ClassApi.myId(user)) || !inGroups(exam, groupIds)) {
                continue;
            }
            JsonObject answer = exam.deepCopy();
            answer.remove("results");
            JsonObject mine = resultOf(exam, ClassApi.myId(user));
            int needCheck = 0;
            for (JsonElement result : exam.getAsJsonArray("results")) {
                needCheck += resultCode(result.getAsJsonObject()) == EXAM_SUBMITTED ? 1 : 0;
            }
            boolean ended = exam.get("examEndTime").getAsLong() <= call.state().now();
            answer.addProperty("status", teacher ? (exam.has("recalled") ? EXAM_TEACHER_RECALLED
                    : needCheck == 0 && ended ? EXAM_FINISHED : EXAM_MARKING)
                    : exam.has("recalled") ? EXAM_RECALLED : resultCode(mine));
            answer.addProperty("needCheckNum", needCheck);
            answer.addProperty("score", mine == null ? 0 : mine.get("score").getAsDouble());
            answer.addProperty("submitNum", exam.getAsJsonArray("results").size());
            answer.add("timing", exam.get("beginTime")); // published at its begin (TestDataAdapter's 发布于)
            JsonObject info = new JsonObject();
            info.add("_id", exam.get("examId"));
            info.add("name", exam.get("title"));
            info.add("totalScore", exam.get("total"));
            info.add("type", exam.get("type"));
            for (String key : new String[] {"forbidMobileExam", "antiCheatEnabled", "autoSubmitAfterScreenSwitches"}) {
                info.add(key, exam.get(key));
            }
            JsonArray infos = new JsonArray();
            infos.add(info);
            answer.add("examInfo", infos);
            boolean done = teacher ? ended : mine != null;
            if ((status == 0 || (status == 2) == done)
                    && (search == null || search.isEmpty() || exam.get("title").getAsString().contains(search))) {
                res.add(answer);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("res", res);
        return Api.ok(answer);
    }

    static JsonObject exam(Call call) {
        JsonObject exam = call.state().find("exams", "_id", call.need("groupExamId"));
        if (exam == null) {
            exam = call.state().find("exams", "examId", call.need("groupExamId"));
        }
        if (exam == null) {
            throw new Call.Refused(Call.NOT_FOUND, "考试不存在");
        }
        return exam;
    }

    /** A student's result (hand-in) of an exam, or null. */
    static JsonObject resultOf(JsonObject exam, long userId) {
        return ofUser(exam.getAsJsonArray("results"), userId);
    }

    /** The app's code of a student's result: not opened without a hand-in, else handed in or marked. */
    static int resultCode(JsonObject result) {
        return result == null ? EXAM_UNREAD : result.get("status").getAsInt() == STATUS_CORRECTED ? EXAM_CHECKED : EXAM_SUBMITTED;
    }

    /** TestDetail entries of one exam, one a student of its class: the teacher sees every student, a student only their own. */
    private Object examResults(Call call) {
        JsonObject user = call.user();
        JsonObject exam = exam(call);
        boolean teacher = user.get("mytype").getAsInt() == 0;
        // The app's result filter (TExamDetailActivity): 0 all, 10 not submitted, 20 submitted and
        // not corrected, 30 corrected.
        int filter = call.integer("status", 0);
        JsonArray res = new JsonArray();
        JsonObject group = call.state().find("classes", "id", exam.get("groupId").getAsLong());
        for (JsonElement id : group.getAsJsonArray("studentIds")) {
            JsonObject result = resultOf(exam, id.getAsLong());
            int code = resultCode(result);
            boolean shown = filter == 0 || filter == 10 && code == EXAM_UNREAD || filter == 20 && code == EXAM_SUBMITTED
                    || filter == 30 && code == EXAM_CHECKED;
            if ((teacher || id.getAsLong() == ClassApi.myId(user)) && shown) {
                JsonObject detail = result == null ? new JsonObject() : result.deepCopy();
                detail.add("userId", id);
                detail.addProperty("status", code);
                detail.add("examId", exam.get("examId"));
                detail.add("examGroupId", exam.get("_id"));
                detail.add("groupId", exam.get("groupId"));
                JsonObject student = call.state().find("users", "myid", id.getAsLong());
                detail.add("userName", student == null ? null : student.get("name"));
                res.add(detail);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("res", res);
        answer.addProperty("total", res.size());
        return Api.ok(answer);
    }

    /** Submitted count, average and best score of one exam. */
    private Object examSummary(Call call) {
        call.user();
        JsonObject exam = exam(call);
        double sum = 0;
        double best = 0;
        JsonArray results = exam.getAsJsonArray("results");
        for (JsonElement item : results) {
            double score = item.getAsJsonObject().get("score").getAsDouble();
            sum += score;
            best = Math.max(best, score);
        }
        JsonObject answer = new JsonObject();
        answer.add("groupExamId", exam.get("_id"));
        answer.addProperty("submitNum", results.size());
        answer.addProperty("averageScore", results.size() == 0 ? 0 : sum / results.size());
        answer.addProperty("maxScore", best);
        answer.add("total", exam.get("total"));
        int corrected = 0;
        for (JsonElement item : results) {
            if (item.getAsJsonObject().get("status").getAsInt() == STATUS_CORRECTED) {
                corrected++;
            }
        }
        JsonObject group = call.state().find("classes", "id", exam.get("groupId").getAsLong());
        int students = group == null ? results.size() : group.getAsJsonArray("studentIds").size();
        answer.addProperty("notSubmit", Math.max(0, students - results.size()));
        answer.addProperty("submit", results.size() - corrected);
        answer.addProperty("corrected", corrected);
        return Api.ok(answer);
    }

    /** A teacher of the exam's class takes it back: students no longer take it. */
    private Object recallExam(Call call) {
        JsonObject exam = teacherExam(call);
        exam.addProperty("recalled", true);
        return Api.ok(null);
    }

    private Object deleteExam(Call call) {
        JsonObject exam = teacherExam(call);
        call.state().remove("exams", "_id", exam.get("_id").getAsString());
        return Api.ok(null);
    }

    private static JsonObject teacherExam(Call call) {
        JsonObject user = call.user();
        JsonObject exam = exam(call);
        JsonObject group = call.state().find("classes", "id", exam.get("groupId").getAsLong());
        if (group == null || !ClassApi.contains(group, "teacherIds", ClassApi.myId(user))) {
            throw new Call.Refused(Call.FORBIDDEN, "只有老师可以操作测验");
        }
        return exam;
    }
}
