/*
 * Part of the backend stand-in (see StubServer): classes ("groups"). A class is stored with its
 * member ids, notices and invitation code and answered as TeacherGroupEntity reads it: the stored
 * fields, the member count and names, and the asking user's own alias and pin.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ClassApi implements Api {

    /** A class past its end (active 2) takes no new members (ClassUtil's overdue rule). */
    static final int ACTIVE_OVERDUE = 2;
    static final int NOT_IN_CLASS = 20001;
    static final int JOIN_CLOSED = 20002;

    @Override
    public void register(Routes routes) {
        routes.add("/api/getGroups", this::myClasses);
        routes.add("/api/getClassList", this::myClasses);
        routes.add("/api/queryClassListStudent", this::pagedClasses);
        routes.add("/api/queryClassListTeacher", this::pagedClasses);
        routes.add("/api/groupInfo", this::classesByIds);
        routes.add("/api/getGroupInfoByStudent", this::classOfStudent);
        routes.add("/api/getStudentGroupInfo", this::studentClassDetail);
        routes.add("/api/getGroupUsers", this::classUsers);
        routes.add("/api/getTeachers", this::classTeachers);
        routes.add("/api/acquireInviteCode", this::inviteCode);
        routes.add("/gt/servlet/liveclass/invite", this::inviteCode);
        routes.add("/api/joinGroup", this::join);
        routes.add("/api/setEnableJoin", this::setEnableJoin);
        routes.add("/api/doTop", this::pin);
        routes.add("/api/setAlias", this::alias);
        routes.add("/api/delGroup", this::leave);
        routes.add("/api/isStudentInGroupWhenGroupIsValid", this::isMemberOfValidClass);
        routes.add("/api/getGroupNoticeList", this::notices);
        routes.add("/gt/servlet/oldgroup/addStudent", this::addStudents);
        routes.add("/gt/servlet/group/searchStudentToAddGroup", this::searchStudentsToAdd);
        routes.add("/api/getGroupNoticeOne", this::newestNotice);
        routes.add("/api/createGroup", this::create);
        routes.add("/api/updateGroup", this::update);
        routes.add("/api/resetStuPwd", this::resetStudentPassword);
        routes.add("/api/removeStudent", this::removeStudent);
        routes.add("/api/getGroupCourseTeacher", this::courseTeachers);
    }

    static long myId(JsonObject user) {
        return user.get("myid").getAsLong();
    }

    static boolean contains(JsonObject group, String listName, long id) {
        for (JsonElement item : group.getAsJsonArray(listName)) {
            if (item.getAsLong() == id) {
                return true;
            }
        }
        return false;
    }

    static boolean isMember(JsonObject group, long userId) {
        return contains(group, "studentIds", userId) || contains(group, "teacherIds", userId);
    }

    /** The class by the request's id field (groupId, id or the first of ids). */
    static JsonObject group(Call call) {
        long id = call.lng("groupId", call.lng("id", -1));
        if (id < 0 && call.arr("ids").size() > 0) {
            id = call.arr("ids").get(0).getAsLong();
        }
        JsonObject group = call.state().find("classes", "id", id);
        if (group == null) {
            throw new Call.Refused(Call.NOT_FOUND, "班级不存在");
        }
        return group;
    }

    /** The class as TeacherGroupEntity reads it, seen by the given user. */
    static JsonObject entity(State state, JsonObject group, long userId) {
        JsonObject answer = group.deepCopy();
        for (String hidden : new String[]{"studentIds", "teacherIds", "topBy", "aliasBy", "notices", "inviteCode"}) {
            answer.remove(hidden);
        }
        JsonArray names = new JsonArray();
        for (JsonElement id : group.getAsJsonArray("studentIds")) {
            JsonObject student = state.find("users", "myid", id.getAsLong());
            if (student != null) {
                names.add(student.get("name"));
            }
        }
        answer.addProperty("sCount", names.size());
        answer.add("usernames", names);
        answer.addProperty("isTop", contains(group, "topBy", userId) ? 1 : 0);
        JsonElement alias = group.getAsJsonObject("aliasBy").get(String.valueOf(userId));
        answer.addProperty("groupAlias", alias == null ? "" : alias.getAsString());
        answer.addProperty("enableJoinNew", group.get("isCanJoin").getAsInt());
        answer.add("beginTime", group.get("activeStartMs"));
        answer.add("endTime", group.get("activeEndMs"));
        return answer;
    }

    /** The user's classes, pinned ones first, then the newest. */
    static JsonArray classesOf(State state, long userId, int active) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement item : state.list("classes")) {
            JsonObject group = item.getAsJsonObject();
            if (isMember(group, userId) && (active <= 0 || group.get("active").getAsInt() == active)) {
                found.add(entity(state, group, userId));
            }
        }
        found.sort((a, b) -> a.get("isTop").getAsInt() != b.get("isTop").getAsInt()
                ? b.get("isTop").getAsInt() - a.get("isTop").getAsInt()
                : Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        JsonArray result = new JsonArray();
        found.forEach(result::add);
        return result;
    }

    private Object myClasses(Call call) {
        JsonObject user = call.user();
        return Api.ok(classesOf(call.state(), myId(user), call.integer("active", 0)));
    }

    /** GetGroupByActiveResp: one page of the user's classes, filtered by active and a name search. */
    /** The searchType of a search by a student's name (else by the class's name). */
    private static final int SEARCH_BY_STUDENT = 2;

    private Object pagedClasses(Call call) {
        JsonObject user = call.user();
        JsonArray all = classesOf(call.state(), myId(user), call.integer("active", 0));
        String search = call.str("xx");
        JsonArray matching = new JsonArray();
        boolean byStudent = call.integer("searchType", 1) == SEARCH_BY_STUDENT;
        for (JsonElement item : all) {
            String searched = byStudent ? item.getAsJsonObject().get("usernames").toString() : item.getAsJsonObject().get("groupName").getAsString();
            if (search == null || search.isEmpty() || searched.contains(search)) {
                matching.add(item);
            }
        }
        int pageNum = Math.max(1, call.integer("pageNum", 1));
        int pageSize = Math.max(1, call.integer("pageSize", 20));
        JsonArray page = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(matching.size(), pageNum * pageSize); i++) {
            page.add(matching.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("list", page);
        answer.addProperty("total", matching.size());
        answer.addProperty("pageNum", pageNum);
        answer.addProperty("pageSize", pageSize);
        return Api.ok(answer);
    }

    private Object classesByIds(Call call) {
        JsonObject user = call.user();
        JsonArray result = new JsonArray();
        for (JsonElement id : call.arr("ids")) {
            JsonObject group = call.state().find("classes", "id", id.getAsLong());
            if (group != null && isMember(group, myId(user))) {
                result.add(entity(call.state(), group, myId(user)));
            }
        }
        return Api.ok(result);
    }

    private Object classOfStudent(Call call) {
        JsonObject user = call.user();
        JsonObject group = group(call);
        long studentId = call.lng("studentId", myId(user));
        if (!contains(group, "studentIds", studentId)) {
            throw new Call.Refused(NOT_IN_CLASS, "不在该班级中");
        }
        return Api.ok(entity(call.state(), group, studentId));
    }

    /** StudentGroupDetailResp: the class's quotas and what the student has left of them today. */
    private Object studentClassDetail(Call call) {
        JsonObject user = call.user();
        JsonObject group = group(call);
        if (!isMember(group, myId(user))) {
            throw new Call.Refused(NOT_IN_CLASS, "不在该班级中");
        }
        int perDay = group.get("questionPerDay").getAsInt();
        int askedToday = 0;
        long dayStart = call.state().now() - call.state().now() % 86_400_000L;
        for (JsonElement item : call.state().findAll("questions", "groupId", group.get("id").getAsLong())) {
            JsonObject question = item.getAsJsonObject();
            if (question.get("userId").getAsLong() == myId(user) && question.get("createTime").getAsLong() >= dayStart) {
                askedToday++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("groupName", group.get("groupName"));
        JsonElement alias = group.getAsJsonObject("aliasBy").get(String.valueOf(myId(user)));
        answer.addProperty("groupAlias", alias == null ? "" : alias.getAsString());
        answer.add("groupRemarks", group.get("groupRemarks"));
        answer.add("beginTime", group.get("activeStartMs"));
        answer.add("endTime", group.get("activeEndMs"));
        answer.addProperty("questionAskedToday", askedToday);
        answer.addProperty("questionPerDay", perDay);
        answer.addProperty("leftQuestionTotal", perDay < 0 ? -1 : Math.max(0, perDay - askedToday));
        answer.add("questionLimitNum", group.get("questionLimitNum"));
        answer.add("homeworkLimitNum", group.get("homeworkLimitNum"));
        int limit = group.get("homeworkLimitNum").getAsInt();
        int submitted = 0;
        for (JsonElement item : call.state().findAll("homework", "classId", group.get("id").getAsLong())) {
            for (JsonElement submission : item.getAsJsonObject().getAsJsonArray("submissions")) {
                if (submission.getAsJsonObject().get("userId").getAsLong() == myId(user)) {
                    submitted++;
                }
            }
        }
        answer.addProperty("leftSubmitTotal", limit < 0 ? -1 : Math.max(0, limit - submitted));
        return Api.ok(answer);
    }

    static JsonObject person(JsonObject user) {
        JsonObject person = new JsonObject();
        person.add("id", user.get("myid"));
        person.add("userId", user.get("myid"));
        person.add("name", user.get("name"));
        person.add("loginName", user.get("loginName"));
        person.add("avatarUrl", user.get("avatarUrl"));
        person.add("mobile", user.get("mobile"));
        person.add("userType", user.get("userType"));
        return person;
    }

    /** GroupUsersResponse per class asked for: the class id and its members. */
    private Object classUsers(Call call) {
        JsonObject user = call.user();
        JsonArray result = new JsonArray();
        for (JsonElement id : call.arr("ids")) {
            JsonObject group = call.state().find("classes", "id", id.getAsLong());
            if (group == null || !isMember(group, myId(user))) {
                continue;
            }
            JsonArray users = new JsonArray();
            for (String list : new String[]{"teacherIds", "studentIds"}) {
                for (JsonElement memberId : group.getAsJsonArray(list)) {
                    JsonObject member = call.state().find("users", "myid", memberId.getAsLong());
                    if (member != null) {
                        users.add(person(member));
                    }
                }
            }
            JsonObject entry = new JsonObject();
            entry.add("groupId", group.get("id"));
            entry.add("students", group.get("studentIds"));
            entry.add("users", users);
            result.add(entry);
        }
        return Api.ok(result);
    }

    private Object classTeachers(Call call) {
        call.user();
        // the teachers of a teaching group (the teacher's page of teaching groups), else of a class
        JsonObject teachingGroup = call.state().find("teacherGroups", "id", call.lng("groupId", -1));
        if (teachingGroup != null) {
            JsonArray members = new JsonArray();
            for (JsonElement memberId : teachingGroup.getAsJsonArray("members")) {
                JsonObject member = call.state().find("users", "myid", memberId.getAsLong());
                if (member != null) {
                    members.add(person(member));
                }
            }
            return Api.ok(members);
        }
        JsonObject group = group(call);
        JsonArray result = new JsonArray();
        for (JsonElement memberId : group.getAsJsonArray("teacherIds")) {
            JsonObject member = call.state().find("users", "myid", memberId.getAsLong());
            if (member != null) {
                result.add(person(member));
            }
        }
        return Api.ok(result);
    }

    /** The class's invitation code; only its teachers may hand it out. */
    private Object inviteCode(Call call) {
        JsonObject user = call.user();
        JsonObject group = group(call);
        if (!contains(group, "teacherIds", myId(user))) {
            throw new Call.Refused(Call.FORBIDDEN, "只有老师可以邀请");
        }
        JsonObject answer = new JsonObject();
        answer.add("groupId", group.get("id"));
        answer.add("code", group.get("inviteCode"));
        answer.add("inviteCode", group.get("inviteCode"));
        answer.add("groupName", group.get("groupName"));
        return Api.ok(answer);
    }

    /** Joins the class whose invitation code is given, if it still takes members. */
    private Object join(Call call) {
        JsonObject user = call.user();
        JsonObject group = call.state().find("classes", "inviteCode", call.need("code").toUpperCase());
        if (group == null) {
            throw new Call.Refused(Call.NOT_FOUND, "邀请码无效");
        }
        if (group.get("isCanJoin").getAsInt() == 0 || group.get("active").getAsInt() == ACTIVE_OVERDUE) {
            throw new Call.Refused(JOIN_CLOSED, "该班级不允许加入");
        }
        if (!isMember(group, myId(user))) {
            group.getAsJsonArray("studentIds").add(myId(user));
        }
        return Api.ok(entity(call.state(), group, myId(user)));
    }

    private Object setEnableJoin(Call call) {
        JsonObject user = call.user();
        JsonObject group = group(call);
        if (!contains(group, "teacherIds", myId(user))) {
            throw new Call.Refused(Call.FORBIDDEN, "只有老师可以设置");
        }
        group.addProperty("isCanJoin", call.bool("enableJoin", false) ? 1 : 0);
        return Api.ok(null);
    }

    /** Pins (type 1) or unpins (type -1) the class for this user (ClassTopRequest). */
    private Object pin(Call call) {
        JsonObject user = call.user();
        JsonObject group = group(call);
        JsonArray topBy = group.getAsJsonArray("topBy");
        for (int i = topBy.size() - 1; i >= 0; i--) {
            if (topBy.get(i).getAsLong() == myId(user)) {
                topBy.remove(i);
            }
        }
        if (call.integer("type", call.integer("isTop", 0)) == 1) {
            topBy.add(myId(user));
        }
        return Api.ok(null);
    }

    private Object alias(Call call) {
        JsonObject user = call.user();
        JsonObject group = group(call);
        String alias = call.str("alias");
        if (alias == null) {
            alias = call.str("groupAlias");
        }
        group.getAsJsonObject("aliasBy").addProperty(String.valueOf(myId(user)), alias == null ? "" : alias.trim());
        return Api.ok(null);
    }

    /** A student leaves the class; its creator deletes it. */
    private Object leave(Call call) {
        JsonObject user = call.user();
        JsonObject group = group(call);
        if (group.get("createrId").getAsLong() == myId(user)) {
            call.state().remove("classes", "id", group.get("id").getAsLong());
            return Api.ok(null);
        }
        JsonArray students = group.getAsJsonArray("studentIds");
        for (int i = students.size() - 1; i >= 0; i--) {
            if (students.get(i).getAsLong() == myId(user)) {
                students.remove(i);
                return Api.ok(null);
            }
        }
        throw new Call.Refused(NOT_IN_CLASS, "不在该班级中");
    }

    /** Whether the user is in the class and the class has not ended: obj true / false. */
    private Object isMemberOfValidClass(Call call) {
        JsonObject user = call.user();
        JsonObject group = group(call);
        return Api.ok(isMember(group, myId(user)) && group.get("active").getAsInt() != ACTIVE_OVERDUE
                && group.get("activeEndMs").getAsLong() > call.state().now());
    }

    /** The notices of one class, or of all the user's classes, newest first: {list, total}. */
    private Object notices(Call call) {
        JsonObject user = call.user();
        long groupId = call.lng("groupId", -1);
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement item : call.state().list("classes")) {
            JsonObject group = item.getAsJsonObject();
            if (!isMember(group, myId(user)) || groupId >= 0 && group.get("id").getAsLong() != groupId) {
                continue;
            }
            for (JsonElement notice : group.getAsJsonArray("notices")) {
                found.add(notice(call.state(), group, notice.getAsJsonObject(), myId(user)));
            }
        }
        found.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        answer.addProperty("total", list.size());
        return Api.ok(answer);
    }

    /**
     * A notice as the app's Notice reads it: id as text, the sender's name, createAt, links, and
     * status 1 once this user has read it (NoticeApi's readNotice), else 0.
     */
    static JsonObject notice(State state, JsonObject group, JsonObject notice, long userId) {
        JsonObject entry = notice.deepCopy();
        entry.remove("readBy");
        entry.addProperty("id", notice.get("id").getAsString());
        entry.add("groupId", group.get("id"));
        entry.add("groupName", group.get("groupName"));
        JsonObject creator = state.find("users", "myid", notice.get("creatorId").getAsLong());
        entry.add("userName", creator == null ? null : creator.get("name"));
        entry.add("createAt", notice.get("createTime"));
        entry.addProperty("status", MessageApi.has(notice, "readBy", userId) ? 1 : 0);
        if (!entry.has("links")) {
            entry.add("links", new JsonArray());
        }
        return entry;
    }

    /** The newest notice of one of the user's classes: {notice} (no notice field when it has none). */
    private Object newestNotice(Call call) {
        JsonObject user = call.user();
        JsonObject group = group(call);
        if (!isMember(group, myId(user))) {
            throw new Call.Refused(NOT_IN_CLASS, "不在该班级中");
        }
        JsonObject newest = null;
        for (JsonElement item : group.getAsJsonArray("notices")) {
            JsonObject notice = item.getAsJsonObject();
            if (newest == null || notice.get("createTime").getAsLong() > newest.get("createTime").getAsLong()) {
                newest = notice;
            }
        }
        JsonObject answer = new JsonObject();
        if (newest != null) {
            answer.add("notice", notice(call.state(), group, newest, myId(user)));
        }
        return Api.ok(answer);
    }

    /** A teacher creates a class (CreateGroupReq); the teacher is its creator and first member. */
    private Object create(Call call) {
        JsonObject user = call.user();
        if (user.get("mytype").getAsInt() == 1) {
            throw new Call.Refused(Call.FORBIDDEN, "只有老师可以创建班级");
        }
        String name = call.need("groupName");
        long start = call.lng("activeStartMs", call.state().now());
        long end = call.lng("activeEndMs", start + 365L * 86_400_000L);
        if (end <= start) {
            throw new Call.Refused(Call.BAD_REQUEST, "结束日期需晚于开始日期");
        }
        JsonObject group = new JsonObject();
        group.addProperty("id", call.state().nextId("classes", "id"));
        group.addProperty("groupName", name);
        group.add("orgId", user.get("org_id"));
        group.add("teacherId", user.get("myid"));
        group.add("createrId", user.get("myid"));
        group.addProperty("assistantId", 0);
        group.add("teacherName", user.get("name"));
        group.addProperty("active", 1);
        group.addProperty("activeStartMs", start);
        group.addProperty("activeEndMs", end);
        group.addProperty("createTime", call.state().now());
        group.addProperty("groupRemarks", call.str("groupRemarks") == null ? "" : call.str("groupRemarks"));
        group.addProperty("isCanJoin", 1);
        group.addProperty("questionPerDay", call.integer("questionPerDay", -1));
        group.addProperty("questionPerWeek", -1);
        group.addProperty("questionLimitNum", call.integer("questionLimitNum", -1));
        group.addProperty("homeworkLimitNum", call.integer("homeworkLimitNum", -1));
        StringBuilder code = new StringBuilder();
        do {
            code.setLength(0);
            for (int i = 0; i < 6; i++) {
                code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(call.state().randomInt(32)));
            }
        } while (call.state().find("classes", "inviteCode", code.toString()) != null);
        group.addProperty("inviteCode", code.toString());
        group.add("studentIds", new JsonArray());
        JsonArray teachers = new JsonArray();
        teachers.add(myId(user));
        group.add("teacherIds", teachers);
        group.add("topBy", new JsonArray());
        group.add("aliasBy", new JsonObject());
        group.add("notices", new JsonArray());
        call.state().list("classes").add(group);
        return Api.ok(entity(call.state(), group, myId(user)));
    }

    /** A teacher of the class changes its name, remark, validity or daily questions (UpdateGroupReq). */
    private Object update(Call call) {
        JsonObject user = call.user();
        JsonObject group = group(call);
        if (!contains(group, "teacherIds", myId(user))) {
            throw new Call.Refused(Call.FORBIDDEN, "只有老师可以修改班级");
        }
        if (call.str("groupName") != null) {
            group.addProperty("groupName", call.need("groupName"));
        }
        for (String field : new String[]{"groupRemarks"}) {
            if (call.str(field) != null) {
                group.addProperty(field, call.str(field));
            }
        }
        long start = call.lng("activeStartMs", group.get("activeStartMs").getAsLong());
        long end = call.lng("activeEndMs", group.get("activeEndMs").getAsLong());
        if (end <= start) {
            throw new Call.Refused(Call.BAD_REQUEST, "结束日期需晚于开始日期");
        }
        group.addProperty("activeStartMs", start);
        group.addProperty("activeEndMs", end);
        group.addProperty("questionPerDay", call.integer("questionPerDay", group.get("questionPerDay").getAsInt()));
        return Api.ok(entity(call.state(), group, myId(user)));
    }

    /** A teacher sets the password (MD5) of a student of one of the teacher's classes. */
    private Object resetStudentPassword(Call call) {
        JsonObject user = call.user();
        long studentId = call.lng("studentId", -1);
        String password = call.need("password");
        for (JsonElement item : call.state().list("classes")) {
            JsonObject group = item.getAsJsonObject();
            if (contains(group, "teacherIds", myId(user)) && contains(group, "studentIds", studentId)) {
                JsonObject student = call.state().find("users", "myid", studentId);
                student.addProperty("passwordMd5", password.toLowerCase());
                return Api.ok(null);
            }
        }
        throw new Call.Refused(Call.FORBIDDEN, "不是你班级的学生");
    }

    /** GroupCourseTeacherResp: the class's courses, each answered for by the class's teachers. */
    private Object courseTeachers(Call call) {
        JsonObject user = call.user();
        JsonObject group = group(call);
        if (!isMember(group, myId(user))) {
            throw new Call.Refused(NOT_IN_CLASS, "不在该班级中");
        }
        JsonArray teachers = new JsonArray();
        for (JsonElement id : group.getAsJsonArray("teacherIds")) {
            JsonObject teacher = call.state().find("users", "myid", id.getAsLong());
            if (teacher != null) {
                JsonObject entry = new JsonObject();
                entry.add("id", teacher.get("myid"));
                entry.add("name", teacher.get("name"));
                teachers.add(entry);
            }
        }
        JsonArray courses = new JsonArray();
        for (JsonElement item : call.state().list("courses")) {
            JsonObject course = item.getAsJsonObject();
            if (contains(course, "groupIds", group.get("id").getAsLong())) {
                JsonObject entry = new JsonObject();
                entry.add("id", course.get("id"));
                entry.add("name", course.get("name"));
                entry.add("teachers", teachers);
                courses.add(entry);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("courseList", courses);
        return Api.ok(answer);
    }

    /** A teacher of the class takes a student out of it. */
    private Object removeStudent(Call call) {
        JsonObject user = call.user();
        JsonObject group = group(call);
        if (!contains(group, "teacherIds", myId(user))) {
            throw new Call.Refused(Call.FORBIDDEN, "只有老师可以移除学生");
        }
        long studentId = call.lng("studentId", -1);
        JsonArray students = group.getAsJsonArray("studentIds");
        for (int i = students.size() - 1; i >= 0; i--) {
            if (students.get(i).getAsLong() == studentId) {
                students.remove(i);
                return Api.ok(null);
            }
        }
        throw new Call.Refused(NOT_IN_CLASS, "不在该班级中");
    }

    /** NcUserInfo of the users asked for (userId: [ids]) in the user's organisation. */
    static Object usersByIds(Call call) {
        JsonObject user = call.user();
        JsonArray result = new JsonArray();
        for (JsonElement id : call.arr("userId")) {
            JsonObject found = call.state().find("users", "myid", id.getAsLong());
            if (found != null && found.get("org_id").getAsLong() == user.get("org_id").getAsLong()) {
                result.add(person(found));
            }
        }
        return Api.ok(result);
    }

    /** A teacher adds students (by id) to the class. */
    private Object addStudents(Call call) {
        JsonObject user = call.user();
        JsonObject group = group(call);
        if (!contains(group, "teacherIds", myId(user))) {
            throw new Call.Refused(Call.FORBIDDEN, "只有老师可以添加学生");
        }
        JsonArray ids = call.arr("studentIds");
        if (ids.size() == 0) {
            ids = call.arr("userIds");
        }
        for (JsonElement id : ids) {
            JsonObject student = call.state().find("users", "myid", id.getAsLong());
            if (student == null || student.get("org_id").getAsLong() != user.get("org_id").getAsLong()) {
                throw new Call.Refused(Call.NOT_FOUND, "学生不存在: " + id);
            }
            if (!isMember(group, id.getAsLong())) {
                group.getAsJsonArray("studentIds").add(id.getAsLong());
            }
        }
        return Api.ok(null);
    }

    /** Students of the teacher's organisation not yet in the class, matching a name, login name or phone number. */
    private Object searchStudentsToAdd(Call call) {
        JsonObject user = call.user();
        JsonObject group = group(call);
        String key = call.str("key");
        if (key == null) {
            key = call.str("name");
        }
        if (key == null) {
            key = call.str("searchName");
        }
        JsonArray list = new JsonArray();
        for (JsonElement item : call.state().findAll("users", "org_id", user.get("org_id").getAsLong())) {
            JsonObject student = item.getAsJsonObject();
            boolean matches = key == null || key.isEmpty() || student.get("name").getAsString().contains(key)
                    || student.get("loginName").getAsString().contains(key) || student.get("mobile").getAsString().contains(key);
            if (student.get("mytype").getAsInt() == 1 && !isMember(group, myId(student)) && matches) {
                list.add(person(student));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        answer.addProperty("total", list.size());
        return Api.ok(answer);
    }
}
