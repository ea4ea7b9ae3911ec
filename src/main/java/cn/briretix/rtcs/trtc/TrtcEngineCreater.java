/*
 * Engine index 3: the TRTC engine.
 */
package cn.briretix.rtcs.trtc;

import android.content.Context;

import cn.briretix.prtcw.RtcEngine;
import cn.briretix.prtcw.RtcEngineCreater;

/**
 * Each call returns a new TrtcEngine built from the given app id and context.
 */
public class TrtcEngineCreater implements RtcEngineCreater {
    @Override
    public RtcEngine create(String appId, Context context) {
        return new TrtcEngine(appId, context);
    }
}
