/*
 * Part of the backend stand-in (see StubServer): one area of the backend registers its paths here.
 * Answers use the envelope the app parses (BasicResp, ErrorResp): {"code":0,"msg":"","obj":...};
 * a code other than 0 is a refusal, and an answer with no payload has no "obj".
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public interface Api {

    /** Answers one request; returns an envelope (JsonElement), any object for gson, or Call.Bytes. */
    interface Handler {
        Object handle(Call call);
    }

    interface Routes {
        /** A path ending in "/*" matches every path below it. */
        void add(String path, Handler handler);
    }

    void register(Routes routes);

    static JsonObject ok(Object obj) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", 0);
        envelope.addProperty("msg", "");
        // No payload: no "obj" at all, so the app's converter reads the envelope as a whole.
        if (obj != null) {
            envelope.add("obj", obj instanceof JsonElement ? (JsonElement) obj : StubServer.GSON.toJsonTree(obj));
        }
        return envelope;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        return envelope;
    }

    /**
     * For the beans that carry code and their fields side by side (TokenResp and the like): the
     * envelope with the fields of obj also copied to the top level.
     */
    static JsonObject okFlat(JsonObject obj) {
        JsonObject envelope = ok(obj);
        for (String key : obj.keySet()) {
            if (!envelope.has(key)) {
                envelope.add(key, obj.get(key));
            }
        }
        return envelope;
    }
}
