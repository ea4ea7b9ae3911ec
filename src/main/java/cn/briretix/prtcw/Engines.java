/*
 * Keeps a registry of engine factories keyed by an integer index, plus at most one live RtcEngine
 * shared process-wide through static fields. Callers register creators first, selectEngine builds
 * or returns the single instance for the index in use, and releaseEngine tears it down so that a
 * different index can be chosen.
 */
package cn.briretix.prtcw;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Engines {
    public static final int MODE_16x9 = 1;
    public static final int MODE_4x3 = 2;

    public static int mCurrentMode = Engines.MODE_16x9;
    public static AvatarMonitoring mAvatarMonitoring;

    private static final int INVALID_ENGINE_INDEX = -1;

    public static RtcEngine engine;
    private static int currentEngineIndex = INVALID_ENGINE_INDEX;

    private static Map<Integer, RtcEngineCreater> engines = new HashMap<>();

    /**
     * Registering a second creator under the same index replaces the earlier one.
     */
    public static void register(int engineIndex, RtcEngineCreater engineCreator) {
        engines.put(engineIndex, engineCreator);
    }


    @SuppressWarnings("all")
    public static RtcEngine selectEngine(String appId, int engineIndex, Context context) throws Exception {

        // Once an engine exists, appId and context are ignored. Selecting index 1 twice returns
        // the same instance, while then selecting 2 throws until releaseEngine runs. If create
        // throws, both engine and the index stay unset.
        if (engine == null) {
            RtcEngineCreater creator = engines.get(engineIndex);
            if (creator != null) {
                engine = creator.create(appId, context);
                currentEngineIndex = engineIndex;
            } else {
                throw new Exception(String.format("Invalid engine type(%d), make sure it has been already registered.", engineIndex));
            }
        } else if (currentEngineIndex != engineIndex) {
            throw new Exception(String.format("The engine type(%d) is not matching with current engine(%d).Please release engine before selecting new type RtcEngine.", engineIndex, currentEngineIndex));
        }

        return engine;
    }


    public static void releaseEngine() {
        // The aspect mode is reset even when no engine exists.
        mCurrentMode = Engines.MODE_16x9;
        if (null != engine) {
            engine.releaseEngine();
            engine = null;
            currentEngineIndex = INVALID_ENGINE_INDEX;
        }
    }
}
