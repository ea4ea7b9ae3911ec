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

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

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

    /**
     * GET /api/cacheZip/<id>: info.json and the task's media file; 404 when the object storage has
     * no such file. The media entry declares the size that the task's file declares (fileCommon.size),
     * when that is more than the bytes it holds.
     */
    private Object zip(Call call) {
        JsonObject cache = call.state().find("caches", "userDownCacheId", call.rest("/api/cacheZip/"));
        if (cache == null) {
            throw new Call.Refused(Call.NOT_FOUND, "缓存不存在");
        }
        JsonObject task = CourseApi.taskOfFile(call.state(), cache.get("fileId").getAsString());
        JsonObject file = task.getAsJsonObject("fileCommon");
        String url = file.get("url").getAsString();
        String key = url.substring(url.indexOf("/oss/") + "/oss/".length());
        byte[] media = call.state().objects.containsKey(key) ? call.state().objects.get(key) : FileApi.seedObject(key);
        if (media == null) {
            return new Call.Bytes("text/plain;charset=utf-8", "文件不存在".getBytes(StandardCharsets.UTF_8), 404);
        }
        byte[] info = task.toString().getBytes(StandardCharsets.UTF_8);
        long declared = Math.max(media.length, file.has("size") ? file.get("size").getAsLong() : 0);
        return new Call.Bytes("application/zip", storedZip(new String[]{"info.json", file.get("name").getAsString()},
                new byte[][]{info, media}, new long[]{info.length, declared}));
    }

    /**
     * A zip of stored entries, each with the size it declares in its headers (in the ZIP64 form
     * from 4 GB on).
     */
    private static byte[] storedZip(String[] names, byte[][] data, long[] sizes) {
        ByteBuffer out = ByteBuffer.allocate(4096 + data[0].length + data[1].length).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer directory = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < names.length; i++) {
            byte[] name = names[i].getBytes(StandardCharsets.UTF_8);
            CRC32 crc = new CRC32();
            crc.update(data[i]);
            boolean zip64 = sizes[i] >= 0xFFFFFFFFL;
            int offset = out.position();
            // Local header: version 4.5, UTF-8 names, stored, 1980-01-01.
            out.putInt(0x04034b50).putShort((short) 45).putShort((short) 0x800).putShort((short) 0).putInt(0x00210000)
                    .putInt((int) crc.getValue()).putInt(zip64 ? -1 : data[i].length).putInt(zip64 ? -1 : (int) sizes[i])
                    .putShort((short) name.length).putShort((short) (zip64 ? 20 : 0)).put(name);
            // Central directory entry.
            directory.putInt(0x02014b50).putShort((short) 45).putShort((short) 45).putShort((short) 0x800).putShort((short) 0)
                    .putInt(0x00210000).putInt((int) crc.getValue()).putInt(zip64 ? -1 : data[i].length)
                    .putInt(zip64 ? -1 : (int) sizes[i]).putShort((short) name.length).putShort((short) (zip64 ? 20 : 0))
                    .putShort((short) 0).putShort((short) 0).putShort((short) 0).putInt(0).putInt(offset).put(name);
            if (zip64) {
                out.putShort((short) 1).putShort((short) 16).putLong(sizes[i]).putLong(data[i].length);
                directory.putShort((short) 1).putShort((short) 16).putLong(sizes[i]).putLong(data[i].length);
            }
            out.put(data[i]);
        }
        int start = out.position();
        int length = directory.position();
        out.put(directory.flip()).putInt(0x06054b50).putShort((short) 0).putShort((short) 0).putShort((short) names.length)
                .putShort((short) names.length).putInt(length).putInt(start).putShort((short) 0);
        return java.util.Arrays.copyOf(out.array(), out.position());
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
