/*
 * Makes the RTC engine of one vendor; Engines keeps one creator per engine index.
 */
package cn.briretix.prtcw;

import android.content.Context;

public interface RtcEngineCreater {
    RtcEngine create(String appId, Context context) throws Exception;
}
