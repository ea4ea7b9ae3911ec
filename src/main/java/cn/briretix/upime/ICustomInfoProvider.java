/*
 * Gives the board custom information about the user in a meeting (whether a student may open the
 * microphone). The callback's onSuccess takes that flag and answers with a CustomInfo.
 */
package cn.briretix.upime;

import java.util.HashMap;
import java.util.Map;

public interface ICustomInfoProvider {
    void getCustomInfo(String meetingId, CustomInfoCallback callback);

    interface CustomInfoCallback {
        void onResult(CustomInfo customInfo);

        default void onSuccess(boolean canOpenAudio) {
            onResult(new CustomInfo(canOpenAudio));
        }
    }

    class CustomInfo {
        public final boolean canOpenAudio;

        public CustomInfo(boolean canOpenAudio) {
            this.canOpenAudio = canOpenAudio;
        }

        public Map<String, Object> toJson() {
            Map<String, Object> map = new HashMap<>();
            map.put("canOpenAudio", canOpenAudio);
            return map;
        }
    }
}
