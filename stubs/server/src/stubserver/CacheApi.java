/*
 * Part of the backend stand-in (see StubServer): offline caches of course tasks. A cache request
 * makes a record for the user and answers the address of a zip package of the task (its info and
 * its media file from the object storage), which the app's downloader fetches and unpacks. The
 * record list answers the validity and the watch count left: a task's watchLimit (absent = no
 * limit) less the times the user has opened it (the progress reports' readCount).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class CacheApi implements Api {

    /** A validTime at or past this means "valid for ever" (the app's own threshold). */
    static final long FOREVER = 5000000000000L;

    @Override
    public void register(Routes routes) {
        routes.add("/api/localCache", this::create);
        routes.add("/api/getCacheDownloadUrl", this::address);
        routes.add("/api/list", this::records);
        routes.add("/api/cacheZip/*", this::zip);
    }

    /** LocalCacheRequest {fileId, dirId?, xfgId?, packageId?, originLCFileCommonId?, expireTime?} -> the record with its url. */
    private Object create(Call call) {
        JsonObject user = call.user();
        long userId = ClassApi.myId(user);
        String fileId = call.need("fileId");
        JsonObject task = CourseApi.taskOfFile(call.state(), fileId);
        if (task == null) {
            throw new Call.Refused(Call.NOT_FOUND, "文件不存在");
        }
        JsonObject cache = new JsonObject();
        cache.addProperty("userDownCacheId", String.valueOf(call.state().nextId("caches", "id")));
        cache.addProperty("id", call.state().nextId("caches", "id"));
        cache.addProperty("userId", userId);
        cache.addProperty("fileId", fileId);
        String dirId = call.str("dirId");
        cache.addProperty("dirId", dirId == null ? "d" + task.get("packageId").getAsLong() : dirId);
        cache.addProperty("packageId", task.get("packageId").getAsLong());
        cache.addProperty("fileName", task.get("title").getAsString());
        cache.addProperty("originFileCommonId", call.str("originLCFileCommonId"));
        cache.addProperty("expireTime", call.lng("expireTime", 0));
        call.state().list("caches").add(cache);
        return Api.ok(withUrl(call, cache));
    }

    /** {ids: [one id]} or {userDownCacheId} -> the record of this user with a fresh url. */
    private Object address(Call call) {
        JsonArray ids = call.arr("ids");
        JsonObject cache = own(call, ids != null && ids.size() > 0 ? ids.get(0).getAsString() : call.need("userDownCacheId"));
        return Api.ok(withUrl(call, cache));
    }

    /** UserDownFileListRequest {ids} -> one DownloadCourseBean a known id, in the order asked. */
    private Object records(Call call) {
        JsonObject user = call.user();
        long userId = ClassApi.myId(user);
        JsonArray result = new JsonArray();
        JsonArray ids = call.arr("ids");
        for (JsonElement id : ids == null ? new JsonArray() : ids) {
            JsonObject cache = call.state().find("caches", "userDownCacheId", id.getAsString());
            if (cache == null || cache.get("userId").getAsLong() != userId) {
                continue;
            }
            JsonObject task = CourseApi.taskOfFile(call.state(), cache.get("fileId").getAsString());
            JsonObject answer = cache.deepCopy();
            long expire = cache.get("expireTime").getAsLong();
            long valid = expire > 0 ? expire : task != null && task.get("validTime").getAsLong() > 0
                    ? task.get("validTime").getAsLong() : FOREVER;
            answer.addProperty("validTime", valid);
            answer.addProperty("validState", valid >= FOREVER ? 1 : 0);
            int limit = task != null && task.has("watchLimit") ? task.get("watchLimit").getAsInt() : -1;
            JsonObject progress = CourseApi.progressOf(call.state(), userId, cache.get("fileId").getAsString());
            int watched = progress == null ? 0 : progress.get("readCount").getAsInt();
            answer.addProperty("availWatchTimes", limit < 0 ? -1 : Math.max(0, limit - watched));
            result.add(answer);
        }
        return Api.ok(result);
    }

    /** GET /api/cacheZip/<id>: info.json and the task's media file. */
    private Object zip(Call call) {
        JsonObject cache = call.state().find("caches", "userDownCacheId", call.rest("/api/cacheZip/"));
        if (cache == null) {
            throw new Call.Refused(Call.NOT_FOUND, "缓存不存在");
        }
        JsonObject task = CourseApi.taskOfFile(call.state(), cache.get("fileId").getAsString());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes, StandardCharsets.UTF_8)) {
            zip.putNextEntry(new ZipEntry("info.json"));
            zip.write(task.toString().getBytes(StandardCharsets.UTF_8));
            JsonObject file = task.getAsJsonObject("fileCommon");
            String url = file.get("url").getAsString();
            String key = url.substring(url.indexOf("/oss/") + "/oss/".length());
            byte[] media = call.state().objects.get(key);
            zip.putNextEntry(new ZipEntry(file.get("name").getAsString()));
            zip.write(media != null ? media : FileApi.seedObject(key));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Call.Bytes("application/zip", bytes.toByteArray());
    }

    private static JsonObject own(Call call, String id) {
        JsonObject cache = call.state().find("caches", "userDownCacheId", id);
        if (cache == null || cache.get("userId").getAsLong() != ClassApi.myId(call.user())) {
            throw new Call.Refused(Call.NOT_FOUND, "缓存不存在");
        }
        return cache;
    }

    private static JsonObject withUrl(Call call, JsonObject cache) {
        JsonObject answer = cache.deepCopy();
        answer.addProperty("url", "http://" + call.header("Host") + "/api/cacheZip/" + cache.get("userDownCacheId").getAsString());
        return answer;
    }
}
