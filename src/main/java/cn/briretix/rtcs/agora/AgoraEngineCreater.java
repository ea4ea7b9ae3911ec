/*
 * Engine index 2: the Agora engine.
 */
package cn.briretix.rtcs.agora;

import android.content.Context;

import cn.briretix.prtcw.RtcEngine;
import cn.briretix.prtcw.RtcEngineCreater;

/**
 * Each call returns a new AgoraEngine1609 built from the given app id and context.
 */
public class AgoraEngineCreater implements RtcEngineCreater {
    @Override
    public RtcEngine create(String appId, Context context) {
        return new AgoraEngine1609(appId, context);
    }
}
