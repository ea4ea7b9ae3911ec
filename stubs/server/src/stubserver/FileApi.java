/*
 * Part of the backend stand-in (see StubServer): favourites, the user's own files, live-class
 * records, upload tokens and the object storage those tokens point at. Stored objects live in
 * memory under /oss/<key> (PUT or POST stores the body, GET reads it back).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class FileApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.add("/api/class/filesFav", this::favsOfFiles);
        routes.add("/api/class/addFav", this::addFav);
        routes.add("/api/class/addDirFav", this::addFav);
        routes.add("/yxt/servlet/fav/saveInfo", this::addFav);
        routes.add("/api/class/removeFav", this::removeFav);
        routes.add("/yxt/servlet/fav/remove", this::removeFav);
        routes.add("/api/class/removeDirFile", this::removeFav);
        routes.add("/api/class/getRecord", this::records);
        routes.add("/yxt/servlet/bigDir/getContent", this::dirContent);
        routes.add("/resource/api/v1/userfiles/getDir", this::dirContent);
        routes.add("/resource/api/v1/userfiles/checkDupFile", this::checkDuplicate);
        routes.add("/yxt/servlet/bigDir/uploadMyFile", this::addMyFile);
        routes.add("/api/saveVideoFile", this::addMyFile);
        routes.add("/api/getUploadToken", this::uploadToken);
        routes.add("/api/getVideoUploadToken", this::uploadToken);
        routes.add("/api/getStudentHomeworkUploadToken", this::uploadToken);
        routes.add("/api/getTeacherHomeworkUploadToken", this::uploadToken);
        routes.add("/api/getUploadTokenByLocationPath", this::uploadToken);
        routes.add("/yxt/servlet/file/getlocationpath", this::locationPath);
        routes.add("/oss/*", this::object);
        routes.add("/api/addBrowse", this::addBrowse);
        routes.add("/api/getRecentBrowse", this::recentBrowse);
    }

    static JsonObject favOf(State state, long userId, String fileId) {
        for (JsonElement item : state.findAll("favs", "userId", userId)) {
            if (State.matches(item.getAsJsonObject(), "fileId", fileId)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's favourites among the files asked for (fileIds / ids / sourceIds). */
    private Object favsOfFiles(Call call) {
        JsonObject user = call.user();
        JsonArray result = new JsonArray();
        for (String field : new String[]{"fileIds", "ids", "sourceIds"}) {
            for (JsonElement id : call.arr(field)) {
                JsonObject fav = favOf(call.state(), ClassApi.myId(user), id.getAsString());
                if (fav != null) {
                    result.add(fav);
                }
            }
        }
        return Api.ok(result);
    }

    /** Adds the file (fileId, or originId) to the user's favourites once; answers the favourite with its _id. */
    private Object addFav(Call call) {
        JsonObject user = call.user();
        String fileId = call.str("fileId");
        if (fileId == null) {
            fileId = call.need("originId");
        }
        State state = call.state();
        JsonObject fav = favOf(state, ClassApi.myId(user), fileId);
        if (fav == null) {
            fav = new JsonObject();
            long id = state.nextId("favs", "id");
            fav.addProperty("id", id);
            fav.addProperty("_id", String.valueOf(id));
            fav.addProperty("userId", ClassApi.myId(user));
            fav.addProperty("fileId", fileId);
            fav.addProperty("liveClass", call.str("liveClass"));
            fav.addProperty("dirId", call.str("dirId"));
            fav.addProperty("time", state.now());
            state.list("favs").add(fav);
        }
        return Api.ok(fav);
    }

    /** Removes a favourite by its id (collectionId, _id, id) or by the file (fileId, originId). */
    private Object removeFav(Call call) {
        JsonObject user = call.user();
        State state = call.state();
        String id = call.str("collectionId");
        if (id == null) {
            id = call.str("_id");
        }
        if (id == null) {
            id = call.str("favId");
        }
        JsonObject fav = id == null ? null : state.find("favs", "id", id);
        if (fav == null) {
            String fileId = call.str("fileId") != null ? call.str("fileId") : call.str("originId");
            fav = fileId == null ? null : favOf(state, ClassApi.myId(user), fileId);
        }
        if (fav == null || fav.get("userId").getAsLong() != ClassApi.myId(user)) {
            throw new Call.Refused(Call.NOT_FOUND, "收藏不存在");
        }
        state.remove("favs", "id", fav.get("id").getAsLong());
        return Api.ok(null);
    }

    /**
     * The user's live-class records, newest first, one page (pageNum from 0): {total, list}; only
     * those begun between dateFrom and dateTo, of the class groupId (&gt; 0) and with xx in the title.
     */
    private Object records(Call call) {
        JsonObject user = call.user();
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement item : call.state().list("records")) {
            JsonObject record = item.getAsJsonObject();
            JsonObject group = call.state().find("classes", "id", record.get("groupId").getAsLong());
            long start = record.get("startTime").getAsLong();
            String keyword = call.str("xx");
            if (start < call.lng("dateFrom", Long.MIN_VALUE) || start > call.lng("dateTo", Long.MAX_VALUE)
                    || call.lng("groupId", 0) > 0 && record.get("groupId").getAsLong() != call.lng("groupId", 0)
                    || keyword != null && !keyword.isEmpty() && !record.get("title").getAsString().contains(keyword)) {
                continue;
            }
            if (group != null && ClassApi.isMember(group, ClassApi.myId(user))) {
                JsonObject answer = record.deepCopy();
                JsonObject fav = favOf(call.state(), ClassApi.myId(user), record.get("fileId").getAsString());
                answer.addProperty("collection", fav != null);
                answer.add("collectionId", fav == null ? null : fav.get("_id"));
                found.add(answer);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("startTime").getAsLong(), a.get("startTime").getAsLong()));
        int pageNum = Math.max(0, call.integer("pageNum", 0));
        int pageSize = Math.max(1, call.integer("pageSize", 20));
        JsonArray list = new JsonArray();
        for (int i = pageNum * pageSize; i < Math.min(found.size(), (pageNum + 1) * pageSize); i++) {
            list.add(found.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", found.size());
        answer.add("list", list);
        return Api.ok(answer);
    }

    /** The user's files in one folder (dirId / parentId / id; the favourites folder by default). */
    private Object dirContent(Call call) {
        JsonObject user = call.user();
        String dirId = call.str("dirId");
        if (dirId == null) {
            dirId = call.str("parentId") != null ? call.str("parentId") : call.str("id");
        }
        if (dirId == null) {
            dirId = user.get("myFav").getAsString();
        }
        JsonArray result = new JsonArray();
        for (JsonElement item : call.state().findAll("files", "parentId", dirId)) {
            if (item.getAsJsonObject().get("userId").getAsLong() == ClassApi.myId(user)) {
                result.add(item);
            }
        }
        return Api.ok(result);
    }

    /** Whether a file of the same name is already in the folder: {duplicate, file}. */
    private Object checkDuplicate(Call call) {
        JsonObject user = call.user();
        String name = call.need("name");
        String dirId = call.str("dirId") == null ? user.get("myFav").getAsString() : call.str("dirId");
        JsonObject same = null;
        for (JsonElement item : call.state().findAll("files", "parentId", dirId)) {
            JsonObject file = item.getAsJsonObject();
            if (file.get("userId").getAsLong() == ClassApi.myId(user) && file.get("name").getAsString().equals(name)) {
                same = file;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("duplicate", same != null);
        answer.add("file", same);
        return Api.ok(answer);
    }

    /** Adds an uploaded file (name, path or url) to the user's folder (dirId; favourites by default). */
    private Object addMyFile(Call call) {
        JsonObject user = call.user();
        State state = call.state();
        String name = call.str("name") != null ? call.str("name") : call.need("fileName");
        String url = call.str("url") != null ? call.str("url") : call.str("path");
        JsonObject file = new JsonObject();
        file.addProperty("id", state.nextId("files", "id"));
        file.addProperty("userId", ClassApi.myId(user));
        file.addProperty("name", name);
        file.addProperty("dir", false);
        file.addProperty("parentId", call.str("dirId") == null ? user.get("myFav").getAsString() : call.str("dirId"));
        file.addProperty("url", url);
        file.addProperty("size", call.lng("size", 0));
        file.addProperty("type", call.str("type"));
        file.addProperty("createTime", state.now());
        state.list("files").add(file);
        return Api.ok(file);
    }

    /**
     * TokenResp: code, stsToken (keys good for this server's object storage, the upload path under
     * it and its domain) and uploadToken, also at the top level.
     */
    private Object uploadToken(Call call) {
        JsonObject user = call.user();
        State state = call.state();
        String base = "http://" + call.header("Host");
        JsonObject sts = new JsonObject();
        sts.addProperty("accessKeyId", "stub-" + ClassApi.myId(user));
        sts.addProperty("accessKeySecret", state.randomHex(16));
        sts.addProperty("stsToken", state.randomHex(16));
        sts.addProperty("uploadPath", "upload/" + ClassApi.myId(user) + "/" + state.randomHex(6) + "/");
        sts.addProperty("bucket", "oss");
        sts.addProperty("region", "local");
        sts.addProperty("domain", base + "/oss/");
        sts.addProperty("accelerateDomain", base + "/oss/");
        sts.addProperty("provider", "stub");
        sts.addProperty("expire", state.now() + 3600_000L);
        JsonObject answer = new JsonObject();
        answer.add("stsToken", sts);
        answer.addProperty("uploadToken", state.randomHex(16));
        return Api.okFlat(answer);
    }

    /** The address prefix of a location path id: obj [{lpId, prePath "//host/oss/"}]. */
    private Object locationPath(Call call) {
        call.user();
        JsonObject entry = new JsonObject();
        entry.addProperty("lpId", call.need("lpId"));
        entry.addProperty("prePath", "//" + call.header("Host") + "/oss/");
        JsonArray answer = new JsonArray();
        answer.add(entry);
        return Api.ok(answer);
    }

    /** Records that the user opened a file (fileId, type, meetingId); one entry per file, the newest time. */
    private Object addBrowse(Call call) {
        JsonObject user = call.user();
        State state = call.state();
        String fileId = call.need("fileId");
        JsonArray browses = state.list("browses");
        for (int i = browses.size() - 1; i >= 0; i--) {
            JsonObject entry = browses.get(i).getAsJsonObject();
            if (entry.get("userId").getAsLong() == ClassApi.myId(user) && entry.get("fileId").getAsString().equals(fileId)) {
                browses.remove(i);
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("userId", ClassApi.myId(user));
        entry.addProperty("fileId", fileId);
        entry.addProperty("type", call.integer("type", 0));
        entry.addProperty("meetingId", call.str("meetingId"));
        entry.addProperty("time", state.now());
        browses.add(entry);
        return Api.ok(null);
    }

    /** The user's opened files, newest first. */
    private Object recentBrowse(Call call) {
        JsonObject user = call.user();
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement item : call.state().findAll("browses", "userId", ClassApi.myId(user))) {
            found.add(item.getAsJsonObject());
        }
        found.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject entry : found) {
            // RecentBrowseBean: the entry with the file's info (MineApi.fileCommon).
            JsonObject bean = entry.deepCopy();
            bean.add("createTime", entry.get("time"));
            bean.add("fileCommon", MineApi.fileCommon(call.state(), entry.get("fileId").getAsString()));
            MineApi.addClassOf(call.state(), entry.get("fileId").getAsString(), bean, "className", "teacher");
            list.add(bean);
        }
        return Api.ok(list);
    }

    /** The object storage: PUT/POST stores the body under the key, GET answers it (404 if none). */
    private Object object(Call call) {
        String key = call.rest("/oss/");
        if ("PUT".equals(call.method) || "POST".equals(call.method)) {
            State state = call.state();
            state.objects.put(key, call.raw);
            String type = call.header("Content-Type");
            state.objectTypes.put(key, type == null ? "application/octet-stream" : type);
            JsonObject answer = new JsonObject();
            answer.addProperty("key", key);
            answer.addProperty("size", call.raw.length);
            return Api.ok(answer);
        }
        byte[] data = call.state().objects.get(key);
        if (data == null) {
            data = seedObject(key);
        }
        if (data == null) {
            throw new Call.Refused(Call.NOT_FOUND, "no object " + key);
        }
        String type = call.state().objectTypes.getOrDefault(key, "application/octet-stream");
        String range = call.header("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            // the rest of the object from the given offset (a resumed download)
            int from = Math.min(data.length, Integer.parseInt(range.substring(6, range.length() - 1)));
            return new Call.Bytes(type, java.util.Arrays.copyOfRange(data, from, data.length), 206);
        }
        return new Call.Bytes(type, data);
    }

    /** The seed files (course media, documents) answer a small placeholder body of their name. */
    static byte[] seedObject(String key) {
        if (key.startsWith("course/") || key.startsWith("docs/") || key.startsWith("apk/")) {
            return ("stub file " + key).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
        return null;
    }
}
